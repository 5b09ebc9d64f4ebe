/*
 * Runs a plugin on its own thread that handles commands for one RF device one at a time. Callers
 * queue DTCommand objects with dtSendCommand, and run loops on processNextRequest, which waits on
 * queueSynchro until there is device mailbox work, a new command, or a waiting command that can
 * start. Each pass does one unit of work in this order: the device mailbox first, then moving one
 * new command into the waiting list, then starting one waiting command if none is current. While a
 * command is current, currentDtCmd is non-null; the DTCmdResultListener added to that command
 * clears it and wakes the loop when its result arrives. Data streams are opened and closed against
 * the available set and kept in the active map, which command objects reach through getDataStream.
 */
package com.st.mtt.rfthreadplugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEvent;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEventListener;
import com.st.mtt.datatreatmentapi.dataset.DTDataSet;
import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentplugin.DataTreatmentPlugin;
import com.st.mtt.mttutils.MttExceptionHandler;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.ProtocolFacade;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.rfthreadstandard.api.API;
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
 * Classe DataTreatmentThreadPlugin
 *
 */
public class DataTreatmentThreadPlugin extends DataTreatmentPlugin implements Runnable, ConstantsDefThread, ItfThreadPlugin {

    private static final Logger LOGGER = LogManager.getLogger(DataTreatmentThreadPlugin.class.getName());

    /**
     * Commands built by InitAvailableDtCmd, keyed by id; dtGetAvailableCommands returns a copy of
     * the values.
     */
    private final Map <String,DTCommand> dtAvailableCommands;
    private final HashMap<String,DTDataSet> dtAvailableDataSets;
    /**
     * Every stream this plugin can serve, keyed by id; opening or closing any other id fails.
     */
    private final Map <String, DTDataStream> dtAvailableDataStreams;
    /**
     * Streams that have been opened or closed, keyed by id. A closed stream keeps its entry, and
     * its status decides whether a later open or close succeeds.
     */
    private final HashMap<String, DTDataStream> dtActiveDataStreams;

    /**
     * Set only when a QUIT command becomes current; run checks it after each pass of the loop.
     */
    private boolean bleToolRFPluginStop;
    /**
     * Non-null while a command is under treatment. It blocks the start of any other waiting
     * command until DTCmdResultListener sets it back to null.
     */
    private DTCommand currentDtCmd;
    /**
     * New commands from any thread, in arrival order; only the plugin thread removes from it.
     * Access goes through queueSynchro.
     */
    private final LinkedList<DTCommand> dtCommandInputQueue;
    /**
     * Commands taken from the input queue but not yet started, handled first in, first out.
     */
    private final LinkedList<DTCommand> dtCmdWaitingForTreatment;
    /**
     * Lock and wait condition for both queues and currentDtCmd. Any change that can unblock
     * processNextRequest must call notifyAll on it.
     */
    public final Object queueSynchro = new Object();

    private final RfDevice device;

    /**
     * Constructeur
     */
    public DataTreatmentThreadPlugin(String pluginName) {
        LOGGER.trace( "Construtor BEGIN");
        this.pluginName = pluginName;

        InitAvailableDtCmd initDtCmd = new InitAvailableDtCmd(this.pluginName );
        dtAvailableCommands = initDtCmd.getAvailableDtCmd();

        dtAvailableDataSets = new HashMap<>();
               
        InitAvailableDataStream initDataStream = new InitAvailableDataStream();
        dtAvailableDataStreams = initDataStream.getAvailableDataStream();
        dtActiveDataStreams = new HashMap<>();
        
        currentDtCmd = null;

        // The device is handed this plugin at construction; its mailbox is the first source of
        // work checked in processNextRequest.
        this.device = new RfDevice(this);

        dtCommandInputQueue = new LinkedList<>();
        dtCmdWaitingForTreatment = new LinkedList<>();
        
        LOGGER.trace( "Construtor END");
    }

