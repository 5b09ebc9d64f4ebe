package com.st.mtt.bletoolgenericui;

/**
 * Interface between Model and View.
 *
 */
public interface ModelAbstract {

    /**
     * Selects which tool the user interface drives; each constant except TEST_MODE is documented
     * with the radio stack it covers.
     */
    enum ToolMode {
        /**
         * Bluetooth low energy tool
         */
        BLE,
        /**
         * IEEE 802.15.4
         */
        IEEE_802_15_4,
        /**
         * Open Thread Tool
         */
        OPEN_THREAD,
        /**
         * LORA Tool
         */
        LORA,
        TEST_MODE
    }

    /**
     * Transitions the view can be driven through, grouped by feature: DUT and tester ports, RF
     * tests, scripts, tabs, advertising and remote connection.
     */
    public enum enumTransitions {
        INIT,
        OPEN_DUT,
        CLOSE_DUT,
        OPEN_TESTER,
        CLOSE_TESTER,
        START_PER_TEST,
        STOP_PER_TEST,
        START_TX,
        STOP_TX,
        START_RX,
        STOP_RX,
        START_TONE,
        STOP_TONE,
        START_SCRIPT,
        STOP_SCRIPT,
        NAME_OF_REPORT,
        RX_VALUE,
        NEXT_PER_CHANNEL,
        SELECT_TAB_SCRIPT,
        SELECT_TAB_COMMAND_OT,
        ADVERTISING_DEVICE_INIT,
        ADVERTISING_SETUP,
        ADVERTISING_ENABLE,
        ADVERTISING_DISABLE,
        ADVERTISING_CONNECTED,
        ADVERTISING_DISCONNECTED,
        TESTER_CONNECTION,
        SCANNING_REMOTE,
        REMOTE_SCANNED,
        CONNECTING_REMOTE,
        REMOTE_CONNECTED,
        REMOTE_DISCONNECTED,
    }

    /**
     * Identifies which field setValue updates. The value always travels as a String, so counters,
     * flags and paths are all passed in text form and parsed by the receiver.
     */
    enum enumSetValue {
        /**
         * Set version number.<br>
         *
         * @see setValue
         */
        MDL_SET_VERSION,

        /**
         * Set list of COM port assigned to DUT.
         *
         * @see setValue
         */
        MDL_SET_PORT_COM,

        /**
         * Select the COM port of DUT.
         *
         * @see setValue
         */
        MDL_SELECT_PORT_COM,

        /**
         * Select the COM port of Tester 1.
         *
         * @see setValue
         */
        MDL_TESTER_PORT_COM,

        /**
         * Display the COM port of Log ACI.
         *
         * @see setValue
         */
        MDL_SET_ACI_LOG_COM_PORT,

        /**
         * Display the identifier of Log messages.
         *
         * @see setValue
         */
        MDL_SET_ACI_LOG_NUMBER,

        /**
         * Display the time record of Log messages.
         *
         * @see setValue
         */
        MDL_SET_ACI_LOG_TIME,

        /**
         * Display the type of Log messages.
         *
         * @see setValue
         */
        MDL_SET_ACI_LOG_TYPE,

        /**
         * Display the remaining octets of Log messages.
         *
         * @see setValue
         */
        MDL_SET_ACI_LOG_RAW,

        /**
         * Display the status of Log messages.
         *
         * @see setValue
         */
        MDL_SET_ACI_LOG_CMD_STATUS_VALUE,

        /**
         * Display the parameters of Log messages.
         *
         * @see setValue
         * @see clearAciLogAllParameterField
         */
        MDL_SET_ACI_LOG_PARAMETER,

        /**
         * Display the parameter value Log messages.
         *
         * @see setValue
         * @see clearAciLogAllValueField
         */
        MDL_SET_ACI_LOG_VALUE,

        /**
         * Dispay the parameter literal of Log messages.
         *
         * @see setValue
         * @see clearAciLogAllLiteralField
         */
        MDL_SET_ACI_LOG_LITERAL,

        /**
         * Display the parameter description of Log messages.
         *
         * @see setValue
         * @see clearAciLogAllInfoField
         */
        MDL_SET_ACI_LOG_INFO,

        /**
         * Display the information when Tester starts transmitting test tone.
         *
         * @see setValue
         */
        MDL_SET_START_TONE_STATUS,

        /**
         * Add the command in FIFO list list used to generate the ACI command buttons.
         *
         * @see setValue
         */
        MDL_SET_ACI_CMD,

