/*
 * Answers the version request by reading the version string from the plugin's device and returning
 * it unchanged as the command result. The base class stores the incoming command first, and no
 * reply is built beyond that single string.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.RfDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdCliGetVersion extends DtCmdAbstract implements ConstantsDef802154 {

	private static final Logger LOGGER = LogManager.getLogger(DtCmdCliGetVersion.class.getName());
	
	
	public void initDtCmd(DTCommand currentDtCmd)
	{
		LOGGER.trace("BEGIN");
		super.initDtCmd(currentDtCmd);

		RfDevice device = pluginItf.getDevice();

		String version = device.getVersion();
		setResult(version);
		LOGGER.trace("END");
	}

	public ItfDtCmd newCopy()
	{
		return new DtCmdCliGetVersion();
	}


}
