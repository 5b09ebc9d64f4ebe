/*
 * Holds the fixed texts, plus a few numbers and one character, that this package uses as names:
 * plugin names, command names, parameter keys, result and error messages, data stream and stream
 * item keys, script tokens, address type codes, report headings and OTA scan modes. The class has
 * no state and no methods beyond a private constructor, so it serves only as a shared namespace.
 * Every field is a static final primitive or String set from a literal, so Java treats each as a
 * compile-time constant and copies its value into each class that reads it. A change here
 * therefore takes effect only after those classes are recompiled. Most fields have package access;
 * only the three OTA scan modes and the carriage-return character are public.
 */
package com.st.mtt.bletoolgenericui;

public class Constant {

    /**
     * Held as a long, unlike the two int counts further down; the unit of 5000 is set by the code
     * that reads DT_CMD_TIMEOUT, not here.
     */
    static final long DT_CMD_TIMEOUT = 5000;

	/**
	 * "802154_PI" is itself a prefix of "802154_PI_2", so code that tells the two 802.15.4 plugins
	 * apart must compare the whole string; a startsWith check on the first would also accept the
	 * second.
	 */
	static final String PLUGIN_NAME_BLE = "BLE_PI";
    static final String PLUGIN_NAME_THREAD = "THREAD_PI";
	static final String PLUGIN_NAME_RF802154_1 = "802154_PI";
    static final String PLUGIN_NAME_RF802154_2 = "802154_PI_2";

	/**
	 * Command names, grouped by use: COM port handling, version query, tone and TX/RX tests, ACI
	 * commands, OTA, beacons, RSSI, command line, 802.15.4 tests, Thread command lists, and
	 * advertising and peer actions.
	 */
	static final String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";
	static final String CMD_NAME_OPEN_COM_PORT = "OPEN_COM_PORT";
	static final String CMD_NAME_CLOSE_COM_PORT = "CLOSE_COM_PORT";

	static final String CMD_NAME_GET_VERSIONS = "GET_VERSIONS";

	static final String CMD_NAME_START_TONE = "START_TONE";
	static final String CMD_NAME_STOP_TONE = "STOP_TONE";
	static final String CMD_NAME_START_TX = "START_TX";
	static final String CMD_NAME_START_RX = "START_RX";
	static final String CMD_NAME_STOP_TX = "STOP_TX";
	static final String CMD_NAME_STOP_RX = "STOP_RX";

	static final String CMD_NAME_ACI_CMD = "ACI_CMD";
    /**
     * The value is "HCI_RESET", not the text of the constant's name, so searching for "HW_RESET"
     * will not find places that handle this value by its literal.
     */
    static final String CMD_NAME_HW_RESET_CMD = "HCI_RESET";
	static final String CMD_NAME_GET_ACICMD_DETAILS = "GET_ACICMD_DETAILS";
	static final String CMD_NAME_CHECK_ACICMD_DETAILS = "CHECK_ACICMD_DETAILS";
    static final String CMD_NAME_PRIO_REQUEST = "PRIORITY_REQUEST";

	static final String CMD_NAME_SCAN_OTA_DEVICES = "SCAN_OTA_DEVICES";
	static final String CMD_NAME_CONFIGURE_OTA_DEVICE = "CONFIGURE_OTA_DEVICE";
	static final String CMD_NAME_FLASH_OTA_DEVICE = "FLASH_OTA_DEVICE";

	static final String CMD_NAME_CONFIGURE_ONLINE_BEACON = "CONFIGURE_ONLINE_BEACON";
	static final String CMD_NAME_CONFIGURE_OFFLINE_BEACON = "CONFIGURE_OFFLINE_BEACON";

	static final String CMD_NAME_GET_RSSI = "GET_RSSI";

	static final String CMD_NAME_START_RX_RSSI = "START_RX_RSSI";
    static final String CMD_NAME_STOP_RX_RSSI = "STOP_RX_RSSI";

    static final String CMD_NAME_SEND_CMD_LINE = "SEND_CMD_LINE";

	/**
	 * These repeat the START/STOP TX/RX names above with a "_802154" suffix; an exact match on
	 * "START_TX" rejects "START_TX_802154", but a prefix match would accept both.
	 */
	static final String CMD_NAME_START_TX_802154 = "START_TX_802154";
	static final String  CMD_NAME_START_RX_802154= "START_RX_802154";
	static final String CMD_NAME_STOP_TX_802154 = "STOP_TX_802154";
	static final String CMD_NAME_STOP_RX_802154 = "STOP_RX_802154";

