/*
 * Turns user requests into data-treatment commands for the selected tool mode and routes their
 * results back to the Model. init must run first, because it creates the Model and the lookup
 * maps. setMode must run before any command method, because it picks the DataTreatmentManager and
 * fills listCommand and listDataStream from that manager. Most request methods follow one pattern:
 * record the command's ordinal as the model's current command index, clone the stored template,
 * fill its named parameters, then call sendCommand, which arms a five-second watchdog before
 * handing the command to the manager. The tx and rx fields remember the last test parameters, so
 * the change-frequency methods can stop a test and the matching restart methods can resend it on
 * the new channel.
 */
package com.st.mtt.bletoolgenericui;

import com.st.mtt.bletoolrfplugin.DataTreatmentRFPlugin;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;
import com.st.mtt.rf802154plugin.DataTreatment802154Plugin;
import com.st.mtt.rfthreadplugin.DataTreatmentThreadPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Controller object is the core software producing the commands and
 * interfacing the model and the different views. The Controller:
 * - Interacts through putting commands in the DataTreatment mechanisms
 * - Interacts with the Model (Abstract one or getting attached to a special
 * model).
 *
 */
public class Controller {

    /**
     * The Logger to log debug info
     */
    private static final Logger LOGGER = LogManager.getLogger(Controller.class.getName());

    /**
     * The model managed by the controller
     */
    private Model model;
    /**
     * The list of the commands supported by the FW
     */
    private HashMap<String, DTCommand> listCommand;
    /**
     * The list of the data streams supported by the FW
     */
    private HashMap<String, DTDataStream> listDataStream;
    /**
     * Handler to interact with the DataTreatmentManager
     */
    protected DataTreatmentManager dtTreatment;
    /**
     * List of Handlers to interact with the DataTreatmentManager of each mode already started
     */
    protected HashMap<ModelAbstract.ToolMode, DataTreatmentManager> dtList;
    /**
     * String to memorize currently the used COM port
     */
    private String txComPort;
    /**
     * Memorizes the current power level
     */
    private int txLevel;
    /**
     * Memorizes the current TX channel
     */
    private int txChannel;
    /**
     * Memorizes the current data length
     */
    private int txDataLength;
    /**
     * Memorizes the current packet payload
     */
    private int txPacketPayload;
    /**
     * Memorizes the current TX PHY
     */
    private int txPhy;
    /**
     * Memorizes the current RX channel
     */
    private int rxChannel;
    /**
     * Memorizes the current RX PHY
     */
    private int rxPhy;
    /**
     * Memorizes the current RX modulation Index
     */
    private int rxModulation;

    /**
     * Initializes a Controller object. This involves:
     * <ul>
     * <li>Creating the Model around the attached model</li>
     * <li>Telling the attached model about the Model, if given</li>
     * <li>Creating the lists of DataTreatmentManagers, commands and data
     * streams</li>
     * </ul>
     *
     * @param modelGui Attached model
     */
    public void init(ModelAbstract modelGui) {
        // The Model receives this controller and the attached model, which may be null. It is
        // built before the maps below, so it exists for every later call.
        model = new Model(this, modelGui);

        // Only a non-null attached model gets the back-reference. With a null argument the Model
        // still works, but nothing is told about it.
        if (modelGui != null) {
            modelGui.setModel(model);
        }

        // These maps are created only here, so calling setMode or any command method before init
        // fails with a NullPointerException on the first map access.
        dtList = new HashMap<>();
        listCommand = new HashMap<>();
        listDataStream = new HashMap<>();
    }

    /**
     * Selects the DataTreatmentManager of the given mode, creating and
     * starting it if needed, then refreshes the available commands and data
     * streams
     *
     * @param mode Tool mode
     */
    public void setMode(ModelAbstract.ToolMode mode) {
        // A manager already cached for this mode is reused, so each non-test mode gets at most one
        // manager and one worker thread however often setMode is called with it.
        if (dtList.get(mode) != null) {
            dtTreatment = dtList.get(mode);
        } else {

            // The plugin depends on the mode. IEEE_802_15_4 gets the 802.15.4 plugin and
            // OPEN_THREAD gets the Thread plugin. TEST_MODE and every other mode get the RF
            // plugin, and TEST_MODE also logs a warning first.
            switch (mode) {
                case IEEE_802_15_4:
                    dtTreatment = new DataTreatmentManager(new DataTreatment802154Plugin("802154_PI"));
                    break;
                case OPEN_THREAD:
                    dtTreatment = new DataTreatmentManager(new DataTreatmentThreadPlugin("THREAD_PI"));
                    break;
                case TEST_MODE:
                    LOGGER.warn("No Plugin");
                    dtTreatment = new DataTreatmentManager(new DataTreatmentRFPlugin("BLE_PI"));
                    break;
                default:
                    dtTreatment = new DataTreatmentManager(new DataTreatmentRFPlugin("BLE_PI"));
                    break;
            }

            // A TEST_MODE manager is neither cached nor started on a thread. Each
            // setMode(TEST_MODE) call therefore builds a new manager, and closeDataTreatment never
            // terminates it because it is absent from dtList.
            if (mode != ModelAbstract.ToolMode.TEST_MODE) {
                dtList.put(mode, dtTreatment);

                // The manager is a Runnable and runs on its own thread named "DTManager". It is
                // started only once, right after it is first cached.
                Thread thTreatmentManager = new Thread(dtTreatment, "DTManager");
                thTreatmentManager.start();
            }
        }

        // Both maps are rebuilt from whichever manager is now current, even a cached one. After a
        // mode switch, only the new mode's commands and streams are reachable. Commands are stored
        // before streams.
        storeDTCommand();
        storeDataStream();
    }
    
    /**
     * Shuts down every cached manager. It closes each manager's streams, then terminates the
     * manager, then empties dtList, so a later setMode for any mode builds and starts a new
     * manager. The dtTreatment field itself is not reset, and an empty or null dtList is skipped.
     */
    public void closeDataTreatment(){        
        if(dtList != null && !dtList.isEmpty()){
            for(ModelAbstract.ToolMode mode : dtList.keySet()){
                DataTreatmentManager dt = dtList.get(mode);
                // The streams come from each manager's own list rather than from listDataStream.
                // Managers of modes that are not current therefore have their streams closed too.
                List<DTDataStream> availableDataStream = dt.dtGetAvailableDataStreams();
                for (DTDataStream dataStream : availableDataStream) {                
                      dt.dtCloseDataStream(dataStream);
                }
                dt.terminate();
                LOGGER.info("dtTreatment terminate: "+mode.name());
            }
            dtList.clear();
        }    
    }

