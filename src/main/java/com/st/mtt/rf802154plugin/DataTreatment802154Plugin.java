package com.st.mtt.rf802154plugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEvent;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEventListener;
import com.st.mtt.datatreatmentapi.dataset.DTDataSet;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentplugin.DataTreatmentPlugin;
import com.st.mtt.mttutils.MttExceptionHandler;
import com.st.mtt.rfcommonplugin.ItfCommonPlugin;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.ProtocolFacade;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.uart.UART;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jssc.SerialPortException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controls the exchanges between the interface (RF Tool) and the device (CLI).
 *
 */
public class DataTreatment802154Plugin extends DataTreatmentPlugin implements Runnable, ConstantsDef802154,
        ItfCommonPlugin {

    private static final Logger LOGGER = LogManager.getLogger(DataTreatment802154Plugin.class.getName());

    /**
     * Contains all available commands
     */
    private final Map<String, DTCommand> dtAvailableCommands;

    /**
     * Contains all available dataset
     */
    private final HashMap<String, DTDataSet> dtAvailableDataSets;

    /**
     * Contains all available datastream in Plugin
     */
    private final Map<String, DTDataStream> dtAvailableDataStreams;

    /**
     * Contains all activated datastream in plugin . Activated by the plugin User, filled by Plugin, and consumed by RF
     * Tool.
     */
    private final HashMap<String, DTDataStream> dtActiveDataStreams;

    /**
     * Set and read only on the plugin thread (run and processNextWaitingDtCmd), so it takes no
     * lock.
     */
    private boolean bleToolRFPluginStop;    // Plugin flag

    /**
     * Command under treatment
     */
    private DTCommand currentDtCmd;

    /**
     * Object that manage communication with the Serial Link
     */
    private final RfDevice device;

    /**
     * LinkedList that contains all DTCommand sent by RF Tool
     */
    private final LinkedList<DTCommand> dtCommandInputQueue;

    /**
     * LinkedList that contains all DTCommand waiting for the current command to be treated
     */
    private final LinkedList<DTCommand> dtCmdWaitingForTreatment;

    /**
     * Synchro Objet used to implement wait/notify in order to provide a Queue of command
     */
    public final Object queueSynchro = new Object();

    /**
     * @param name plugin name
     */
    public DataTreatment802154Plugin(String name) {
        super();
        LOGGER.trace("Construtor BEGIN");
        pluginName = name;
        InitAvailableDtCmd initDtCmd = new InitAvailableDtCmd(pluginName);
        dtAvailableCommands = initDtCmd.getAvailableDtCmd();   // All available dtCommand from plugin to BleTool
        dtAvailableDataSets = new HashMap<>();
        InitAvailableDataStream initDataStream = new InitAvailableDataStream();
        dtAvailableDataStreams = initDataStream.getAvailableDataStream();  // All available datastream from plugin to BleTool
        dtActiveDataStreams = new HashMap<>();
        currentDtCmd = null;
        device = new RfDevice(this);
        dtCommandInputQueue = new LinkedList<>();
        dtCmdWaitingForTreatment = new LinkedList<>();
        LOGGER.trace("Construtor END");
    }

    /** Returns the Plugin name
     *
     * @return name given in the constructor
     */
    @Override
    public String dtGetPluginName() {
        return pluginName;
    }

    /**
     * Gets all available Commands
     *
     * @return Available commands
     */
    @Override
    public List<DTCommand> dtGetAvailableCommands() {
        // A new list on each call, so callers cannot change the map through it.
        return new ArrayList<>(dtAvailableCommands.values());
    }

    /**
     * Queues a command for the plugin thread
     *
     * @return always 0
     */
    @Override
    public int dtSendCommand(DTCommand cmd) {
        LOGGER.trace("Send DTCommand BEGIN [" + cmd.getId() + "]");
        synchronized (queueSynchro) {
            dtCommandInputQueue.addLast(cmd);   // Put the DTCmd in a Queue (FIFO)
            // Wakes the plugin thread blocked in processNextRequest.
            queueSynchro.notifyAll();
        }
        LOGGER.trace("Send DTCommand END");
        return 0;
    }

    /**
     * Gets the available datasets
     *
     * @return datasets available
     */
    @Override
    public List<DTDataSet> dtGetAvailableDataSets() {
        return new ArrayList<>(dtAvailableDataSets.values());
    }

    /**
     * Gets the available datastreams
     *
     * @return datastreams available
     */
    @Override
    public List<DTDataStream> dtGetAvailableDataStreams() {
        return new ArrayList<>(dtAvailableDataStreams.values());
    }

    /**
     * Activate the available data Stream
     *
     * @param apids is a datastream available
     * @return true if it is done
     */
    @Override
    public boolean dtOpenDataStream(DTDataStream apids) {
        LOGGER.trace("Open Data Stream BEGIN");
        boolean success = false;
        if (apids == null) {
            return false;
        }
        LOGGER.trace("Open Data Stream [" + apids.getId() + "]");
        // The clone, not the caller's object, is stored and gets streamOpened.
        DTDataStream ds = apids.clone();
        if (dtAvailableDataStreams.get(ds.getId()) != null) {
            // Opening fails only when the stored entry is already OPENED. A missing entry or one
            // in any other state is replaced.
            if (dtActiveDataStreams.get(ds.getId()) == null || dtActiveDataStreams.get(ds.getId()).getOperationStatus()
                    != DTDataStream.dtDataStreamOperationStatus.OPENED) {
                dtActiveDataStreams.put(ds.getId(), ds);
                success = true;
            }
        } else {
            LOGGER.error("Datastream not found:" + ds.getId());
        }
        // Reported in both outcomes, including for ids that are not available.
        ds.streamOpened(success);
        LOGGER.trace("Open Data Stream END");
        return success;
    }

    /**
     * Feeds the available COM ports data stream
     *
     * @param version value set in the list item
     * @return true if the data stream is active
     */
    public boolean dtFeedACPDataStream(String version) {
        LOGGER.trace("Feed Available Commands Data Stream BEGIN");
        // Same ids as DATASTREAM_AVAILABLE_COM_PORTS and
        // DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING.
        DTDataStream aciLog = dtActiveDataStreams.get("AVAILABLE_COM_PORTS");
        if (aciLog == null) {
            return false;
        }
        aciLog.setValue("List", version);
        aciLog.confirmItemChanges();
        LOGGER.trace("Feed Available Commands Data Stream END");
        return true;
    }

    /**
     * Close the datastream
     *
     * @param apids datastreams available
     * @return true if it is done
     */
    @Override
    public boolean dtCloseDataStream(DTDataStream apids) {
        LOGGER.trace("Close Data Stream BEGIN");
        boolean success = false;
        if (apids == null) {
            return false;
        }
        DTDataStream ds = apids.clone();
        if (dtAvailableDataStreams.get(ds.getId()) != null) {
            // Closing fails only when the entry is already CLOSED. The clone replaces the entry
            // rather than removing it, so getDataStream still returns it.
            if (dtActiveDataStreams.get(ds.getId()) == null || dtActiveDataStreams.get(ds.getId()).getOperationStatus()
                    != DTDataStream.dtDataStreamOperationStatus.CLOSED) {
                dtActiveDataStreams.put(ds.getId(), ds);
                success = true;
            }
        } else {
            LOGGER.error("Datastream not supported :" + ds.getId());
        }
        ds.streamClosed(success);
        LOGGER.trace("Close Data Stream END");
        return success;
    }

    /**
     * RF TOOL calls this function when exit the software
     */
    @Override
    public void terminate() {
        LOGGER.trace("Terminate BEGIN");
        synchronized (queueSynchro) {
            // QUIT goes through the same FIFO, so it takes effect only after earlier commands have
            // left the waiting queue and no command is under treatment. The lock is reentrant, so
            // the nested synchronized in dtSendCommand does not block.
            dtSendCommand(new DTCommand("QUIT", "", DTCommand.ResultType.TEXT));
        }
        LOGGER.trace("Terminate END");
    }

    //== THREAD =================================================================
    @Override
    public void run() {
        LOGGER.trace("BEGIN");
        bleToolRFPluginStop = false;

        Thread.currentThread().setName(pluginName); // For debug purpose only
        // Sets the JVM-wide default, which covers every thread without its own handler, not only
        // this one.
        Thread.setDefaultUncaughtExceptionHandler(new MttExceptionHandler());
        try {
            while (!bleToolRFPluginStop) {
                processNextRequest();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the loop ends without a stop command.
            Thread.currentThread().interrupt();
        } catch (SerialPortException ex) {
            // A serial error ends the loop; commands still queued are not processed.
            LOGGER.error(ex);
        }

        LOGGER.info("RFPlugin terminated");
        LOGGER.trace("END");
    }

    /**
     * Identiy the source with priority to asynchronous event (event from device)
     * 1) Event from device has priority on event from software
     *
     */
    private void processNextRequest() throws InterruptedException, SerialPortException {
        LOGGER.trace("BEGIN");
        synchronized (queueSynchro) {
            // Loops to guard against spurious wakeups. It sleeps only when there is no mailbox
            // data, no new command, and either no waiting command or one already under treatment.
            while (device.isMailboxEmpty() && dtCommandInputQueue.isEmpty() && (dtCmdWaitingForTreatment.isEmpty()
                    || isCurrentDtCmdOnTreatment())) {
                LOGGER.debug(
                        "************* Plugin : check queue process ****************************");
                queueSynchro.wait();
            }
        }
        LOGGER.debug("************* Plugin : New queue process starts ****************************");
        // One item per call, in priority order: device mailbox, then new commands, then waiting
        // commands.
        if (!device.isMailboxEmpty()) {
            device.processMailbox();
        } else if (!dtCommandInputQueue.isEmpty()) {
            processNextNewDtCommand();
        } else if (!dtCmdWaitingForTreatment.isEmpty() && !isCurrentDtCmdOnTreatment()) {
            processNextWaitingDtCmd();
        }
        LOGGER.debug("************* Plugin : New queue process ends ****************************");
        LOGGER.trace("END");
    }

    /**
     * Takes the first command of the input queue. Priority requests are rejected, other commands are stored at the
     * end of the waiting queue for a later execution.
     *
     */
    private void processNextNewDtCommand() throws InterruptedException, SerialPortException {
        LOGGER.trace("BEGIN");
        DTCommand currentCmd;
        synchronized (queueSynchro) {
            // currentCmd = Current command under treatment
            currentCmd = dtCommandInputQueue.pollFirst();
        }

        LOGGER.debug("Command [" + currentCmd.getId() + "] is treating");
        // Dropped after logging; the sender gets no result or error.
        if (currentCmd.getId().equals(CMD_NAME_PRIO_REQUEST)) {
            LOGGER.error("Command " + currentCmd.getId() + " is not functionnal");
        } else {
            LOGGER.debug("Command [" + currentCmd.getId()
                    + "] is store for a later execution : addLast in dtCmdWaitingForTreatment");
            dtCmdWaitingForTreatment.addLast(currentCmd);
        }

        LOGGER.trace("END");
    }

    /**
     * <br> feed the data stream for available commands
     *
     * @param comPortList list of com port
     * <br> return true if ds not null
     */
    @Override
    public boolean feedAvailableComPortDataStream(String comPortList) {
        LOGGER.trace("BEGIN");
        DTDataStream ds = dtActiveDataStreams.get(DATASTREAM_AVAILABLE_COM_PORTS);
        if (ds != null) {
            ds.setValue(DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING, comPortList);
            ds.confirmItemChanges();
            LOGGER.trace("END 2");
            return true;
        }
        LOGGER.trace("END 1");
        return false;
    }

    /**
     * Process the next waiting DT CMD and makes it the current command
     */
    private void processNextWaitingDtCmd() {
        LOGGER.trace("BEGIN");

        synchronized (queueSynchro) {
            // Only warns and does not return. With an empty queue, pollFirst gives null and the
            // getId call below fails.
            if (dtCmdWaitingForTreatment.isEmpty() || isCurrentDtCmdOnTreatment()) {
                LOGGER.warn("Wrong entry conditions, command is not managed now");
            }
            currentDtCmd = dtCmdWaitingForTreatment.pollFirst();
            LOGGER.info("Command [" + currentDtCmd.getId()
                    + "] is now under treatment : pollFirst in dtCmdWaitingForTreatment");
        }
        // QUIT DT command
        if ("QUIT".equals(currentDtCmd.getId())) {
            // QUIT only stops the loop. It adds no listener, and currentDtCmd stays set.
            bleToolRFPluginStop = true;
            LOGGER.trace("Process next Waiting DtCmd END");
            return;
        }
        // Registered before execution so that the command's result resets currentDtCmd and lets
        // the next waiting command start.
        currentDtCmd.addCommandEventListener(new DTCmdResultListener());

        // Handled before the port check because listing ports needs no open port.
        if (CMD_NAME_GET_COM_PORTS.equals(currentDtCmd.getId())) {
            getComPort(currentDtCmd);
            return;
        }

        // We check if DT command have valid Port Number
        String port = currentDtCmd.getParameterValue(CMD_PARAMETER_COM_PORT);
        // A command must name the port the device has open; only OPEN_COM_PORT may name another. A
        // missing port parameter fails here unless the command is OPEN_COM_PORT.
        if (!(device.getPort().equals(port) || CMD_NAME_OPEN_COM_PORT.equals(currentDtCmd.getId()))) {
            LOGGER.warn("invalid port in command");
            currentDtCmd.sendError("Wrong port");
        } else {
            ItfDtCmd currentObjectDtCmd
                    = Enum802154CommandAvailableForUI.valueOf(currentDtCmd.getId()).getDtCmdObject().newCopy();
            currentObjectDtCmd.setDataStreamItf(this);
            currentObjectDtCmd.initDtCmd(currentDtCmd);
        }
        LOGGER.trace("END");
    }

    /**
     *
     * @return state of currentDtCmd
     */
    public boolean isCurrentDtCmdOnTreatment() {
        return currentDtCmd != null;
    }//isCurrentDtCmdOnTreatment()

    /**
     * Not supported.
     *
     * @param line : raw data
     * @param port : com port
     */
    @Override
    public void streamCliToDS(String line, String port) {
        LOGGER.debug("CLI line not streamed: " + line);
    }

    /**
     * It is a Callback Class for CommandResult. It is used to set currentDtCmd to null after End of command execution.
     *
     */
    public class DTCmdResultListener implements DTCommandResultEventListener {

        @Override
        public void dtCommandResult(DTCommandResultEvent e) {
            LOGGER.trace("DTCmdresult processed reset currentDtCmd ");
            synchronized (queueSynchro) {
                // Runs on whichever thread delivers the result, hence the lock.
                currentDtCmd = null;  // For end of treatment
            }
        }//dtCommandResult()
    }

    /**
     * Build a string that contains all the com port available in the PC computer
     *
     * @return String that contains list of available com port
     */
    public String buildPortList() {
        LOGGER.trace("Build  port list BEGIN");
        // we create the string to display
        StringBuilder result = new StringBuilder("");
        UART usedUART = new UART();
        String[] portsCom = usedUART.getPortComAvailable();

        // Separator only between items: ports COM3 and COM5 give "COM3;COM5"; no ports give an
        // empty string.
        for (String elem : portsCom) {
            if (result.length() == 0) {
                result.append(elem);
            } else {
                result.append(";");
                result.append(elem);
            }
        }
        LOGGER.trace("Build  port list END. Return [" + result.toString() + "]");
        return result.toString();
    }

    private void getComPort(DTCommand dTcmd) {
        LOGGER.debug("GET_COM_PORT" + dTcmd.getId());
        // Fails when the AVAILABLE_COM_PORTS stream is not open, not when no ports are found.
        if (feedAvailableComPortDataStream(buildPortList())) {       // Feed the datastream of available Com Ports detected
            dTcmd.setResult("OK");
        } else {
            dTcmd.sendError("List of COM impossible to build !");
        }
    }

    /**
     * @return the device
     */
    @Override
    public RfDevice getDevice() {
        return device;
    }

    /**
     * Set the protocol object for PLUGIN device
     *
     * @param testProtocol object
     */
    public void setTestProtocolObject(ProtocolFacade testProtocol) {
        device.setTestProtocol(testProtocol);
    }

    /**
     *
     * @return the object use to thread synchro
     */
    @Override
    public Object getQueueSynchro() {
        return queueSynchro;
    }

    /**
     * return the current activated datastream with streamId
     *
     * @param dataStreamName as a string
     * @return the activated datastream, or null if none
     */
    @Override
    public DTDataStream getDataStream(String dataStreamName) {
        LOGGER.trace("Get datastream : " + dataStreamName);
        return dtActiveDataStreams.get(dataStreamName);
    }

}
