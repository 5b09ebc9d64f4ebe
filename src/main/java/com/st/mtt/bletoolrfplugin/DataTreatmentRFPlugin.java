package com.st.mtt.bletoolrfplugin;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EAciCmd;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ble.ACIManager;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciAbstract;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfDtCmd;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEvent;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEventListener;
import com.st.mtt.datatreatmentapi.dataset.DTDataSet;
import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.exception.DTException;
import com.st.mtt.datatreatmentplugin.DataTreatmentPlugin;
import com.st.mtt.mttutils.MttExceptionHandler;
import com.st.mtt.rfcommonplugin.GenericFunctions;
import com.st.mtt.uart.UART;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jssc.SerialPortException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A plugin driven by its own thread in run(). Commands arrive through dtSendCommand and are
 * handled one at a time. Results and logs go out through the active data streams.
 */
public class DataTreatmentRFPlugin extends DataTreatmentPlugin implements Runnable, ConstantsDef, ItfFeedDs {
    //==============================================================================================
    private static final Logger LOGGER = LogManager.getLogger(DataTreatmentRFPlugin.class.getName());  // Logger

    //==============================================================================================
    // Initialized in constructor before used in any other methods
    private final HashMap<String, DTCommand> dtAvailableCommands;       // list of PLUGIN commands and their associated processing object
    /**
     * Datasets are never added in the code shown, so this map stays empty.
     */
    private final HashMap<String, DTDataSet> dtAvailableDataSets;       // list of PLUGIN datasets
    private final HashMap<String, DTDataStream> dtAvailableDataStreams; // list of PLUGIN datastreams and their associated feed object
    /**
     * Opened and closed streams, keyed by id. The feed methods look streams up by fixed ids such
     * as "ACI_LOGS", so the stream must have been opened first; a missing entry makes get return
     * null.
     */
    private final HashMap<String, DTDataStream> dtActiveDataStreams;
    //==============================================================================================
    private boolean bleToolRFPluginStop;  // Stop Flag for run without executor
    /**
     * A non-null value means a command is under treatment. No other waiting command is started
     * until DTCmdResultListener sets it back to null.
     */
    private DTCommand currentDtCmd;
    //Queue of DTCmd treated
    private final LinkedList<DTCommand> bleToolCommandQueue;
    //Queue of DTCmd wanting treatment
    private final LinkedList<DTCommand> dtCmdWaitingForTreatment;
    private final ACIManager aciManager;
    /**
     * Single lock for both command queues and currentDtCmd. notifyAll on it wakes the wait in
     * processNextRequest. It is static, so all instances share it.
     */
    public final static Object queueSynchro = new Object();

    /**
     * Numbers ACI_LOGS entries from 0, one per feedAciLogDataStream call.
     */
    private int aciLogIndex;
    //List of peer device available (discovered) if same peer device was scanned two times
    //=> update of this peer in a peerDeviceCache and not create two peer device
    private final PeerDeviceCache peerDeviceCache;
    private Version bleStackVersion;

    /**
     * Constructor of object
     *
     * @param name Plugin name.
     */
    public DataTreatmentRFPlugin(String name) {
        LOGGER.trace("Construtor BEGIN");
        this.pluginName = name;

        // Initialize DTCommand
        InitAvailableDtCmd initDtCmd = new InitAvailableDtCmd(pluginName);
        dtAvailableCommands = initDtCmd.getAvailableDtCmd();

        // Initialize DTDataSet
        dtAvailableDataSets = new HashMap<>();

        // Initialize DTDataStream
        InitAvailableDataStream initDataStream = new InitAvailableDataStream();
        dtAvailableDataStreams = initDataStream.getAvailableDataStream();
        /***********************************************************************************************/
        // Initialize DTDataStream to show the opened data stream
        dtActiveDataStreams = new HashMap<>();
        /***********************************************************************************************/


        // Initialize current object
        currentDtCmd = null;
        aciManager = new ACIManager(this);
        aciLogIndex = 0;
        bleToolCommandQueue = new LinkedList<>();
        dtCmdWaitingForTreatment = new LinkedList<>();
        peerDeviceCache = PeerDeviceCache.getInstance();
        // The cache comes from getInstance and is shared, so it is emptied here to start this
        // plugin with no peers left from before.
        peerDeviceCache.flushCache();

        LOGGER.trace("Construtor END");
    }

