/*
 * Closes the serial link for CLOSE_COM_PORT by closing the plugin's device and reporting OK, or by
 * sending an error when the plugin has no device.
 */
package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.RfDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to process the Deconnection with CLI device
 */
public class DtCmdCliClose extends DtCmdAbstract implements ItfDtCmd {

	/** the class logger */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdCliClose.class.getName());

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		dtCmdCurrent = currentDtCmd;
		// The port is only used in log and error messages; the device that gets closed comes from
		// the plugin, not from this parameter.
		String port = dtCmdCurrent.getParameterValue("COM PORT");

		LOGGER.trace("Close port com BEGIN ["+ port+"]");

		// ** Get AND CHECK DEVICE
		RfDevice device = this.pluginItf.getDevice();

		if (null != device) {
			device.close();
			setResult("OK");
		} else {
			LOGGER.warn("Close port : wrong port "+ port);
			this.sendError("Wrong port");
		}

		LOGGER.trace("Close port com END");
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdCliClose();
	}


}
