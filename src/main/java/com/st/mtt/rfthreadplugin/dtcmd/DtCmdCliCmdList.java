/*
 * Answers GET_CMD_LIST by filling a copy of the THREAD_CMD_LIST data stream with what the device's
 * OpenThread standard knows about the requested command: its description, its getter flag and its
 * sub-commands. The command text comes from the Thread_Command parameter and is looked up through
 * APIOpenThread. The items are committed with confirmItemChanges before the OK result is set.
 */
package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;
import com.st.mtt.rfthreadstandard.apiopenthread.APIOpenThread;
import com.st.mtt.rfthreadstandard.rfapi.Cmd;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used when the DtCmd GET_CMD_LIST is added by the UI 
 * 
 *
 */

public class DtCmdCliCmdList extends DtCmdAbstract implements ConstantsDefThread {

	/** the class logger */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdCliCmdList.class.getName());

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace("BEGIN");
		// we init all needed elements
		super.initDtCmd(currentDtCmd);

		// Get information about the requested ID
		DTDataStream ds = pluginItf.getDataStream("THREAD_CMD_LIST");

		if (null == ds) {
			this.sendError("Error");
		} else {
			// Items go onto the clone returned here, not onto the stream object the plugin handed
			// back.
			ds = ds.clone();
			// The cast needs the device standard to be an APIOpenThread; any other standard throws
			// ClassCastException.
			APIOpenThread standard = (APIOpenThread) this.pluginItf.getDevice().getStandard();
			String commandLine =dtCmdCurrent.getParameterValue("Thread_Command");

			DTDataItem diCommandListName = new DTDataItem("DSI_THREAD_CMD_NAME", commandLine);
			ds.addItem(diCommandListName);

			Cmd oTCmd = standard.getOtCmd(commandLine);
			String cmdInfo;
			String cmdIsGetter;
			if (oTCmd!=null) {
				cmdInfo = oTCmd.getCMDDESC();
				cmdIsGetter = oTCmd.getCMDGETTER();
			} else {
				// An unknown command still yields both items, with an empty description and a
				// getter flag of "false".
				cmdInfo ="";
				cmdIsGetter="false";
			}

			DTDataItem diCommandListInfo= new DTDataItem("DSI_THREAD_CMD_INFO", cmdInfo);
			ds.addItem(diCommandListInfo);
			DTDataItem diCommandListIsGetter= new DTDataItem("DSI_THREAD_CMD_IS_GETTER", cmdIsGetter);
			ds.addItem(diCommandListIsGetter);


			LOGGER.info("Cmd searched for : "+commandLine);
			List<String> subCommands = standard.getSubCommandList(commandLine);
			// Sub-command items are numbered from zero, e.g. two sub-commands give
			// DSI_THREAD_SUBCMD_0 and DSI_THREAD_SUBCMD_1.
			int i=0;
			for (String subCmd : subCommands) {
				DTDataItem diCommandListCmd = new DTDataItem("DSI_THREAD_SUBCMD_" +i, subCmd);
				ds.addItem(diCommandListCmd);
				LOGGER.info("Cmd found : "+subCmd);
				i++;
			}
			ds.confirmItemChanges();

			setResult("OK");
		}
		LOGGER.trace("END");
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdCliCmdList();
	}


}
