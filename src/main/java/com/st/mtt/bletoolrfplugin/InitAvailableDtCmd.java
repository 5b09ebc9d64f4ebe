/*
 * Builds the catalogue of data treatment commands that this RF plug-in offers, once per plug-in
 * name, and hands out copies of it. The constructor first creates one DTCmdParameter per input
 * field. It then groups those parameter objects into a list per command, wraps each list in a
 * DTCommand with a name, a description and a TEXT result type, stamps the plug-in name on it and
 * stores it in a map keyed by the command's id. getAvailableDtCmd is the only read path and
 * returns a fresh map on each call, so the internal map is filled in the constructor and not
 * changed afterwards. If building any parameter fails, the whole catalogue is aborted.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.exception.DTInstantiationException;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Create all data treatment commands you can execute.
 */
/*
 * AUTOCHECKSTYLE: OFF
 */
public class InitAvailableDtCmd implements ConstantsDef {
 
    /**
      * Logger used in the class.
      */
    private static final Logger LOGGER = LogManager
            .getLogger(InitAvailableDtCmd.class.getName());

    /**
     * Catalogue keyed by DTCommand.getId(). Only the constructor fills it, and it is read only
     * through getAvailableDtCmd, which copies it, so callers cannot add or remove entries here. A
     * command whose id matched one already stored would replace the earlier entry, because
     * HashMap.put overwrites.
     */
    private HashMap<String, DTCommand> dtAvailableCommands;

