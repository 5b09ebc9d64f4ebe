/*
 * Starts 802.15.4 reception by queueing two device commands, first setting the RX channel and then
 * starting RX. The queue is then handed to the sending logic inherited from DtCmdStartTx. The
 * channel command goes first so reception starts on the requested channel.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rf802154plugin.DeviceCmdGeneric;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdStartRx extends DtCmdStartTx implements ConstantsDef802154, ItfCmdRequester {

	private static final Logger LOGGER = LogManager.getLogger(DtCmdStartRx.class.getName());


	public void initDtCmd(DTCommand currentDtCmd)
	{
		LOGGER.trace("BEGIN");
		dtCmdCurrent = currentDtCmd;

		// A new list replaces any queue this object held before.
		cmdList = new LinkedList<DeviceCmd>();
		DeviceCmd tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_CHANNEL,this);

		String channel = currentDtCmd.getParameterValue("RX_Channel");
		// The RX_Channel text is passed on as a hex string parameter; no check or conversion is
		// made here.
		tmpCmd.addParam(new Parameter(Parameter.ParameterId.CHANNEL,channel,Parameter.ParameterType.HEXSTRING));
		cmdList.add(tmpCmd);

		tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_RX,this);
		cmdList.add(tmpCmd);

		sendNextCommand();
		LOGGER.trace("END");
	}

	public ItfDtCmd newCopy()
	{
		return new DtCmdStartRx();
	}

}
