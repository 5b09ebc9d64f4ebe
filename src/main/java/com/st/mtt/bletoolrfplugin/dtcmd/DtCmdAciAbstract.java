/*
 * Adds an ACI command queue to the base command. initDtCmd fills aciCmdList from the subclass's
 * getAciCommands, and getNextCommand then hands the commands out one at a time until
 * isNoNextCommand reports the list empty. Responses and events come back through
 * sendACIResultToDTCmdObject, sendACIEventToDTCmdObject or feedAciLogOnly. Each one picks a label
 * into the shared typeToDisplay and pushes the response to the data stream sink. Each returns a
 * boolean that tells the caller whether to keep waiting for more responses.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DtCmdAciAbstract extends DtCmdAbstract implements ItfDtCmd, ItfAciCmd {

	private static final Logger LOGGER = LogManager.getLogger(DtCmdAciAbstract.class.getName());

	/**
	 * Label sent with the next logged response; each feed method sets it and resetObject clears
	 * it.
	 */
	protected String typeToDisplay;

	protected LinkedList<AciCmd> aciCmdList = new LinkedList<>();

	protected DtCmdAciAbstract() {
		super();
		errorCode = "";
	}

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		super.initDtCmd(currentDtCmd);

		// Subclass getAciCommands reads dtCmdCurrent and dataStreamItf, so super.initDtCmd must
		// run first and setDataStreamItf must already have been called.
		aciCmdList = getAciCommands();
		// The empty list is flagged only when no message is stored yet, so an error recorded
		// earlier is kept.
		if (aciCmdList.isEmpty() && "".equals(errorCode)) {
			LOGGER.error("EMPTY command list");
			errorCode = "Parameter not correct";
		}
	}

	@Override
	public boolean feedAciLogOnly(AciCmd originAciCmd, AciResp aciResp) {
		if (null == originAciCmd) {
			LOGGER.trace("Feed Aci Log Only ");
		} else {
			LOGGER.trace("Feed Aci Log Only because command [" + originAciCmd.getName() + "] is unused");
		}

		typeToDisplay = AciRespManager.getEventCodeName(aciResp);

		if (dataStreamItf != null) {
			// An empty string is passed as the port, unlike the other feed methods, which pass the
			// command's COM PORT parameter.
			dataStreamItf.feedAciLogDataStream("", typeToDisplay, aciResp);
		} else {
			LOGGER.error("DtCmdAbstract :\t ERROR unknown dataStreamInterface toset the display of the ACI LOG");
		}

		// False means no further response is awaited, matching waitNextAciResp below.
		return false;
	}

	@Override
	public void resetObject() {
		LOGGER.trace("Reset Objects BEGIN");
		super.resetObject();
		typeToDisplay = null;

		LOGGER.trace("Reset Objects END");
	}

	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {

		boolean waitNextAciResp = true;

		LOGGER.trace("Send AciResp to the DtCmdObject BEGIN : [" + originAciCmd.getName() + "]");

		// A decoded command response is labelled with the command's alias and keeps the wait going
		// (true). An event replaces that label with its event code name and ends the wait (false).
		if (AciRespManager.isDecodedCmd(aciResp)) {

			typeToDisplay = originAciCmd.getAlias();

		}

		if (AciRespManager.isEvent(aciResp)) {
			typeToDisplay = AciRespManager.getEventCodeName(aciResp);
			waitNextAciResp = false;
		}

		if (dataStreamItf != null) {

			dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
		} else {
			LOGGER.error("Plugin unknown");
		}

		LOGGER.trace("Send AciResp to the DtCmdObject END");

		return waitNextAciResp;
	}

	@Override
	public boolean sendACIEventToDTCmdObject(AciCmd currentAciCommand, AciResp aciResp) {

		LOGGER.trace("Send AciEvent to the DtCmdObject BEGIN ");

		String aciCommandName = AciRespManager.getEventCodeName(aciResp);

		// Only vendor and LE meta events are logged; any other event is reported as unexpected,
		// and either way true is returned so the caller keeps waiting.
		if (aciCommandName.equals(ACICMD_HCI_VENDOR_EVENT) || aciCommandName.equals(ACICMD_HCI_LE_META_EVENT)) {

			typeToDisplay = AciRespManager.getEventCodeName(aciResp);

			if (dataStreamItf != null) {

				dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);

			} else {
				LOGGER.error("Datastream interface unknown, no log sent");
			}
		} else {

			LOGGER.error("Not expected event");
		}

		LOGGER.trace("Send AciEvent to the DtCmdObject END ");

		return true;
	}

	@Override
	public AciCmd getNextCommand() {

		if (aciCmdList.isEmpty()) {
			return null;
		} else {
			// pollFirst removes the head, so each command is handed out once, in list order.
			return aciCmdList.pollFirst();
		}
	}

	@Override
	public boolean isNoNextCommand() {
		return aciCmdList.isEmpty();
	}

	@Override
	public void setAdditionnalCommand(AciCmd cmd) {
		LOGGER.error("This method does not have to be called : Miss Override somewhere !");
	}

	@Override
	public AciWatchdog.Timeout getWatchdogMode() {
		return AciWatchdog.Timeout.SHORT_TIMEOUT;
	}

	@Override
	public boolean abortCommand() {
		return false;
	}
}