    /**
     * Methode dtGetPluginName
     *
     * @return 
     */
    public String dtGetPluginName() {
        return pluginName;
    }

    /**
     * Methode dtGetAvailableCommands
     *
     * @return 
     */
    public List<DTCommand> dtGetAvailableCommands() {
        // Returns a new list, so changes to it do not alter the map.
        return new ArrayList<>(dtAvailableCommands.values());
    }

    /**
     * Methode dtSendCommand
     *
     * @param cmd
     * @return 
     */
    public int dtSendCommand(DTCommand cmd) {
        LOGGER.trace( "Send DTCommand BEGIN [" + cmd.getId()+"]");
        synchronized (this.queueSynchro) {
            dtCommandInputQueue.addLast(cmd);
            // Wakes the plugin thread if it is blocked in the wait inside processNextRequest.
            queueSynchro.notifyAll();
        }
        LOGGER.trace( "Send DTCommand END");
        // Always returns 0; queuing is the only step done here, and the command's outcome arrives
        // later through its own result.
        return 0;
    }

    /**
     * Methode dtGetAvailableDataSets
     *
     * @return 
     */
    public List<DTDataSet> dtGetAvailableDataSets() {
        return new ArrayList<>(dtAvailableDataSets.values());
    }

    /**
     * Methode dtGetAvailableDataStreams
     *
     * @return 
     */
    public List<DTDataStream> dtGetAvailableDataStreams() {
        return new ArrayList <> (dtAvailableDataStreams.values());
    }

    /**
     * Methode dtOpenDataStream
     *
     * @param dataStream
     * @return 
     */
    public boolean dtOpenDataStream(DTDataStream dataStream) {
       LOGGER.trace("Open Data Stream BEGIN");
        boolean success = false;
        // A null stream returns false without any open notification.
        if (dataStream == null) return false;

        LOGGER.trace("Open Data Stream [" + dataStream.getId() + "]");
        // The clone, not the caller's object, is what gets stored and notified.
        DTDataStream ds = dataStream.clone();

        
        if (dtAvailableDataStreams.get(ds.getId()) != null) {
            // Succeeds if the id is known and either has no active entry or its entry is not
            // OPENED. For example, a second open of CMD_LINE returns false once the stored entry
            // reports OPENED.
            if (dtActiveDataStreams.get(ds.getId()) == null || dtActiveDataStreams.get(ds.getId()).getOperationStatus() != DTDataStream.dtDataStreamOperationStatus.OPENED) {
                dtActiveDataStreams.put(ds.getId(), ds);
                success = true;
            }
        } else {
            LOGGER.error("Datastream not found:" + ds.getId());
        }

        // Called on both success and failure so the stream always learns the outcome.
        ds.streamOpened(success);
        LOGGER.trace("Open Data Stream END");
        return success;
    }

    /**
     * Methode dtFeedACPDataStream
     *@param version
     * @return 
     */
    public boolean dtFeedACPDataStream(String version) {
        LOGGER.trace( "Feed Available Commands Data Stream BEGIN");
        
        // Needs AVAILABLE_COM_PORTS to be active, since the lookup result is used without a null
        // check. feedAvailableComPortDataStream does the same update but returns false when the
        // stream is missing. This method always returns true.
        DTDataStream aciLog = dtActiveDataStreams.get("AVAILABLE_COM_PORTS");
        aciLog.setValue(DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING, version);
        aciLog.confirmItemChanges();    
        LOGGER.trace( "Feed Available Commands Data Stream END");
        return true;   
    }
    