        /**
         * Select the parameter corresponding to the ACI command.
         *
         * @see setValue
         */
        MDL_SELECTED_ACI_CMD,

        /**
         * Display the information when Tester starts transmitting PER packets.
         *
         * @see setValue
         */
        MDL_SET_TX_STATUS,

        /**
         * Display the information when Tester starts receiving PER packets.
         *
         * @see setValue
         */
        MDL_SET_RX_STATUS,

        /**
         * Display the total number of packet transmitted by Tester.
         *
         * @see setValue
         */
        MDL_SET_NB_TX_PACKET,

        /**
         * Display the total number of packet received by DUT.
         *
         * @see setValue
         */
        MDL_SET_NB_RX_PACKET,

        /**
         * Display the name in detailed command corresponding to the parameter.
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_PARAMETER,

        /**
         * Display the parameter value in detailed command corresponding to the parameter.
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_VALUE,

        /**
         * Display the parameter literal in detailed command corresponding to the parameter.
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_LITERAL,

        /**
         * Display the parameter description in detailed command corresponding to the parameter.
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_INFO,

        /**
         * Display the min value of the corresponding paramater.
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_MIN_VALUE,

        /**
         * Display the max value of the corresponding paramater.
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_MAX_VALUE,

        /**
         * Display the value used by default for the corresponding paramater
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_DEFAULT_VALUE,

        /**
         * Set the available list associated to a parameter.
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_PICKLIST,

        /**
         * Set a boolean to tell the user is allowed to update the value of the parameter.
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_IS_EDITABLE,

        /**
         * Set a boolean to tell the values of the parameter are available into a list.
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_IS_ENUMERABLE,

        /**
         * Set a boolean to tell the values of the parameter have to be checked before request
         * sent to DUT.
         *
         * @see setValue
         */
        MDL_SET_CMD_DETAILS_NEED_CHECK,
        
        MDL_SET_CMD_DETAILS_ESCAPE_VALUE,	
        /**
         * Indicate the ACI command have been executed and start new timer to wait event or response.
         *
         * @see setValue
         */
        MDL_SET_ACI_CMD_EXECUTED,

        /**
         * Set the version of the firmware running on Tester.
         *
         * @see setValue
         */
        MDL_SET_TESTER_VERSION,

        /**
         * Display the transition of PICS test scenario.
         *
         * @see setValue
         * @see clearAciLogAllLiteralField
         */
        MDL_SET_TRANSITION,

        /**
         * Indicate the ACI commande only send by all_cmd command have been executed.
         *
         * @see setValue
         */
        MDL_CMD_DONE,

        /**
         * Set the path to the script selected by user.
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_PATH,

        MDL_SET_SCRIPT_REGISTERING,	

        /**
         * Set the pause value (ms) when play a script.
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_PAUSE_VALUE,

        /**
         * Set the status started when play a script.
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_STARTED,

        /**
         * Set the status stopped when play a script.
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_STOPPED,

        /**
         * Set the status of script verdict
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_SAVE_VERDICT,

        /**
         * Set the status of error during script verdict
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_SAVE_ERROR,

        /**
         * Set the next line to be executed when play a script.
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_NEXT_LINE,

        /**
         * Set the script verdict result
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_VERDICT_RESULT,
        
        /**
         * Set the status of script verdict enablement
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_VERDICT_ENABLED,

        /**
         * Set the script error
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_ERROR,
        /**
         * Set the script comment
         *
         * @see setValue
         */
        MDL_SET_SCRIPT_COMMENT,

        /**
         * Set the list of devices detected during OTA scan
         *
         * @see setValue
         */
        MDL_SET_OTA_DEVICES,

        /**
         * Display the status when selected device is configured
         *
         * @see setValue
         */
        MDL_OTA_DEVICE_CONFIGURED,

        /**
         * Display the status when image be flashed
         *
         * @see setValue
         */
        MDL_OTA_DEVICE_FLASHED,

        /**
         * Display the status when firmware upgrade is aborted
         *
         * @see setValue
         */
        MDL_OTA_ABORTED,

        /**
         * Display the status when script scan command is treated
         *
         * @see setValue
         */
        MDL_SCAN_CMD_DONE,

        /**
         * Set the name of the device selected by user.
         *
         * @see setValue
         */
        MDL_SET_OTA_DEVICE_NAME,

        /**
         * Set the path of the image file selected by user
         *
         * @see setValue
         */
        MDL_SET_OTA_FILE_PATH,

        /**
         * Set the base address to write image
         *
         * @see setValue
         */
        MDL_SET_OTA_BASE_ADDRESS,

