/*
 * Answers GET_CMD_PARAM by filling a copy of the THREAD_CMD_PARAM data stream with one group of
 * items for each parameter of the requested OpenThread command. The command text comes from the
 * Thread_Command parameter and is looked up through the device's APIOpenThread standard. Each
 * parameter adds name, type, min, max, default, optional, info, current value and picklist items
 * that share one index suffix. The items are committed with confirmItemChanges before the OK
 * result is set.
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
import com.st.mtt.rfthreadstandard.rfapi.Param;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used when the DtCmd GET_CMD_PARAM is added by the UI 
 * 
 *
 */
public class DtCmdCliCmdParam extends DtCmdAbstract implements ConstantsDefThread {

	/** the class logger */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdCliCmdParam.class.getName());

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace("BEGIN");
		// we init all needed elements
		super.initDtCmd(currentDtCmd);

		// Get information about the requested ID
		DTDataStream ds = pluginItf.getDataStream("THREAD_CMD_PARAM");

		if (null == ds) {
			this.sendError("Error");
		} else {
			ds = ds.clone();

			String commandLine =dtCmdCurrent.getParameterValue("Thread_Command");
			// The cast throws ClassCastException if the device standard is not an APIOpenThread.
			APIOpenThread standard = (APIOpenThread) this.pluginItf.getDevice().getStandard();

			Cmd oTCmd = standard.getOtCmd(commandLine);
			// Both the command and its parameter block must exist; otherwise the else branch
			// writes a single empty name item.
			if ((oTCmd!=null) && (oTCmd.getCmdParams()!=null)) {
				List<Param> paramList =oTCmd.getCmdParams().getParam();
				// The index ties one parameter's nine items together, e.g. the second parameter
				// writes DSI_THREAD_CMD_PARAM_NAME_1 through DSI_THREAD_CMD_PARAM_PICKLIST_1.
				int i=0;

				LOGGER.info("Param for "+commandLine);
				for (Param param : paramList )  {
					DTDataItem diCommandListName = new DTDataItem("DSI_THREAD_CMD_PARAM_NAME_"+i, param.getPARAMNAME());
					ds.addItem(diCommandListName);
					LOGGER.debug("Param name : "+param.getPARAMNAME());

					DTDataItem diCommandListCmd = new DTDataItem("DSI_THREAD_CMD_PARAM_TYPE_"+i, param.getPARAMTYPE());
					ds.addItem(diCommandListCmd);
					LOGGER.debug("Param type : "+param.getPARAMTYPE());

					diCommandListCmd = new DTDataItem("DSI_THREAD_CMD_PARAM_MIN_"+i, param.getPARAMMINVALUE());
					ds.addItem(diCommandListCmd);

					diCommandListCmd = new DTDataItem("DSI_THREAD_CMD_PARAM_MAX_"+i, param.getPARAMMAXVALUE());
					ds.addItem(diCommandListCmd);

					diCommandListCmd = new DTDataItem("DSI_THREAD_CMD_PARAM_DEFAULT_"+i, param.getPARAMDEFAULTVALUE());
					ds.addItem(diCommandListCmd);

					diCommandListCmd = new DTDataItem("DSI_THREAD_CMD_PARAM_OPTIONAL_"+i, param.getPARAMOPTIONAL());
					ds.addItem(diCommandListCmd);


					diCommandListCmd = new DTDataItem("DSI_THREAD_CMD_PARAM_INFO_"+i, param.getPARAMDESC());
					ds.addItem(diCommandListCmd);

					String currentValue =param.getPARAMVALUE();
					// A parameter with no current value is sent as an empty string, not null.
					if (null==currentValue) {
						currentValue="";
					}

					diCommandListCmd = new DTDataItem("DSI_THREAD_CMD_PARAM_CURRENT_VALUE_"+i, currentValue);
					ds.addItem(diCommandListCmd);

					// The picklist item is always written empty.
					diCommandListCmd = new DTDataItem("DSI_THREAD_CMD_PARAM_PICKLIST_"+i, "");
					ds.addItem(diCommandListCmd);


					i++;
				} 

			} else {
				// A command without parameters still gets a DSI_THREAD_CMD_PARAM_NAME_0 item, with
				// an empty value.
				DTDataItem diCommandListName = new DTDataItem("DSI_THREAD_CMD_PARAM_NAME_0", "");
				ds.addItem(diCommandListName);
				LOGGER.info("No param for "+commandLine);
			}
			ds.confirmItemChanges();

			setResult("OK");
		}
		LOGGER.trace("END");
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdCliCmdParam();
	}


}
