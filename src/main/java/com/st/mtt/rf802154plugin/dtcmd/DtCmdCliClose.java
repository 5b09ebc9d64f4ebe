/*
 * Handles the close command by closing the plugin's current device and replying OK. When the
 * plugin has no device, it replies with an error instead.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.RfDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdCliClose extends DtCmdAbstract implements ItfDtCmd{
	
	private static final Logger LOGGER = LogManager.getLogger(DtCmdCliClose.class.getName());

	
	public void initDtCmd(DTCommand currentDtCmd)
	{
			dtCmdCurrent = currentDtCmd;
			// The port is read only for logging. The device that gets closed is whichever one
			// pluginItf holds, not one looked up by this port.
			String port = dtCmdCurrent.getParameterValue("COM PORT");

			LOGGER.trace("Close port com BEGIN ["+port+"]");
			RfDevice device=pluginItf.getDevice();
			if(device!=null)
			{
				device.close();
				setResult("OK");
				
			}
			else
			{
				LOGGER.warn("Close port : wrong port "+port);
				sendError("Wrong port");
			}
			LOGGER.trace("Close port com END");
	}
	
	public ItfDtCmd newCopy()
	{
		return new DtCmdCliClose();
	}
	
}
