/*
 * Opens a BLE serial port as soon as the command is initialised. The port name comes from the
 * command's "COM PORT" parameter and is passed with the ACI manager to the ACI device master. A
 * returned "OK" becomes the command result, and any other returned string is sent as the error
 * text. setCmdResult is a second route: it maps a completed device result to "OK" and anything
 * else to a fixed failure message.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.ACIManager;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdOpen extends DtCmdAbstract implements ConstantsDef, ItfCmdRequester {
    private final static Logger LOGGER = LogManager.getLogger( DtCmdOpen.class.getName() );
    
	public DtCmdOpen() {
    }

    public void initDtCmd( final DTCommand currentDtCmd ) {
        // The base init must run first, because openPort reads the command back through getDtCmd.
        super.initDtCmd(currentDtCmd);
        openPort();
    }
    
    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdOpen();
    }

	private void openPort()
	{
		LOGGER.debug("OPEN_COM_PORT " + getDtCmd().getId() );
        String res = openBleComPort(getDtCmd().getParameterValue("COM PORT"));
        // The comparison is exact and case-sensitive, so only the literal "OK" counts as success.
        if (res.equals("OK")) 
        {
            setResult(res);
        }
        else {
            sendError(res);
            LOGGER.trace( "END" );
        }
	}

	private String openBleComPort(String selectedComPort) {
        LOGGER.trace( "Open port com BEGIN [" + selectedComPort  + "]");
		ACIManager aciManager = ACIManager.getACIManager();
		// perform open action
        AciDeviceMaster aciMaster = AciDeviceMaster.getAciDeviceMaster();
        String result = aciMaster.openACI(selectedComPort, aciManager);
        LOGGER.trace( "Open port com END ["+result+"]");
        return  result ;
	}

    @Override
    public void setCmdResult(DeviceCmdResult result) {
        if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
            setResult("OK");
        } else {
            sendError("Failure to open COM port");
        }
    }
}