    /**
     * Function to get the plugin of data treatment.
     *
     * @return Plugin of data treatment
     */
    @Override
    public String dtGetPluginName() {
        return pluginName;
    }

    /**
     * Return the available command of the plugin
     *
     * @return the DTCommand list
     */
    @Override
    public List<DTCommand> dtGetAvailableCommands() {
        return new ArrayList<>(dtAvailableCommands.values());
    }

    /**
     * @param cmd add a command in queue
     *
     * @return always 0
     */
    @Override
    public int dtSendCommand(DTCommand cmd) {
        //Add commande to queue and notify queue waiter
        LOGGER.trace("Send DTCommand BEGIN [" + cmd.getId() + "]");

        synchronized (queueSynchro) {
            bleToolCommandQueue.addLast(cmd);
            // Wakes processNextRequest, which is sleeping while every queue is empty.
            queueSynchro.notifyAll();
        }
        LOGGER.trace("Send DTCommand END");
        return 0;
    }

    /**
     * Return the available dataset
     *
     * @return the Dataset list
     */
    @Override
    public List<DTDataSet> dtGetAvailableDataSets() {
        return new ArrayList<>(dtAvailableDataSets.values());
    }

    /**
     * Return the available data streams
     *
     * @return the data stream list
     */
    @Override
    public List<DTDataStream> dtGetAvailableDataStreams() {

        return new ArrayList<>(dtAvailableDataStreams.values());
    }

    /**
     * Open the dataStream corresponding to data stream.
     *
     * @param dataStream data stream to open
     *
     * @return true if the Data Stream is opened
     */
    @Override
    public boolean dtOpenDataStream(DTDataStream dataStream) {
        LOGGER.trace("Open Data Stream BEGIN");

        boolean success = false;

        if (dataStream == null) {
            return false;
        }

        LOGGER.trace("Open Data Stream [" + dataStream.getId() + "]");

        // The map stores this clone, not the caller's object, and the open status is reported on
        // the clone.
        DTDataStream ds = dataStream.clone();
        if (dtAvailableDataStreams.get(ds.getId()) != null) {
            // A stream already OPENED is left as is and the call returns false. A stream never
            // seen or not open is stored as opened.
            if ((dtActiveDataStreams.get(ds.getId()) == null) ||
                    (dtActiveDataStreams.get(ds.getId()).getOperationStatus() != DTDataStream.dtDataStreamOperationStatus.OPENED)) {

                dtActiveDataStreams.put(ds.getId(), ds);

                success = true;
            }
        } else {
            LOGGER.error("Datastream not found:" + ds.getId());
            success = false;
        }
        ds.streamOpened(success);

        if ((success) && (ds.getId().equals("AVAILABLE_ACICMDS"))) {
        }

        LOGGER.trace("Open Data Stream END");
        return success;
    }

    /**
     * Feed the AVAILABLE_ACICMD data stream.
     *
     * @return true
     */
    @Override
    public boolean dtFeedAvailAciCmdsDataStream(String port, Version version) {
        LOGGER.trace("Feed AciCmds Data Stream BEGIN");
        bleStackVersion= version;
        // Requires AVAILABLE_ACICMDS to be open. The value is the port followed by each available
        // command name with ";" after it, e.g. "COM3;CMD_A;CMD_B;".
        DTDataStream availableAciCmds = dtActiveDataStreams.get("AVAILABLE_ACICMDS");

        StringBuilder paramValue = new StringBuilder(port+ ";");
        List<EAciCmd> cmdList = EAciCmd.getListOfAvailableCmd(bleStackVersion);

        for (Object element : cmdList.toArray()) {
            if (((EAciCmd) element).cmdAvailable()) {
                paramValue.append(((EAciCmd) element).getName());
                paramValue.append(";");
            }
        }

        availableAciCmds.setValue("ACI commands name", paramValue.toString());
        availableAciCmds.confirmItemChanges();

        LOGGER.trace("Feed AciCmds Data Stream END");
        return true;

    }