    static final String CMD_NAME_GET_OT_CMD_LIST = "GET_CMD_LIST";
    static final String CMD_NAME_GET_OT_CMD_PARAM = "GET_CMD_PARAM";

    static final String CMD_NAME_ADV_ENABLE = "ADVERTISING_ENABLE";
    static final String CMD_NAME_ADV_SETUP = "ADVERTISING_SETUP";
    static final String CMD_NAME_ADV_INIT_DEVICE = "ADVERTISING_INIT_DEVICE";
    static final String CMD_NAME_STOP_SCAN = "STOP_SCAN";
    static final String CMD_NAME_PEER_CONNECT = "PEER_CONNECT";
    static final String CMD_NAME_PEER_DISCONNECT = "PEER_DISCONNECT";
    static final String CMD_NAME_PEER_READ = "PEER_READ";
    static final String CMD_NAME_PEER_WRITE = "PEER_WRITE";
    static final String CMD_NAME_PEER_NOTIFY = "PEER_NOTIFY";

    /**
     * Parameter keys mix case and may contain spaces and parentheses, as in "COM PORT" and "ASCII
     * Name of the device (in hexa)", so they must be reproduced character for character. "COM
     * PORT" is also the value of DATASTREAM_ITEM_ACI_LOG_COM_PORT, and "PHY" that of
     * RF_REPORT_PHY, so a lookup by value alone cannot tell those pairs apart.
     */
    static final String CMD_PARAMETER_COM_PORT = "COM PORT";
    static final String CMD_PARAMETER_PA_LEVEL = "PA_LEVEL";
    static final String CMD_PARAMETER_CHANNEL_ID = "CHANNEL_ID";

    static final String CMD_PARAMETER_TX_CHANNEL = "TX_Channel";
    static final String CMD_PARAMETER_RX_CHANNEL = "RX_Channel";
    static final String CMD_PARAMETER_DATA_LENGTH = "Length_Of_Test_Data";
    static final String CMD_PARAMETER_PACKET_PAYLOAD = "Packet_Payload";

    static final String CMD_PARAMETER_ACI_COMMAND = "ACI_CMD_NAME";
    static final String CMD_PARAMETER_ACI_PARAMETERS = "ACI_CMD_PARAMS";
    static final String CMD_PARAMETER_PACKET_COUNTER = "Packet_Counter";

    static final String CMD_PARAMETER_SCAN_TYPE = "LE_Scan_Type";
    static final String CMD_PARAMETER_SCAN_INTERVAL = "LE_Scan_Interval";
    static final String CMD_PARAMETER_SCAN_WINDOW = "LE_Scan_Window";
    static final String CMD_PARAMETER_ADDRESS_TYPE = "Own_Address_Type";
    static final String CMD_PARAMETER_FILTER_POLICY = "Scanning_Filter_Policy";
    static final String CMD_PARAMETER_SCAN_ENABLE = "LE_Scan_Enable";
    static final String CMD_PARAMETER_FILTER_DUPLICATE = "Filter_Duplicates";
    static final String CMD_PARAMETER_HAL_WCD_ROLE = "HAL_WCD_Role";
    static final String CMD_PARAMETER_GAP_ROLE = "GAP_Role";
    static final String CMD_PARAMETER_ROLE = "Role";
    static final String CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS = "Public Address of the device";
    static final String CMD_PARAMETER_DEVICE_NAME = "ASCII Name of the device (in hexa)";
    static final String CMD_PARAMETER_SERVICE_HANDLE = "Service_Handle";
    static final String CMD_PARAMETER_DEV_NAME_CHAR_HANDLE = "Dev_Name_Char_Handle";
    static final String CMD_PARAMETER_APPEARANCE_CHAR_HANDLE = "Appearance_Char_Handle";
    static final String CMD_PARAMETER_REMOTE_DEVICE_ID = "Remote_Device_Id";
    static final String CMD_PARAMETER_BEACON_PARAM_ADDRESS = "Beacon_Param_Address";
    static final String CMD_PARAMETER_DEVICE_OWN_ADDRESS = "Device_Own_Address";
    static final String CMD_PARAMETER_BEACON_DATA = "Beacon_Data";
    static final String CMD_PARAMETER_FILE_NAME = "File Name";
    static final String CMD_PARAMETER_BEACON_EXTENSION = "Beacon_Extension";
    static final String CMD_PARAMETER_OTA_FLASH_BASE_ADDRESS = "Ota_Flash_Base_Address";
    static final String CMD_PARAMETER_OTA_SCAN_MODE = "Ota_Scan_Mode";
    static final String CMD_PARAMETER_RF_MODE = "RF_Mode";
    static final String CMD_PARAMETER_DEVICE_ROLE = "Device_Role";
    static final String CMD_PARAMETER_COMMAND_LINE = "Command_Line";

