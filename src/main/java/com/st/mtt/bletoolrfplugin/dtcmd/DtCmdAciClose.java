/*
 * Closes the ACI link on the port named by the DTCommand's COM PORT parameter as soon as initDtCmd
 * runs, then reports OK at once. No ACI commands are queued.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdAciClose extends DtCmdAciAbstract implements ItfDtCmd {

	private static final Logger LOGGER = LogManager.getLogger(DtCmdAciClose.class.getName());

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		// super.initDtCmd is not called because it would reach getAciCommands, which throws
		// UnsupportedOperationException here.
		this.dtCmdCurrent = currentDtCmd;

		String port = dtCmdCurrent.getParameterValue("COM PORT");

		LOGGER.trace("Close port com BEGIN [" + port + "]");

		final AciDeviceMaster aciMaster = AciDeviceMaster.getAciDeviceMaster();

		aciMaster.closeACI(port);

		// Say everything is alright
		setResult("OK");

		LOGGER.trace("Close port com END");

	}

	@Override
	public String getId() {
		return dtCmdCurrent.getId();
	}

	@Override
	public void setResult(String result) {
		// Unlike the inherited version, a DTException is neither logged nor caught here.
		dtCmdCurrent.setResult(result);
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdAciClose();
	}

	@Override
	public LinkedList<AciCmd> getAciCommands() {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
