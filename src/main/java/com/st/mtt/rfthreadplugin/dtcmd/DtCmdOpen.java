/*
 * Handles OPEN_COM_PORT by opening the plugin's device on the requested port, in 802.15.4 or
 * Thread mode, always in the DUT role. In 802.15.4 mode a successful open reports OK at once. In
 * Thread mode a successful open leaves the result to setCmdResult, since this object is passed to
 * open as the requester.
 */
package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.OpStatus;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used when the DtCmd OPEN_COM_PORT is added by the UI 
 * 
 *
 */
public class DtCmdOpen extends DtCmdAbstract implements ConstantsDefThread,ItfCmdRequester {

	/** the class logger */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdOpen.class.getName());

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		// super.initDtCmd runs before openPort, which reads the COM PORT and RF_Mode values
		// through getDtCmd.
		super.initDtCmd(currentDtCmd);

		openPort();

	}


	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdOpen();
	}

	/**
	 * Open Port
	 */
	private void openPort() {
		LOGGER.debug("OPEN_COM_PORT ");


		// Get Port to Open
		String port = getDtCmd().getParameterValue("COM PORT");

		RfDevice.DeviceMode mode;
		// Only the exact value MODE_802154 selects 802.15.4; any other value, including an empty
		// one, selects Thread mode. A null RF_Mode throws NullPointerException here.
		if (getDtCmd().getParameterValue("RF_Mode").equals("MODE_802154")){
			mode=RfDevice.DeviceMode.RF802154;
		} else {
			mode=RfDevice.DeviceMode.THREAD;	
		}
		RfDevice.DeviceRole role = RfDevice.DeviceRole.DUT;
		RfDevice device = this.pluginItf.getDevice();
		
	    OpStatus status= device.open(mode,port,role,this);


		// ** Send RESULTS
		// in THREAD mode the result comes back through setCmdResult
		if ( status != OpStatus.SUCCESS) {
			LOGGER.error("Error in openPort");
			this.sendError("Failure to open COM port");
		} else if (mode == RfDevice.DeviceMode.RF802154) {
			setResult("OK");	
		}

		LOGGER.trace("END");

	}



	@Override
	public void setCmdResult(DeviceCmdResult result) {
		// is it a success ?
		if (result.getResStatus() ==DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
			setResult("OK");
		} else {
			// The string of the ERROR_CODE parameter becomes the error message sent for the
			// command.
			String errorCode = result.getParam(Parameter.ParameterId.ERROR_CODE).getString();
			this.sendError(errorCode);
		}

	}

}
