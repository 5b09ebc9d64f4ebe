/*
 * Shared string constants for the 802.15.4 RF plugin: command ids, help texts, parameter names,
 * data stream ids, their item names and option values. Classes that implement this interface, such
 * as the plugin, read them unqualified. The plugin matches incoming command ids and parameter
 * names against these exact strings, so a changed value stops matching commands that carry the old
 * text.
 */
package com.st.mtt.rf802154plugin;

public interface ConstantsDef802154 {

    static final String PLUGIN_NAME = "802154 RF Plugin";

    // Commands
    static final String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";
    /**
     * The plugin accepts this command even when its COM PORT parameter differs from the device's
     * current port. Any other command except GET_COM_PORTS with a mismatching port gets a "Wrong
     * port" error.
     */
    static final String CMD_NAME_OPEN_COM_PORT = "OPEN_COM_PORT";
    static final String CMD_NAME_CLOSE_COM_PORT = "CLOSE_COM_PORT";
    static final String CMD_NAME_GET_VERSIONS = "GET_VERSIONS";
    /**
     * These ids, like OPEN_COM_PORT, GET_VERSIONS, CLOSE_COM_PORT and PRIORITY_REQUEST, must equal
     * Enum802154CommandAvailableForUI constant names, because the plugin finds the command object
     * with valueOf on the id.
     */
    static final String CMD_NAME_START_TX_802154 = "START_TX_802154";
    static final String CMD_NAME_START_RX_802154 = "START_RX_802154";
    static final String CMD_NAME_STOP_TX_802154 = "STOP_TX_802154";
    static final String CMD_NAME_STOP_RX_802154 = "STOP_RX_802154";
    static final String CMD_NAME_HW_RESET_CMD = "HCI_RESET";
    /**
     * The plugin drops a command with this id as soon as it leaves the input queue and logs an
     * error. It never reaches the waiting queue or its command object.
     */
    static final String CMD_NAME_PRIO_REQUEST = "PRIORITY_REQUEST";
    static final String CMD_NAME_GET_RSSI = "GET_RSSI";
    static final String CMD_NAME_SEND_CMD_LINE = "SEND_CMD_LINE";

    // Command details
    static final String CMD_HELP_GET_COM_PORTS = "To get the list of available COM ports";
    static final String CMD_HELP_OPEN_COM_PORT = "Open the serial link with the board on the defined port com ";
    static final String CMD_HELP_CLOSE_COM_PORT = "Close the serial link with the board on the defined port com ";
    static final String CMD_HELP_GET_VERSIONS = "Get firmware and board versions";
    static final String CMD_HELP_START_TONE = "Start Tone";
    static final String CMD_HELP_STOP_TONE = "Stop Tone";
    static final String CMD_HELP_START_TX = "Start transimission";
    static final String CMD_HELP_START_RX = "Start reception";
    static final String CMD_HELP_STOP_RX = "Stop emission";
    static final String CMD_HELP_STOP_TX = "Stop reception";
    static final String CMD_HELP_HW_RESET = "HCI Reset";
    static final String CMD_HELP_PRIO_REQUEST = "PRIORITY REQUEST";
    static final String CMD_HELP_GET_RSSI = "Get RSSI measurement";
    static final String CMD_HELP_START_RX_FOR_RSSI = "HAL_START_RX in order to be able to get RSSI";
    static final String CMD_HELP_STOP_RX_FOR_RSSI = "HAL_STOP_RX";
    static final String CMD_HELP_SEND_CMD_LINE = "Send a command line to device";

    // Parameters
    static final String CMD_PARAMETER_COM_PORT = "COM PORT";
    static final String CMD_PARAMETER_PA_LEVEL = "PA_LEVEL";
    static final String CMD_PARAMETER_CHANNEL_ID = "CHANNEL_ID";
    static final String CMD_PARAMETER_TX_CHANNEL = "TX_Channel";
    static final String CMD_PARAMETER_RX_CHANNEL = "RX_Channel";
    static final String CMD_PARAMETER_LENGTH_OF_TEST_DATA = "Length_Of_Test_Data";
    static final String CMD_PARAMETER_PACKET_PAYLOAD = "Packet_Payload";
    static final String CMD_PARAMETER_TX_PACKET_COUNTER = "Packet_Counter";
    static final String CMD_PARAMETER_FILE_NAME = "File Name";
    static final String CMD_PARAMETER_RF_MODE = "RF_Mode";
    static final String CMD_PARAMETER_DEVICE_ROLE = "Device_Role";
    static final String CMD_PARAMETER_COMMAND_LINE = "Command_Line";

    // DataStream
    static final String DATASTREAM_AVAILABLE_COM_PORTS = "AVAILABLE_COM_PORTS";
    static final String DATASTREAM_802154_RX_RESULT = "RX_RESULT";

    /**
     * The plugin fills this item of AVAILABLE_COM_PORTS with the detected port names joined by
     * ";", for example "COM3;COM5". dtFeedACPDataStream writes the same texts as literals, so a
     * rename must be matched there.
     */
    static final String DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING = "List";
    static final String DATASTREAM_ITEM_RX_TOTAL_NUMBER_OF_PACKETS = "RX_Number_Of_Packets";
    static final String DATASTREAM_ITEM_RX_LAST_FRAME = "RX_Last_Frame";
    static final String DATASTREAM_ITEM_RX_RSSI = "RX_RSSI";
    static final String DATASTREAM_ITEM_RX_LQI = "RX_LQI";

    // size of communication port buffers
    static final int IOSTREAM_BUFFER_SIZE = 1024;

    static final String CMD_PARAM_RF_MODE_BLE = "MODE_BLE";
    static final String CMD_PARAM_RF_MODE_THREAD = "MODE_THREAD";
    static final String CMD_PARAM_RF_MODE_802154 = "MODE_802154";

    static final String CMD_PARAM_DEVICE_ROLE_DUT = "DUT";
    static final String CMD_PARAM_DEVICE_ROLE_TESTER = "TESTER";
}
