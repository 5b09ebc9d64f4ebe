/*
 * Maps a stop-receive request onto one parameterless ACI_HAL_RX_STOP command; no response parsing
 * or result handling is defined here.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdStopRxRssi extends DtCmdAciAbstract implements ItfAciCmd {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdFlashOTADevice.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return (new DtCmdStopRxRssi());
	}

	/**
	 * Transform DtCmd in list of Aci command
	 * 
	 * @return LinkedList of ACI command.
	 */
	@Override
	public LinkedList<AciCmd> getAciCommands() {
		LOGGER.trace("Get AciCmd BEGIN");
		LinkedList<AciCmd> result = new LinkedList<AciCmd>();

		// A fresh list is built on each call and holds only this one command.
		result.add(new AciCmd(EHalCmd.ACI_HAL_RX_STOP));

		LOGGER.trace("Get AciCmd END");
		return (result);
	}

}