        /**
         * Set the OTA Flash progress value
         *
         * @see setValue
         */
        MDL_SET_OTA_FLASH_PROGRESS,

        /**
         * Display the status when beacon node device is configured
         *
         * @see setValue
         */
        MDL_BEACON_DEVICE_CONFIGURED,

        /**
         * Display the status if the script recording is empty
         *
         * @see setValue
         */
        MDL_SCRIPT_RECORDING_IS_EMPTY,

        NEW_RX_VALUE,

        /**
         * Display the RSSI value.
         *
         * @see setValue
         */
        MDL_RSSI_VALUE,

        /**
         * Display the PER value in the report.
         *
         * @see setValue
         */
        MDL_SEND_PER_VALUE_IN_REPORT_FILE,

        /**
         * Display the RSSI value in the report.
         *
         * @see setValue
         */
        MDL_SEND_RSSI_VALUE_IN_REPORT_FILE,

        /**
         * Display the RF test has stopped.
         *
         * @see setValue
         */
        MDL_SET_RF_TEST_STOPPED,

        MDL_SET_RF_REPORT_SAVE_ERROR,

        MDL_SET_RSSI_IS_ACTIVATED,

        /**
         * Display the RF test has stopped but with delay for PER test only.
         *
         * @see setValue
         */
        MDL_SET_RF_TEST_STOPPED_WITH_DELAY,

        /**
         * Set to true if we need to have delayed rf transfer for MTU sent breakdown.
         *
         * @see setValue
         */
        MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING,

        MDL_SET_RF_TEST_PATH_FILE,

        MDL_SET_THREAD_CMD_RESULT,

        /**
         * 802.15.4 counters and link values; like the rest of this enum, their numbers arrive as
         * text through setValue.
         */
        MDL_SET_NB_802154_RX_PACKETS,

        MDL_SET_NB_802154_TX_PACKETS,

        MDL_SET_LAST_802154_RX_PACKET,

        MDL_SET_RSSI_802154,

        MDL_SET_LQI_802154,

        /**
         * Entries carrying the parts of an OT command and of its parameters, one setValue call per
         * field.
         */
        MDL_SET_OT_CMD,

        MDL_SET_OT_CMD_NAME,

        MDL_SET_OT_CMD_HAS_GETTER,

        MDL_SET_OT_CMD_INFO,

        MDL_SET_OT_PARAM_NAME,

        MDL_SET_OT_PARAM_TYPE,

        MDL_SET_OT_PARAM_MIN,

        MDL_SET_OT_PARAM_MAX,

        MDL_SET_OT_PARAM_DEFAULT,

        MDL_SET_OT_PARAM_OPTIONAL,

        MDL_SET_OT_PARAM_VALUE,

        MDL_SET_OT_PARAM_INFO,

        MDL_SET_OT_PARAM_PICKLIST,

        MDL_SET_CMD_LINE_EXECUTED,

        MDL_SET_MODE,

        MDL_SET_STAT_OF_OT_COMMAND_LINE,

        MDL_SET_RSSI_ONLY,

        /**
         * Advertising and peer connection updates, named after the ADVERTISING_* and peer
         * transitions above.
         */
        MDL_ADVERTISING_INITIALIZED,

        MDL_ADVERTISING_SETUP,

        MDL_ADVERTISING_ENABLE,

        MDL_ADVERTISING_RESPONSE,

        MDL_PEER_CONNECTED,

        MDL_PEER_PROFILE
    }

    /**
     * Error codes passed to setError. getErr maps an int back to a constant by ordinal, so the
     * declaration order is part of the contract. Inserting or reordering constants changes which
     * error a given index means.
     */
    enum enumErrId {
        /**
         * No error.<br>
         *
         * @see setError
         */
        MDL_ERROR_NONE,

        /**
         * Set the error when the request to get the ST-Link list failed.<br>
         *
         * @see setError
         */
        MDL_ERROR_GET_COM_PORT,

        /**
         * Set the error when the request to open the ST-Link failed.<br>
         *
         * @see setError
         */
        MDL_ERROR_OPEN_COM_PORT,

        /**
         * Set the error when the request to close the ST-Link failed.<br>
         *
         * @see setError
         */
        MDL_ERROR_CLOSE_COM_PORT,

        /**
         * Set the error when the request to start transmit test tone failed.<br>
         *
         * @see setError
         */
        MDL_ERROR_START_TONE,

        /**
         * Set the error when the request to close transmit test tone failed.<br>
         *
         * @see setError
         */
        MDL_ERROR_STOP_TONE,

