/*
 * String and size constants shared across the plugin: command ids and their help texts, parameter
 * names, data stream ids and item keys, version labels, and mode and role values.
 * DataTreatmentThreadPlugin implements this interface, so it uses these names without
 * qualification. It compares the command ids with DTCommand ids and uses the stream ids as keys
 * into its active data streams map. All values are plain strings, so any lookup or comparison must
 * match them exactly, case included.
 */
package com.st.mtt.rfthreadplugin;

/**
 * Interface ConstantsDefThread
 *
 */
public interface ConstantsDefThread {

    /**
     * Constante PLUGIN_NAME
     */
    public static final String PLUGIN_NAME = "BLE Tool RF Plugin";
    
    /**
     * Constante CMD_NAME_GET_COM_PORTS
     */
    public static final String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";
    /**
     * In DataTreatmentThreadPlugin, GET_COM_PORTS is answered inline and OPEN_COM_PORT is accepted
     * whatever the COM PORT parameter holds. PRIORITY_REQUEST is logged as not working and
     * dropped. Any other id is looked up by name with EnumThreadCommandAvailableForUI.valueOf, so
     * it must equal a constant name there.
     */
    public static final String CMD_NAME_OPEN_COM_PORT = "OPEN_COM_PORT";
    public static final String CMD_NAME_CLOSE_COM_PORT = "CLOSE_COM_PORT";
    public static final String CMD_NAME_GET_VERSIONS = "GET_VERSIONS";
    /**
     * The id sent is HCI_RESET, not the text of the constant's name, so any comparison must use
     * this value.
     */
    public static final String CMD_NAME_HW_RESET_CMD = "HCI_RESET";
    public static final String CMD_NAME_PRIO_REQUEST = "PRIORITY_REQUEST";
    public static final String CMD_NAME_SEND_CMD_LINE = "SEND_CMD_LINE";
    public static final String CMD_NAME_GET_CMD_LIST = "GET_CMD_LIST";
    public static final String CMD_NAME_GET_CMD_PARAM = "GET_CMD_PARAM";
    
    /**
     * Constante CMD_HELP_GET_COM_PORTS
     */
    public static final String CMD_HELP_GET_COM_PORTS = "To get the list of available COM ports";
    /**
     * Help texts are free text shown with the commands. Nothing in the plugin class compares them,
     * so their wording does not affect dispatch.
     */
    public static final String CMD_HELP_OPEN_COM_PORT = "Open the serial link with the board on the defined port com ";
    public static final String CMD_HELP_CLOSE_COM_PORT = "Close the serial link with the board on the defined port com ";
    public static final String CMD_HELP_GET_VERSIONS = "Get firmware and board versions";
    public static final String CMD_HELP_START_TONE = "Start Tone";
    public static final String CMD_HELP_STOP_TONE = "Stop Tone";
    public static final String CMD_HELP_START_TX = "Start transimission";
    public static final String CMD_HELP_START_RX = "Start reception";
    public static final String CMD_HELP_STOP_RX = "Stop emission";
    public static final String CMD_HELP_STOP_TX = "Stop reception";
    /**
     * Help texts for reset, priority request, RSSI and command-line handling. The RSSI start entry
     * names HAL_START_RX as the step required before an RSSI read.
     */
    public static final String CMD_HELP_HW_RESET = "HCI Reset";
    public static final String CMD_HELP_PRIO_REQUEST = "PRIORITY REQUEST";
    public static final String CMD_HELP_GET_RSSI = "Get RSSI measurement";
    public static final String CMD_HELP_START_RX_FOR_RSSI = "HAL_START_RX in order to be able to get RSSI";
    public static final String CMD_HELP_STOP_RX_FOR_RSSI = "HAL_STOP_RX";
    /**
     * Help texts for the command-line and command-list commands, whose ids are SEND_CMD_LINE,
     * GET_CMD_LIST and GET_CMD_PARAM.
     */
    public static final String CMD_HELP_SEND_CMD_LINE = "Send a command line to device";
    public static final String CMD_HELP_GET_CMD_LIST = "Get list of command";
    public static final String CMD_HELP_GET_CMD_PARAM = "Get list of parameters";

    /**
     * Constante CMD_PARAMETER_COM_PORT
     */
    public static final String CMD_PARAMETER_COM_PORT = "COM PORT";