    /**
     * Feed the AVAILABLE_COM_PORTS data stream.
     *
     * @param version value stored in the "List" item
     *
     * @return true
     */
    public boolean dtFeedACPDataStream(String version) {
        LOGGER.trace("Feed Available Commands Data Stream BEGIN");
        DTDataStream aciLog = dtActiveDataStreams.get("AVAILABLE_COM_PORTS");
        aciLog.setValue("List", version);
        aciLog.confirmItemChanges();
        LOGGER.trace("Feed Available Commands Data Stream END");
        return true;
    }


    /**
     * Feed the ACI_LOGS data stream
     *
     * @param comPort Com Port used for ACI cmd
     * @param time    Time when the ACI was sent
     * @param type    type of command ("Cmd" or "Evt")
     * @param raw     ACI command raw
     * @param aciResp ACI response object
     *
     * @return true
     */
    @Override
    public boolean feedAciLogDataStream(String comPort, String time, String type, String raw, AciResp aciResp) {
        LOGGER.trace("Feed Aci LOG Data Stream BEGIN");
        LinkedList<DTDataItem> parameters;
        parameters = AciRespManager.convertAciRespTodiForAciLogDS(aciResp);
        // Each log entry is built on a clone of the opened stream, so items added here do not pile
        // up in the stored stream.
        DTDataStream aciLog = dtActiveDataStreams.get("ACI_LOGS").clone();
        aciLog.setValue("COM PORT", comPort);
        aciLog.setValue("Number", Integer.toString(aciLogIndex));
        aciLog.setValue("Time", time);
        aciLog.setValue("Type", type);
        aciLog.setValue("Raw", raw);
        for (DTDataItem di : parameters) {
            aciLog.addItem(di);
        }
        aciLog.confirmItemChanges();
        // Incremented only after confirmItemChanges returns, so a throw there leaves the number to
        // be reused by the next entry.
        aciLogIndex++;
        LOGGER.trace("Feed Aci LOG Data Stream END");
        return true;
    }

    /**
     * Feed the ACI_LOGS data stream
     *
     * @param comPort Com Port used for ACI cmd
     * @param type    type of command ("Cmd" or "Evt")
     * @param aciResp ACI response object
     *
     * @return true
     */
    @Override
    public boolean feedAciLogDataStream(String comPort, String type, AciResp aciResp) {
        feedAciLogDataStream(comPort, AciRespManager.getTimeFromAciResp(aciResp), type,
                GenericFunctions.convertRawToString(aciResp.getRaw(), ","), aciResp);
        return true;
    }


    /**
     * Feed the ACICMD_DETAILS data stream
     *
     * @param parameters list of data item difined by the BLECmd class
     *
     * @return true
     */
    public boolean dtFeedAciCmdDetailsDataStream(LinkedList<DTDataItem> parameters) {
        LOGGER.trace("Feed ACI Cmd details Data Stream BEGIN");

        DTDataStream aciCmdDetails = dtActiveDataStreams.get("ACICMD_DETAILS").clone();

        for (DTDataItem di : parameters) {
            aciCmdDetails.addItem(di);
        }
        try {
            aciCmdDetails.confirmItemChanges();
        }catch(DTException e){
            LOGGER.error(e);
            // Logged here, then rethrown so the caller still sees the failure.
            throw e;
        }
        LOGGER.trace("Feed ACI Cmd details Data Stream END");
        return true;
    }


    /**
     * Feed the ACICMD_DETAILS data stream
     *
     * @param aciResp ACI response object
     *
     * @return true
     */
    @Override
    public boolean feedAciCmdDetailsStream(AciResp aciResp) {
        LOGGER.trace("Feed ACI Cmd details BEGIN");

        LinkedList<DTDataItem> listItemsForAciDetails = AciRespManager.convertAciRespTodiForAciCmdDetailsDS(aciResp);

        dtFeedAciCmdDetailsDataStream(listItemsForAciDetails);

        LOGGER.trace("Feed ACI Cmd details END");
        return true;
    }

