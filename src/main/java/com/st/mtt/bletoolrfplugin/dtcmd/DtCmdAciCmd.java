/*
 * Turns the DTCommand's ACI_CMD_NAME and ACI_CMD_PARAMS into at most one ACI command. An
 * AciCmdManager builds it for the BLE stack version read from the data stream sink. Responses and
 * events use the inherited handling, so each response goes to the ACI log and an event ends the
 * wait.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciCmdManager;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdAciCmd extends DtCmdAciAbstract implements ItfDtCmd, ConstantsDef {

	private static final Logger logger = LogManager.getLogger(DtCmdAciCmd.class.getName());

	private AciCmdManager dedicatedAciCmdManager;

	private Version bleStackVersion;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdAciCmd();
	}

	@Override
	public LinkedList<AciCmd> getAciCommands() {

		logger.trace("Get AciCmd BEGIN");

		LinkedList<AciCmd> result = new LinkedList<>();
		String aciCmdName = dtCmdCurrent.getParameterValue("ACI_CMD_NAME");

		// Needs setDataStreamItf to have run first; a null sink throws a NullPointerException
		// here.
		bleStackVersion = dataStreamItf.getBLEStackVersion();

		dedicatedAciCmdManager = new AciCmdManager(aciCmdName, bleStackVersion);

		// Parameters are separated by semicolons: "1;2" gives two values, and an empty string
		// gives one empty value.
		String[] paramValues = dtCmdCurrent.getParameterValue("ACI_CMD_PARAMS").split(";");

		dedicatedAciCmdManager.setParameterValues(paramValues);

		logger.debug("[" + aciCmdName + "] with parameters : [" + dtCmdCurrent.getParameterValue("ACI_CMD_PARAMS")
				+ "]");

		AciCmd tmpAciCmd = dedicatedAciCmdManager.getAciCmd();

		// If no command is built, the list stays empty and initDtCmd sets errorCode to "Parameter
		// not correct".
		if (tmpAciCmd != null) {
			result.add(tmpAciCmd);
		}

		logger.trace("Get AciCmd END");

		return result;
	}

}