    /**
     * Constante CMD_PARAMETER_PA_LEVEL
     */
    public static final String CMD_PARAMETER_PA_LEVEL = "PA_LEVEL";
    /**
     * Further DTCommand parameter names. DataTreatmentThreadPlugin itself reads only the COM PORT
     * parameter. The mixed-case values here, such as TX_Channel, must be matched exactly by
     * whatever fills or reads those parameters.
     */
    public static final String CMD_PARAMETER_CHANNEL_ID = "CHANNEL_ID";
    public static final String CMD_PARAMETER_TX_CHANNEL = "TX_Channel";
    public static final String CMD_PARAMETER_RX_CHANNEL = "RX_Channel";
    public static final String CMD_PARAMETER_LENGTH_OF_TEST_DATA = "Length_Of_Test_Data";
    public static final String CMD_PARAMETER_PACKET_PAYLOAD = "Packet_Payload";
    public static final String CMD_PARAMETER_TX_PACKET_COUNTER = "Packet_Counter";
    public static final String CMD_PARAMETER_RX_NUMBER_OF_PACKETS = "Number_Of_Packets";
    public static final String CMD_PARAMETER_FILE_NAME = "File Name";
    public static final String CMD_PARAMETER_RF_MODE = "RF_Mode";
    public static final String CMD_PARAMETER_DEVICE_ROLE = "Device_Role";
    /**
     * Names for the parameter holding a raw command line and the one holding a Thread command.
     */
    public static final String CMD_PARAMETER_COMMAND_LINE = "Command_Line";
    public static final String CMD_PARAMETER_THREAD_COMMAND  = "Thread_Command";

    /**
     * Ids of the data streams for CLI output, the command list and the command parameters. Each
     * equals the name of a constant in EnumDataStreamAvailableForUI, and streamCliToDS looks up
     * CMD_LINE among the active streams.
     */
    public static final String DATASTREAM_CMD_LINE = "CMD_LINE";
    public static final String DATASTREAM_CMD_LIST = "THREAD_CMD_LIST";
    public static final String DATASTREAM_CMD_PARAM = "THREAD_CMD_PARAM";
    
    /**
     * Constante DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING
     */
    public static final String DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING = "List";

    /**
     * Item keys for one CLI log entry: streamCliToDS adds the port under CLI COM PORT and the line
     * text under CLI LINE to the CMD_LINE stream.
     */
    public static final String DS_ITEM_CLI_LOG_COM_PORT = "CLI COM PORT";
    public static final String DS_ITEM_CLI_LOG_LINE = "CLI LINE";
    
    /**
     * Constante DS_ITEM_CMD_LIST_SUBCMD
     */
    public static final String DS_ITEM_CMD_LIST_SUBCMD = "DSI_THREAD_SUBCMD";
    /**
     * Constante DS_ITEM_CMD_LIST_NAME
     */
    public static final String DS_ITEM_CMD_LIST_NAME = "DSI_THREAD_CMD_NAME";
    /**
     * Constante DS_ITEM_CMD_LIST_IS_GETTER
     */
    public static final String DS_ITEM_CMD_LIST_IS_GETTER = "DSI_THREAD_CMD_IS_GETTER";
    /**
     * Constante DS_ITEM_CMD_LIST_INFO
     */
    public static final String DS_ITEM_CMD_LIST_INFO = "DSI_THREAD_CMD_INFO";

    /**
     * Constante DS_ITEM_CMD_PARAM_NAME
     */
    public static final String DS_ITEM_CMD_PARAM_NAME = "DSI_THREAD_CMD_PARAM_NAME";

    /**
     * Constante DS_ITEM_CMD_PARAM_TYPE
     */
    public static final String DS_ITEM_CMD_PARAM_TYPE = "DSI_THREAD_CMD_PARAM_TYPE";

    /**
     * Constante DS_ITEM_CMD_PARAM_MIN
     */
    public static final String DS_ITEM_CMD_PARAM_MIN = "DSI_THREAD_CMD_PARAM_MIN";

    /**
     * Constante DS_ITEM_CMD_PARAM_MAX
     */
    public static final String DS_ITEM_CMD_PARAM_MAX = "DSI_THREAD_CMD_PARAM_MAX";

    /**
     * Constante DS_ITEM_CMD_PARAM_DEFAULT
     */
    public static final String DS_ITEM_CMD_PARAM_DEFAULT = "DSI_THREAD_CMD_PARAM_DEFAULT";

    /**
     * Constante DS_ITEM_CMD_PARAM_OPTIONAL
     */
    public static final String DS_ITEM_CMD_PARAM_OPTIONAL = "DSI_THREAD_CMD_PARAM_OPTIONAL";

    /**
     * Constante DS_ITEM_CMD_PARAM_INFO
     */
    public static final String DS_ITEM_CMD_PARAM_INFO = "DSI_THREAD_CMD_PARAM_INFO";

    /**
     * Constante DS_ITEM_CMD_PARAM_CURRENT_VALUE
     */
    public static final String DS_ITEM_CMD_PARAM_CURRENT_VALUE = "DSI_THREAD_CMD_PARAM_CURRENT_VALUE";

    /**
     * Constante DS_ITEM_CMD_PARAM_PICKLIST
     */
    public static final String DS_ITEM_CMD_PARAM_PICKLIST = "DSI_THREAD_CMD_PARAM_PICKLIST";

    /**
     * Constante IOSTREAM_BUFFER_SIZE
     */
    public static final int IOSTREAM_BUFFER_SIZE = 1024;