    /**
     * get the list of available COMs Ports
     */
    public void getComPorts() {
        // Set the curr cmd index
        model.setCurrCmdIndex(CommandType.GET_COM_PORTS_CMD.ordinal());

        // Send command
        if (listCommand.get(CommandType.GET_COM_PORTS_CMD.toString()) != null) {
            // The command sent is a clone of the template in listCommand, so the parameters filled
            // here go on the clone and the map entry stays as the starting point for the next
            // request.
            DTCommand cmd = listCommand.get(CommandType.GET_COM_PORTS_CMD.toString()).clone();

            sendCommand(cmd);
        } else {
            // When the plugin does not offer the command, nothing is sent and no watchdog is
            // armed. Instead an ERROR result is reported to the model straight away, with empty
            // port and detail strings.
            LOGGER.error("Command GET COM PORTS Not supported");
            this.model.setCommandResult(CommandType.GET_COM_PORTS_CMD, "ERROR", "", "");
        }
    }

    /**
     * Open the serial port
     *
     * @param comPort COM port name
     * @param mode RF Mode
     * @param role Device role
     */
    public void openComPort(String comPort, String mode, String role) {
        // Set the curr cmd index
        model.setCurrCmdIndex(CommandType.OPEN_COM_PORT_CMD.ordinal());

        // Send command
        if (listCommand.get(CommandType.OPEN_COM_PORT_CMD.toString()) != null) {
            // Parameter names such as "COM PORT", "RF_Mode" and "Device_Role" are keys into the
            // command's own parameter set, so they must match the names the plugin gives its
            // command.
            DTCommand cmd = listCommand.get(CommandType.OPEN_COM_PORT_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", comPort);
            cmd.updateParameterValue("RF_Mode", mode);
            cmd.updateParameterValue("Device_Role", role);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command OPEN COM PORT Not supported");
            // The failure result carries the requested port, so the model can tell which open
            // attempt failed.
            this.model.setCommandResult(CommandType.OPEN_COM_PORT_CMD, "ERROR", comPort, "");
        }

    }

    /**
     * Get the firmware version of the board connected to the specified COM port
     *
     * @param comPort COM port name
     */
    public void getVersions(String comPort) {
        // Set the curr cmd index
        model.setCurrCmdIndex(CommandType.GET_VERSIONS_CMD.ordinal());

        // Change the parameter of the command
        if (listCommand.get(CommandType.GET_VERSIONS_CMD.toString()) != null) {
            // The port to query is passed in explicitly. If no response arrives within the
            // watchdog delay while this is still the current command, noDtCmdResponse closes the
            // model's selected port, which is not necessarily this argument.
            DTCommand cmd = listCommand.get(CommandType.GET_VERSIONS_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", comPort);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command GET VERSIONS Not supported");
            this.model.setCommandResult(CommandType.GET_VERSIONS_CMD, "ERROR", comPort, "");
        }
    }

    /**
     * Closes the serial port
     *
     * @param comPort COM port name
     */
    public void closeComPort(String comPort) {
        // Set the curr cmd index
        model.setCurrCmdIndex(CommandType.CLOSE_COM_PORT_CMD.ordinal());

        // Closing is reached from two places: a direct call, or noDtCmdResponse after a
        // get-versions timeout, in which case the port is the model's selected port.
        if (listCommand.get(CommandType.CLOSE_COM_PORT_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.CLOSE_COM_PORT_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", comPort);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command CLOSE COM PORT Not supported");
            this.model.setCommandResult(CommandType.CLOSE_COM_PORT_CMD, "ERROR", comPort, "");
        }
    }

    /**
     * HW Reset Request
     */
    public void resetHwAction() {
        model.setCurrCmdIndex(CommandType.RESET_HW_CMD.ordinal());

        if (listCommand.get(CommandType.RESET_HW_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.RESET_HW_CMD.toString()).clone();
            // Unlike open and close, the reset targets whatever port the model currently has
            // selected, not a port passed in.
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            sendCommand(cmd);
        } else {
            LOGGER.error("Command HCI_RESET Not supported");
            this.model.setCommandResult(CommandType.RESET_HW_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Enable transmission of Continuous Wave on the given frequency
     *
     * @param level Tx Power Level
     * @param channel RF channel
     */
    public void startTone(int level, int channel) {
        model.setCurrCmdIndex(CommandType.START_TONE_CMD.ordinal());

        if (listCommand.get(CommandType.START_TONE_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.START_TONE_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            // Integer.toHexString writes the numbers as lowercase hex with no prefix, for example
            // level 10 becomes "a" and channel 19 becomes "13". A negative int gives eight digits,
            // so -1 becomes "ffffffff".
            cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
            cmd.updateParameterValue("CHANNEL_ID", Integer.toHexString(channel));

            // These values are remembered only when the command exists, and before sending.
            // startToneOnNewChannel reuses them, and they share the txLevel and txChannel fields
            // with startTx.
            txLevel = level;
            txChannel = channel;

            sendCommand(cmd);
        } else {
            LOGGER.error("Command START_TONE Not supported");
            this.model.setCommandResult(CommandType.START_TONE_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Stops the currently running transmission of Continuous Wave
     */
    public void stopTone() {
        model.setCurrCmdIndex(CommandType.STOP_TONE_CMD.ordinal());

        if (listCommand.get(CommandType.STOP_TONE_CMD.toString()) != null) {
            // Only the port is set. The stop takes no channel or level, so the remembered tone
            // values stay as they were for a later restart.
            DTCommand cmd = listCommand.get(CommandType.STOP_TONE_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            sendCommand(cmd);
        } else {
            LOGGER.error("Command STOP_TONE Not supported");
            this.model.setCommandResult(CommandType.STOP_TONE_CMD, "ERROR", model.getComPortSelected(), "");
        }

    }

    /**
     * Starts TX with the given parameters
     *
     * @param comPort COM port name
     * @param level Tx Power Level
     * @param channel TX RF channel
     * @param dataLength TX Data length
     * @param packetPayload TX Packet payload
     * @param phy TX Phy
     */
    public void startTx(String comPort, int level, int channel, int dataLength, int packetPayload, int phy) {
        model.setCurrCmdIndex(CommandType.START_TX_CMD.ordinal());

        if (listCommand.get(CommandType.START_TX_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.START_TX_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", comPort);
            // Every numeric field is sent as bare hex text. For example, dataLength 37 becomes
            // "25" and phy 2 becomes "2".
            cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
            cmd.updateParameterValue("TX_Channel", Integer.toHexString(channel));
            cmd.updateParameterValue("Length_Of_Test_Data", Integer.toHexString(dataLength));
            cmd.updateParameterValue("Packet_Payload", Integer.toHexString(packetPayload));
            cmd.updateParameterValue("PHY", Integer.toHexString(phy));

            // All six values are remembered so startTxOnNewChannel can resend the same test. The
            // port is kept so changeTxFreq stops TX on the same port the test was started on.
            txComPort = comPort;
            txLevel = level;
            txChannel = channel;
            txDataLength = dataLength;
            txPacketPayload = packetPayload;
            txPhy = phy;

            sendCommand(cmd);
        } else {
            LOGGER.error("Command BLE START_TRANSMITTER Not supported");
            // The error result carries the model's selected port, not the comPort argument of this
            // call.
            this.model.setCommandResult(CommandType.START_TX_CMD, "ERROR", model.getComPortSelected(), "");
        }

    }

    /**
     * Stops a currently running TX test
     *
     * @param comPort COM port name
     */
    public void stopTx(String comPort) {
        model.setCurrCmdIndex(CommandType.STOP_TX_CMD.ordinal());

        if (listCommand.get(CommandType.STOP_TX_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.STOP_TX_CMD.toString()).clone();
            // The port is an argument, and stopPerTest passes the tester's port here.
            cmd.updateParameterValue("COM PORT", comPort);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command STOP_TRANSMITTER Not supported");
            this.model.setCommandResult(CommandType.STOP_TX_CMD, "ERROR", model.getComPortSelected(), "");
        }

    }

    /**
     * Sends an ACI command based on the current model aciCommandIndex and
     * parameters
     */
    public void sendAciCmd() {
        // A negative ACI index means no ACI command is selected. In that case nothing is sent,
        // logged or reported.
        if (model.getAciCommandIndex() >= 0) {
            // The two-argument overload looks up DT_ACI_CMD without checking for it. This check is
            // what keeps the index-based path from reaching that lookup when the plugin lacks the
            // command.
            if (listCommand.get(CommandType.DT_ACI_CMD.toString()) != null) {
                // The name is resolved from the model's current index, and the parameters come
                // from the model as one string.
                sendAciCmd(model.getAciCommandName(model.getAciCommandIndex()), model.getAciCommandParams());
            } else {
                LOGGER.error("Command ACI generic Not supported");
                this.model.setCommandResult(CommandType.DT_ACI_CMD, "ERROR", model.getComPortSelected(), "");
            }

        }
    }

    /**
     * Sends an ACI command with the given inputs
     *
     * @param name ACI command name
     * @param params ACI command parameters
     */
    public void sendAciCmd(String name, String params) {
        // Precondition: DT_ACI_CMD must be present in listCommand. This overload clones it without
        // a presence check and sets no ERROR result.
        model.setCurrCmdIndex(CommandType.DT_ACI_CMD.ordinal());
        DTCommand cmd = listCommand.get(CommandType.DT_ACI_CMD.toString()).clone();
        cmd.updateParameterValue("COM PORT", model.getComPortSelected());
        cmd.updateParameterValue("ACI_CMD_NAME", name);
        cmd.updateParameterValue("ACI_CMD_PARAMS", params);

        sendCommand(cmd);
        // Recording happens after the command is handed to sendCommand, and it stores the raw name
        // and parameter string exactly as sent.
        if (model.isInScriptRecording()) {
            model.registerNewCmd(name, params);
        }
    }

    /**
     * Starts RX with the given parameters
     *
     * @param channel RX RF channel
     * @param phy RX PHY
     * @param modulationIndex RX Modulation index
     */
    public void startReceiverTest(int channel, int phy, int modulationIndex) {
        model.setCurrCmdIndex(CommandType.START_RECEIVER_TEST_CMD.ordinal());

        if (listCommand.get(CommandType.START_RECEIVER_TEST_CMD.toString()) != null) {
            // The clone is final so the anonymous TimerTask below can capture it and send it
            // later.
            final DTCommand cmd = listCommand.get(CommandType.START_RECEIVER_TEST_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            cmd.updateParameterValue("RX_Channel", Integer.toHexString(channel));
            cmd.updateParameterValue("PHY", Integer.toHexString(phy));
            cmd.updateParameterValue("Modulation_Index", Integer.toHexString(modulationIndex));

            // Memorize current DTM rx parameters
            rxChannel = channel;
            // The PHY and modulation index are remembered together with the channel, so
            // startRxOnNewChannel can rebuild the same receiver test.
            rxPhy = phy;
            rxModulation = modulationIndex;
            try {
                // Send the command after a short delay
                Timer waitingTimer = new Timer(true);
                waitingTimer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                sendCommand(cmd);
                            }
                        }, 40);
            } catch (NumberFormatException ex) {
                LOGGER.error(ex);
            }
        } else {
            LOGGER.error("Command START_RECEIVER Not supported");
            this.model.setCommandResult(CommandType.START_RECEIVER_TEST_CMD, "ERROR", model.getComPortSelected(), "");
        }
        

    }

    /**
     * Stops currently active RX test
     */
    public void stopReceiverTest() {
        model.setCurrCmdIndex(CommandType.STOP_RECEIVER_TEST_CMD.ordinal());

        if (listCommand.get(CommandType.STOP_RECEIVER_TEST_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.STOP_RECEIVER_TEST_CMD.toString()).clone();
            // The stop uses the model's selected port, the same port the receiver test was started
            // on.
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            sendCommand(cmd);
        } else {
            LOGGER.error("Command STOP_RECEIVER Not supported");
            this.model.setCommandResult(CommandType.STOP_RECEIVER_TEST_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Requests details about the aci command with the given name.
     *
     * @param cmdName ACI command name
     */
    public void getCmdDetails(String cmdName) {
        model.setCurrCmdIndex(CommandType.GET_ACI_DETAILS_CMD.ordinal());

        if (listCommand.get(CommandType.GET_ACI_DETAILS_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.GET_ACI_DETAILS_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", "");
            // Only the ACI command name is filled in. The answer comes back through the listeners
            // registered in storeDTCommand and storeDataStream.
            cmd.updateParameterValue("ACI_CMD_NAME", cmdName);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command GET ACI DETAILS Not supported");
            this.model.setCommandResult(CommandType.GET_ACI_DETAILS_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Checks the aci command with the given name against the current model
     * ACI parameters.
     *
     * @param cmdName ACI command name
     */
    public void checkCmdDetails(String cmdName) {
        model.setCurrCmdIndex(CommandType.CHECK_ACI_DETAILS_CMD.ordinal());

        if (listCommand.get(CommandType.CHECK_ACI_DETAILS_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.CHECK_ACI_DETAILS_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", "");
            cmd.updateParameterValue("ACI_CMD_NAME", cmdName);
            // The parameters are the model's current ACI parameter string, the same source
            // sendAciCmd() uses. Checking and then sending therefore work on identical input.
            cmd.updateParameterValue("ACI_CMD_PARAMS", model.getAciCommandParams());

            sendCommand(cmd);
        } else {
            LOGGER.error("Command CHECK ACI DETAILS Not supported");
            this.model.setCommandResult(CommandType.CHECK_ACI_DETAILS_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Sends the given DT command
     *
     * @param cmd Command to send
     */
    private void sendCommand(DTCommand cmd) {
        // Only one pending watchdog is tracked. If one is already running, no new one is armed and
        // a warning is logged, so the timeout keeps counting from the earliest command still
        // outstanding.
        if (model.getDtCmdTimer() == null) {
            // A daemon timer named "UI watchdog" is stored on the model. The null check above
            // reads it back from there.
            model.setDtCmdTimer(new Timer("UI watchdog", true));
            // After 5000 ms the model's timer is cleared before noDtCmdResponse runs. This order
            // matters: a get-versions timeout calls closeComPort, whose sendCommand then finds
            // null and arms a new watchdog instead of logging "Timer unexpected state".
            model.getDtCmdTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    model.setDtCmdTimer(null);
                    noDtCmdResponse();
                }

            }, 5000L);
        } else {
            LOGGER.warn("Timer unexpected state");
        }

        LOGGER.info("Sending command: " + cmd.getId());

        // dtTreatment is the manager chosen by the last setMode. Before any setMode it is null and
        // this call fails.
        dtTreatment.dtSendCommand(cmd);
    }

    /**
     * Store the list of given DT command
     */
    private void storeDTCommand() {
        // The map is cleared first, so commands from the previously selected mode do not remain
        // available after a mode switch.
        listCommand.clear();

        final List<DTCommand> availableCommands = dtTreatment.dtGetAvailableCommands();
        // A single CommandListener, bound to the model, serves every stored command.
        final CommandListener myCommandListener = new CommandListener(model);

        for (final DTCommand receivedDTCommand : availableCommands) {
            String receivedCommandName = receivedDTCommand.getId();
            // Only ids that CommandType.getEnum maps to something other than DEFAULT are kept. Any
            // other plugin command is ignored silently.
            if (CommandType.getEnum(receivedCommandName) != CommandType.DEFAULT) {
                // The manager's own command object is stored and given the listener, not a clone.
                // The per-request clones are taken from it later.
                DTCommand myCommand = receivedDTCommand;
                myCommand.addCommandEventListener(myCommandListener.myResultListener);
                listCommand.put(receivedCommandName, myCommand);
            }
        }

        // This loop is diagnostic only. It logs each CommandType, except DEFAULT, that the current
        // plugin did not provide, and changes nothing.
        for (CommandType cmd : CommandType.values()) {
            if (!(listCommand.containsKey(cmd.toString())) && cmd != CommandType.DEFAULT) {
                LOGGER.info("Command " + cmd.toString() + " is not available");
            }
        }
    }

    /**
     * Store the list of given DT data stream
     */
    private void storeDataStream() {
        // The map is cleared for the same reason as the command map: streams of the previous mode
        // must not stay reachable.
        listDataStream.clear();

        final List<DTDataStream> availableDataStream = dtTreatment.dtGetAvailableDataStreams();
        // One StreamListener, bound to the model, is attached to every accepted stream.
        final StreamListener myDataStreamListener = new StreamListener(model);

        // Add the listener for each DataStream
        for (final DTDataStream receivedDataStream : availableDataStream) {
            DTDataStream myDTDataStream;
            // Unlike commands, streams are cloned. The clone is what gets the listeners, is stored
            // in the map and is opened.
            myDTDataStream = receivedDataStream.clone();

            // What stream id ?
            switch (receivedDataStream.getId()) {
                case "AVAILABLE_COM_PORTS":
                case "ACI_LOGS":
                case "AVAILABLE_ACICMDS":
                case "ACICMD_DETAILS":
                case "SCAN_SERVICES":
                case "CMD_LINE":
                case "OTA_FLASH_PROGRESS":
                case "RX_RESULT":
                case "THREAD_CMD_LIST":
                case "THREAD_CMD_PARAM":
                    // Two listeners are attached, one for changed items and one for sent items,
                    // both before the stream is opened.
                    myDTDataStream.addDataStreamListener(myDataStreamListener.dtItemChangedListener);
                    myDTDataStream.addDataStreamListener(myDataStreamListener.dtItemSentListener);

                    listDataStream.put(receivedDataStream.getId(), myDTDataStream);

                    // The stream is opened on the current manager only, and closeDataTreatment
                    // later closes it through that manager.
                    dtTreatment.dtOpenDataStream(myDTDataStream);
                    break;

                default:
                    LOGGER.info("Unknown Data Stream Id " + receivedDataStream.getId());
                    break;
            }
        }
    }

    /**
     * Runs on the watchdog timer thread after five seconds without a response. It branches on the
     * model's current command index, which is the most recently issued command and not necessarily
     * the one that armed the watchdog.
     */
    public void noDtCmdResponse() {

        // A get-versions timeout is treated as "no board answering" and leads to closing the
        // selected port, with no timeout error. Every other command reports MDL_ERROR_CMD_TIMEOUT
        // with the selected port.
        if (model.getCurrCmdIndex() == CommandType.GET_VERSIONS_CMD.ordinal()) {
            LOGGER.warn("No response on get Version");
            closeComPort(model.getComPortSelected());
        } else {
            model.setError(ModelAbstract.enumErrId.MDL_ERROR_CMD_TIMEOUT, model.getComPortSelected(), "");
        }
    }

    /**
     * Start DTM Receiver PER Test
     *
     * @param level Tx Power Level
     * @param rxChannel RX RF channel
     * @param txChannel TX RF channel
     * @param dataLength TX Data length
     * @param packetPayload TX Packet payload
     * @param perRXPhy RX PHY
     * @param rxModulationIndex RX Modulation index
     * @param txPhy TX Phy
     *
     */
    public void startPerTest(int level, int rxChannel, int txChannel, int dataLength, int packetPayload, int perRXPhy, int rxModulationIndex, int txPhy) {

        // Start receiver test
        startReceiverTest(rxChannel, perRXPhy, rxModulationIndex);

        // Update model
        model.setInTest(true, level, txChannel, dataLength, packetPayload, txPhy);
        // These model updates take effect immediately, while the receiver command goes out about
        // 40 ms later through startReceiverTest's timer. The test-parameter record receives the RX
        // channel together with the TX level, data length, payload and TX PHY.
        model.setParametersOfTest(rxChannel, level, dataLength, packetPayload, txPhy);
    }

    /**
     * Stop DTM PER test
     *
     * @param testerComPort COM port of the tester
     */
    public void stopPerTest(String testerComPort) {
        // Only the tester's TX is stopped through the given port. The receiver test started by
        // startPerTest is not stopped here.
        stopTx(testerComPort);
    }

    public void scanOtaDevices(boolean otaADVFilter, boolean otaServiceFilter) {
        // The level is fixed at 0x4, which reaches the command as "4", and a fixed hex-encoded
        // name string is passed on.
        scanDevices(otaADVFilter, otaServiceFilter, 0x4, "0x4f54412055706461746572");
    }

    /**
     * The level argument becomes the PA_LEVEL parameter, and devName becomes the device-name
     * parameter without being changed.
     */
    public void scanDevices(boolean otaADVFilter, boolean otaServiceFilter, int level, String devName) {
        model.setCurrCmdIndex(CommandType.GET_OTA_DEVICES_CMD.ordinal());

        if (listCommand.get(CommandType.GET_OTA_DEVICES_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.GET_OTA_DEVICES_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            // The role, GAP role, address type and duplicate-filter values are fixed text,
            // identical on every scan.
            cmd.updateParameterValue("HAL_WCD_Role", "2");

            cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));

            cmd.updateParameterValue("GAP_Role", "0x04");

            cmd.updateParameterValue("ASCII Name of the device (in hexa)", devName);

            // The scan interval and scan window are given the same value.
            cmd.updateParameterValue("LE_Scan_Interval", "07D0");

            cmd.updateParameterValue("LE_Scan_Window", "07D0");

            cmd.updateParameterValue("Own_Address_Type", "1");

            cmd.updateParameterValue("Filter_Duplicates", "1");

            // The service filter takes precedence: when both flags are true, the mode is
            // "Profile". "Adv" is used only when the service filter is off, and "All" when both
            // are off.
            if (otaServiceFilter) {
                cmd.updateParameterValue("Ota_Scan_Mode", "Profile");
            } else if (otaADVFilter) {
                cmd.updateParameterValue("Ota_Scan_Mode", "Adv");
            } else {
                cmd.updateParameterValue("Ota_Scan_Mode", "All");
            }

            sendCommand(cmd);
        } else {
            LOGGER.error("Command SCAN_OTA_DEVICES Not supported");
            this.model.setCommandResult(CommandType.GET_OTA_DEVICES_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    public void stopScan() {
        model.setCurrCmdIndex(CommandType.STOP_SCAN_CMD.ordinal());

        // If the plugin lacks STOP_SCAN_CMD, nothing is sent, logged or reported to the model.
        if (listCommand.get(CommandType.STOP_SCAN_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.STOP_SCAN_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            sendCommand(cmd);
        }
    }

    public void flashOtaDevices(String deviceAddress, String imageFile, String baseAddress) {
        model.setCurrCmdIndex(CommandType.FLASH_OTA_DEVICE_CMD.ordinal());

        if (listCommand.get(CommandType.FLASH_OTA_DEVICE_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.FLASH_OTA_DEVICE_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            // The deviceAddress argument fills the parameter keyed by the device-name label, the
            // same key scanDevices fills with devName.
            cmd.updateParameterValue("ASCII Name of the device (in hexa)", deviceAddress);

            cmd.updateParameterValue("File Name", imageFile);

            cmd.updateParameterValue("Ota_Flash_Base_Address", baseAddress);

            // The command carries no progress information. Progress can reach the model through
            // the OTA_FLASH_PROGRESS stream registered in storeDataStream.
            sendCommand(cmd);
        } else {
            LOGGER.error("Command FLASH_OTA_DEVICE_CMD Not supported");
            this.model.setCommandResult(CommandType.FLASH_OTA_DEVICE_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    public void flashOtaDevices() {
        // With no arguments, the device address, image file and base address all come from the
        // model.
        flashOtaDevices(model.getOtaDeviceAddress(), model.getOtaImageFile(), model.getOtaBaseAddress());
    }

    public void flashOtaDevices(String imageFile, String baseAddress) {
        // Only the device address comes from the model, while the image and base address are
        // supplied by the caller.
        flashOtaDevices(model.getOtaDeviceAddress(), imageFile, baseAddress);
    }

    public void configureOtaDevices(String deviceAddress, String imageFile, String baseAddress) {
        model.setCurrCmdIndex(CommandType.CONFIGURE_OTA_DEVICE_CMD.ordinal());

        if (listCommand.get(CommandType.CONFIGURE_OTA_DEVICE_CMD.toString()) != null) {
            // Fills the same four parameters as flashOtaDevices but clones the
            // CONFIGURE_OTA_DEVICE_CMD template instead.
            DTCommand cmd = listCommand.get(CommandType.CONFIGURE_OTA_DEVICE_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            cmd.updateParameterValue("ASCII Name of the device (in hexa)", deviceAddress);

            cmd.updateParameterValue("File Name", imageFile);

            cmd.updateParameterValue("Ota_Flash_Base_Address", baseAddress);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command CONFIGURE_OTA_DEVICE_CMD Not supported");
            this.model.setCommandResult(CommandType.CONFIGURE_OTA_DEVICE_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    public void configureOtaDevices() {
        // As with the flash overload, every value is taken from the model's current OTA settings.
        configureOtaDevices(model.getOtaDeviceAddress(), model.getOtaImageFile(), model.getOtaBaseAddress());
    }

    public void configureOnLineBeacon(String ownAddress, String addressType, int level, String formatRawBeaconData) {
        model.setCurrCmdIndex(CommandType.BEACON_ONLINE_CONFIG_CMD.ordinal());

        if (listCommand.get(CommandType.BEACON_ONLINE_CONFIG_CMD.toString()) != null) {
            // Configure on Line Command
            DTCommand cmd = listCommand.get(CommandType.BEACON_ONLINE_CONFIG_CMD.toString()).clone();

            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            cmd.updateParameterValue("Device_Own_Address", ownAddress);
            cmd.updateParameterValue("Own_Address_Type", addressType);
            // Level is sent as hex, like the other commands. Address, address type and beacon data
            // are passed through unchanged as text.
            cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
            cmd.updateParameterValue("Beacon_Data", formatRawBeaconData);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command BEACON_ONLINE_CONFIGURATION Not supported");
            this.model.setCommandResult(CommandType.BEACON_ONLINE_CONFIG_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    public void configureOffLineBeacon(String fileName, Boolean isTLMRequested, String ownAddress, String addressType, int level, String formatRawBeaconData) {
        model.setCurrCmdIndex(CommandType.BEACON_OFFLINE_CONFIG_CMD.ordinal());

        if (listCommand.get(CommandType.BEACON_OFFLINE_CONFIG_CMD.toString()) != null) {
            // Configure off Line Command
            DTCommand cmd = listCommand.get(CommandType.BEACON_OFFLINE_CONFIG_CMD.toString()).clone();

            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            cmd.updateParameterValue("Device_Own_Address", ownAddress);
            cmd.updateParameterValue("Own_Address_Type", addressType);
            cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
            cmd.updateParameterValue("Beacon_Data", formatRawBeaconData);
            cmd.updateParameterValue("File Name", fileName);
            // isTLMRequested is unboxed here, so a null Boolean throws a NullPointerException
            // before anything is sent. Otherwise true becomes "1" and false becomes "0".
            cmd.updateParameterValue("Beacon_Extension", isTLMRequested ? "1" : "0");

            sendCommand(cmd);
        } else {
            LOGGER.error("Command BEACON_OFFLINE_CONFIGURATION Not supported");
            this.model.setCommandResult(CommandType.BEACON_OFFLINE_CONFIG_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    public void getRssi() {
        model.setCurrCmdIndex(CommandType.GET_RSSI_CMD.ordinal());

        // Only the port is needed. The measurement result arrives through the listeners registered
        // in storeDTCommand and storeDataStream.
        if (listCommand.get(CommandType.GET_RSSI_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.GET_RSSI_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            sendCommand(cmd);
        } else {
            LOGGER.error("Command START RSSI measurement Not supported");
            this.model.setCommandResult(CommandType.GET_RSSI_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Send a Thread command Line
     *
     * @param line OT Command
     */
    public void sendThreadCommandLine(String line) {
        model.setCurrCmdIndex(CommandType.THREAD_CMD_LINE.ordinal());

        if (listCommand.get(CommandType.THREAD_CMD_LINE.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.THREAD_CMD_LINE.toString()).clone();

            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            // The whole text line is sent as a single parameter. It is not split or checked here.
            cmd.updateParameterValue("Command_Line", line);

            sendCommand(cmd);

            // After sending, the line is always added to the model's OT script manager list. It
            // goes into the recording only while recording is active.
            model.getOTScriptManager().addCmdLineInList(line);
            if (model.isInScriptRecording()) {
                model.registerNewCmd(line);
            }
        } else {
            LOGGER.error("Thread Command Line Not supported");
            this.model.setCommandResult(CommandType.THREAD_CMD_LINE, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Start a 802.15.4 TX test
     *
     * @param level Tx Power Level
     * @param channel TX RF channel
     */
    public void start802154Tx(int level, int channel) {
        // This overload sends no String_Value, and neither 802.15.4 overload updates txLevel or
        // txChannel, so the BLE restart methods are unaffected.
        model.setCurrCmdIndex(CommandType.START_TX_802154_CMD.ordinal());

        if (listCommand.get(CommandType.START_TX_802154_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.START_TX_802154_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
            cmd.updateParameterValue("TX_Channel", Integer.toHexString(channel));

            sendCommand(cmd);
        } else {
            LOGGER.error("Command 802.15.4 START_TRANSMITTER Not supported");
            this.model.setCommandResult(CommandType.START_TX_802154_CMD, "ERROR", model.getComPortSelected(), "");
        }

    }

    /**
     * Start a 802.15.4 TX test with a defined String
     *
     * @param level Tx Power Level
     * @param channel TX RF channel
     * @param stringValue String to transmit
     */
    public void start802154Tx(int level, int channel, String stringValue) {
        model.setCurrCmdIndex(CommandType.START_TX_802154_CMD.ordinal());

        if (listCommand.get(CommandType.START_TX_802154_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.START_TX_802154_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
            cmd.updateParameterValue("TX_Channel", Integer.toHexString(channel));
            // Identical to the two-argument overload, plus the text to transmit under
            // String_Value.
            cmd.updateParameterValue("String_Value", stringValue);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command 802.15.4 START_TRANSMITTER Not supported");
            this.model.setCommandResult(CommandType.START_TX_802154_CMD, "ERROR", model.getComPortSelected(), "");
        }

    }

    /**
     * Stop 802.15.4 TX test
     */
    public void stop802154Tx() {
        model.setCurrCmdIndex(CommandType.STOP_TX_802154_CMD.ordinal());

        if (listCommand.get(CommandType.STOP_TX_802154_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.STOP_TX_802154_CMD.toString()).clone();
            // Only the port is set, and no 802.15.4 parameters are remembered for a restart.
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            sendCommand(cmd);
        } else {
            LOGGER.error("Command STOP_TRANSMITTER Not supported");
            this.model.setCommandResult(CommandType.STOP_TX_802154_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Starts a 802.15.4 RF Mode DTM RX test
     *
     * @param channel RX RF channel
     */
    public void start802154Rx(int channel) {
        model.setCurrCmdIndex(CommandType.START_RX_802154_CMD.ordinal());

        if (listCommand.get(CommandType.START_RX_802154_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.START_RX_802154_CMD.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            // The channel is sent as bare hex, so channel 11 becomes "b". Unlike
            // startReceiverTest, the command is sent immediately, with no delay.
            cmd.updateParameterValue("RX_Channel", Integer.toHexString(channel));

            sendCommand(cmd);
        } else {
            LOGGER.error("Command START_RX_802154 Not supported");
            this.model.setCommandResult(CommandType.START_RX_802154_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Stops a 802.15.4 Receiver Test
     */
    public void stop802154Rx() {
        model.setCurrCmdIndex(CommandType.STOP_RX_802154_CMD.ordinal());

        if (listCommand.get(CommandType.STOP_RX_802154_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.STOP_RX_802154_CMD.toString()).clone();
            // Only the port is set.
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            sendCommand(cmd);
        } else {
            LOGGER.error("Command STOP_RECEIVER Not supported");
            this.model.setCommandResult(CommandType.STOP_RX_802154_CMD, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * get Thread command list
     *
     * @param command Thread command Line
     */
    public void getOtCmdList(String command) {
        model.setCurrCmdIndex(CommandType.GET_OT_CMD_LIST.ordinal());
        if (listCommand.get(CommandType.GET_OT_CMD_LIST.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.GET_OT_CMD_LIST.toString()).clone();

            cmd.updateParameterValue("COM PORT", model.getComPortSelected());

            // The Thread command text is passed under "Thread_Command". The returned list can come
            // back on the THREAD_CMD_LIST stream registered in storeDataStream.
            cmd.updateParameterValue("Thread_Command", command);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command GET THREAD COMMAND LIST Not supported");
            this.model.setCommandResult(CommandType.GET_OT_CMD_LIST, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * get Thread command parameter list
     *
     * @param command Thread command Line
     */
    public void getOtCmdParam(String command) {
        model.setCurrCmdIndex(CommandType.GET_OT_CMD_PARAM.ordinal());
        if (listCommand.get(CommandType.GET_OT_CMD_PARAM.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.GET_OT_CMD_PARAM.toString()).clone();

            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            // Same shape as getOtCmdList, with a different command type. The answer can arrive on
            // the THREAD_CMD_PARAM stream.
            cmd.updateParameterValue("Thread_Command", command);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command GET THREAD COMMAND PARAM Not supported");
            this.model.setCommandResult(CommandType.GET_OT_CMD_PARAM, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * check if ACI command is available or not
     *
     * @param aciCmd ACI command
     * @return boolean True if it is available
     */
    public boolean isAvailableCommand(String aciCmd) {
        // Answers from the model's own list, not from listCommand, which holds only DT commands
        // offered by the plugin.
        return model.isAvailableCommand(aciCmd);
    }

    /**
     * check if Aci command on Tester is available or not
     *
     * @param aciCmd ACI command
     * @return boolean True if it is available
     */
    public boolean isAvailableTesterCommand(String aciCmd) {
        // Delegates to the model's tester-side check, spelled isAvailabletesterCommand there.
        return model.isAvailabletesterCommand(aciCmd);
    }

    /**
     * Change the channel use for the TX TEST test
     *
     * @param channel TX RF channel
     */
    public void changeTxFreq(int channel) {
        // Acts only when the channel actually changes. For example, with txChannel 5,
        // changeTxFreq(5) does nothing, while changeTxFreq(10) marks the model as changing
        // frequency, stores 10 and stops TX on the remembered port. The restart is left to
        // startTxOnNewChannel.
        if (channel != txChannel) {
            model.setInFreqChange();
            txChannel = channel;
            stopTx(txComPort);
        }
    }

    /**
     * Starts TX again with the memorized parameters on the current TX channel
     */
    public void startTxOnNewChannel() {
        // Resends the remembered TX test. After changeTxFreq(10), channel 10 goes out as "a", with
        // every other value unchanged.
        startTx(txComPort, txLevel, txChannel, txDataLength, txPacketPayload, txPhy);
    }

    /**
     * Change the channel use for RX TEST
     *
     * @param channel RX RF channel
     */
    public void changeRxFreq(int channel) {
        // Same pattern for RX: ignored for an unchanged channel, otherwise the model is flagged,
        // rxChannel is updated and the receiver test is stopped on the selected port.
        if (channel != rxChannel) {
            model.setInFreqChange();
            rxChannel = channel;
            stopReceiverTest();
        }
    }

    /**
     * Starts RX again with the memorized parameters on the current RX channel
     */
    public void startRxOnNewChannel() {
        // The restart goes through startReceiverTest, so it is again delayed 40 ms, and the same
        // values are stored once more.
        startReceiverTest(rxChannel, rxPhy, rxModulation);
    }

    /**
     * Change the channel used for the TONE test
     *
     * @param channel RF channel
     */
    public void changeToneFreq(int channel) {
        // The tone compares against and updates the shared txChannel. Changing the tone frequency
        // therefore also changes the channel a later startTxOnNewChannel would use.
        if (channel != txChannel) {
            model.setInFreqChange();
            txChannel = channel;
            stopTone();
        }
    }

    /**
     * Starts TONE again with the memorized level on the current TX channel
     */
    void startToneOnNewChannel() {
        // Package-private, unlike the TX and RX restart methods. It reuses the level and channel
        // shared with TX.
        startTone(txLevel, txChannel);
    }

    public Model getModel() {
        return model;
    }

    /**
     * Enable/Disable advertising mode
     *
     * @param advEnable True to enable advertising
     */
    public void advertisingEnable(boolean advEnable) {
        model.setCurrCmdIndex(CommandType.ADVERTISING_ENABLE.ordinal());

        if (listCommand.get(CommandType.ADVERTISING_ENABLE.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.ADVERTISING_ENABLE.toString()).clone();

            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            // The flag is sent as the text "true" or "false", not as "1" or "0" like the beacon
            // extension flag.
            cmd.updateParameterValue("Enable_Advertise", String.valueOf(advEnable));

            sendCommand(cmd);
        } else {
            LOGGER.error("Command BLE ADVERTISING_ENABLE Not supported");
            this.model.setCommandResult(CommandType.ADVERTISING_ENABLE, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Filling the ADVERTISING Init device content
     */
    public void advertisingInitDevice(int txLevel, String publisAddress, int role, String serviceHandle, String charHandle, String valOffset, String localNameLength, String localName) {
        model.setCurrCmdIndex(CommandType.ADVERTISING_INIT_DEVICE.ordinal());

        if (listCommand.get(CommandType.ADVERTISING_INIT_DEVICE.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.ADVERTISING_INIT_DEVICE.toString()).clone();

            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            // The txLevel parameter hides the field of the same name. The field is not changed, so
            // tone and TX restarts keep their own remembered level.
            cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(txLevel));
            cmd.updateParameterValue("Public Address of the device", publisAddress);
            cmd.updateParameterValue("Device_Role", Integer.toHexString(role));
            // String.valueOf on a String argument turns null into the text "null" rather than
            // failing, and this holds for every string parameter below.
            cmd.updateParameterValue("Service_Handle", String.valueOf(serviceHandle));
            cmd.updateParameterValue("Dev_Name_Char_Handle", String.valueOf(charHandle));
            cmd.updateParameterValue("Val_Offset", String.valueOf(valOffset));
            cmd.updateParameterValue("Local_Name_Length", String.valueOf(localNameLength));
            cmd.updateParameterValue("Local_Name", String.valueOf(localName));
            
            sendCommand(cmd);
        } else {
            LOGGER.error("Command BLE ADVERTISING_INIT_DEVICE Not supported");
            this.model.setCommandResult(CommandType.ADVERTISING_INIT_DEVICE, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * Setup of Advertising
     */
    public void advertisingSetup(int advEventType, String advIntervalMin, String advIntervalMax, String onAddressType, String advFilterPolicy, String localNameLength, String localName, String serviceUUIDLength, String serviceUUIDList, String slaveConnectionIntervalMin, String slaveConnectionIntervalMax, String advData, int advChannelMap, String peerAddressType, String peerAddress) {
        model.setCurrCmdIndex(CommandType.ADVERTISING_SETUP.ordinal());

        if (listCommand.get(CommandType.ADVERTISING_SETUP.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.ADVERTISING_SETUP.toString()).clone();
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            // The event type and channel map are sent as decimal text through String.valueOf, not
            // as hex like the PA levels. For example, a channel map of 7 becomes "7".
            cmd.updateParameterValue("Advertising_Event_Type", String.valueOf(advEventType));
            cmd.updateParameterValue("Adv_Interval_Min", String.valueOf(advIntervalMin));
            cmd.updateParameterValue("Adv_Interval_Max", String.valueOf(advIntervalMax));
            cmd.updateParameterValue("Own_Address_Type", String.valueOf(onAddressType));
            cmd.updateParameterValue("Adv_Filter_Policy", String.valueOf(advFilterPolicy));
            cmd.updateParameterValue("Local_Name_Length", String.valueOf(localNameLength));
            cmd.updateParameterValue("Local_Name", String.valueOf(localName));
            cmd.updateParameterValue("Service_UUID_Length", String.valueOf(serviceUUIDLength));
            cmd.updateParameterValue("Service_UUID_List", String.valueOf(serviceUUIDList));
            cmd.updateParameterValue("Slave_Conn_Interval_Min", String.valueOf(slaveConnectionIntervalMin));
            cmd.updateParameterValue("Slave_Conn_Interval_Max", String.valueOf(slaveConnectionIntervalMax));
            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            cmd.updateParameterValue("Advertising_Event_Type", String.valueOf(advEventType));
            cmd.updateParameterValue("Adv_Interval_Min", String.valueOf(advIntervalMin));
            cmd.updateParameterValue("Adv_Interval_Max", String.valueOf(advIntervalMax));
            cmd.updateParameterValue("Adv_Filter_Policy", String.valueOf(advFilterPolicy));
            cmd.updateParameterValue("Advertising_Data", String.valueOf(advData));
            // Decimal conversion again, so a channel map of 7 is sent as "7", not as hex text.
            cmd.updateParameterValue("Advertising_Channel_Map", String.valueOf(advChannelMap));
            cmd.updateParameterValue("Peer_Address_Type", String.valueOf(peerAddressType));
            cmd.updateParameterValue("Peer_Address", String.valueOf(peerAddress));

            sendCommand(cmd);
        } else {
            LOGGER.error("Command BLE ADVERTISING_SETUP Not supported");
            this.model.setCommandResult(CommandType.ADVERTISING_SETUP, "ERROR", model.getComPortSelected(), "");
        }
    }

    /**
     * connect with peer device
     * 
     * @param value peer address
     */
    public void connectDevice(String value) {
        model.setCurrCmdIndex(CommandType.PEER_CONNECT_CMD.ordinal());

        if (listCommand.get(CommandType.PEER_CONNECT_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.PEER_CONNECT_CMD.toString()).clone();

            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            // The peer address is passed through as given.
            cmd.updateParameterValue("Peer_Address", value);

            sendCommand(cmd);
        } else {
            // Unlike most commands, a missing command here is only logged. No ERROR result reaches
            // the model.
            LOGGER.error("Command BLE CONNECT PEER DEVICE Not supported");
        }
    }

    /**
     * disconnect remote device
     *
     * @param value peer address
     */
    public void disconnectRemote(String value) {
        model.setCurrCmdIndex(CommandType.PEER_DISCONNECT_CMD.ordinal());

        if (listCommand.get(CommandType.PEER_DISCONNECT_CMD.toString()) != null) {
            DTCommand cmd = listCommand.get(CommandType.PEER_DISCONNECT_CMD.toString()).clone();

            cmd.updateParameterValue("COM PORT", model.getComPortSelected());
            // Same parameters as connectDevice. If the command is missing, it too is only logged,
            // and the model gets no result.
            cmd.updateParameterValue("Peer_Address", value);

            sendCommand(cmd);
        } else {
            LOGGER.error("Command BLE DISCONNECT PEER DEVICE Not supported");
        }
    }
}