    static final String CMD_PARAMETER_STRING_VALUE = "String_Value";
	static final String CMD_PARAMETER_OT_COMMAND = "Thread_Command";

    static final String CMD_PARAMETER_PHY = "PHY";
    static final String CMD_PARAMETER_MODULATION_INDEX = "Modulation_Index";
    static final String CMD_PARAMETER_ENABLE_ADVERTISE = "Enable_Advertise";
    static final String CMD_PARAMETER_ADV_EVENT_TYPE = "Advertising_Event_Type";
    static final String CMD_PARAMETER_ADV_INTERVAL_MIN = "Adv_Interval_Min";
    static final String CMD_PARAMETER_ADV_INTERVAL_MAX = "Adv_Interval_Max";
    static final String CMD_PARAMETER_ADV_FILTER_POLICY = "Adv_Filter_Policy";
    static final String CMD_PARAMETER_LOCAL_NAME_LENGTH = "Local_Name_Length";
    static final String CMD_PARAMETER_LOCAL_NAME = "Local_Name";
    static final String CMD_PARAMETER_SERVICE_UUID_LENGTH = "Service_UUID_Length";
    static final String CMD_PARAMETER_SERVICE_UUID_LIST = "Service_UUID_List";
    static final String CMD_PARAMETER_SLAVE_CONN_INTERVAL_MIN = "Slave_Conn_Interval_Min";
    static final String CMD_PARAMETER_SLAVE_CONN_INTERVAL_MAX = "Slave_Conn_Interval_Max";
    static final String CMD_PARAMETER_VAL_OFFSET = "Val_Offset";
    static final String CMD_PARAMETER_PEER_ADDRESS_TYPE = "Peer_Address_Type";
    static final String CMD_PARAMETER_PEER_ADDRESS = "Peer_Address";
    static final String CMD_PARAMETER_ADVERTISING_CHANNEL_MAP = "Advertising_Channel_Map";
    static final String CMD_PARAMETER_ADV_DATA = "Advertising_Data";
    static final String CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE = "Peer_Charac_Handle";
    static final String CMD_PARAMETER_PEER_CHARACTERISTIC_DATA = "Peer_Charac_Data";

    /**
     * Success has two forms: CMD_RESULT_OK is "OK" while CMD_802154_RESULT_OK is "0", so a check
     * written against one never accepts the other.
     */
    static final String CMD_RESULT_ERROR = "ERROR";
	static final String CMD_RESULT_OK = "OK";
	static final String CMD_802154_RESULT_OK = "0";
	static final String CMD_ERROR_NO_RESPONSE = "No response";
    static final String CMD_ERROR_DS_ACP = "List of COM impossible to build !";
	static final String CMD_ERROR_OPEN_PORT_COM_NO_MORE_ACI_AVAILABLE = "The application manages only one DUT and a unique TESTER : no more";
	static final String CMD_ERROR_OPEN_PORT_COM_VERSION_NOT_CORRECT = "Version information is not correct";

    /**
     * Data stream names; the DATASTREAM_ITEM_ keys further down are named after these streams.
     */
    static final String DATASTREAM_AVAILABLE_COM_PORTS = "AVAILABLE_COM_PORTS";
    static final String DATASTREAM_ACI_LOG = "ACI_LOGS";
	static final String DATASTREAM_AVAILABLE_ACICMDS = "AVAILABLE_ACICMDS";
	static final String DATASTREAM_ACICMD_DETAILS = "ACICMD_DETAILS";

	static final String DATASTREAM_SCAN_SERVICES = "SCAN_SERVICES";
	static final String DATASTREAM_OTA_FLASH_PROGRESS = "OTA_FLASH_PROGRESS";

