package com.st.mtt.bletoolgenericui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Receives results and data streams from the Controller and values from the View. It keeps command
 * lists, PER/RF test state and script recording state, and forwards display values to the View
 * through modelGui.
 */
public class Model implements ModelAbstract {

    private final static Logger LOGGER = LogManager.getLogger(Model.class.getName());

    private final com.st.mtt.bletoolgenericui.Controller controller;
    private String comPortSelected = null;
    private String testerComPort = null;
    private ModelAbstract modelGui; // pointer to interface to send back data to the View
    private final HashMap<Integer, String> aciCmdList;
    /**
     * Static, so the index is shared by every Model instance and is reset by each constructor.
     */
    private static int aciCmdIndex;
    private String aciCmdParams;
    private Timer dtCmdTimer;
    private Integer currCmdIndex;
    private int perlevel;
    private int perChannel;
    private int perDataLength;
    private int perPacketPayload;
    private boolean inTest = false;
    private boolean inScriptRecording = false; // means user want to record a script
    private final ScriptRegistering scriptRecorder; // object that manages to save acis in a script file
    private String otaFilePath;
    private String otaBaseAddress;
    private String otaDeviceAddress;
    private final BleScriptVerdictManager bleScriptManager;
    private final OTScriptVerdictManager otScriptManager;
    private final TestReportBuilder rfTestReport;
    private boolean inRFRecording = false; // means user want to record RF values
    /**
     * FIFO of test parameter sets: channel, PA level, payload, data length and PHY. Filled only
     * while RF recording and consumed by getTestParameter.
     */
    private LinkedList<String[]> paramsOfTest;
    private String modeSelected; // active Tab (MODE_BLE or MODE_THREAD or ..)
    // for the tester used in BLE mode
    private final HashMap<Integer, String> aciCmdForTesterList;
    private static int aciCmdIndexForTester;
    private int perTXPhy;
    private boolean inFreqChange = false;
    private boolean rssiOnly = false;
    /**
     * Null until a START_TX result sets it to 0, and the packet-count arithmetic below unboxes it.
     * Frequency changes add to it, and setTxStatus adds the final count and zeroes it.
     */
    private Integer nbTx;
    /**
     * Null until a START_RECEIVER_TEST result sets it to 0. It accumulates across frequency
     * changes in the same way as nbTx.
     */
    private Integer nbRx;
    private boolean deviceConnectionEvent = false;
    private boolean deviceDisconnectionComplete = false;

    /**
     * MVC Model constructor
     *
     * @param ctrl     MVC Controller link to set pointer back to Controller
     * @param modelGui MVC View link to set pointer back to View
     */
    public Model (Controller ctrl, ModelAbstract modelGui) {

        this.controller = ctrl;
        setModel(modelGui);
        this.aciCmdList = new HashMap<>();
        this.aciCmdForTesterList = new HashMap<>();
        // -1 marks an empty command list; setAciCommandList raises it to 0 before numbering.
        setAciCmdIndex(-1);
        setAciCmdIndexForTester(-1);
        aciCmdParams = "";
        currCmdIndex = -1;
        // ScriptRegistering and TestReportBuilder receive this while construction is still
        // running, and paramsOfTest is only assigned afterwards.
        scriptRecorder = new ScriptRegistering(this);
        bleScriptManager = new BleScriptVerdictManager();
        otScriptManager = new OTScriptVerdictManager();
        rfTestReport = new TestReportBuilder(this);
        paramsOfTest = new LinkedList<>();
    }

    /**
     * Getter controller
     *
     * @return controller
     */
    public Controller getController () {
        return controller;
    }

    /**
     * Getter of comPortSelected
     *
     * @return comPortSelected
     */
    public String getComPortSelected () {
        return comPortSelected;
    }

    /**
     * Getter of an entry of aciCmdList
     *
     * @return name of the ACI command at index
     */
    public String getAciCommandName (Integer index) {
        // Returns null for an index that was never filled.
        return aciCmdList.get(index);
    }

    /**
     * Getter of aciCmdIndex
     *
     * @return index of current aci command
     */

    public int getAciCommandIndex () {
        return aciCmdIndex;
    }

    /**
     * getter of aciCmdParams
     *
     * @return aci parameters
     */

    String getAciCommandParams () {

        // Expects the layout built by the parameter/value/literal/info setters:
        // "P1;V1;L1;I1;P2;V2;L2;I2". With fewer than two fields, params[1] throws
        // ArrayIndexOutOfBoundsException.
        final String[] params = aciCmdParams.split(";");

        /*
         parse the parameters and remove value and literal as in record for the script view they shall not be displayed
        */
        String ret = params[1]; // get the name of the parameter
        // Keeps field 1 and every fourth field after it, which in that layout is the value slot of
        // each record. For example "A;1;x;i;B;2;y;j" yields "1;2".
        for (int i = 5; i < params.length; i += 4) {
            ret = ret.concat(";" + params[i]);
        }
        return ret;
    }

    /**
     * Sets array of COM ports available
     * The value will be sent to View through dedicated interface
     *
     * @param listPortsCom list of COM ports available
     */
    public void setPortsCom (String listPortsCom) {
        modelGui.setValue(enumSetValue.MDL_SET_PORT_COM, listPortsCom);
    }

    /**
     * Set Tx status in View
     *
     * @param txStatus  Tx status
     * @param nbPacket  number of packets sent
     */
    public void setTxStatus (Boolean txStatus, String nbPacket) {
        // Accumulates packets counted on earlier channels (see STOP_TX_CMD with inFreqChange),
        // reports the total, then restarts the count at 0. A start passes "-1" with nbTx at 0, so
        // the View receives "-1". For example 100 on one channel then 50 at stop gives "150". A
        // non-numeric nbPacket throws NumberFormatException.
        LOGGER.debug("Transmitted packet Number: " + nbPacket + " Previously sent: " + nbTx);
        nbTx = nbTx + Integer.parseInt(nbPacket);
        modelGui.setValue(enumSetValue.MDL_SET_NB_TX_PACKET, nbTx.toString());
        modelGui.setValue(enumSetValue.MDL_SET_TX_STATUS, Boolean.toString(txStatus));
        nbTx = 0;
    }