    /**
     * Methode streamCliToDS
     *
     * @param line
     * @param port
     */
    public void streamCliToDS(String line,String port)  {
        LOGGER.trace( "Feed command line text to Data Stream BEGIN");
        // Needs CMD_LINE to be active. The port and line items are added to a clone of that stream
        // and confirmed from the clone.
        DTDataStream cmdLineDS = dtActiveDataStreams.get(DATASTREAM_CMD_LINE).clone();
        String paramName = DS_ITEM_CLI_LOG_COM_PORT;
        DTDataItem di = new DTDataItem( paramName,port);
        cmdLineDS.addItem(di);
        paramName = DS_ITEM_CLI_LOG_LINE;
        DTDataItem di2 = new DTDataItem( paramName,line);
        cmdLineDS.addItem(di2);
        cmdLineDS.confirmItemChanges();  
        LOGGER.trace( "Feed command line text to Data Stream END");
    }

    /**
     * Methode dtCloseDataStream
     *
     * @param dataStream
     * @return 
     */
    public boolean dtCloseDataStream(DTDataStream dataStream) {
        LOGGER.trace("Close Data Stream BEGIN");
        boolean success = false;
        if (dataStream == null) return false;

        DTDataStream ds = dataStream.clone();

        if (dtAvailableDataStreams.get(ds.getId()) != null) {
            // A close succeeds unless the stored entry is already CLOSED, so a stream that was
            // never opened can still be closed, and it is then stored.
            if (dtActiveDataStreams.get(ds.getId()) == null || dtActiveDataStreams.get(ds.getId()).getOperationStatus() != DTDataStream.dtDataStreamOperationStatus.CLOSED) {
                    dtActiveDataStreams.put(ds.getId(), ds);
                    success = true;
            }
        } else {
            LOGGER.error("Datastream not supported :" + ds.getId());
        }
        ds.streamClosed(success);
        LOGGER.trace( "Close Data Stream END");
        return success;
    }

    /**
     * Methode terminate
     *
     */
    public void terminate() {
        LOGGER.trace( "Terminate BEGIN");
        synchronized (queueSynchro) {    
            // The lock is re-entered inside dtSendCommand on the same monitor. QUIT goes through
            // the waiting list like any command, so commands queued ahead of it are handled first.
            dtSendCommand(new DTCommand("QUIT", "", DTCommand.ResultType.TEXT));
        }
        LOGGER.trace( "Terminate END");
    }