    @Override
    public void feedScanServicesDataStream( String deviceID){
        LOGGER.trace("Feed Scan Services DS BEGIN");

        DTDataStream scanServicesDS = dtActiveDataStreams.get("SCAN_SERVICES").clone();

        final String paramName = "DEVICE_ID";
        DTDataItem di = new DTDataItem(paramName, deviceID);
        scanServicesDS.addItem(di);

        scanServicesDS.confirmItemChanges();
        LOGGER.trace("Feed Scan Services DS END");
    }

    @Override
    public void feedOtaFlashProgressDataStream( String progress){
        LOGGER.trace("Feed Ota Flash Progress DS BEGIN");

        DTDataStream otaFlashProgressServicesDS = dtActiveDataStreams.get("OTA_FLASH_PROGRESS").clone();

        final String paramName = "Flash_Progress";
        DTDataItem di = new DTDataItem(paramName, progress);
        otaFlashProgressServicesDS.addItem(di);

        otaFlashProgressServicesDS.confirmItemChanges();
        LOGGER.trace("Feed Ota Flash Progress DS END");
    }

    /**
     * Close the dataStream corresponding to data stream.
     *
     * @param dataStream data stream to close
     *
     * @return true if the Data Stream is closed
     */
    @Override
    public boolean dtCloseDataStream(DTDataStream dataStream) {
        LOGGER.trace("Close Data Stream BEGIN");
        boolean success = false;
        if (dataStream == null) {
            return false;
        }

        DTDataStream ds = dataStream.clone();
        if (dtAvailableDataStreams.get(ds.getId()) != null) {
            // Mirrors dtOpenDataStream: closing a stream already CLOSED returns false.
            if ((dtActiveDataStreams.get(ds.getId()) == null) ||
                    (dtActiveDataStreams.get(ds.getId()).getOperationStatus() != DTDataStream.dtDataStreamOperationStatus.CLOSED)) {

                dtActiveDataStreams.put(ds.getId(), ds);
                success = true;
            }
        } else {
            LOGGER.error("Datastream not supported :" + ds.getId());
            success = false;
        }

        ds.streamClosed(success);
        LOGGER.trace("Close Data Stream END");
        return success;
    }

    /**
     * Queue a QUIT command to stop the plugin thread
     */
    @Override
    public void terminate() {
        LOGGER.trace("Terminate BEGIN");
        // QUIT goes through the normal queue, behind any pending command. The loop therefore stops
        // only when QUIT reaches the head of the waiting queue and no command is under treatment.
        // Re-entering queueSynchro in dtSendCommand is allowed because Java monitors are
        // reentrant.
        synchronized (queueSynchro) {
            final DTCommand quitCmd = new DTCommand("QUIT", "", DTCommand.ResultType.TEXT);

            dtSendCommand(quitCmd);
        }
        LOGGER.trace("Terminate END");
    }