    /**
     * Set Rx status in View
     *
     * @param rxStatus  Rx status
     * @param nbPacket  number of packets received
     */
    public void setRxStatus (Boolean rxStatus, String nbPacket) {

        // Same accumulate-report-reset sequence as setTxStatus, applied to received packets.
        LOGGER.debug("Received packet Number: " + nbPacket + " Previously received: " + nbRx);
        nbRx = nbRx + Integer.parseInt(nbPacket);
        modelGui.setValue(enumSetValue.MDL_SET_NB_RX_PACKET, nbRx.toString());
        modelGui.setValue(enumSetValue.MDL_SET_RX_STATUS, Boolean.toString(rxStatus));
        nbRx = 0;
    }

    /**
     * Set FW and HW versions of Device
     *
     * @param versions FW and HW versions
     * @param portCom  COM port of Nucleo Device
     */
    public void setVersions (String versions, String portCom) {
        // String.matches is a whole-string regex test, so comPortSelected is used as a pattern
        // here. Any port other than the selected one is treated as the tester.
        if (!portCom.matches("ERROR")) {
            if ((comPortSelected != null) && (portCom.matches(comPortSelected))) {
                modelGui.setValue(enumSetValue.MDL_SET_VERSION, versions);
            } else {
                modelGui.setValue(enumSetValue.MDL_SET_TESTER_VERSION, versions);
            }
        } else {
            this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, "ERROR");
        }
    }

    /**
     * Set Scanned Devices
     *
     * @param devices Scanned devices list
     */
    public void setDevices (String devices) {
        modelGui.setValue(enumSetValue.MDL_SET_OTA_DEVICES, devices);
    }

    /**
     * Set Port Com used for reception ACI or LOG or REPORT
     *
     * @param comPort Port Com used for reception ACI or LOG or REPORT
     */
    private void setAciLogPortCom (String comPort) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_COM_PORT, comPort);
    }

    /**
     * Set Array of Implicit parameters in Report structure
     *
     * @param number Array of Implicit parameters
     */
    private void setAciLogNumber (String number) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_NUMBER, number);
    }

    /**
     * Set Array of Implicit parameters in Report structure
     *
     * @param time Array of Implicit parameters
     */
    private void setAciLogTime (String time) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_TIME, time);
    }

    /**
     * Set Array of "type" items in Report structure
     *
     * @param type Array of "type" items
     */
    private void setAciLogType (String type) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_TYPE, type);
    }

    /**
     * Set Array of "raw" items in Report structure
     *
     * @param raw Array of "raw" items
     */
    private void setAciLogRaw (String raw) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_RAW, raw);
    }

    /**
     * Set Array of "parameters" items in Report structure
     *
     * @param parameter Array of "parameters" items
     */
    private void setAciLogParameter (String parameter) {

        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_PARAMETER, parameter);
    }

    /**
     * Set Array of "value" items in Report structure
     *
     * @param value Array of "value" items
     */
    private void setAciLogValue (String value) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_VALUE, value);
    }

    /**
     * Set Array of "error" items in Report structure
     *
     * @param value Array of "error" items
     */
    private void setAciCmdStatus (String value) { modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_CMD_STATUS_VALUE, value); }

    /**
     * Set Array of "literal" items in Report structure
     *
     * @param literal Array of "literal" items
     */
    private void setAciLogLiteral (String literal) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_LITERAL, literal);
    }

    /**
     * Set Array of "info" items in Report structure
     *
     * @param info Array of "info" items
     */
    private void setAciLogInfo (String info) {
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_INFO, info);
    }

    /**
     * Set Array of "parameter" items in Report structure
     *
     * @param parameter array of parameter
     */
    private void setCmdDetailsParameter (String parameter) {
        // An empty parameter starts a new command description and discards the buffered one.
        if (parameter.matches("")) {
            aciCmdParams = "";
        } else {
            // Only the first record lacks a leading ';'. Because the info field is appended
            // without a trailing ';', each later record supplies the separator itself, so fields
            // stay separated by exactly one ';'.
            if (aciCmdParams.matches("")) {
                aciCmdParams = aciCmdParams.concat(parameter + ";");
            } else {
                aciCmdParams = aciCmdParams.concat(";" + parameter + ";");
            }
        }
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER, parameter);
    }

    /**
     * Set Array of "value" items in Report structure
     *
     * @param value array of value
     */
    private void setCmdDetailsValue (String value) {
        aciCmdParams = aciCmdParams.concat(value + ";");
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_VALUE, value);
    }

    /**
     * Set Array of "literal" items in Report structure
     *
     * @param literal array of literal
     */
    private void setCmdDetailsLiteral (String literal) {
        aciCmdParams = aciCmdParams.concat(literal + ";");
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_LITERAL, literal);
    }

    /**
     * Set Array of "info" items in Report structure
     *
     * @param info array of info
     */
    private void setCmdDetailsInfo (String info) {
        // No trailing ';'; the next parameter adds the separator.
        aciCmdParams = aciCmdParams.concat(info);
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_INFO, info);
    }

    /**
     * Set minimum value of current ACI command
     *
     * @param value Minimum value of current ACI command
     */
    private void setCmdDetailsMinValue (String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_MIN_VALUE, value);
    }

    /**
     * Set maximum value of current ACI command
     *
     * @param value maximum value of current ACI command
     */
    private void setCmdDetailsMaxValue (String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_MAX_VALUE, value);
    }

    /**
     * Set default value of current ACI command
     *
     * @param value Default value of current ACI command
     */
    private void setCmdDetailsDefaultValue (String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_DEFAULT_VALUE, value);
    }

    /**
     * Set picklist of current ACI command
     *
     * @param value picklist of current ACI command
     */
    private void setCmdDetailsPicklist (String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PICKLIST, value);
    }

    /**
     * Set enumerable value of current ACI command
     *
     * @param value enumerable value of current ACI command
     */
    private void setCmdDetailsIsEnumerable (String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_IS_ENUMERABLE, value);
    }

    /**
     * Set editable value of current ACI command
     *
     * @param value editable value of current ACI command
     */
    private void setCmdDetailsIsEditable (String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_IS_EDITABLE, value);
    }

    /**
     * Set need check value of current ACI command
     *
     * @param value need check value of current ACI command
     */
    private void setCmdDetailsNeedCheck (String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_NEED_CHECK, value);
    }

    /**
     * Set escape value of current ACI command
     *
     * @param value escape value of current ACI command
     */
    private void setCmdDetailsEscapeValue (String value) {
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_ESCAPE_VALUE, value);
    }

    /**
     * Sets pointer to modelGui
     *
     * @param model view
     */
    @Override
    public final void setModel (ModelAbstract model) {
        modelGui = model;
    }

    /**
     * Sets values received from View
     *
     * @param id    Setter ID
     * @param value Setter Value
     */
    @Override
    public void setValue (enumSetValue id, String value) {

        switch (id) {
            case MDL_SELECT_PORT_COM:
                comPortSelected = value;
                break;

            case MDL_TESTER_PORT_COM:
                testerComPort = value;
                break;

            case MDL_SELECTED_ACI_CMD:
                setAciCmdIndex(Integer.parseInt(value));
                break;

            case MDL_SET_CMD_DETAILS_PARAMETER:
                // Same buffer rules as setCmdDetailsParameter, but without echoing to the View.
                if (value.matches("")) {
                    aciCmdParams = "";
                } else {
                    if (aciCmdParams.isEmpty()) {
                        aciCmdParams = aciCmdParams.concat(value + ";");
                    } else {
                        aciCmdParams = aciCmdParams.concat(";" + value + ";");
                    }
                }

                break;

            case MDL_SET_CMD_DETAILS_VALUE:
            case MDL_SET_CMD_DETAILS_LITERAL:
                aciCmdParams = aciCmdParams.concat(value + ";");

                break;

            case MDL_SET_CMD_DETAILS_INFO:
                aciCmdParams = aciCmdParams.concat(value);
                break;

            case MDL_SET_SCRIPT_PATH:
                scriptRecorder.createFile(value);
                break;

            case MDL_SET_SCRIPT_REGISTERING:
                // Acts only on a change of state. Starting marks the recording empty and
                // initialises it; stopping writes the recorded commands to the script file.
                if (!Boolean.valueOf(value).equals(inScriptRecording)) {
                    inScriptRecording = Boolean.valueOf(value);
                    if (inScriptRecording) {
                        setScriptRecordingIsEmpty(true);
                        scriptRecorder.initScriptRecord();
                    } else {
                        scriptRecorder.saveCmdsInScriptFile();
                    }
                }
                break;

            case MDL_SET_SCRIPT_PAUSE_VALUE:
                scriptRecorder.registerNewPause(value);
                // A pause counts as recorded content, so the recording is no longer empty.
                setScriptRecordingIsEmpty(false);
                break;
            case MDL_SET_SCRIPT_STARTED:
                if ("MODE_BLE".equals(modeSelected)) {
                    bleScriptManager.startScript(value);
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    otScriptManager.startScript(value);
                }
                break;
            case MDL_SET_SCRIPT_STOPPED:
                // Without a BLE or Thread mode selected, the View receives an empty verdict.
                final String SCRIPT_RESULT;
                if ("MODE_BLE".equals(modeSelected)) {
                    SCRIPT_RESULT = Boolean.toString(bleScriptManager.stopScript());
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    SCRIPT_RESULT = Boolean.toString(otScriptManager.stopScript());
                } else {
                    SCRIPT_RESULT = "";
                }
                modelGui.setValue(enumSetValue.MDL_SET_SCRIPT_VERDICT_RESULT, SCRIPT_RESULT);
                break;
            case MDL_SET_SCRIPT_NEXT_LINE:
                if ("MODE_BLE".equals(modeSelected)) {
                    bleScriptManager.putNextLineScript(value);
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    otScriptManager.putNextLineScript(value);
                }
                break;
            case MDL_SET_SCRIPT_ERROR:
                if ("MODE_BLE".equals(modeSelected)) {
                    bleScriptManager.putError(value);
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    otScriptManager.putError(value);
                }
                break;
            case MDL_SET_SCRIPT_COMMENT:
                if ("MODE_BLE".equals(modeSelected)) {
                    bleScriptManager.putComment(value);
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    otScriptManager.putComment(value);
                }
                break;
            case MDL_SET_SCRIPT_SAVE_VERDICT:
                // Stays false when no mode matches, so that case is reported as a save error.
                Boolean saveOk = false;
                if ("MODE_BLE".equals(modeSelected)) {
                    saveOk = bleScriptManager.saveVerdict(value);
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    saveOk = otScriptManager.saveVerdict(value);
                }
                if (!saveOk) { // Save is not OK
                    modelGui.setValue(enumSetValue.MDL_SET_SCRIPT_SAVE_ERROR, "");
                }
                break;
            case MDL_SET_SCRIPT_VERDICT_ENABLED:
                if ("MODE_BLE".equals(modeSelected)) {
                    bleScriptManager.setSaveVerdictEnabled(Boolean.parseBoolean(value));
                } else if ("MODE_THREAD".equals(modeSelected)) {
                    otScriptManager.setSaveVerdictEnabled(Boolean.parseBoolean(value));
                }
                break;

            case MDL_SET_OTA_FILE_PATH:
                otaFilePath = value;
                break;

            case MDL_SET_OTA_BASE_ADDRESS:
                // Normalises to a "0x" prefix, e.g. "8000" becomes "0x8000". Only the lowercase
                // prefix is recognised.
                if (value.startsWith("0x")) {
                    otaBaseAddress = value;
                } else {
                    otaBaseAddress = "0x" + value;
                }
                break;

            case MDL_SET_OTA_DEVICE_NAME:
                if (null != value) {
                    // Keeps the text before the first " - ", e.g. "AA:BB:CC - Sensor" gives
                    // "AA:BB:CC". A value with no separator is kept whole, and null gives "".
                    String[] deviceName = value.split(" - ");
                    otaDeviceAddress = deviceName[0];
                } else {
                    otaDeviceAddress = "";
                }
                break;


            case MDL_SCRIPT_RECORDING_IS_EMPTY:
                modelGui.setValue(id, value);
                break;

            case MDL_SEND_PER_VALUE_IN_REPORT_FILE:
                // "true"/"false" switch recording on or off and drop queued parameter sets. Any
                // other value is a measurement and consumes one parameter set, only while
                // recording.
                if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                    inRFRecording = Boolean.parseBoolean(value);
                    paramsOfTest.clear();
                } else {
                    if (inRFRecording) {
                        // The cast holds because getTestParameter builds a HashMap.
                        rfTestReport.addTestMeasurement(value, (HashMap<String, String>) getTestParameter());
                    }
                }
                break;

            case MDL_SEND_RSSI_VALUE_IN_REPORT_FILE:
                if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                    inRFRecording = Boolean.parseBoolean(value);
                    paramsOfTest.clear();
                } else {
                    if (inRFRecording) {
                        // "saveLine" writes a row with an empty measurement and the next parameter
                        // set. Any other value only stores the RSSI for that row.
                        if ("saveLine".equals(value)) {
                            rfTestReport.addTestMeasurement("", (HashMap<String, String>) getTestParameter());
                        } else {
                            rfTestReport.setRssiValue(value);
                        }
                    }
                }
                break;
            case MDL_SET_RF_TEST_STOPPED:
                // The report file is written only if recording was active. Recording and the
                // test-exists flag are cleared in every case.
                if (inRFRecording) {
                    rfTestReport.setTestFilePath(value);
                    final Boolean rfReportSaveOk = rfTestReport.createReportFile();
                    if (!rfReportSaveOk) { // Save is not OK
                        modelGui.setValue(enumSetValue.MDL_SET_RF_REPORT_SAVE_ERROR, "");
                    }
                    rfTestReport.setTestReportExist(false);
                }
                inRFRecording = false;
                rfTestReport.setTestExist(false);
                break;
            case MDL_SET_RF_TEST_PATH_FILE:
                rfTestReport.setTestFilePath(value);
                break;
            case MDL_SET_RSSI_IS_ACTIVATED:
                rfTestReport.setRssiIsMeasured(value);
                break;
            case MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING:
                rfTestReport.setSaveSingleMeasurement(value);
                break;
            case MDL_SET_MODE:
                modeSelected = value;
                break;
            case MDL_SET_RSSI_ONLY:
                rssiOnly = Boolean.parseBoolean(value);
                break;
            default:
                LOGGER.warn("Unsupported Setter Id: " + id);
                break;
        }
    }

    /**
     * Sets commands End of Treatment received from Controller
     *
     * @param type  Command type
     * @param str   Result of Command sent
     * @param portCom COM port the command was sent on
     * @param error Error result of the command
     */
    public void setCommandResult (CommandType type, String str, String portCom, String error) {
        // Any result cancels and drops the pending timer, so its scheduled task cannot run after
        // the result has arrived.
        if (dtCmdTimer != null) {
            dtCmdTimer.cancel();
            dtCmdTimer = null;
        }

        switch (type) {
            case GET_COM_PORTS_CMD:
                if (str.matches("OK")) {
                    LOGGER.info("Successful Get list of available COM port");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_GET_COM_PORT, "", error);
                }
                break;

            case OPEN_COM_PORT_CMD:
                if (str.matches("OK")) {
                   // After a port opens, its versions are requested. A port that is not the
                   // selected one is assumed to be the tester port.
                   if ((comPortSelected != null) && (portCom.matches(comPortSelected))) {
                       controller.getVersions(comPortSelected);
                   } else {
                       controller.getVersions(testerComPort);
                   }
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_OPEN_COM_PORT, portCom, error);
                }
                break;

            case GET_VERSIONS_CMD:
                if (error == null) {
                    setVersions(str, portCom);
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;

            case CLOSE_COM_PORT_CMD:
                if (str.matches("OK")) {
                    // Closing the selected port clears its version and the port list. Any other
                    // port clears only the tester version.
                    if ((comPortSelected != null) && (portCom.matches(comPortSelected))) {
                        modelGui.setValue(enumSetValue.MDL_SET_VERSION, "");
                        modelGui.setValue(enumSetValue.MDL_SET_VERSION, "");
                        setPortsCom("");
                    } else {
                        modelGui.setValue(enumSetValue.MDL_SET_TESTER_VERSION, "");
                    }
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_CLOSE_COM_PORT, portCom, error);
                }
                break;

            case START_TONE_CMD:
                if (str.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_SET_START_TONE_STATUS, Boolean.toString(true));
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_START_TONE, portCom, error);
                }
                break;

            case STOP_TONE_CMD:
                if (str.matches("OK")) {
                    // During a frequency change the stop is part of a retune, so the tone is
                    // restarted instead of being reported as stopped. The flag is consumed here.
                    if (inFreqChange) {
                        controller.startToneOnNewChannel();
                        inFreqChange = false;
                    } else {
                        modelGui.setValue(enumSetValue.MDL_SET_START_TONE_STATUS, Boolean.toString(false));
                    }
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_STOP_TONE, portCom, error);
                }
                break;

            case DT_ACI_CMD:
                // The script manager receives every result, including failures, before the View is
                // updated.
                bleScriptManager.putDtCmdResult(str);
                if (str.matches("OK")) {
                    LOGGER.info("ACI Command Successful Send");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD_EXECUTED, str);
                } else {
                    LOGGER.error("Unable to send ACI command");
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                    // "No response" is still reported to the View as an error, but the command is
                    // marked executed "OK". The error is assumed non-null on this path.
                    if (error.matches("No response")) {
                        modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD_EXECUTED, "OK");
                    } else {
                        modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD_EXECUTED, str);
                    }
                }
                break;

            case START_TX_CMD:
                if (str.matches("OK")) {
                    // A restart after retuning keeps the accumulated count and only consumes the
                    // flag.
                    if (inFreqChange) {
                        inFreqChange = false;
                    } else {
                        // In a PER test, the transmitter start is a step of the test and is not
                        // shown as a standalone transmission.
                        if (!inTest) {
                            nbTx = 0;
                            modelGui.setValue(enumSetValue.MDL_SET_NB_RX_PACKET, "-1");
                            setTxStatus(true, "-1");
                        }
                    }
                } else {
                    // A transmitter failure during a PER test also stops the receiver started
                    // before it.
                    if (inTest) {
                        controller.stopReceiverTest();
                    }
                    this.checkCmdResultError(enumErrId.MDL_ERROR_START_TX, portCom, error);
                    nbTx = 0;
                }
                break;

            case START_RECEIVER_TEST_CMD:
                if (str.matches("OK")) {
                    if (inFreqChange) {
                        inFreqChange = false;
                    } else {
                        // PER test order: the receiver start succeeds first, then the tester
                        // transmits with the parameters stored by setInTest.
                        if (inTest) {
                            controller.startTx(testerComPort, perlevel, perChannel, perDataLength,
                                    perPacketPayload, perTXPhy);
                        } else {
                            nbRx = 0;
                            modelGui.setValue(enumSetValue.MDL_SET_NB_TX_PACKET, "-1");
                            setRxStatus(true, "-1");
                        }
                    }
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_START_RX, portCom, error);
                    // A failed receiver start ends the PER test.
                    inTest = false;
                    nbRx = 0;
                }
                break;

            case STOP_TX_CMD:
                if (str.matches("ERROR")) {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_STOP_TX, portCom, error);
                    nbTx = 0;
                } else {

                    // In a PER test, the transmitted count is shown and then the receiver is
                    // stopped; its result ends the test.
                    if (inTest) {
                        controller.stopReceiverTest();
                        modelGui.setValue(enumSetValue.MDL_SET_NB_TX_PACKET, str);
                    } else if (inFreqChange) {
                        // Retuning: the transmitter is restarted on the new channel and this
                        // channel's count is kept in nbTx. A non-numeric str throws
                        // NumberFormatException.
                        controller.startTxOnNewChannel();
                        nbTx = nbTx + Integer.parseInt((str));
                    } else {
                        setTxStatus(false, str);
                    }
                }
                break;

            case STOP_RECEIVER_TEST_CMD:
                if (str.matches("ERROR")) {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_STOP_RX, portCom, error);
                    nbRx = 0;
                } else {
                    if (inTest) {
                        // The receiver stop is the last step of a PER test, so the flag is cleared
                        // here.
                        inTest = false;
                        modelGui.setValue(enumSetValue.MDL_SET_NB_RX_PACKET, str);
                    } else if (inFreqChange) {
                        // Retuning: the receiver is restarted on the new channel and this
                        // channel's count is kept in nbRx.
                        controller.startRxOnNewChannel();
                        nbRx = nbRx + Integer.parseInt((str));
                    } else {
                        setRxStatus(false, str);
                    }
                }
                break;

            case GET_ACI_DETAILS_CMD:
                if (str.matches("OK")) {
                    LOGGER.info("Successful get command details");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    LOGGER.error("Unable to get command details");
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case RESET_HW_CMD:
                if (str.matches("OK")) {
                    LOGGER.info("Successful Reset");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    LOGGER.error("Unable to Reset");
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;

            case CHECK_ACI_DETAILS_CMD:
                if (str.matches("OK")) {
                    LOGGER.info("Successful checked command");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    LOGGER.error("Unable to check command");
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;

            case GET_OTA_DEVICES_CMD:
                // A scan ending with "No response" is treated as a completed scan.
                if ((error == null) || ("No response".equals(error))) {
                    LOGGER.info("Successful scannned devices");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_SCAN_CMD_DONE, type.toString());
                } else {
                    LOGGER.error("Scan devices error");
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;

            case CONFIGURE_OTA_DEVICE_CMD:
                // On success, str carries the device name; it is parsed through
                // MDL_SET_OTA_DEVICE_NAME.
                if (str.matches("ERROR")) {
                    modelGui.setValue(enumSetValue.MDL_OTA_ABORTED, error);
                } else {
                    // set device Name
                    setValue(enumSetValue.MDL_SET_OTA_DEVICE_NAME, str);

                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_OTA_DEVICE_CONFIGURED, type.toString());
                }
                break;

            case FLASH_OTA_DEVICE_CMD:
                if (str.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_OTA_DEVICE_FLASHED, type.toString());
                } else {
                    if (str.matches("ERROR")) {
                        modelGui.setValue(enumSetValue.MDL_OTA_ABORTED, error);
                    } else {
                        this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                    }
                }
                break;

            case BEACON_ONLINE_CONFIG_CMD:
            case BEACON_OFFLINE_CONFIG_CMD:
                // Reported as done whatever str holds.
                modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                modelGui.setValue(enumSetValue.MDL_BEACON_DEVICE_CONFIGURED, type.toString());
                break;

            case GET_RSSI_CMD:
                if (str.matches("ERROR")) {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                } else {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_RSSI_VALUE, str);
                }
                break;

            case START_RX_RSSI_CMD:
                if (str.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;

            case STOP_RX_RSSI_CMD:
                if (str.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;

            case START_TX_802154_CMD:
                if (str.matches("OK")) {
                    // Marks the 802.15.4 transmission as a test, so the stop result shows its
                    // packet count instead of calling setTxStatus.
                    inTest = true;
                    modelGui.setValue(enumSetValue.MDL_SET_NB_802154_TX_PACKETS, "-1");
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_START_TX, portCom, error);
                }
                break;

            case STOP_TX_802154_CMD:
                if (str.matches("ERROR")) {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_STOP_TX, portCom, error);
                } else {
                    if (inTest) {
                        inTest = false;
                        modelGui.setValue(enumSetValue.MDL_SET_NB_802154_TX_PACKETS, str);
                    } else {
                        setTxStatus(false, str);
                    }
                }
                break;

            case START_RX_802154_CMD:
                if (str.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_SET_NB_802154_RX_PACKETS, "-1");
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_START_RX, portCom, error);
                }
                break;

            case STOP_RX_802154_CMD:
                if (!str.matches("OK")) {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_STOP_RX, portCom, error);
                }
                break;

            case GET_OT_CMD_LIST:
            case GET_OT_CMD_PARAM:
            case THREAD_CMD_LINE:
                if (!str.matches("OK")) {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                // The Thread script manager receives every result, including failures.
                otScriptManager.putDtCmdResult(str);
                break;

            case ADVERTISING_INIT_DEVICE:
                if (str.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_INITIALIZED, str);
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;

            case ADVERTISING_SETUP:
                if (str.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_SETUP, str);
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;

            case ADVERTISING_ENABLE:
                if (str.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_ENABLE, str);
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;

            case STOP_SCAN_CMD:
                if (!str.matches("OK")) {
                    LOGGER.error("Could not abort current command");
                    // Communicate the error to view
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;

            case PEER_CONNECT_CMD:
                if (str.matches("ERROR")) {
                        LOGGER.warn("Could not Connect to peer");
                        modelGui.setValue(enumSetValue.MDL_PEER_CONNECTED, Boolean.toString(false));
                } else {
                    modelGui.setValue(enumSetValue.MDL_PEER_PROFILE, str);
                    modelGui.setValue(enumSetValue.MDL_PEER_CONNECTED, Boolean.toString(true));
                }
                break;

            case PEER_DISCONNECT_CMD:
                if (str.matches("OK")) {
                        modelGui.setValue(enumSetValue.MDL_PEER_CONNECTED, Boolean.toString(false));
                        modelGui.setValue(enumSetValue.MDL_PEER_PROFILE, "");
                } else {
                    this.checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                    LOGGER.warn("Could not disconnect from peer");
                }
                break;
            default:
                LOGGER.warn("Unsupported Command: " + type.toString());
                break;
        }
    }

    /**
     * Sets Data streams received from Controller
     *
     * @param name Data Stream name
     * @param str  Result of Command sent
     */
    public void setDataStream (String name, String str) {

        switch (name) {
            case "List":
                setPortsCom(str);
                break;

            case "COM PORT":
                setAciLogPortCom(str);
                break;

            case "Number":
                setAciLogNumber(str);
                break;

            case "Time":
                setAciLogTime(str);
                break;

            case "Type":
                setAciLogType(str);
                break;

            case "Raw":
                setAciLogRaw(str);
                break;

            case "Parameter":
                setAciLogParameter(str);
                break;

            case "Value":
                setAciLogValue(str);
                break;

            case "Error":
                setAciCmdStatus(str);
                break;

            case "Literal":
                setAciLogLiteral(str);
                break;

            case "Info":
                setAciLogInfo(str);
                break;

            case "ACI commands name":
                setAciCommandList(str);
                break;

            case "ACI_Parameter":
                setCmdDetailsParameter(str);
                break;

            case "ACI_Value":
                setCmdDetailsValue(str);
                break;

            case "ACI_Literal":
                setCmdDetailsLiteral(str);
                break;

            case "ACI_Info":
                setCmdDetailsInfo(str);
                break;

            case "ACI_Min_value":
                setCmdDetailsMinValue(str);
                break;

            case "ACI_Max_value":
                setCmdDetailsMaxValue(str);
                break;

            case "ACI_Default_value":
                setCmdDetailsDefaultValue(str);
                break;
            case "ACI_Picklist_values":
                setCmdDetailsPicklist(str);
                break;
            case "ACI_Is_enumerable":
                setCmdDetailsIsEnumerable(str);
                break;
            case "ACI_Is_editable":
                setCmdDetailsIsEditable(str);
                break;
            case "ACI_Need_check":
                setCmdDetailsNeedCheck(str);
                break;
            case "ACI_Escape_char":
                setCmdDetailsEscapeValue(str);
                break;

            case "DEVICE_ID":
                setDevices(str);
                break;

            case "Flash_Progress":
                modelGui.setValue(enumSetValue.MDL_SET_OTA_FLASH_PROGRESS, str);
                break;
            case "CLI LINE":
                modelGui.setValue(enumSetValue.MDL_SET_THREAD_CMD_RESULT, str);
                break;
            case "RX_Last_Frame":
                modelGui.setValue(enumSetValue.MDL_SET_LAST_802154_RX_PACKET, str);
                break;
            case "RX_Number_Of_Packets":
                modelGui.setValue(enumSetValue.MDL_SET_NB_802154_RX_PACKETS, str);
                break;
            case "RX_LQI":
                modelGui.setValue(enumSetValue.MDL_SET_LQI_802154, str);
                break;
            case "RX_RSSI":
                modelGui.setValue(enumSetValue.MDL_SET_RSSI_802154, str);
                break;
            case "DSI_THREAD_SUBCMD":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD, str);
                break;
            case "DSI_THREAD_CMD_NAME":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD_NAME, str);
                break;
            case "DSI_THREAD_CMD_IS_GETTER":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD_HAS_GETTER, str);
                break;
            case "DSI_THREAD_CMD_INFO":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD_INFO, str);
                break;
            case "DSI_THREAD_CMD_PARAM_NAME":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_NAME, str);
                break;
            case "DSI_THREAD_CMD_PARAM_TYPE":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_TYPE, str);
                break;
            case "DSI_THREAD_CMD_PARAM_MIN":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_MIN, str);
                break;
            case "DSI_THREAD_CMD_PARAM_MAX":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_MAX, str);
                break;
            case "DSI_THREAD_CMD_PARAM_DEFAULT":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_DEFAULT, str);
                break;
            case "DSI_THREAD_CMD_PARAM_OPTIONAL":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_OPTIONAL, str);
                break;
            case "DSI_THREAD_CMD_PARAM_CURRENT_VALUE":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_VALUE, str);
                break;
            case "DSI_THREAD_CMD_PARAM_INFO":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_INFO, str);
                break;
            case "DSI_THREAD_CMD_PARAM_PICKLIST":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_PICKLIST, str);
                break;
            case "SCRIPT_LINE_RESPONSE_DONE":
                modelGui.setValue(enumSetValue.MDL_SET_STAT_OF_OT_COMMAND_LINE, str);
                if ("Done".equals(str)) {
                    modelGui.setValue(enumSetValue.MDL_SET_CMD_LINE_EXECUTED, "OK");
                }
                break;
            case "DATAREAM_ADV_RESPONSE":
                // "SUCCESS" is judged against the flags left by the previous non-empty event. A
                // disconnection takes priority and reports false; a connection event reports true.
                // For example, the sequence "HCI_LE_CONNECTION_COMPLETE_EVENT", "SUCCESS" reports
                // true. Here str is the regex pattern.
                if ("SUCCESS".matches(str) && (deviceDisconnectionComplete)) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_RESPONSE, Boolean.toString(false));
                } else if (("SUCCESS".matches(str)) && (deviceConnectionEvent)) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_RESPONSE, Boolean.toString(true));
                }
                // Each non-empty event, including "SUCCESS", overwrites both flags. Empty strings
                // leave them unchanged.
                if ("HCI_LE_CONNECTION_COMPLETE_EVENT".matches(str)) {
                    deviceConnectionEvent = true;
                } else if (!str.isEmpty()) {
                    deviceConnectionEvent = false;
                }
                if ("Disconnection Complete".matches(str)) {
                    deviceDisconnectionComplete = true;
                } else if (!str.isEmpty()) {
                    deviceDisconnectionComplete = false;
                }
                break;

            default:
                LOGGER.warn("Unsupported data stream" + name);
                break;
        }
    }

    /**
     * Forward an error to the view
     *
     * @param errId   error ID
     * @param comPort comPort
     * @param error   string error
     */
    @Override
    public void setError (enumErrId errId, String comPort, String error) {
        modelGui.setError(errId, comPort, error);
    }

    /**
     * Sets ACI Commands names list received from DataLog
     *
     * @param str ACI Commands names list received from DataLog
     */
    private void setAciCommandList (String str) {

        // Format "port;cmd1;cmd2...". Lists for ports other than the selected and tester ports are
        // ignored.
        final String[] result = str.split(";");
        if ((comPortSelected != null) && (comPortSelected.equals(result[0]))) {
            aciCmdList.clear();

            // Keys continue from the current static index and are only lifted to 0 when negative.
            // After a reload, numbering therefore resumes where the index was left, either by the
            // last load or by MDL_SELECTED_ACI_CMD. For example, index -1 with "COM3;A;B" gives
            // {0:A, 1:B}, and the index becomes 2.
            if (aciCmdIndex < 0) {
                setAciCmdIndex(0);
            }

            for (int i = 1; i < result.length; i++) {
                aciCmdList.put(aciCmdIndex, result[i]);
                modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD, result[i]);
                setAciCmdIndex(aciCmdIndex + 1);
            }
        } else if ((testerComPort != null) && (testerComPort.equals(result[0]))) {
            aciCmdForTesterList.clear();

            if (aciCmdIndexForTester < 0) {
                setAciCmdIndexForTester(0);
            }

            // Tester commands are stored only for isAvailabletesterCommand and are not sent to the
            // View.
            for (int i = 1; i < result.length; i++) {
                aciCmdForTesterList.put(aciCmdIndexForTester, result[i]);
                setAciCmdIndexForTester(aciCmdIndexForTester + 1);
            }
        }
    }

    /**
     * Check Command result Error from COM port
     *
     * @param errId   Error identifier
     * @param portCom Selected COM port
     * @param error   Error result
     */
    void checkCmdResultError (enumErrId errId, String portCom, String error) {
        // The error must be non-null. "No response" maps to a timeout error specific to the DUT,
        // the tester, or no matching port.
        if (error.matches("No response")) {
            // Inform View of plug in timeout exception
            if ((comPortSelected != null) && (portCom.matches(comPortSelected))) {
                LOGGER.info("DUT : Plug In timeout on get version");
                modelGui.setError(enumErrId.MDL_ERROR_PI_TIMEOUT_DUT, portCom, error);
            } else if ((testerComPort != null) && (portCom.matches(testerComPort))) {
                LOGGER.info("Tester : Plug In timeout on get version");
                modelGui.setError(enumErrId.MDL_ERROR_PI_TIMEOUT_TESTER, portCom, error);
            } else {
                modelGui.setError(enumErrId.MDL_ERROR_PI_TIMEOUT_NO_PORT, portCom, error);
                LOGGER.info("Plug In timeout on get version, no port match");
            }
        } else if (error.matches("Version information is not correct")) {
            // Inform View command has not been sent because link not established
            if ((comPortSelected != null) && (portCom.matches(comPortSelected))) {
                LOGGER.info("DUT : Plug In get version not correct");
                modelGui.setError(enumErrId.MDL_ERROR_GET_VERSION, portCom, error);
            } else if ((testerComPort != null) && (portCom.matches(testerComPort))) {
                LOGGER.info("Tester : Plug In get version not correct");
                modelGui.setError(enumErrId.MDL_ERROR_GET_VERSION, portCom, error);
            }
        } else {
                LOGGER.error("Command Error value : " + error);
                modelGui.setError(errId, portCom, error);
        }
    }

    /**
     * Set inTest flag
     * @param status boolean
     * @param level level
     * @param channel Channel
     * @param dataLength data length
     * @param packetPayload Packet payload
     * @param txPhy Tranceiver Phy
     */
    void setInTest (boolean status, int level, int channel, int dataLength, int packetPayload, int txPhy) {

        // The PER parameters are stored only when a test starts. Stopping keeps the previous
        // values.
        inTest = status;
        if (inTest) {
            perlevel = level;
            perChannel = channel;
            perDataLength = dataLength;
            perPacketPayload = packetPayload;
            perTXPhy = txPhy;
        }
    }

    /**
     * Setter of aciCmdIndex
     *
     * @param aciCmdIndex index of current aci command
     */
    public static void setAciCmdIndex (int aciCmdIndex) {
        Model.aciCmdIndex = aciCmdIndex;
    }

    /**
     * Getter of Index of current ACI Command
     *
     * @return Index of current ACI Command
     */
    public Integer getCurrCmdIndex () {
        return currCmdIndex;
    }

    /**
     * Setter of Index of current ACI Command
     *
     * @param currCmdIndex Index of current ACI Command
     */
    public void setCurrCmdIndex (Integer currCmdIndex) {
        this.currCmdIndex = currCmdIndex;
    }

    /**
     * Getter of Timer
     *
     * @return Timer value of ACI Command
     */
    public Timer getDtCmdTimer () {
        return dtCmdTimer;
    }

    /**
     * Setter of Timer
     *
     * @param dtCmdTimer Timer value of ACI Command
     */
    public void setDtCmdTimer (Timer dtCmdTimer) {
        this.dtCmdTimer = dtCmdTimer;
    }

    /**
     * Getter of inScriptRecording
     *
     * @return inScriptRecording
     */
    public boolean isInScriptRecording () {
        return inScriptRecording;
    }

    /**
     * Setter of inScriptRecording
     *
     * @param inScriptRecording value of inScriptRecording
     */
    public void setInScriptRecording (boolean inScriptRecording) {
        this.inScriptRecording = inScriptRecording;
    }

    /**
     * register a new aci command that has been run
     *
     * @param name of the command
     * @param params of the command
     */
    void registerNewCmd (String name, String params) {

        scriptRecorder.registerNewCmd(name, params);
        setScriptRecordingIsEmpty(false);
    }

    /**
     * register a new aci command that has been run
     *
     * @param line of the command (complete line to parse)
     */
    void registerNewCmd (String line) {

        scriptRecorder.registerNewCmd(line);
        setScriptRecordingIsEmpty(false);
    }

    /**
     * get the OTA image file path
     *
     * @return OTA image file path
     *
     */
    String getOtaImageFile () {
        // return entire path of otaFilePath
        return otaFilePath;
    }

    /**
     * get the OTA base address
     *
     * @return OTA base address
     */
    String getOtaBaseAddress () {
        return otaBaseAddress;
    }

    /**
     * get the OTA device address
     *
     * @return OTA device address
     */
    String getOtaDeviceAddress () {
        return otaDeviceAddress;
    }

    /**
     * sends to the view a flag for "script can be saved"
     *
     * @param value of the getter, "script can be saved" or not
     *
     */
    private void setScriptRecordingIsEmpty (boolean value) {
        modelGui.setValue(enumSetValue.MDL_SCRIPT_RECORDING_IS_EMPTY, Boolean.toString(value));

    }

    /**
     * Getter bleScriptManager
     *
     * @return BleScriptVerdictManager
     */
    public BleScriptVerdictManager getBleScriptManager () {
        return bleScriptManager;
    }

    /**
     * Getter otScriptManager
     *
     * @return OTScriptVerdictManager
     */
    public OTScriptVerdictManager getOTScriptManager () {
        return otScriptManager;
    }

    /**
     * Getter of channel, PA level, packet payload and data length parameter of test
     *
     * @return A Map with the parameter above
     */
    public Map<String, String> getTestParameter () {
        String[] myParamOfTest;
        // RSSI-only mode reads the newest set without removing it, so repeated measurements share
        // it. Otherwise the oldest set is consumed. An empty queue yields null, and the index
        // access below then throws NullPointerException.
        if (rssiOnly) {
            myParamOfTest = paramsOfTest.peekLast();
        } else {
            myParamOfTest = paramsOfTest.poll();
        }
        final HashMap<String, String> parameter = new HashMap<>();
        // Array slots follow setParametersOfTest: 2 holds the payload and 3 the data length.
        parameter.put("Channel", myParamOfTest[0]);
        parameter.put("PA level", myParamOfTest[1]);
        parameter.put("Packet payload", myParamOfTest[2]);
        parameter.put("Length of data (bytes)", myParamOfTest[3]);
        parameter.put("PHY", myParamOfTest[4]);
        return parameter;
    }

    /**
     * Set channel, PA level, packet payload and data length parameter of next test
     *
     * @param channel channel
     * @param perLevel packet error rate level
     * @param dataLength length of data
     * @param packetPayload Packet payload
     * @param phy Tranceiver Phy
     */
    public void setParametersOfTest (int channel, int perLevel, int dataLength, int packetPayload, int phy) {

        // Parameters are queued only while RF recording, so each queued set matches one later
        // measurement.
        if (inRFRecording) {
            final String[] paramOfNextTest = {"", "", "", "", ""};
            paramOfNextTest[0] = Integer.toString(channel);
            paramOfNextTest[1] = Integer.toString(perLevel);
            // The payload is stored before the data length, unlike the argument order.
            paramOfNextTest[2] = Integer.toString(packetPayload);
            paramOfNextTest[3] = Integer.toString(dataLength);
            paramOfNextTest[4] = Integer.toString(phy);
            paramsOfTest.addLast(paramOfNextTest);
        }
    }

    /**
     * Check if a command already exists
     *
     * @param cmd a ACI command
     * @return true if the command exists
     */
    public boolean isAvailableCommand (String cmd) {
        // Linear search over the command names.
        return aciCmdList.containsValue(cmd);
    }

    /**
     * Setter of AciCmdIndex of tester devices
     *
     * @param cmdIndex AciCmdIndex of tester devices
     */
    public static void setAciCmdIndexForTester (int cmdIndex) {
        aciCmdIndexForTester = cmdIndex;
    }

    /**
     * Check if a command already exists for the tester
     *
     * @param cmd a ACI command
     * @return true if the command exists
     */
    public boolean isAvailabletesterCommand (String cmd) {
        return aciCmdForTesterList.containsValue(cmd);
    }

    /**
     * Set a boolean to inform of a Frequency change
     */
    void setInFreqChange () {
        // Consumed by the next tone, TX or RX stop result, which restarts on the new channel, and
        // then by the matching start result.
        inFreqChange = true;
    }

 }
