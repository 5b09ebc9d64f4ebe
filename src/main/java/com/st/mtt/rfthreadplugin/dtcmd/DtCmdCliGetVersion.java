package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to get Version of the CLI device
 */
public class DtCmdCliGetVersion extends DtCmdAbstract implements ConstantsDefThread {
	/** the class logger */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdCliGetVersion.class.getName());

	/**
	 * Handles GET_VERSIONS synchronously. This code has no error path.
	 */
	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace("BEGIN");
		// we init all needed elements
		super.initDtCmd(currentDtCmd);
		//Get controller

		RfDevice device = this.pluginItf.getDevice();
		// The result is whatever string device.getVersion() returns, passed on unchanged.
		String version  = device.getVersion();
		setResult(version);
		LOGGER.trace("END");
	}


	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdCliGetVersion();
	}
}