    @Override
    public void run() {
        LOGGER.trace("BEGIN");

        bleToolRFPluginStop=false;
        Thread.currentThread().setName(pluginName);
        // This sets the default handler for every thread in the JVM, not just this one.
        Thread.setDefaultUncaughtExceptionHandler(new MttExceptionHandler());

        try {
            while (!bleToolRFPluginStop) {
                processNextRequest();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag. Either exception ends the loop, and the ACI protocol is
            // then told to stop.
            Thread.currentThread().interrupt();
        } catch (SerialPortException ex) {
            LOGGER.error(ex);
        }
        aciManager.setStopInfoAciProtocol();
        LOGGER.info("RFPlugin terminated");
        LOGGER.trace("END");
    }

    private void processNextRequest() throws InterruptedException,
            SerialPortException {
        LOGGER.trace("BEGIN");
        // && binds tighter than ||. The thread sleeps while there is no new command, no protocol
        // result and no startable waiting command (none queued or one already busy). It also
        // sleeps whenever a watchdog reset is ongoing, whatever the queues hold.
        synchronized (queueSynchro) {
            // Wait for a job to process
            while ((bleToolCommandQueue.isEmpty()) && (aciManager.isProtocolQueueEmpty())
                    && ((dtCmdWaitingForTreatment.isEmpty()) || isCurrentDtCmdOnTreatment())
                    || aciManager.getWatchdogResetOngoing()) {
                queueSynchro.wait();
            }
        }
        LOGGER.debug("************* Plugin : New queue process starts ****************************");
        // Handles one item per call, in priority order: protocol results, then new commands, then
        // waiting commands.
        if (!aciManager.isProtocolQueueEmpty()) {
            aciManager.processNextResults();
        } else if (!bleToolCommandQueue.isEmpty()) {
            processNextNewDtCommand();
        } else if (!dtCmdWaitingForTreatment.isEmpty() && !isCurrentDtCmdOnTreatment()) {
            processNextWaitingDtCmd();
        }
        LOGGER.trace("END");
    }


    private void processNextNewDtCommand() throws InterruptedException, SerialPortException {
        LOGGER.trace("BEGIN");
        DTCommand receivedCmd;
        synchronized (queueSynchro) {
            // Copy the command at the queue head
            receivedCmd = bleToolCommandQueue.pollFirst();
        }
        LOGGER.debug("Command [" + receivedCmd.getId() + "] is treating");
        // STOP_SCAN skips the waiting queue. Waiting commands start only when none is under
        // treatment, so queued there it would wait behind the very scan it has to stop.
        if(receivedCmd.getId().equals("STOP_SCAN")){
            stopScanPriority(receivedCmd);
        }else{
            LOGGER.debug("Command [" + receivedCmd.getId() + "] is store for a later execution : addLast in dtCmdWaitingForTreatment");
            dtCmdWaitingForTreatment.addLast(receivedCmd);
        }



        LOGGER.trace("END");
    }

    /**
     * Feed the AVAILABLE_COM_PORTS data stream.
     *
     * @param comPortList List of available serial ports
     *
     * @return true if the Data Stream is used
     */
    @Override
    public boolean feedAvailableComPortDataStream(String comPortList) {
        LOGGER.trace("BEGIN");
        DTDataStream ds = dtActiveDataStreams.get("AVAILABLE_COM_PORTS");
        if (ds != null) {
            ds.setValue("List", comPortList);
            ds.confirmItemChanges();
            LOGGER.trace("END 2");
            return true;
        }
        LOGGER.trace("END 1");
        return false;
    }

    public boolean isOnTreatment() {
        return isCurrentDtCmdOnTreatment();
    }

    private void processNextWaitingDtCmd() {
        LOGGER.trace("BEGIN");
        // take the next waiting command as the current one
        synchronized (queueSynchro) {
            // test pre condition to proceed a new DtCmd waiting for treatment
            if ((dtCmdWaitingForTreatment.isEmpty()) || (isCurrentDtCmdOnTreatment())) {
                LOGGER.warn("Wrong entry conditions, command is not managed now");
            }
            // Taking the head makes currentDtCmd non-null, which blocks the next waiting command
            // until this one reports a result.
            currentDtCmd = dtCmdWaitingForTreatment.pollFirst();

            LOGGER.info("Command [" + currentDtCmd.getId() + "] is now under treatment" + " : pollFirst in dtCmdWaitingForTreatment");
        }


        // to quit RFPlugin
        if ("QUIT".equals(currentDtCmd.getId())) {
            // QUIT gets no result listener, and currentDtCmd stays set. That does not matter
            // because the loop ends.
            bleToolRFPluginStop = true;
            LOGGER.trace("Process next Waiting DtCmd END");
            return;
        }

        // to reset dtCmdOnTreatement with the result of current dtCmd
        currentDtCmd.addCommandEventListener(new DTCmdResultListener());

        // List the available COM ports
        if ("GET_COM_PORTS".equals(currentDtCmd.getId())) {
            // GET_COM_PORTS is answered here and needs no COM PORT parameter.
            getComPort(currentDtCmd);
            return;
        }

        String port = currentDtCmd.getParameterValue("COM PORT");


        //if destination is ble device
        if (AciDeviceMaster.getAciDeviceMaster().isBleDevice(port)) {
            // valueOf throws IllegalArgumentException for an id that is not a constant of
            // EnumBLECommandAvailableForUI. Work is done on the copy from newCopy.
            ItfDtCmd currentObjectDtCmd =
                    EnumBLECommandAvailableForUI.valueOf(currentDtCmd.getId()).getDtCmdObject().newCopy();

            // feedAciLog DataStream linked to this DTCmd
            currentObjectDtCmd.setDataStreamItf(this);

            // initialize the DtCmd with the parameter value
            currentObjectDtCmd.initDtCmd(currentDtCmd);

            // if success, send DtCmd to BLE driver
            if ("".equals(currentObjectDtCmd.getErrorCode())) {
                // An empty error code means initDtCmd succeeded. Only then is the command handed
                // to the ACI manager.
                aciManager.sendDtCmd((DtCmdAciAbstract) currentObjectDtCmd);
            } else { // if failed, return the error to the UI
                LOGGER.warn("Error in DtCmdAci");
                currentObjectDtCmd.sendError(currentObjectDtCmd.getErrorCode());
            }
        }
        //if destination is com port device
        else {
            // On a port that is not a BLE device, only OPEN_COM_PORT is accepted. Any other
            // command is answered with "Wrong port".
            if ("OPEN_COM_PORT".equals(currentDtCmd.getId())) {
                ItfDtCmd currentObjectDtCmd = EnumBLECommandAvailableForUI.valueOf(currentDtCmd.getId()).getDtCmdObject().newCopy();
                // feedAciLog DataStream linked to this DTCmd
                currentObjectDtCmd.setDataStreamItf(this);
                // initialize the DtCmd with the parameter value
                currentObjectDtCmd.initDtCmd(currentDtCmd);
            } else {
                currentDtCmd.sendError("Wrong port");
            }
        }
        LOGGER.trace("END");
    }

    /**
     * Return if the current dt command is on treatment
     *
     * @return true if a dt command is under treatment
     */
    public boolean isCurrentDtCmdOnTreatment() {
        return (currentDtCmd == null) ? false : true;
    }

    /**
     * Get the separate result of the dt command
     */
    public class DTCmdResultListener implements DTCommandResultEventListener {
        @Override
        public void dtCommandResult(DTCommandResultEvent e) {
            LOGGER.trace("DTCmdresult processed reset currentDtCmd ");

            synchronized (queueSynchro) {
                // Clearing under the lock lets processNextWaitingDtCmd start the next waiting
                // command.
                currentDtCmd = null;
            }
        }
    }

    /**
     * Build a string with every available com port
     *
     * @return A string with the com port numbers separated by ";"
     */
    public String buildPortList() {
        LOGGER.trace("Build  port list BEGIN");
        // Gives e.g. "COM1;COM3", with no trailing separator, and "" when no port is found.
        StringBuilder result = new StringBuilder("");

        UART usedUART = new UART();
        String[] portsCom = usedUART.getPortComAvailable();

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

    /**
     * Update the AVAILABLE_COM_PORTS datastream with the available Com Ports
     *
     * @param dTcmd Dt Command
     */
    private void getComPort(DTCommand dTcmd) {
        LOGGER.debug("GET_COM_PORT" + dTcmd.getId());
        // Fails when AVAILABLE_COM_PORTS has not been opened, and that is reported as an error on
        // the command.
        if (feedAvailableComPortDataStream(buildPortList())) {
            dTcmd.setResult("OK");
        } else {
            dTcmd.sendError("List of COM impossible to build !");
        }
    }

    public ACIManager getAciManager() {
        return aciManager;
    }

    private void stopScanPriority(DTCommand receivedCmd) {

        LOGGER.trace("Abort scan command");
        // Aborts whatever the ACI manager is running before STOP_SCAN is answered OK.
        aciManager.abortCurrentDtcmd();

        try {
            receivedCmd.setResult("OK");
        } catch (DTException e) {
            // The rethrown exception is not one run() catches, so it leaves the plugin thread.
            LOGGER.error(receivedCmd.toString() + " is not in the right level");
            throw e;
        }

    }
    @Override
    public Version getBLEStackVersion() {
        return bleStackVersion;
    }

}