        /**
         * Set the error when the request to start transmit PER packets failed.<br>
         *
         * @see setError
         */
        MDL_ERROR_START_TX,

        /**
         * Set the error when the request to close transmit PER packets failed.<br>
         *
         * @see setError
         */
        MDL_ERROR_STOP_TX,

        /**
         * Set the error when the request to start receive PER packets failed.<br>
         *
         * @see setError
         */
        MDL_ERROR_START_RX,

        /**
         * Set the error when the request to close receive PER packets  failed.<br>
         *
         * @see setError
         */
        MDL_ERROR_STOP_RX,

        /**
         * Set the error when some ACI commande have timeout from the ACI ST-Link, PER test.<br>
         *
         * @see setError
         */
        MDL_ERROR_CMD_TIMEOUT,

        /**
         * Set the error when script is not found.<br>
         *
         * @see setError
         */
        MDL_ERROR_SCRIPT_NOT_FOUND,

        /**
         * Set the error when no line script.<br>
         *
         * @see setError
         */
        MDL_ERROR_SCRIPT_EMPTY,
        /**
         * Set the error when error during script treatment.<br>
         *
         * @see setError
         */
        MDL_ERROR_READING_SCRIPT,
        /**
         * Set the error when ping from MCU DUT timeout.<br>
         *
         * @see setError
         */
        MDL_ERROR_PI_TIMEOUT_DUT,
        /**
         * Set the error when ping from MCU Tester timeout.<br>
         *
         * @see setError
         */
        MDL_ERROR_PI_TIMEOUT_TESTER,
        /**
         * Ordinals run from MDL_ERROR_NONE = 0 to MDL_ERROR_GET_VERSION = 18. Add new constants
         * only after the last one so existing indexes keep their meaning.
         */
        MDL_ERROR_PI_TIMEOUT_NO_PORT,
        MDL_ERROR_UNDEFINED,

        MDL_ERROR_GET_VERSION;

        /**
         * Scans values() for the matching ordinal. For example, getErr(0) gives MDL_ERROR_NONE and
         * getErr(18) gives MDL_ERROR_GET_VERSION.
         */
        static public enumErrId getErr (int i) {
            for (enumErrId errId : enumErrId.values()) {
                if (errId.ordinal () == i) {
                    return errId;
                }
                
            }
            // An index outside 0..18, including a negative one, throws. The caller never gets null
            // or MDL_ERROR_UNDEFINED back.
            throw new IllegalArgumentException ("Unsupported error index");
        }
    }

    /**
     * Update the value of parameters.<br>
     *
     * @param paramId represents the parameter to update.
     * @param value represents the value of the parameter.
     */
    void setValue(enumSetValue paramId, String value);

    /**
     * Update the model reference.
     *
     * @param model reference of Model.
     */
    void setModel(ModelAbstract model);

    /**
     * Store the last error with the details and update the view if it exist.<br>
     *
     * @param errorId represents the last error raised.
     * @param errorName represents the error name.
     * @param details add information about the error
     */
    void setError(enumErrId errorId, String errorName, String details);

    // Names of parameters are user by command ACI execution and update GUI
    // it is requested that names of parameters inside ACI xml file and used into code are identical
    public final static String MDL_UNDEFINED_PACKET_NB = "-1";
    /**
     * Sentinel strings sent through setValue in place of a real value, so they must match exactly
     * wherever they are compared.
     */
    public final static String MDL_SAME_VALUE = "-FF";

    public final static String MDL_LAST_CMD_SENT = "Last command sent";


    // Names of all parameters in commands.xml file parameters with relation to value in enumeration
    /**
     * Name of command parameter. For the case when the PHY mode set to BLE.
     */
    public static final String CMD_PARAM_RF_MODE_BLE = "MODE_BLE";
    /**
     * Name of command parameter. For the case when the PHY mode set to Thread.
     */
    public static final String CMD_PARAM_RF_MODE_THREAD = "MODE_THREAD";
    /**
     * Name of command parameter. For the case when the PHY mode set to 802.15.4.
     */
    public static final String CMD_PARAM_RF_MODE_802154 = "MODE_802154";

    /**
     * Name of command parameter. For the case when the device role to set to DUT.
     */
    public static final String CMD_PARAM_DEVICE_ROLE_DUT = "DUT";
    /**
     * Name of command parameter. For the case when the device role to set to Tester.
     */
    public static final String CMD_PARAM_DEVICE_ROLE_TESTER = "TESTER";
}