    static final String DATASTREAM_CMD_LINE = "CMD_LINE";
    static final String DATASTREAM_802154_RX_RESULT = "RX_RESULT";
    static final String DATASTREAM_OT_CMD_LIST = "THREAD_CMD_LIST";
    static final String DATASTREAM_OT_CMD_PARAM = "THREAD_CMD_PARAM";

    static final String DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING = "List";

    static final String DATASTREAM_ITEM_AVAILABLE_ACICMDS_STRING = "ACI commands name";

    static final String DATASTREAM_ITEM_ACI_LOG_COM_PORT = "COM PORT";
    static final String DATASTREAM_ITEM_ACI_LOG_NUMBER = "Number";
    static final String DATASTREAM_ITEM_ACI_LOG_TIME_STRING = "Time";
    static final String DATASTREAM_ITEM_ACI_LOG_TYPE_STRING = "Type";
    static final String DATASTREAM_ITEM_ACI_LOG_RAW_STRING = "Raw";

    static final String DATASTREAM_ITEM_ACI_LOG_PARAMETER_STRING = "Parameter";
    static final String DATASTREAM_ITEM_ACI_LOG_VALUE_STRING = "Value";
    static final String DATASTREAM_ITEM_ACI_LOG_LITERAL_STRING = "Literal";
    static final String DATASTREAM_ITEM_ACI_LOG_INFO_STRING = "Info";
    static final String DATASTREAM_ITEM_ACI_LOG_PARAM_PREFIX = "P";

    static final String DATASTREAM_ITEM_CMD_DETAILS_PARAMETER_STRING = "ACI_Parameter";
    static final String DATASTREAM_ITEM_CMD_DETAILS_VALUE_STRING = "ACI_Value";
    static final String DATASTREAM_ITEM_CMD_DETAILS_LITERAL_STRING = "ACI_Literal";
    static final String DATASTREAM_ITEM_CMD_DETAILS_INFO_STRING = "ACI_Info";
    static final String DATASTREAM_ITEM_CMD_DETAILS_MIN_VALUE_STRING = "ACI_Min_value";
    static final String DATASTREAM_ITEM_CMD_DETAILS_MAX_VALUE_STRING = "ACI_Max_value";
    static final String DATASTREAM_ITEM_CMD_DETAILS_DEFAULT_VALUE_STRING = "ACI_Default_value";
    static final String DATASTREAM_ITEM_CMD_DETAILS_PICKLIST_STRING = "ACI_Picklist_values";
    static final String DATASTREAM_ITEM_CMD_DETAILS_IS_ENUMERABLE = "ACI_Is_enumerable";
    static final String DATASTREAM_ITEM_CMD_DETAILS_IS_EDITABLE = "ACI_Is_editable";
    static final String DATASTREAM_ITEM_CMD_DETAILS_NEED_CHECK = "ACI_Need_check";
    static final String DATASTREAM_ITEM_CMD_DETAILS_ESCAPE_CHAR = "ACI_Escape_char";
    /**
     * Equals the number of DATASTREAM_ITEM_CMD_DETAILS_ keys just above: Parameter, Value,
     * Literal, Info, Min, Max, Default, Picklist, Is_enumerable, Is_editable, Need_check and
     * Escape_char make 12. Adding or removing one of those keys means updating this count by hand.
     */
    static final int DATASTREAM_CMD_DETAILS_ACI_ITEM_NB = 12;

    static final String DATASTREAM_ITEM_CMD_DETAILS_SCANSERV_DEVICE_ID = "DEVICE_ID";

	static final String DATASTREAM_ITEM_OTA_FLASH_PROGRESS =  "Flash_Progress";
    static final String DATASTREAM_ITEM_CLI_LOG_COM_PORT = "CLI COM PORT";
    static final String DATASTREAM_ITEM_CLI_LOG_LINE = "CLI LINE";
    /**
     * The constant name says STATUS, but its text is "Error".
     */
    static final String DATASTREAM_ITEM_ACI_LOG_STATUS_STRING = "Error";

    static final String DATASTREAM_ITEM_RX_TOTAL_NUMBER_OF_PACKETS = "RX_Number_Of_Packets";
    static final String DATASTREAM_ITEM_RX_LAST_FRAME = "RX_Last_Frame";
    static final String DATASTREAM_ITEM_RX_RSSI = "RX_RSSI";
    static final String DATASTREAM_ITEM_RX_LQI = "RX_LQI";