    /**
     * Board label and its version prefix. VERSION_BOARD_PREFIX_LABEL holds the same text as
     * VERSION_FIRMWARE_PREFIX_LABEL.
     */
    public static final String VERSION_MOTHERBOARD_LABEL = "MotherBoard";
    public static final String VERSION_BOARD_PREFIX_LABEL = " FW v";

    /**
     * Firmware chip labels and their version prefix. The three chip names are the same as the
     * hardware labels below, and only the prefix tells firmware from hardware.
     */
    public static final String VERSION_FIRMWARE_LABEL_NRG = "BlueNRG";
    public static final String VERSION_FIRMWARE_LABEL_NRG_MS = "BlueNRG-MS";
    public static final String VERSION_FIRMWARE_LABEL_STM32WB = "STM32WB55";
    public static final String VERSION_FIRMWARE_PREFIX_LABEL = " FW v";

    /**
     * Hardware chip labels. The prefix uses HW where the firmware prefix uses FW.
     */
    public static final String VERSION_HARDWARE_LABEL_NRG = "BlueNRG";
    public static final String VERSION_HARDWARE_LABEL_NRG_MS = "BlueNRG-MS";
    public static final String VERSION_HARDWARE_LABEL_STM32WB = "STM32WB55";
    public static final String VERSION_HARDWARE_PREFIX_LABEL = " HW v";

    /**
     * Labels for the three safe boot version fields: build, branch and version.
     */
    public static final String VERSION_SAFE_BOOT_INFO_BUILD = "Safe boot build version";
    public static final String VERSION_SAFE_BOOT_INFO_BRANCH = "Safe boot branch version";
    public static final String VERSION_SAFE_BOOT_INFO_VERSION = "Safe boot version";

    /**
     * Labels for the RSS version fields, followed by four memory size labels for flash, reserved
     * space and the SDRAM2a and SDRAM2b areas.
     */
    public static final String VERSION_RSS_INFORMATION_BUILD = "RSS build version";
    public static final String VERSION_RSS_INFORMATION_BRANCH = "RSS branch version";
    public static final String VERSION_RSS_INFORMATION_VERSION = "RSS version";
    public static final String SIZE_FLASH_RSS_INFORMATION = "RSS flash size";
    public static final String SIZE_RESEVED_RSS_INFORMATION = "RSS Reserved size";
    public static final String SIZE_SDRAM2B_RSS_INFORMATION = "RSS SDRAM2b size";
    public static final String SIZE_SDRAM2A_RSS_INFORMATION = "RSS SDRAM2a size";

    /**
     * Labels for the wireless stack with the same seven-field layout as the RSS group: build,
     * branch, version and four sizes.
     */
    public static final String VERSION_CM0_WIRELESS_BUILD = "Wireless stack build version";
    public static final String VERSION_CM0_WIRELESS_BRANCH = "Wireless stack branch version";
    public static final String VERSION_CM0_WIRELESS_VERSION = "Wireless stack version";
    public static final String SIZE_FLASH_CM0_WIRELESS = "Wireless stack flash size";
    public static final String SIZE_RESEVED_CM0_WIRELESS = "Wireless stack Reserved size";
    public static final String SIZE_SDRAM2B_CM0_WIRELESS = "Wireless stack SDRAM2b size";
    public static final String SIZE_SDRAM2A_CM0_WIRELESS = "Wireless stack SDRAM2a size";

    /**
     * Labels for the Thread and BLE stack information and version fields.
     */
    public static final String THREAD_INFO = "Wireless Thread information";
    public static final String BLE_INFO ="Wireless BLE information";
    public static final String THREAD_VERSION = "Wireless Thread stack version";
    public static final String BLE_VERSION = "Wireless BLE stack version";


    /**
     * Labels for the application firmware version and the device package, configuration and
     * identification fields.
     */
    public static final String VERSION_CM4_FW_INFO = "Firmware version";
    public static final String VERSION_DEVICE_PACKAGE = "Device package";
    public static final String VERSION_DEVICE_CONFIGURATION = "Device configuration";
    public static final String VERSION_DEVICE_IDENTIFICATION = "Device identification";

    /**
     * Label for the BLE stack manufacturer field, with the manufacturer name it may be compared to
     * or shown as.
     */
    public static final String MANUFACTURER = "Wireless BLE stack manufacturer";
    public static final String MANUFACTURER_ST_NAME = "STMicroelectronics";
    
    /**
     * Mode values for BLE, Thread and plain 802.15.4.
     */
    public static final String CMD_PARAM_RF_MODE_BLE = "MODE_BLE";
    public static final String CMD_PARAM_RF_MODE_THREAD = "MODE_THREAD";
    public static final String CMD_PARAM_RF_MODE_802154 = "MODE_802154";
    
    /**
     * Role values for device under test and tester.
     */
    public static final String CMD_PARAM_DEVICE_ROLE_DUT = "DUT";
    public static final String CMD_PARAM_DEVICE_ROLE_TESTER = "TESTER";

}
