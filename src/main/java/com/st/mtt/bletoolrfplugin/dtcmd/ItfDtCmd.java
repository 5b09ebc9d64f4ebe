package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolrfplugin.ItfFeedDs;
import com.st.mtt.datatreatmentapi.command.DTCommand;

/**
 * ItfDtCmd DT command interface.
 * 
 *
 */
public interface ItfDtCmd {

	/**
	 * New object of current object (clone)
	 * 
	 * @return a new DtCmdAbstract object
	 */
	public ItfDtCmd newCopy();

	/**
	 * Initialize the object.
	 * 
	 * @param dtCmd
	 */
	public void initDtCmd(DTCommand dtCmd);

	/**
	 * Get DTR Command.
	 * 
	 * @return dtCmd
	 */
	public DTCommand getDtCmd();

	/**
	 * Set the interface to the data stream.
	 * 
	 * @param dataStreamItf
	 *            ItfFeedDs as type rssi, aci, etc ...
	 */
	public void setDataStreamItf(ItfFeedDs dataStreamItf);

	/**
	 * Get ID of the Dt Command.
	 * 
	 * @return Id of the DtCommand.
	 */
	public String getId();

	/**
	 * Set result of the DT command
	 * 
	 * @param result
	 *            Result value.
	 */
	public void setResult(String result);

	/**
	 * Set error code in DtCommand object.
	 * 
	 * @param errorCode
	 */
	public void sendError(String errorCode);

	/**
	 * Reset object.
	 */
	public void resetObject();

	/**
	 * Get the error code.
	 * 
	 * @return Error code.
	 */
	public String getErrorCode();

}
