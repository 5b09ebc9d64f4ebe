/*
 * Sends a raw command line to the device: getRaw reads the CMD_LINE parameter, hands it to the
 * OpenThread standard through updateParameterValue and returns the same text as the data to send,
 * and processDeviceResult marks any reply as complete.
 */
package com.st.mtt.rfthreadplugin;

import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.rfthreadstandard.apiopenthread.APIOpenThread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Classe CmdCommandLine
 *
 */
public class CmdCommandLine extends DeviceCmd {
    
    private static final Logger LOGGER = LogManager.getLogger(CmdCommandLine.class.getName());

    /**
     * Constructeur
     * @param requester 
     */
    public CmdCommandLine(ItfCmdRequester requester) {
        // Registers under the SEND_CMD_LINE id, which ties this class to that command.
        super(DeviceCmdId.SEND_CMD_LINE,requester);
        
    }
    /**
     * Methode processDeviceResult
     * @param result
     * @param standard
     * @return 
     */
    @Override
    public DeviceCmdResult processDeviceResult(String result, API standard) {
        LOGGER.trace("BEGIN");
        // Neither the reply text nor the standard is read, so every reply gives a complete result
        // tagged with this command's id.
        DeviceCmdResult cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
        
        LOGGER.trace("END");
        return cmdResult;
    }
    
    /**
     * Methode getRaw
     * @param standard
     * @return 
     */
    @Override
    public String getRaw(API standard) {
        LOGGER.trace("BEGIN");
        String rawString = getParam(Parameter.ParameterId.CMD_LINE).getString();
        // The standard must be an APIOpenThread, or this cast throws ClassCastException.
        APIOpenThread otStandard = (APIOpenThread) standard;

        otStandard.updateParameterValue(rawString);
        LOGGER.trace("END");
        return rawString;
    }
    
}