    static final String DATASTREAM_ITEM_OT_CMD_LIST_CMD = "DSI_THREAD_SUBCMD";
    static final String DATASTREAM_ITEM_OT_CMD_NAME = "DSI_THREAD_CMD_NAME";
    static final String DATASTREAM_ITEM_OT_CMD_HAS_GETTER = "DSI_THREAD_CMD_IS_GETTER";
    static final String DATASTREAM_ITEM_OT_CMD_INFO = "DSI_THREAD_CMD_INFO";

    static final String DATASTREAM_ITEM_OT_CMD_PARAM_NAME = "DSI_THREAD_CMD_PARAM_NAME";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_TYPE = "DSI_THREAD_CMD_PARAM_TYPE";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_MIN = "DSI_THREAD_CMD_PARAM_MIN";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_MAX = "DSI_THREAD_CMD_PARAM_MAX";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_DEFAULT = "DSI_THREAD_CMD_PARAM_DEFAULT";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_OPTIONAL = "DSI_THREAD_CMD_PARAM_OPTIONAL";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_CURRENT_VALUE = "DSI_THREAD_CMD_PARAM_CURRENT_VALUE";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_INFO = "DSI_THREAD_CMD_PARAM_INFO";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_PICKLIST_STRING = "DSI_THREAD_CMD_PARAM_PICKLIST";
    /**
     * Equals the nine DATASTREAM_ITEM_OT_CMD_PARAM_ keys above: name, type, min, max, default,
     * optional, current value, info and picklist. Keep the two in step by hand when that list
     * changes.
     */
    static final int DATASTREAM_CMD_PARAM_ITEM_NB = 9;

    static final String SCRIPT_LINE_RESPONSE_DONE = "SCRIPT_LINE_RESPONSE_DONE";
    static final String SCRIPT_LINE_RESPONSE_WAITING = "SCRIPT_LINE_RESPONSE_WAITING";

    /**
     * The text is "DATAREAM_ADV_RESPONSE", which differs from the constant's name, so search for
     * the literal itself when tracing where this value appears.
     */
    static final String LOCAL_DATASTREAM_ADV_RESPONSE = "DATAREAM_ADV_RESPONSE";

	/**
	 * The script words "Wait" and "Send" begin with capitals, and the separator ";" and comment
	 * mark "#" are single characters kept as Strings rather than chars.
	 */
	static final String SCRIPT_WAIT = "Wait";
	static final String SCRIPT_SEND = "Send";
	static final String SCRIPT_SEPARATOR = ";";
	static final String SCRIPT_COMMENT = "#";

	/**
	 * Address type codes are digit Strings, not numbers. NONE is "2" yet is listed before PUBLIC
	 * "0" and PRIVATE "1", so ordering by value differs from the order written here.
	 */
	static final String ADDR_TYPE_NONE = "2";
	static final String ADDR_TYPE_PUBLIC = "0";
	static final String ADDR_TYPE_PRIVATE = "1";

	/**
	 * Report column headings, several with units inside the text such as "Frequency (MHz)",
	 * "PER(%)" and "RSSI (dBm)"; the units are part of each heading string.
	 */
	static final String RF_REPORT_CHANNEL = "Channel";
	static final String RF_REPORT_FREQUENCY = "Frequency (MHz)";
	static final String RF_REPORT_PER = "PER(%)";
	static final String RF_REPORT_RSSI = "RSSI (dBm)";
	static final String RF_REPORT_PA_LEVEL = "PA level";
	static final String RF_REPORT_TX_LEVEL = "TX level (dBm)";
	static final String RF_REPORT_LENGTH_OF_DATA = "Length of data (bytes)";
	static final String RF_REPORT_PACKET_PAYLOAD = "Packet payload";
	static final String RF_REPORT_PHY = "PHY";


	/**
	 * Public, unlike most fields, so classes outside this package can read the three OTA scan mode
	 * texts.
	 */
	public static final String OTA_SCAN_MODE_ALL = "All";
	public static final String OTA_SCAN_MODE_ADV = "Adv";
	public static final String OTA_SCAN_MODE_PROFILE = "Profile";

    /**
     * 0x0D is the ASCII carriage return, stored as a char rather than a String. It compares with
     * == against a single character but must be converted or appended to join it with text.
     */
    public static final char VAL_CARRIAGE_RETURN_CODE = 0x0D;

    /**
     * As the only constructor and private, it stops instances being made, and subclasses being
     * declared, outside this class; every member is static anyway.
     */
    private Constant (){}

}
