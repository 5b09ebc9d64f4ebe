/*
 * Requests the details of one ACI command named by ACI_CMD_NAME, with no parameter values given to
 * the AciCmdManager. The single response is sent to feedAciCmdDetailsStream instead of the ACI
 * log. False is returned, so the command finishes after that response.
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

public class DtCmdAciCmdDetailsRequest extends DtCmdAciAbstract implements ItfDtCmd, ConstantsDef {

	private static final Logger logger = LogManager.getLogger(DtCmdAciCmdDetailsRequest.class.getName());

	private AciCmdManager dedicatedAciCmdManager;

	private Version bleStackVersion;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdAciCmdDetailsRequest();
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

		logger.debug("[" + aciCmdName + "]");

		// Added without a null check, so a null from getAciCmd still makes a one-entry list.
		// initDtCmd then records no error, and getNextCommand hands out null.
		result.add(dedicatedAciCmdManager.getAciCmd());

		logger.trace("Get AciCmd END");

		return result;
	}

	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {

		logger.trace("Send ACI result to dtCmdObject BEGIN : [" + originAciCmd.getName() + "] is a unique command.");

		if (dataStreamItf != null) {
			dataStreamItf.feedAciCmdDetailsStream(aciResp);

		} else {
			logger.error("Unknown plugin");
		}

		logger.trace("Send ACI result to dtCmdObject END");

		return false;
	}

}
