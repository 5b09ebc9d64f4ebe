/*
 * Declares the commands the plugin offers to its host, each with a name, a description, a text
 * result type and a list of text parameters. The constructor first creates each parameter object
 * once. It then builds a parameter list for each command from those objects, so one parameter
 * object, such as COM PORT, is shared by several commands. Each command is stored in a map under
 * its id, and getAvailableDtCmd returns a fresh map holding those entries.
 */
package com.st.mtt.rf802154plugin;

import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.exception.DTInstantiationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitAvailableDtCmd implements ConstantsDef802154 {

	private static final Logger LOGGER = LogManager.getLogger(InitAvailableDtCmd.class.getName());
	
	/**
	 * Maps each command id to its command; only the constructor fills it.
	 */
	private HashMap<String, DTCommand> dtAvailableCommands;

	public InitAvailableDtCmd(String pluginName) {

		LOGGER.trace("BEGIN");

		DTCommand getComPortsCmd;
		DTCommand openComPort;
		DTCommand closeDeviceChannel;
		DTCommand getBoardVersionsDTC;
		DTCommand startTxDTC;
		DTCommand startRxDTC;
		DTCommand stopRxDTC;
		DTCommand stopTxDTC;
		DTCommand prioRequest;
		DTCommand getRssiDTC;
		DTCommand sendCmdLine;

		dtAvailableCommands = new HashMap<String, DTCommand>();

		// create command parameters

		DTCmdParameter paramComPort = null;
		DTCmdParameter paramPALevel = null;
		DTCmdParameter paramTXChannel = null;
		DTCmdParameter paramRXChannel = null;
		DTCmdParameter paramLengthOfTestData = null;
		DTCmdParameter paramPacketPayload = null;
		DTCmdParameter paramRfMode = null;
		DTCmdParameter paramDeviceRole = null;
		DTCmdParameter paramCmdLine = null;

		ArrayList<DTCmdParameter> paramsOpenPortCom = new ArrayList<DTCmdParameter>();
		// paramsPortCom ends up holding only the COM PORT parameter. The same list object is
		// passed to GET_COM_PORTS, CLOSE_COM_PORT, GET_VERSIONS, STOP_RX_802154, STOP_TX_802154
		// and PRIORITY_REQUEST, so adding to it could change the parameters of all six unless
		// DTCommand keeps its own copy.
		ArrayList<DTCmdParameter> paramsPortCom = new ArrayList<DTCmdParameter>();
		ArrayList<DTCmdParameter> paramsStartTXDTC = new ArrayList<DTCmdParameter>();
		ArrayList<DTCmdParameter> paramsStartRXDTC = new ArrayList<DTCmdParameter>();
		ArrayList<DTCmdParameter> paramsGetRssiDTC = new ArrayList<DTCmdParameter>();
		ArrayList<DTCmdParameter> paramsSendCmdLine = new ArrayList<DTCmdParameter>();

		// The parameters are declared before the try so the code after the catch can use them. If
		// creation fails, the exception is rethrown, so no command is ever built with a null
		// parameter.
		try {
			// Com port

			paramComPort = new DTCmdParameter("COM PORT", DTCmdParameter.Type.TEXT,"");

			//PA Level
			paramPALevel = new DTCmdParameter("PA_LEVEL", DTCmdParameter.Type.TEXT,"");

			// TX Channel
			paramTXChannel = new DTCmdParameter("TX_Channel", DTCmdParameter.Type.TEXT,"");

			// RX Channel :
			paramRXChannel = new DTCmdParameter("RX_Channel", DTCmdParameter.Type.TEXT,"");

			// Length Of test data
			paramLengthOfTestData = new DTCmdParameter("Length_Of_Test_Data", DTCmdParameter.Type.TEXT,"");

			// Payload
			paramPacketPayload = new DTCmdParameter("Packet_Payload", DTCmdParameter.Type.TEXT,"");
			
			//Radio Mode
			paramRfMode = new DTCmdParameter("RF_Mode", DTCmdParameter.Type.TEXT,"");
			
			//Device Role
			paramDeviceRole = new DTCmdParameter("Device_Role", DTCmdParameter.Type.TEXT,"");
			
			//raw CLI comand 
			paramCmdLine = new DTCmdParameter("Command_Line", DTCmdParameter.Type.TEXT,"");
		
		} catch (DTInstantiationException exception) {
			LOGGER.error(exception.getMessage());
			// The constructor has no throws clause, so DTInstantiationException must be unchecked;
			// any failure while creating a parameter aborts construction of this object.
			throw exception;
		}

		// List of available serial ports
		paramsPortCom.add(paramComPort);
		getComPortsCmd = new DTCommand("GET_COM_PORTS", "To get the list of available COM ports", DTCommand.ResultType.TEXT, paramsPortCom);
		getComPortsCmd.setPluginName(pluginName);
		// getId supplies the map key, so a later command with the same id would replace the
		// earlier entry.
		dtAvailableCommands.put(getComPortsCmd.getId(), getComPortsCmd);

		// open a connection with serial port
	    paramsOpenPortCom.add(paramComPort);
	    // OPEN_COM_PORT takes the port, RF_Mode and Device_Role; DtCmdOpen reads COM PORT and
	    // RF_Mode by these exact names.
	    paramsOpenPortCom.add(paramRfMode);
		paramsOpenPortCom.add(paramDeviceRole);
		
		openComPort = new DTCommand("OPEN_COM_PORT", "Open the serial link with the board on the defined port com ", DTCommand.ResultType.TEXT, paramsOpenPortCom);
		openComPort.setPluginName(pluginName);
		dtAvailableCommands.put(openComPort.getId(), openComPort);

		// close the connection with serial port
		closeDeviceChannel = new DTCommand("CLOSE_COM_PORT", "Close the serial link with the board on the defined port com ", DTCommand.ResultType.TEXT, paramsPortCom);
		closeDeviceChannel.setPluginName(pluginName);
		dtAvailableCommands.put(closeDeviceChannel.getId(), closeDeviceChannel);

		// GET VERSIONS
		getBoardVersionsDTC = new DTCommand("GET_VERSIONS", "Get firmware and board versions", DTCommand.ResultType.TEXT, paramsPortCom);
		getBoardVersionsDTC.setPluginName(pluginName);
		dtAvailableCommands.put(getBoardVersionsDTC.getId(), getBoardVersionsDTC);

		// TX 802.15.4
		paramsStartTXDTC.add(paramComPort);
		paramsStartTXDTC.add(paramPALevel);
		paramsStartTXDTC.add(paramTXChannel);
		paramsStartTXDTC.add(paramLengthOfTestData);
		paramsStartTXDTC.add(paramPacketPayload);
		// START_TX_802154 takes five parameters in this order: port, PA level, TX channel, test
		// data length and payload.
		startTxDTC = new DTCommand("START_TX_802154", "Start transimission", DTCommand.ResultType.TEXT, paramsStartTXDTC);
		dtAvailableCommands.put(startTxDTC.getId(), startTxDTC);

		
		// START_RX_802154
		paramsStartRXDTC.add(paramComPort);
		// DtCmdStartRx reads RX_Channel by this name and sends it as the channel of a SET_CHANNEL
		// device command before START_RX.
		paramsStartRXDTC.add(paramRXChannel);

		startRxDTC = new DTCommand("START_RX_802154", "Start reception", DTCommand.ResultType.TEXT, paramsStartRXDTC);
		dtAvailableCommands.put(startRxDTC.getId(), startRxDTC);

		// STOP_RX_802.15.4
		stopRxDTC = new DTCommand("STOP_RX_802154", "Stop emission",DTCommand.ResultType.TEXT, paramsPortCom);
		dtAvailableCommands.put(stopRxDTC.getId(), stopRxDTC);

		// STOP_TX_802.15.4
		stopTxDTC = new DTCommand("STOP_TX_802154", "Stop reception",DTCommand.ResultType.TEXT, paramsPortCom);
		dtAvailableCommands.put(stopTxDTC.getId(), stopTxDTC);


		// PRIORITY REQUEST
		prioRequest = new DTCommand("PRIORITY_REQUEST", "PRIORITY REQUEST",DTCommand.ResultType.TEXT, paramsPortCom);
		dtAvailableCommands.put(prioRequest.getId(), prioRequest);

		// GET_RSSI
		paramsGetRssiDTC.add(paramComPort);
		// GET_RSSI gets its own list holding just COM PORT, separate from paramsPortCom, although
		// the contents are the same.
		getRssiDTC = new DTCommand("GET_RSSI", "Get RSSI measurement", DTCommand.ResultType.TEXT, paramsGetRssiDTC);
		dtAvailableCommands.put(getRssiDTC.getId(), getRssiDTC);
		
		
		//THREAD  SEND CLI RAW COMMAND 
		paramsSendCmdLine.add(paramCmdLine);
		// SEND_CMD_LINE lists Command_Line before COM PORT, the reverse of the order the other
		// commands use.
		paramsSendCmdLine.add(paramComPort);
		sendCmdLine = new DTCommand("SEND_CMD_LINE", "Send a command line to device", DTCommand.ResultType.TEXT, paramsSendCmdLine);
		dtAvailableCommands.put(sendCmdLine.getId(), sendCmdLine);
		LOGGER.trace("END");
	}

	public Map<String, DTCommand> getAvailableDtCmd()
	{
		HashMap<String, DTCommand> result = new HashMap<String, DTCommand>();
		// Callers can change the returned map without touching dtAvailableCommands, but the
		// DTCommand objects inside it are the same instances.
		result.putAll(dtAvailableCommands);
		return result;
	}
}
