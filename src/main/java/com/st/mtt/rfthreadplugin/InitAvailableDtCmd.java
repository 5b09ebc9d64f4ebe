package com.st.mtt.rfthreadplugin;

import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.exception.DTInstantiationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * this class initiates the available DataTreatmentCommand for this plugin
 * 
 */
public class InitAvailableDtCmd implements ConstantsDefThread {

	/** this class logger */
	private static final Logger LOGGER = LogManager
			.getLogger(InitAvailableDtCmd.class.getName());

	/** Map containing all DataTreatment command */
	private HashMap<String, DTCommand> dtAvailableCommands;

	/**
	 * Constructor will create default DtCommands of this plugin
	 * 
	 * @param pluginName
	 *            plugin name to identify the plugin instance
	 */
	public InitAvailableDtCmd(String pluginName) {
		super();
		LOGGER.trace("BEGIN");

		// initiate the map
		dtAvailableCommands = new HashMap<String, DTCommand>();

		// These are declared outside the try so they stay in scope after it. If any construction
		// fails, the exception is rethrown and none of them is used.
		DTCmdParameter paramComPort = null;
		DTCmdParameter paramRfMode = null;
		DTCmdParameter paramDeviceRole = null;
		DTCmdParameter paramCmdLine = null;
		DTCmdParameter paramThreadCmd = null;

		ArrayList<DTCmdParameter> paramsOpenPortCom = new ArrayList<DTCmdParameter>();
		ArrayList<DTCmdParameter> paramsPortCom = new ArrayList<DTCmdParameter>();
		ArrayList<DTCmdParameter> paramsSendCmdLine = new ArrayList<DTCmdParameter>();
		ArrayList<DTCmdParameter> paramsGetCmdList = new ArrayList<DTCmdParameter>();
		ArrayList<DTCmdParameter> paramsGetCmdParam = new ArrayList<DTCmdParameter>();

		/* generation of all the available DTCmdParameters */
		try {
			// These parameter names must match the strings the dtcmd classes pass to
			// getParameterValue, such as "COM PORT", "RF_Mode", "Command_Line" and
			// "Thread_Command". Each defaults to "".
			paramComPort = new DTCmdParameter("COM PORT",
					DTCmdParameter.Type.TEXT, "");
			
			paramRfMode = new DTCmdParameter("RF_Mode",
					DTCmdParameter.Type.TEXT, "");
			
			paramDeviceRole = new DTCmdParameter("Device_Role",
					DTCmdParameter.Type.TEXT, "");
			
			paramCmdLine = new DTCmdParameter("Command_Line",
					DTCmdParameter.Type.TEXT, "");
			paramThreadCmd = new DTCmdParameter("Thread_Command",
					DTCmdParameter.Type.TEXT, "");

		} catch (DTInstantiationException e) {
			LOGGER.error(e.getMessage());
			// The exception is rethrown after logging, so no instance is built with null
			// parameters. The constructor declares no throws clause, so DTInstantiationException
			// is unchecked.
			throw e;
		}

		// paramsPortCom is one list shared by GET_COM_PORTS, CLOSE_COM_PORT, GET_VERSIONS and
		// PRIORITY_REQUEST. Adding to it changes all four parameter lists. paramComPort is the
		// same object in every list.
		paramsPortCom.add(paramComPort);

		DTCommand dtCommand;
		dtCommand = new DTCommand(
				"GET_COM_PORTS",
				"To get the list of available COM ports", DTCommand.ResultType.TEXT,
				paramsPortCom);
		dtCommand.setPluginName(pluginName);
		// Commands are keyed by getId(), so a later command with the same id replaces the earlier
		// one.
		dtAvailableCommands.put(dtCommand.getId(), dtCommand);


		/* DT Command To open the al connection with the plugin and the device*/
		paramsOpenPortCom.add(paramComPort);
		paramsOpenPortCom.add(paramRfMode);
		paramsOpenPortCom.add(paramDeviceRole);
		dtCommand = new DTCommand("OPEN_COM_PORT",
				"Open the serial link with the board on the defined port com ",
				DTCommand.ResultType.TEXT, paramsOpenPortCom);
		dtCommand.setPluginName(pluginName);
		dtAvailableCommands.put(dtCommand.getId(), dtCommand);


		/*  DT command to close the openthread communication  */
		dtCommand = new DTCommand(
				"CLOSE_COM_PORT",
				"Close the serial link with the board on the defined port com ",
				DTCommand.ResultType.TEXT, paramsPortCom);
		dtCommand.setPluginName(pluginName);
		dtAvailableCommands.put(dtCommand.getId(), dtCommand);
		
		dtCommand = new DTCommand("GET_VERSIONS",
				"Get firmware and board versions",
				DTCommand.ResultType.TEXT, paramsPortCom);
		dtCommand.setPluginName(pluginName);
		dtAvailableCommands.put(dtCommand.getId(), dtCommand);
		

		dtCommand = new DTCommand("PRIORITY_REQUEST",
				"PRIORITY REQUEST",
				DTCommand.ResultType.TEXT, paramsPortCom);
		dtAvailableCommands.put(dtCommand.getId(), dtCommand);
		
		
		/* create the dtCommand SEND_CMD_LINE used to send a command line to the
		 * device with OpenThread api*/
		paramsSendCmdLine.add(paramCmdLine);
		paramsSendCmdLine.add(paramComPort);

		dtCommand = new DTCommand("SEND_CMD_LINE",
				"Send a command line to device",
				DTCommand.ResultType.TEXT, paramsSendCmdLine);
		dtAvailableCommands.put((dtCommand.getId()), dtCommand);
		LOGGER.debug("SEND CMD LINE DtCmd Added");


		/* create the dtCommand GET_CMD_LIST allow to compute the list of command to send with
		 * OpenThread api*/
		paramsGetCmdList.add(paramThreadCmd);
		// GET_CMD_LIST and GET_CMD_PARAM take the same two parameters, Thread_Command then COM
		// PORT. Each command still gets its own list.
		paramsGetCmdList.add(paramComPort);

		dtCommand = new DTCommand("GET_CMD_LIST",
				"Get list of command",
				DTCommand.ResultType.TEXT, paramsGetCmdList);
		dtAvailableCommands.put((dtCommand.getId()), dtCommand);
		LOGGER.debug("Get cmd list DtCmd Added");
		

		/* create the dtCommand GET_CMD_PARAM allow to compute the list of parameters to send with
		 * OpenThread api*/
		paramsGetCmdParam.add(paramThreadCmd);
		paramsGetCmdParam.add(paramComPort);

		dtCommand = new DTCommand("GET_CMD_PARAM",
				"Get list of parameters",
				DTCommand.ResultType.TEXT, paramsGetCmdParam);
		dtAvailableCommands.put((dtCommand.getId()), dtCommand);
		LOGGER.debug("get cmd param DtCmd Added");
				
		LOGGER.trace("END");
	}


	/**
	 * get the map of available DataTreatmentCommands
	 *
	 * @return map of DataTreatmentCommand instances
	 *
	 */
	public Map<String, DTCommand> getAvailableDtCmd() {
		HashMap<String, DTCommand> result = new HashMap<String, DTCommand>();
		// This is a shallow copy. The map is new, but the DTCommand objects are shared with this
		// instance.
		result.putAll(dtAvailableCommands);

		return result;
	}

}