    /**
     * Methode run
     *
     */
    @Override
    public void run() {
        LOGGER.trace("BEGIN");
        // Cleared at start so the loop runs until a QUIT command sets it again.
        bleToolRFPluginStop = false;
        
        Thread.currentThread().setName(pluginName);
        // This is the JVM-wide default, so it covers every thread that has no handler of its own,
        // not just this one.
        Thread.setDefaultUncaughtExceptionHandler(new MttExceptionHandler());
        
        try {
            while (!this.bleToolRFPluginStop) {
                processNextRequest();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (SerialPortException ex) {
            LOGGER.error(ex);
        }

        LOGGER.info("RFPlugin terminated");
        LOGGER.trace("END");
    }

    private void processNextRequest() throws InterruptedException, SerialPortException {
        LOGGER.trace("BEGIN");
        
        synchronized (queueSynchro) {
            // Waits while there is no mailbox work, no new command, and no waiting command free to
            // start. For example, with one waiting command and currentDtCmd still set, the thread
            // keeps waiting until DTCmdResultListener clears it and calls notifyAll.
            while (device.isMailboxEmpty()
                    && this.dtCommandInputQueue.isEmpty()
                    && (this.dtCmdWaitingForTreatment.isEmpty() || this.isCurrentDtCmdOnTreatment())) {
               LOGGER.debug("************* Plugin : check queue process ****************************");
               queueSynchro.wait();
            }
        }

       LOGGER.debug("************* Plugin : New queue process starts ****************************");

        // The checks run outside the lock, and exactly one branch runs per call, with mailbox work
        // taking precedence.
        if (!device.isMailboxEmpty()) {
            device.processMailbox();
        } else if (!dtCommandInputQueue.isEmpty()) {
            processNextNewDtCommand();
        } else if (!this.dtCmdWaitingForTreatment.isEmpty() && ! this.isCurrentDtCmdOnTreatment() ) {
            processNextWaitingDtCmd();
        }
        
       LOGGER.debug("************* Plugin : New queue process ends ****************************");
       LOGGER.trace("END");
    }

    private void processNextNewDtCommand() throws InterruptedException, SerialPortException  {
        LOGGER.trace("BEGIN");
        DTCommand currentCmd;

        synchronized (queueSynchro) {
            // Not null here: the queue was non-empty when checked, and only this thread removes
            // from it.
            currentCmd = this.dtCommandInputQueue.pollFirst();
        }
        LOGGER.debug("Command [" + currentCmd.getId() + "] is treating");
        
        // A priority request is logged and discarded: it is never run and no result is set on it.
        if (currentCmd.getId().equals(CMD_NAME_PRIO_REQUEST)) 
        {
            LOGGER.error("Command " + currentCmd.getId() + " is not functionnal");
        } else {
              LOGGER.debug("Command [" + currentCmd.getId() + "] is store for a later execution : addLast in dtCmdWaitingForTreatment");
              // Every other command is deferred, so a new command never starts directly from the
              // input queue.
              dtCmdWaitingForTreatment.addLast(currentCmd);
        }
        LOGGER.trace("END");
    }
    
    /**
     * Methode feedAvailableComPortDataStream
     *
     * @param comPortList
     * @return 
     */
    public boolean feedAvailableComPortDataStream(String comPortList) {
        LOGGER.trace("BEGIN");
        // Unlike dtFeedACPDataStream, a missing stream gives false instead of an exception.
        DTDataStream ds = dtActiveDataStreams.get("AVAILABLE_COM_PORTS");
        
        if (ds != null) {
            ds.setValue(DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING,comPortList);
            ds.confirmItemChanges();
            LOGGER.trace("END 2");
            return true;
        }
       LOGGER.trace("END 1");
        return false;
    }

    /**
     * Methode isOnTreatment
     *
     * @return 
     */
    public boolean isOnTreatment() {
        return isCurrentDtCmdOnTreatment();
    }
    
    private void processNextWaitingDtCmd() {
        LOGGER.trace("BEGIN");
        synchronized (this.queueSynchro) {
            // Only logged; processNextRequest has already checked both conditions before calling
            // here.
            if (dtCmdWaitingForTreatment.isEmpty() || isCurrentDtCmdOnTreatment()) {
                LOGGER.warn("Wrong entry conditions, command is not managed now");
            }

            // Setting currentDtCmd inside the lock makes isCurrentDtCmdOnTreatment true before any
            // other thread can check it.
            currentDtCmd = dtCmdWaitingForTreatment.pollFirst();
           LOGGER.info("Command [" + currentDtCmd.getId() + "] is now under treatment : " + "pollFirst in dtCmdWaitingForTreatment");
            
        }

        // QUIT stops the loop and terminates the standard if there is one. No listener is added,
        // so currentDtCmd stays set, and the loop exits after this pass.
        if ("QUIT".equals(currentDtCmd.getId())) 
        {
            bleToolRFPluginStop = true;
            API standard = device.getStandard();
            if(standard != null){
                standard.terminate();
            }
         LOGGER.trace("Process next Waiting DtCmd END");
         return;
        }
        
        // Added before dispatch so that the command's result clears currentDtCmd and lets the next
        // waiting command start.
        currentDtCmd.addCommandEventListener(new DTCmdResultListener());
        
        // GET_COM_PORTS is answered inline, with no check of the COM PORT parameter.
        if (CMD_NAME_GET_COM_PORTS.equals(currentDtCmd.getId())) 
        {   
           getComPort(currentDtCmd);
           return;

        } 

        String port = currentDtCmd.getParameterValue(CMD_PARAMETER_COM_PORT);
        // A command runs only if its COM PORT parameter equals the device's port, except
        // OPEN_COM_PORT. For example, with the device on COM3, a command for COM4 gets the "Wrong
        // port" error.
        if (device.getPort().equals(port) || CMD_NAME_OPEN_COM_PORT.equals(currentDtCmd.getId())) 
        {
            // The id must name an EnumThreadCommandAvailableForUI constant, or valueOf throws
            // IllegalArgumentException. Each command gets a new copy of the handler, which reaches
            // streams through this plugin's getDataStream.
            ItfDtCmd currentObjectDtCmd = EnumThreadCommandAvailableForUI.valueOf(currentDtCmd.getId()).getDtCmdObject().newCopy();
            currentObjectDtCmd.setDataStreamItf(this);
            currentObjectDtCmd.initDtCmd(currentDtCmd);
        } else {
            this.currentDtCmd.sendError("Wrong port");
        }
        LOGGER.trace("END");
    }
    
    /**
     * Methode isCurrentDtCmdOnTreatment
     *
     * @return 
     */
    public boolean isCurrentDtCmdOnTreatment(){
        // Used both by the wait condition in processNextRequest and as the gate in
        // processNextWaitingDtCmd.
        return this.currentDtCmd != null;
    }
        
    /**
     * Methode getDataStream
     *
     * @param dataStreamName
     * @return 
     */
    @Override
    public DTDataStream getDataStream(String dataStreamName) {
        LOGGER.trace("Get datastream : " + dataStreamName);
        return this.dtActiveDataStreams.get(dataStreamName);
    }

    /**
     * Classe DTCmdResultListener
     *
     */ 
    public class DTCmdResultListener implements DTCommandResultEventListener {

        /**
         * Methode dtCommandResult
         *
         * @param e
         */
        @Override
        public void dtCommandResult(DTCommandResultEvent e) {
            LOGGER.trace("DTCmdresult processed reset currentDtCmd ");
            synchronized (queueSynchro) {
              // Cleared under the lock, followed by notifyAll, so the plugin thread re-checks and
              // can start the next waiting command.
              currentDtCmd = null;
              queueSynchro.notifyAll();
            }
        }
        
    }
    
    /**
     * Methode buildPortList
     *
     * @return 
     */
    public String buildPortList(){
        LOGGER.trace("Build  port list BEGIN");
        StringBuilder result = new StringBuilder("");
        
        UART usedUART = new UART();   
        String [] portsCom = usedUART.getPortComAvailable();
        
        // Joins the port names with ';', so {"COM3","COM5"} gives "COM3;COM5", and an empty array
        // gives an empty string.
        for (String elem : portsCom) {
            if (result.length()== 0)
            result.append(elem);
            else {
                result.append(";");
                result.append(elem);
            }
        }      
       LOGGER.trace("Build  port list END. Return [" + result.toString() + "]");
        return result.toString();
    }
    
    private void getComPort(DTCommand dTcmd){
        LOGGER.debug("GET_COM_PORT" + dTcmd.getId());
        // Gives OK only when the AVAILABLE_COM_PORTS stream is active; otherwise the command gets
        // an error.
        if (feedAvailableComPortDataStream(buildPortList())) {
            dTcmd.setResult("OK");
        } else {
           dTcmd.sendError("List of COM impossible to build !");                    
        }
    }
    
    /**
     * Methode getDevice()
     *
     * @return 
     */
    @Override
    public RfDevice getDevice() {
        return device;
    }
    
    /**
     * Methode setTestProtocolObject
     *
     * @param testProtocol
     */
    public void setTestProtocolObject(ProtocolFacade testProtocol) {
        this.device.setTestProtocol(testProtocol);
    }

    /**
     * Methode getQueueSynchro
     *
     * @return 
     */
    @Override
    public Object getQueueSynchro() {
        // The same monitor that guards the queues and currentDtCmd and that processNextRequest
        // waits on.
        return this.queueSynchro;
    }

}