    /**
     * Runs in three fixed phases: create every parameter, fill each command's parameter list, then
     * build and register the commands. The phases must stay in this order because the lists
     * receive the parameter references, and a reference added before its parameter is constructed
     * would still be null. pluginName is passed unchanged to every command through setPluginName
     * and is not checked here, so a null name reaches each command as is.
     */
    public InitAvailableDtCmd(String pluginName) {
        // Construct the list of the datatreatment command that can be used by your plugin
        LOGGER.trace("BEGIN");
        // The map is created first, but a parameter failure still ends the constructor with an
        // exception, so no caller ever holds an instance with a partly filled catalogue.
        dtAvailableCommands = new HashMap<String, DTCommand>();

        // Initialize by null all the parameters of the datatreatment
        DTCmdParameter paramComPort = null;
        // These variables are declared before the try block so the list-building code after it can
        // use them. Because the catch block always rethrows, each of them holds a constructed
        // parameter once execution gets past the try statement.
        DTCmdParameter paramPALevel = null;
        DTCmdParameter paramChannelID = null;
        DTCmdParameter paramAciCmdName = null;
        DTCmdParameter paramListOfAciCmd = null;
        DTCmdParameter paramTXChannel = null;
        DTCmdParameter paramRXChannel = null;
        DTCmdParameter paramLengthOfTestData = null;
        DTCmdParameter paramPacketPayload = null;
        DTCmdParameter paramLEScanInterval = null;
        DTCmdParameter paramLEScanWindow = null;
        DTCmdParameter paramOwnAddressType = null;
        DTCmdParameter paramFilterDuplicates = null;
        DTCmdParameter paramHALWriteConfigDataRole = null;
        DTCmdParameter paramDevicePublicAddress = null;
        DTCmdParameter paramGAPRole = null;
        DTCmdParameter paramDeviceName = null;
        DTCmdParameter paramDeviceOwnAddress = null;
        DTCmdParameter paramBeaconData = null;
        DTCmdParameter paramFileName = null;
        DTCmdParameter paramBeaconExtension = null;
        DTCmdParameter paramOtaFlashBaseAddress = null;
        DTCmdParameter paramOtaScanMode = null;
        DTCmdParameter paramRfMode = null;
        DTCmdParameter paramDeviceRole = null;
        DTCmdParameter paramPhy = null;
        DTCmdParameter paramModulationIndex = null;
        DTCmdParameter paramEnableAdvertising = null;
        DTCmdParameter paramAdvEventType = null;
        DTCmdParameter paramAdvIntervalMin = null;
        DTCmdParameter paramAdvIntervalMax = null;
        DTCmdParameter paramAdvFilterPolicy = null;
        DTCmdParameter paramLocalNameLength = null;
        DTCmdParameter paramLocalName = null;
        DTCmdParameter paramServiceUuidLength = null;
        DTCmdParameter paramServiceUuidList = null;
        DTCmdParameter paramSlaveConnIntervalMin = null;
        DTCmdParameter paramSlaveConnIntervalMax = null;
        DTCmdParameter paramServiceHandle = null;
        DTCmdParameter paramCharHandle = null;
        DTCmdParameter paramValOffset = null;
        DTCmdParameter paramPeerAddressType = null;
        DTCmdParameter paramPeerAddress = null;
        DTCmdParameter paramAdvertisingChannelMap = null;
        DTCmdParameter paramAdvertisingData = null;
        DTCmdParameter paramPeerCharacHandle = null;
        DTCmdParameter paramPeerCharacData = null;

        // Initalize the List of Dt parameters
        ArrayList<DTCmdParameter> paramsOpenPortCom = new ArrayList<DTCmdParameter>();
        // There is one list per command, except paramsPortCom, which serves every command whose
        // only input is the COM port. Every list in this constructor receives paramComPort as its
        // first entry, so the port is always the first parameter of each command. One parameter
        // object is shared across many lists; paramComPort, for example, appears in every command.
        ArrayList<DTCmdParameter> paramsPortCom = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsStartToneDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsAciCmdDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsAciCmdDetailsRequestDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsAciCheckDetailsRequestDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsStartTXDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsStartRXDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsScanDevicesDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsStopScanDevicesDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsConfigureOTADeviceDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsFlashOTADeviceDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsConfigureOnlineBeaconDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsConfigureOfflineBeaconDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsGetRssiDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsStartRxRssiDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsStopRxRssiDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsAdvEnableDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsAdvInitDeviceDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsAdvSetupDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsPeerConnectDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsPeerDisconnectDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsPeerReadDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsPeerWriteDTC = new ArrayList<DTCmdParameter>();
        ArrayList<DTCmdParameter> paramsPeerNotifyDTC = new ArrayList<DTCmdParameter>();

        // Construct the Dt Parameters

        try {
            // Every parameter is built the same way: a name string, the TEXT type and an empty
            // third argument. No input here is declared with any other DTCmdParameter.Type.
            paramComPort = new DTCmdParameter("COM PORT",
                    DTCmdParameter.Type.TEXT, "");
            paramPALevel = new DTCmdParameter("PA_LEVEL",
                    DTCmdParameter.Type.TEXT, "");
            paramChannelID = new DTCmdParameter("CHANNEL_ID",
                    DTCmdParameter.Type.TEXT, "");
            paramAciCmdName = new DTCmdParameter("ACI_CMD_NAME",
                    DTCmdParameter.Type.TEXT, "");
            paramListOfAciCmd = new DTCmdParameter("ACI_CMD_PARAMS",
                    DTCmdParameter.Type.TEXT, "");
            paramTXChannel = new DTCmdParameter("TX_Channel",
                    DTCmdParameter.Type.TEXT, "");
            paramRXChannel = new DTCmdParameter("RX_Channel",
                    DTCmdParameter.Type.TEXT, "");
            paramLengthOfTestData = new DTCmdParameter("Length_Of_Test_Data",
                    DTCmdParameter.Type.TEXT, "");
            paramPacketPayload = new DTCmdParameter("Packet_Payload",
                    DTCmdParameter.Type.TEXT, "");
            paramLEScanInterval = new DTCmdParameter("LE_Scan_Interval",
                    DTCmdParameter.Type.TEXT, "");
            paramLEScanWindow = new DTCmdParameter("LE_Scan_Window",
                    DTCmdParameter.Type.TEXT, "");
            paramOwnAddressType = new DTCmdParameter("Own_Address_Type",
                    DTCmdParameter.Type.TEXT, "");
            paramFilterDuplicates = new DTCmdParameter("Filter_Duplicates",
                    DTCmdParameter.Type.TEXT, "");
            paramHALWriteConfigDataRole = new DTCmdParameter("HAL_WCD_Role",
                    DTCmdParameter.Type.TEXT, "");
            // The name string need not follow the variable name. This one is a phrase with spaces,
            // while most others use underscore-separated words.
            paramDevicePublicAddress = new DTCmdParameter(
                    "Public Address of the device", DTCmdParameter.Type.TEXT,
                    "");
            paramGAPRole = new DTCmdParameter("GAP_Role",
                    DTCmdParameter.Type.TEXT, "");
            // The name string says the device name is supplied as hexadecimal text of its ASCII
            // characters. This single object is listed by SCAN_OTA_DEVICES, FLASH_OTA_DEVICE and
            // CONFIGURE_OTA_DEVICE.
            paramDeviceName = new DTCmdParameter(
                    "ASCII Name of the device (in hexa)",
                    DTCmdParameter.Type.TEXT, "");
            paramDeviceOwnAddress = new DTCmdParameter("Device_Own_Address",
                    DTCmdParameter.Type.TEXT, "");
            paramBeaconData = new DTCmdParameter("Beacon_Data",
                    DTCmdParameter.Type.TEXT, "");
            paramFileName = new DTCmdParameter("File Name",
                    DTCmdParameter.Type.TEXT, "");
            paramBeaconExtension = new DTCmdParameter("Beacon_Extension",
                    DTCmdParameter.Type.TEXT, "");
            paramOtaFlashBaseAddress = new DTCmdParameter(
                    "Ota_Flash_Base_Address", DTCmdParameter.Type.TEXT, "");
            paramOtaScanMode = new DTCmdParameter("Ota_Scan_Mode",
                    DTCmdParameter.Type.TEXT, "");
            paramRfMode = new DTCmdParameter("RF_Mode",
                    DTCmdParameter.Type.TEXT, "");
            paramDeviceRole = new DTCmdParameter(
                    "Device_Role", DTCmdParameter.Type.TEXT,
                    "");
            paramPhy = new DTCmdParameter("PHY",
                    DTCmdParameter.Type.TEXT, "");
            paramModulationIndex = new DTCmdParameter(
                    "Modulation_Index",
                    DTCmdParameter.Type.TEXT, "");
            paramEnableAdvertising = new DTCmdParameter(
                    "Enable_Advertise",
                    DTCmdParameter.Type.TEXT, "");
            paramAdvEventType = new DTCmdParameter(
                    "Advertising_Event_Type",
                    DTCmdParameter.Type.TEXT, "");
            paramAdvIntervalMin = new DTCmdParameter(
                    "Adv_Interval_Min",
                    DTCmdParameter.Type.TEXT, "");
            paramAdvIntervalMax = new DTCmdParameter(
                    "Adv_Interval_Max",
                    DTCmdParameter.Type.TEXT, "");
            paramAdvFilterPolicy = new DTCmdParameter(
                    "Adv_Filter_Policy",
                    DTCmdParameter.Type.TEXT, "");
            paramLocalNameLength = new DTCmdParameter(
                    "Local_Name_Length",
                    DTCmdParameter.Type.TEXT, "");
            paramServiceUuidLength = new DTCmdParameter(
                    "Service_UUID_Length",
                    DTCmdParameter.Type.TEXT, "");
            paramServiceUuidList = new DTCmdParameter(
                    "Service_UUID_List",
                    DTCmdParameter.Type.TEXT, "");
            paramSlaveConnIntervalMin = new DTCmdParameter(
                    "Slave_Conn_Interval_Min",
                    DTCmdParameter.Type.TEXT, "");
            paramSlaveConnIntervalMax = new DTCmdParameter(
                    "Slave_Conn_Interval_Max",
                    DTCmdParameter.Type.TEXT, "");
            // Construction order inside the try block does not affect the commands, because the
            // lists are filled only after the block ends. paramLocalName is created here, later
            // than its declaration position, without consequence.
            paramLocalName = new DTCmdParameter(
                    "Local_Name",
                    DTCmdParameter.Type.TEXT, "");
            paramValOffset = new DTCmdParameter("Val_Offset",
                    DTCmdParameter.Type.TEXT, "");
            paramServiceHandle = new DTCmdParameter(
                    "Service_Handle",
                    DTCmdParameter.Type.TEXT, "");
            // This object is held in paramCharHandle but is named Dev_Name_Char_Handle. Only
            // ADVERTISING_INIT_DEVICE lists it.
            paramCharHandle = new DTCmdParameter(
                    "Dev_Name_Char_Handle", DTCmdParameter.Type.TEXT,
                    "");
            paramPeerAddressType = new DTCmdParameter(
                    "Peer_Address_Type",
                    DTCmdParameter.Type.TEXT, "");
            paramPeerAddress = new DTCmdParameter(
                    "Peer_Address", DTCmdParameter.Type.TEXT,
                    "");
            paramAdvertisingChannelMap = new DTCmdParameter(
                    "Advertising_Channel_Map",
                    DTCmdParameter.Type.TEXT, "");
            paramAdvertisingData = new DTCmdParameter(
                    "Advertising_Data",
                    DTCmdParameter.Type.TEXT, "");
            paramPeerCharacHandle = new DTCmdParameter(
                    "Peer_Charac_Handle",
                    DTCmdParameter.Type.TEXT, "");
            paramPeerCharacData = new DTCmdParameter(
                    "Peer_Charac_Data",
                    DTCmdParameter.Type.TEXT, "");
        } catch (DTInstantiationException e) {
            // Only the exception message is logged, and the same exception object is then
            // rethrown. The constructor declares no throws clause, so DTInstantiationException
            // must be unchecked. The caller receives it, and no instance and no commands result.
            LOGGER.error(e.getMessage());
            throw e;
        }

        // Construct the List of Data Treatment commands

        /*
         * GET COM PORTS
         */
        // Construct the list of parameters
        paramsPortCom.add(paramComPort);
        // Construct the datatreatment command, it provides the list of the com
        // ports
        DTCommand getComPortsCmd = new DTCommand("GET_COM_PORTS",
                "To get the list of available COM ports",
                DTCommand.ResultType.TEXT, paramsPortCom);
        // Attach the datatreatment to the plug-in
        getComPortsCmd.setPluginName(pluginName);
        // setPluginName is called before put, so a command taken from the map already carries its
        // plug-in name. Every registration below repeats this sequence: create the command, set
        // the plug-in name, put it under getId().
        dtAvailableCommands.put(getComPortsCmd.getId(), getComPortsCmd);

        /*
         * OPEN COM PORT / FW UPLOAD
         */
        // Construct the list of parameters
        paramsOpenPortCom.add(paramComPort);
        // Opening the port takes three inputs: port, RF_Mode and Device_Role, in that order. A
        // separate paramsOpenPortCom list keeps these extra inputs out of the shared port-only
        // list.
        paramsOpenPortCom.add(paramRfMode);
        paramsOpenPortCom.add(paramDeviceRole);
        // Construct the data treatement
        DTCommand openComPort = new DTCommand("OPEN_COM_PORT",
                "Open the serial link with the board on the defined port com ",
                DTCommand.ResultType.TEXT, paramsOpenPortCom);
        // Attach the datatreatment to the plug-in
        openComPort.setPluginName(pluginName);
        dtAvailableCommands.put(openComPort.getId(), openComPort);

        /*
         * CLOSE COM PORT
         */
        // List of parameters is the same of get comports
        // Construct the data treatment
        DTCommand closeDeviceChannel = new DTCommand("CLOSE_COM_PORT",
                "Close the serial link with the board on the defined port com ",
                DTCommand.ResultType.TEXT, paramsPortCom);
        // Attach the datatreatment to the plug-in
        closeDeviceChannel.setPluginName(pluginName);
        // CLOSE_COM_PORT, GET_VERSIONS, STOP_TONE, STOP_RX, STOP_TX and HCI_RESET all receive the
        // same paramsPortCom object as GET_COM_PORTS. Adding a parameter to that list for one of
        // them would therefore list it for all seven, so a command that needs more than the port
        // must get its own list.
        dtAvailableCommands.put(closeDeviceChannel.getId(), closeDeviceChannel);

        /*
         * GET VERSIONS
         */
        // List of parameters is the same of get comports
        // Construct the data treatment
        DTCommand getBoardVersionsDTC = new DTCommand("GET_VERSIONS",
                "Get firmware and board versions", DTCommand.ResultType.TEXT,
                paramsPortCom);
        // Attach the datatreatment to the plug-in
        getBoardVersionsDTC.setPluginName(pluginName);
        dtAvailableCommands.put(getBoardVersionsDTC.getId(),
                getBoardVersionsDTC);

        /*
         * START TONE
         */
        // List of parameter is :
        paramsStartToneDTC.add(paramComPort);
        // A tone takes the port plus PA_LEVEL and CHANNEL_ID. This paramPALevel object is also
        // listed by START_TX, SCAN_OTA_DEVICES, both beacon commands and ADVERTISING_INIT_DEVICE.
        paramsStartToneDTC.add(paramPALevel);
        paramsStartToneDTC.add(paramChannelID);

        // Construct the data treatment
        DTCommand startToneDTC = new DTCommand("START_TONE", "Start Tone",
                DTCommand.ResultType.TEXT, paramsStartToneDTC);
        // Attach the datatreatment to the plug-in
        startToneDTC.setPluginName(pluginName);
        dtAvailableCommands.put(startToneDTC.getId(), startToneDTC);

        /*
         * ACI COMMAND
         */
        paramsAciCmdDTC.add(paramComPort);
        // ACI_CMD and CHECK_ACICMD_DETAILS take the same three inputs: port, ACI_CMD_NAME and
        // ACI_CMD_PARAMS. GET_ACICMD_DETAILS below drops ACI_CMD_PARAMS. Each of the three keeps
        // its own list even where the contents match.
        paramsAciCmdDTC.add(paramAciCmdName);
        paramsAciCmdDTC.add(paramListOfAciCmd);

        // Construct the data treatment
        DTCommand aciCmdDTC = new DTCommand("ACI_CMD",
                "Container to send an isolate ACI command",
                DTCommand.ResultType.TEXT, paramsAciCmdDTC);
        // Attach the datatreatment to the plug-in
        aciCmdDTC.setPluginName(pluginName);
        dtAvailableCommands.put(aciCmdDTC.getId(), aciCmdDTC);

        /*
         * Command to get verbose details of one ACI command
         */
        paramsAciCmdDetailsRequestDTC.add(paramComPort);
        paramsAciCmdDetailsRequestDTC.add(paramAciCmdName);
        // Construct the data treatment
        DTCommand aciCmdDetailsRequestDTC = new DTCommand("GET_ACICMD_DETAILS",
                "Command to get verbose details of one ACI command",
                DTCommand.ResultType.TEXT, paramsAciCmdDetailsRequestDTC);
        // Attach the datatreatment to the plug-in
        aciCmdDetailsRequestDTC.setPluginName(pluginName);
        dtAvailableCommands.put(aciCmdDetailsRequestDTC.getId(),
                aciCmdDetailsRequestDTC);

        /*
         * Command to check the validity of an ACI command
         */
        paramsAciCheckDetailsRequestDTC.add(paramComPort);
        paramsAciCheckDetailsRequestDTC.add(paramAciCmdName);
        paramsAciCheckDetailsRequestDTC.add(paramListOfAciCmd);

        // Construct the data treatment
        DTCommand aciCheckRequestDetailsDTC = new DTCommand(
                "CHECK_ACICMD_DETAILS",
                "Command to check the parameters of one ACI command",
                DTCommand.ResultType.TEXT, paramsAciCheckDetailsRequestDTC);
        // Attach the datatreatment to the plug-in
        aciCheckRequestDetailsDTC.setPluginName(pluginName);
        dtAvailableCommands.put(aciCheckRequestDetailsDTC.getId(),
                aciCheckRequestDetailsDTC);

        /*
         * START TX
         */
        // List of parameter is :
        paramsStartTXDTC.add(paramComPort);
        paramsStartTXDTC.add(paramPALevel);
        // START_TX takes six inputs in this order: port, PA level, TX_Channel,
        // Length_Of_Test_Data, Packet_Payload and PHY.
        paramsStartTXDTC.add(paramTXChannel);
        paramsStartTXDTC.add(paramLengthOfTestData);
        paramsStartTXDTC.add(paramPacketPayload);
        paramsStartTXDTC.add(paramPhy);
        // Construct the data treatment
        DTCommand startTxDTC = new DTCommand("START_TX", "Start transimission",
                DTCommand.ResultType.TEXT, paramsStartTXDTC);
        // Attach the datatreatment to the plug-in
        startTxDTC.setPluginName(pluginName);
        dtAvailableCommands.put(startTxDTC.getId(), startTxDTC);

        /*
         * START RX
         */
        // List of parameter is :
        paramsStartRXDTC.add(paramComPort);
        // START_RX takes no PA level or payload. It shares the paramPhy object with START_TX and
        // adds Modulation_Index, which no other command lists. Its paramRXChannel object is also
        // used by START_RX_RSSI.
        paramsStartRXDTC.add(paramRXChannel);
        paramsStartRXDTC.add(paramPhy);
        paramsStartRXDTC.add(paramModulationIndex);
        // Construct the data treatment
        DTCommand startRxDTC = new DTCommand("START_RX", "Start reception",
                DTCommand.ResultType.TEXT, paramsStartRXDTC);
        // Attach the datatreatment to the plug-in
        startRxDTC.setPluginName(pluginName);
        dtAvailableCommands.put(startRxDTC.getId(), startRxDTC);

        /*
         * Stop TONE
         */
        // List of parameters is the same of get comports
        // Construct the data treatment
        DTCommand stopToneDTC = new DTCommand("STOP_TONE", "Stop Tone",
                DTCommand.ResultType.TEXT, paramsPortCom);
        // Attach the datatreatment to the plug-in
        stopToneDTC.setPluginName(pluginName);
        // Like STOP_RX and STOP_TX below, this command takes nothing beyond the port. That is why
        // it reuses paramsPortCom rather than the list of its start command.
        dtAvailableCommands.put(stopToneDTC.getId(), stopToneDTC);

        /*
         * Stop RX
         */
        // List of parameters is the same of get comports
        // Construct the data treatment
        DTCommand stopRxDTC = new DTCommand("STOP_RX", "Stop reception",
                DTCommand.ResultType.TEXT, paramsPortCom);
        // Attach the datatreatment to the plug-in
        stopRxDTC.setPluginName(pluginName);
        dtAvailableCommands.put(stopRxDTC.getId(), stopRxDTC);

        /*
         * Stop TX
         */
        // List of parameters is the same of get comports
        // Construct the data treatment
        DTCommand stopTxDTC = new DTCommand("STOP_TX", "Stop emission",
                DTCommand.ResultType.TEXT, paramsPortCom);
        // Attach the datatreatment to the plug-in
        stopTxDTC.setPluginName(pluginName);
        dtAvailableCommands.put(stopTxDTC.getId(), stopTxDTC);

        /*
         * HW RESET
         */
        // List of parameters is the same of get comports
        // Construct the data treatment
        DTCommand hwReset = new DTCommand("HCI_RESET", "HCI Reset",
                DTCommand.ResultType.TEXT, paramsPortCom);
        // Attach the datatreatment to the plug-in
        hwReset.setPluginName(pluginName);
        dtAvailableCommands.put(hwReset.getId(), hwReset);

        /*
         * SCAN OTA Devices
         */
        paramsScanDevicesDTC.add(paramComPort);
        // SCAN_OTA_DEVICES has the longest single-use list here, eleven inputs: port,
        // HAL_WCD_Role, public address, PA level, GAP_Role, device name, LE_Scan_Interval,
        // LE_Scan_Window, Own_Address_Type, Filter_Duplicates and Ota_Scan_Mode.
        paramsScanDevicesDTC.add(paramHALWriteConfigDataRole);
        paramsScanDevicesDTC.add(paramDevicePublicAddress);
        paramsScanDevicesDTC.add(paramPALevel);
        paramsScanDevicesDTC.add(paramGAPRole);
        paramsScanDevicesDTC.add(paramDeviceName);
        paramsScanDevicesDTC.add(paramLEScanInterval);
        paramsScanDevicesDTC.add(paramLEScanWindow);
        paramsScanDevicesDTC.add(paramOwnAddressType);
        paramsScanDevicesDTC.add(paramFilterDuplicates);
        paramsScanDevicesDTC.add(paramOtaScanMode);

        // Construct the data treatment
        DTCommand getOtaDevicesDTC = new DTCommand(
                "SCAN_OTA_DEVICES",
                "Scan for neighbour devices in order to select one for OTA update",
                DTCommand.ResultType.TEXT, paramsScanDevicesDTC);
        // Attach the datatreatment to the plug-in
        getOtaDevicesDTC.setPluginName(pluginName);
        dtAvailableCommands.put(getOtaDevicesDTC.getId(), getOtaDevicesDTC);
        // A debug line follows this registration and most later ones. None of the commands
        // registered before it log one, and neither beacon command does.
        LOGGER.debug("SCAN_OTA_DEVICES DtCmd Added");

        /*
         * STOP_SCAN
         */
        paramsStopScanDevicesDTC.add(paramComPort);
        // Construct the data treatment
        DTCommand stopScanDTC = new DTCommand("STOP_SCAN",
                "Stop the scan process", DTCommand.ResultType.TEXT,
                paramsStopScanDevicesDTC);
        // Attach the datatreatment to the plug-in
        stopScanDTC.setPluginName(pluginName);
        // STOP_SCAN gets its own one-entry list holding just the port. The content matches
        // paramsPortCom, but it is a different list object, so changing one does not affect the
        // other. GET_RSSI and STOP_RX_RSSI below follow the same pattern.
        dtAvailableCommands.put(stopScanDTC.getId(), stopScanDTC);
        LOGGER.debug("STOP_SCAN DtCmd Added");

        /*
         * Ota updates of devices
         */
        paramsFlashOTADeviceDTC.add(paramComPort);
        // FLASH_OTA_DEVICE and CONFIGURE_OTA_DEVICE take the same four inputs in the same order:
        // port, device name, File Name and Ota_Flash_Base_Address. They use two separate lists, so
        // either can change without touching the other.
        paramsFlashOTADeviceDTC.add(paramDeviceName);
        paramsFlashOTADeviceDTC.add(paramFileName);
        paramsFlashOTADeviceDTC.add(paramOtaFlashBaseAddress);
        // Construct the data treatment
        DTCommand flashOtaDevicesDTC = new DTCommand("FLASH_OTA_DEVICE",
                "Flash a OTA device.", DTCommand.ResultType.TEXT,
                paramsFlashOTADeviceDTC);
        // Attach the datatreatment to the plug-in
        flashOtaDevicesDTC.setPluginName(pluginName);
        dtAvailableCommands.put(flashOtaDevicesDTC.getId(), flashOtaDevicesDTC);
        LOGGER.debug("FLASH_OTA_DEVICE DtCmd Added");

        /*
         * Make device enter in OTA download mode
         */
        paramsConfigureOTADeviceDTC.add(paramComPort);
        paramsConfigureOTADeviceDTC.add(paramDeviceName);
        paramsConfigureOTADeviceDTC.add(paramFileName);
        paramsConfigureOTADeviceDTC.add(paramOtaFlashBaseAddress);
        // Construct the data treatment
        DTCommand configureOtaDevicesDTC = new DTCommand(
                "CONFIGURE_OTA_DEVICE",
                "Configure an OTA enabled device in OTA downlaod mode",
                DTCommand.ResultType.TEXT, paramsConfigureOTADeviceDTC);
        // Attach the datatreatment to the plug-in
        configureOtaDevicesDTC.setPluginName(pluginName);
        dtAvailableCommands.put(configureOtaDevicesDTC.getId(),
                configureOtaDevicesDTC);
        // This log text differs in case from the command name it reports. A case-sensitive search
        // of the logs for CONFIGURE_OTA_DEVICE will not match this line.
        LOGGER.debug("Configure_OTA_DEVICE DtCmd Added");

        /*
         * Configure online beacon
         */
        paramsConfigureOnlineBeaconDTC.add(paramComPort);
        // The online beacon takes port, Device_Own_Address, own address type, PA level and
        // Beacon_Data. The offline variant below repeats these five in the same order and appends
        // File Name and Beacon_Extension, giving seven.
        paramsConfigureOnlineBeaconDTC.add(paramDeviceOwnAddress);
        paramsConfigureOnlineBeaconDTC.add(paramOwnAddressType);
        paramsConfigureOnlineBeaconDTC.add(paramPALevel);
        paramsConfigureOnlineBeaconDTC.add(paramBeaconData);
        // Construct the data treatment
        DTCommand configureOnlineBeacon = new DTCommand(
                "CONFIGURE_ONLINE_BEACON", "Configure online beacon",
                DTCommand.ResultType.TEXT, paramsConfigureOnlineBeaconDTC);
        // Attach the datatreatment to the plug-in
        configureOnlineBeacon.setPluginName(pluginName);
        dtAvailableCommands
                .put(configureOnlineBeacon.getId(), configureOnlineBeacon);

        /*
         * Configure offline beacon
         */
        paramsConfigureOfflineBeaconDTC.add(paramComPort);
        // The paramFileName object here is the same one the OTA commands list, so it is shared by
        // three commands.
        paramsConfigureOfflineBeaconDTC.add(paramDeviceOwnAddress);
        paramsConfigureOfflineBeaconDTC.add(paramOwnAddressType);
        paramsConfigureOfflineBeaconDTC.add(paramPALevel);
        paramsConfigureOfflineBeaconDTC.add(paramBeaconData);
        paramsConfigureOfflineBeaconDTC.add(paramFileName);
        paramsConfigureOfflineBeaconDTC.add(paramBeaconExtension);
        // Construct the data treatment
        DTCommand configureOfflineBeacon = new DTCommand(
                "CONFIGURE_OFFLINE_BEACON", "Configure offline beacon",
                DTCommand.ResultType.TEXT, paramsConfigureOfflineBeaconDTC);
        // Attach the datatreatment to the plug-in
        configureOfflineBeacon.setPluginName(pluginName);
        dtAvailableCommands
                .put(configureOfflineBeacon.getId(), configureOfflineBeacon);

        /*
         * GET RSSI measurment
         */
        paramsGetRssiDTC.add(paramComPort);
        // Construct the data treatment
        DTCommand getRssiDTC = new DTCommand("GET_RSSI",
                "Get RSSI measurement", DTCommand.ResultType.TEXT,
                paramsGetRssiDTC);
        // Attach the datatreatment to the plug-in
        getRssiDTC.setPluginName(pluginName);
        dtAvailableCommands.put(getRssiDTC.getId(), getRssiDTC);
        LOGGER.debug("GET RSSI Measure DtCmd Added");

        /*
         * Start RX in order to get RSSI
         */
        paramsStartRxRssiDTC.add(paramComPort);
        // START_RX_RSSI takes only the port and RX channel, without the PHY and modulation index
        // that START_RX adds. Its description names HAL_START_RX, and the description of
        // STOP_RX_RSSI names HAL_STOP_RX.
        paramsStartRxRssiDTC.add(paramRXChannel);
        // Construct the data treatment
        DTCommand startRxRssiDTC = new DTCommand("START_RX_RSSI",
                "HAL_START_RX in order to be able to get RSSI",
                DTCommand.ResultType.TEXT, paramsStartRxRssiDTC);
        // Attach the datatreatment to the plug-in
        startRxRssiDTC.setPluginName(pluginName);
        dtAvailableCommands.put(startRxRssiDTC.getId(), startRxRssiDTC);
        LOGGER.debug("START RX FOR RSSI DtCmd Added");

        /*
         * Stop RX in order to get RSSI
         */
        paramsStopRxRssiDTC.add(paramComPort);
        // Construct the data treatment
        DTCommand stopRxRssiDTC = new DTCommand("STOP_RX_RSSI", "HAL_STOP_RX",
                DTCommand.ResultType.TEXT, paramsStopRxRssiDTC);
        // Attach the datatreatment to the plug-in
        stopRxRssiDTC.setPluginName(pluginName);
        dtAvailableCommands.put(stopRxRssiDTC.getId(), stopRxRssiDTC);
        LOGGER.debug("STOP RX FOR RSSI DtCmd Added");

        LOGGER.trace("END");

        /*
         * Advertising enable or disable
         */
    
    
        	paramsAdvEnableDTC.add(paramComPort);
        	// The enable or disable choice arrives as the single text parameter Enable_Advertise,
        	// so one command covers both directions.
        	paramsAdvEnableDTC.add(paramEnableAdvertising);

        	DTCommand advEnableDTC = new DTCommand(
        			"ADVERTISING_ENABLE",
        			"Enable or disable the advertising signal",
        			DTCommand.ResultType.TEXT, paramsAdvEnableDTC);
        	advEnableDTC.setPluginName(pluginName);
        	dtAvailableCommands.put(advEnableDTC.getId(), advEnableDTC);
        	LOGGER.debug("ADVERTISING ENABLE DtCmd Added");
        
        LOGGER.trace("END");
        
        /*
         * Advertising init device
         */
        
        paramsAdvInitDeviceDTC.add(paramComPort);
    	// ADVERTISING_INIT_DEVICE takes nine inputs: port, PA level, public address, Device_Role,
    	// Service_Handle, Dev_Name_Char_Handle, Val_Offset, Local_Name_Length and Local_Name. The
    	// Device_Role object is the one OPEN_COM_PORT also lists, and the local name pair is
    	// shared with ADVERTISING_SETUP.
    	paramsAdvInitDeviceDTC.add(paramPALevel);
    	paramsAdvInitDeviceDTC.add(paramDevicePublicAddress);
    	paramsAdvInitDeviceDTC.add(paramDeviceRole);
    	paramsAdvInitDeviceDTC.add(paramServiceHandle);
    	paramsAdvInitDeviceDTC.add(paramCharHandle);
    	paramsAdvInitDeviceDTC.add(paramValOffset);
    	paramsAdvInitDeviceDTC.add(paramLocalNameLength);
    	paramsAdvInitDeviceDTC.add(paramLocalName);
    	DTCommand advInitDeviceDTC = new DTCommand(
    			"ADVERTISING_INIT_DEVICE",
    			"Set role of device, Adress if public and set the tx power leve for advertising",
    			DTCommand.ResultType.TEXT, paramsAdvInitDeviceDTC);
    	advInitDeviceDTC.setPluginName(pluginName);
    	dtAvailableCommands.put(advInitDeviceDTC.getId(), advInitDeviceDTC);
    	LOGGER.debug("ADVERTISING INIT DEVICE DtCmd Added");
        
        
    	
        LOGGER.trace("END");
        
        /*
         * Advertising setup
         */
        
    	paramsAdvSetupDTC.add(paramComPort);
    	// Entries are kept in the order added. They cover the advertising event type, interval
    	// bounds and filter policy, the local name and service UUID data, the slave connection
    	// interval bounds, the own and peer address settings, the advertising channel map and the
    	// advertising data.
    	paramsAdvSetupDTC.add(paramAdvEventType);
    	paramsAdvSetupDTC.add(paramAdvIntervalMin);
    	paramsAdvSetupDTC.add(paramAdvIntervalMax);
    	paramsAdvSetupDTC.add(paramAdvFilterPolicy);
    	paramsAdvSetupDTC.add(paramLocalNameLength);
    	paramsAdvSetupDTC.add(paramLocalName);
    	paramsAdvSetupDTC.add(paramServiceUuidLength);
    	paramsAdvSetupDTC.add(paramServiceUuidList);
    	paramsAdvSetupDTC.add(paramSlaveConnIntervalMin);
    	paramsAdvSetupDTC.add(paramSlaveConnIntervalMax);
    	paramsAdvSetupDTC.add(paramComPort);
    	paramsAdvSetupDTC.add(paramAdvEventType);
    	paramsAdvSetupDTC.add(paramAdvIntervalMin);
    	paramsAdvSetupDTC.add(paramAdvIntervalMax);
    	paramsAdvSetupDTC.add(paramOwnAddressType);
    	paramsAdvSetupDTC.add(paramPeerAddressType);
    	paramsAdvSetupDTC.add(paramAdvFilterPolicy);
    	paramsAdvSetupDTC.add(paramPeerAddress);
    	paramsAdvSetupDTC.add(paramAdvertisingChannelMap);
    	paramsAdvSetupDTC.add(paramAdvertisingData);
    	// The description passed here is exactly the name string. Every other command gets a
    	// description that differs from its name.
    	DTCommand advSetupDTC = new DTCommand(
    			"ADVERTISING_SETUP",
    			"ADVERTISING_SETUP",
    			DTCommand.ResultType.TEXT, paramsAdvSetupDTC);
    	advSetupDTC.setPluginName(pluginName);
    	dtAvailableCommands.put(advSetupDTC.getId(), advSetupDTC);
    	LOGGER.debug("ADVERTISING SETUP DtCmd Added");
        
        /*
         * peer connect to another peer device
         */
    	
    	paramsPeerConnectDTC.add(paramComPort);
    	// PEER_CONNECT and PEER_DISCONNECT identify the peer only by Peer_Address after the port.
    	// This is the same parameter object that ADVERTISING_SETUP lists.
    	paramsPeerConnectDTC.add(paramPeerAddress);	
    	DTCommand peerConnectDTC = new DTCommand(
    			"PEER_CONNECT",
    			"connect to peer device and return peer profile",
    			DTCommand.ResultType.TEXT, paramsPeerConnectDTC);
    	peerConnectDTC.setPluginName(pluginName);
    	dtAvailableCommands.put(peerConnectDTC.getId(), peerConnectDTC);
    	LOGGER.debug("PEER CONNECT DtCmd Added");
        
        /*
         * peer disconnect the peer device
         */
    	
    	paramsPeerDisconnectDTC.add(paramComPort);
    	paramsPeerDisconnectDTC.add(paramPeerAddress);
    	DTCommand peerDisconnectDTC = new DTCommand(
    			"PEER_DISCONNECT",
    			"disconnect the peer device",
    			DTCommand.ResultType.TEXT, paramsPeerDisconnectDTC);
        peerDisconnectDTC.setPluginName(pluginName);
        dtAvailableCommands.put(peerDisconnectDTC.getId(), peerDisconnectDTC);
    	LOGGER.debug("PEER DISCONNECT DtCmd Added");
        
        /*
         * read charactristic of a connected peer device
         */
    	
    	paramsPeerReadDTC.add(paramComPort);
    	paramsPeerReadDTC.add(paramPeerAddress);
    	// PEER_READ, PEER_WRITE and PEER_NOTIFY all address a characteristic by Peer_Address plus
    	// Peer_Charac_Handle, each through its own list.
    	paramsPeerReadDTC.add(paramPeerCharacHandle);
        DTCommand peerReadDTC = new DTCommand(
        		"PEER_READ",
    			"read characteristic of a connected peer device",
    			DTCommand.ResultType.TEXT, paramsPeerReadDTC);
        peerReadDTC.setPluginName(pluginName);
        dtAvailableCommands.put(peerReadDTC.getId(), peerReadDTC);
        LOGGER.debug("PEER READ DtCmd Added");
        
        /*
         * write charactristic of a connected peer device
         */
        
        paramsPeerWriteDTC.add(paramComPort);
        paramsPeerWriteDTC.add(paramPeerAddress);
        paramsPeerWriteDTC.add(paramPeerCharacHandle);
        // PEER_WRITE is the only command that lists Peer_Charac_Data, making it four inputs
        // against three for read and notify.
        paramsPeerWriteDTC.add(paramPeerCharacData);
        DTCommand peerWriteDTC = new DTCommand(
        		"PEER_WRITE",
                "write characteristic of a connected peer device",
    			DTCommand.ResultType.TEXT, paramsPeerWriteDTC);
        peerWriteDTC.setPluginName(pluginName);
        dtAvailableCommands.put(peerWriteDTC.getId(), peerWriteDTC);
        LOGGER.debug("PEER WRITE DtCmd Added");
        
        /*
         * set notificaiton for a connected peer device
         */
        
        paramsPeerNotifyDTC.add(paramComPort);
        paramsPeerNotifyDTC.add(paramPeerAddress);
        paramsPeerNotifyDTC.add(paramPeerCharacHandle);
        DTCommand peerNotifyDTC = new DTCommand(
        		"PEER_NOTIFY",
                "set notificaiton for a characteristic of a connected peer device",
    			DTCommand.ResultType.TEXT, paramsPeerNotifyDTC);
        peerNotifyDTC.setPluginName(pluginName);
        // This is the last registration. Thirty-one commands are built in total, and the map ends
        // with one entry per distinct id among them.
        dtAvailableCommands.put(peerNotifyDTC.getId(), peerNotifyDTC);
        LOGGER.debug("PEER NOTIFY DtCmd Added");        
        
        LOGGER.trace("END");
        
    }

    /**
     * Returns a new HashMap filled with putAll, so callers may add, remove or replace entries
     * without changing the catalogue held here. The DTCommand values are the same objects the
     * catalogue holds, so changing a command obtained from the returned map changes the stored
     * command too.
     */
    public HashMap<String, DTCommand> getAvailableDtCmd() {
        HashMap<String, DTCommand> result = new HashMap<String, DTCommand>();
        // Each call allocates and fills a new map of all registered entries. Two calls return
        // separate maps that hold the same command objects.
        result.putAll(dtAvailableCommands);
        return result;
    }

}
/*
 * AUTOCHECKSTYLE: ON
 */
