/*
 * Produces a single ACI_HAL_TONE_STOP command with no payload; unlike the start command it reads
 * no parameters and checks no stack version, so building it cannot fail.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolrfplugin.ConstantsDef;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdStopTone extends DtCmdAciAbstract implements ItfAciCmd, ConstantsDef {
	private static final Logger logger = LogManager.getLogger(DtCmdStopTone.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		// Returns a new instance rather than this one.
		return (new DtCmdStopTone());
	}

	/**
	 * Transform DtCmd in list of Aci command
	 * 
	 * @return LinkedList of ACI command.
	 */
	@Override
	public LinkedList<AciCmd> getAciCommands() {
		logger.trace("Get AciCmd BEGIN");
		LinkedList<AciCmd> result = new LinkedList<AciCmd>();

		result.add(new AciCmd(EHalCmd.ACI_HAL_TONE_STOP));

		logger.trace("Get AciCmd END");
		return (result);
	}

}
