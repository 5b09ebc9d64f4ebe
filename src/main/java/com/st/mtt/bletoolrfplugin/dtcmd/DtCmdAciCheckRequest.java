/*
 * Builds a single ACI command from the DTCommand's ACI_CMD_NAME and its semicolon-separated
 * ACI_CMD_PARAMS, resolved against the BLE stack version that the data stream sink reports. The
 * response is passed whole to feedAciCmdDetailsStream rather than to the ACI log. False is
 * returned, so no further responses are awaited.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciCmdManager;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdAciCheckRequest extends DtCmdAciAbstract implements ItfDtCmd, ConstantsDef {

	private static final Logger logger = LogManager.getLogger(DtCmdAciCheckRequest.class.getName());

	private AciCmdManager dedicatedAciCmdManager;

	private Version bleStackVersion;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdAciCheckRequest();
	}

	@Override
	public LinkedList<AciCmd> getAciCommands() {

		logger.trace("BEGIN");

		LinkedList<AciCmd> result = new LinkedList<>();
		String aciCmdName = dtCmdCurrent.getParameterValue("ACI_CMD_NAME");

		// Needs setDataStreamItf to have run first; a null sink throws a NullPointerException
		// here.
		bleStackVersion = dataStreamItf.getBLEStackVersion();

		dedicatedAciCmdManager = new AciCmdManager(aciCmdName, bleStackVersion);

		// For example "1;2" gives two values "1" and "2", while an empty string gives a single
		// empty value.
		String[] paramValues = dtCmdCurrent.getParameterValue("ACI_CMD_PARAMS").split(";");

		dedicatedAciCmdManager.setParameterValues(paramValues);

		logger.debug("[" + aciCmdName + "] with parameters : [" + dtCmdCurrent.getParameterValue("ACI_CMD_PARAMS")
				+ "]");

		AciCmd tmpAciCmd = dedicatedAciCmdManager.getAciCmd();

		// A null command is dropped, which leaves the list empty, so initDtCmd sets errorCode to
		// "Parameter not correct".
		if (tmpAciCmd != null) {
			result.add(tmpAciCmd);
		}

		logger.trace("END");

		return result;
	}

	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {

		logger.trace("Send ACI result to dtCmdObject BEGIN : [" + originAciCmd.getName() + "] is a unique command.");

		if (dataStreamItf != null) {
			dataStreamItf.feedAciCmdDetailsStream(aciResp);

		} else {
			logger.error("DtCmdAciCheckRequest : unknown plugin");
		}

		logger.trace("Send ACI result to dtCmdObject END");

		return false;
	}
}
