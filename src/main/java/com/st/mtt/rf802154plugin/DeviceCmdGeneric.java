package com.st.mtt.rf802154plugin;

import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.rfthreadstandard.api802154.ResponseCLI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generic device command: builds the raw CLI command and decodes the CLI response into parameters
 *
 */
public class DeviceCmdGeneric extends DeviceCmd {

    private static final Logger LOGGER = LogManager.getLogger(DeviceCmdGeneric.class.getName());

    public DeviceCmdGeneric(DeviceCmd.DeviceCmdId id, ItfCmdRequester requester) {
        super(id, requester);
    }

    /**
     * @brief set the result when we get all the response for a CLI command. ONLY for GENERIC CLI CMD
     *
     * @param result string get from the API
     * @param standard is the ref of the API
     * @return DeviceCmdResult
     */
    @Override
    public DeviceCmdResult processDeviceResult(String result, API standard) {
        LOGGER.trace("BEGIN");
        // in case of no error, we set RESULT_COMPLETE to inform the device is available
        DeviceCmdResult cmdResult = new DeviceCmdResult(id);
        // isRespComplete is read on the same API object after this decode, so keep the order.
        ResponseCLI myResponse = standard.decodAPIResp(result);

        // Incomplete input yields RESULT_INCOMPLETE with no parameters; success and error are
        // decided only on a complete response.
        if (standard.isRespComplete()) {
            cmdResult.setResStatus(DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
            if (myResponse.isSuccess()) {
                if (myResponse.getResponseCli() != null) {
                    // Raw HashMap entries are treated as String to String without a checked cast.
                    Iterator<HashMap> hmit = myResponse.getResponseCli().iterator();
                    while (hmit.hasNext()) {
                        Map<String, String> resp = hmit.next();
                        for (Map.Entry<String, String> entry : resp.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            // Keys with no ParameterId are silently dropped.
                            Parameter.ParameterId paramId = Parameter.getId(key);
                            if (paramId != null) {
                                cmdResult.addParam(new Parameter(paramId, value));
                            }
                        }
                    }
                }
            } else {
                cmdResult.setResStatus(DeviceCmdResult.ResultStatus.RESULT_ERROR);
                cmdResult.addParam(new Parameter(Parameter.ParameterId.ERROR_CODE,
                        myResponse.getErrorMessage()));
            }
        } else {
            // result is not complete
            cmdResult.setResStatus(DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
        }
        LOGGER.trace("END");
        return cmdResult;
    }//processDeviceResult()

    /**
     * Builds the raw command string, replacing each %NAME% by the value of the parameter
     *
     * @param standard the protocol called
     * @return String that contains the command
     */
    @Override
    public String getRaw(API standard) {
        LOGGER.trace("BEGIN");

        String command = id.getName();

        // Placeholders are %NAME%. CHANNEL and TX_LEVEL are written with getString(), every other
        // parameter with getHexString(). Text outside placeholders is copied as is.
        String rawCmd = standard.getAPIRaw(command);
        StringBuilder rawWithParam = new StringBuilder("");

        StringBuilder paramName = new StringBuilder("");

        Boolean inParameter = false;

        for (int i = 0; i < rawCmd.length(); i++) {
            char currentChar = rawCmd.charAt(i);
            if ('%' == currentChar) {
                if (inParameter) {
                    // We found the end of a parameter value
                    Parameter.ParameterId paramId = Parameter.getId(paramName.toString());
                    // An unknown name leaves inParameter set. Following characters then join the
                    // name and are not output until a '%' ends a name that resolves. A lone '%'
                    // with no closing one drops the rest of the template.
                    if (paramId != null) {
                        // We found a parameter value in our list
                        // Append the current parameter value in the command string
                        if (paramId == Parameter.ParameterId.CHANNEL || paramId == Parameter.ParameterId.TX_LEVEL) {
                            rawWithParam.append(getParam(paramId).getString());
                        } else {
                            rawWithParam.append(getParam(paramId).getHexString());
                        }
                        inParameter = false;
                    }
                } else {
                    // We found the beginning of a parameter value
                    // Start a new parameter
                    paramName = new StringBuilder("");
                    inParameter = true;
                }
            } else if (inParameter) {
                // append char to key name
                paramName.append(currentChar);
            } else {
                // append character
                rawWithParam.append(currentChar);
            }
        }

        LOGGER.debug("Raw data : " + rawWithParam.toString());
        LOGGER.trace("END");

        return rawWithParam.toString();
    }// getRaw()

    @Override
    public boolean isLogToUi() {
        return false;
    }
}//CLASS Device CMD Generic
