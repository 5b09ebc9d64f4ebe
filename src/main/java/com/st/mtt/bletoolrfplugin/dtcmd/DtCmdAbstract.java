/*
 * Base for command objects that wrap one DTCommand: initDtCmd stores it, and getId, setResult and
 * sendError forward to it, so initDtCmd must run before them. setDataStreamItf stores the sink
 * that subclasses feed. resetObject clears both references and the error text so the object can be
 * reused.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ItfFeedDs;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.exception.DTException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DtCmdAbstract implements ItfDtCmd, ConstantsDef {

	private static final Logger LOGGER = LogManager.getLogger(DtCmdAbstract.class.getName());

	// When Reset => Need to reset this field
	protected DTCommand dtCmdCurrent;
	protected ItfFeedDs dataStreamItf;

	/**
	 * Empty means no error; subclasses store a message here, and resetObject restores the empty
	 * value.
	 */
	protected String errorCode = "";

	protected DtCmdAbstract() {

	}

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		this.dtCmdCurrent = currentDtCmd;
	}

	@Override
	public DTCommand getDtCmd() {
		return dtCmdCurrent;
	}

	@Override
	public void setDataStreamItf(ItfFeedDs dataStreamInterface) {
		this.dataStreamItf = dataStreamInterface;
	}

	@Override
	public String getId() {
		return dtCmdCurrent.getId();
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public void setResult(String result) {

		LOGGER.trace("setResult for [" + dtCmdCurrent.getId() + "]");

		try {
			dtCmdCurrent.setResult(result);

		} catch (DTException e) {
			LOGGER.error(dtCmdCurrent.toString() + " is not in the right level");
			// The DTException is logged and then rethrown unchanged, so the caller still sees the
			// failure.
			throw (e);
		}

	}

	@Override
	public void sendError(String error) {

		LOGGER.trace("sendError for [" + dtCmdCurrent.getId() + "]");
		try {
			dtCmdCurrent.sendError(error);

		} catch (DTException e) {
			LOGGER.error(dtCmdCurrent.toString() + " : DtCmd is not in the expected state");
			LOGGER.error("Exception  :", e);
			throw (e);
		}

	}

	@Override
	public void resetObject() {
		LOGGER.trace("Reset Objects BEGIN");
		// With the command cleared, getId, setResult and sendError throw a NullPointerException
		// until initDtCmd is called again.
		dtCmdCurrent = null;
		dataStreamItf = null;
		errorCode = "";
		LOGGER.trace("Reset Objects END");

	}

}
