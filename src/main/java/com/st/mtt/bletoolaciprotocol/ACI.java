package com.st.mtt.bletoolaciprotocol;

import com.st.mtt.mttutils.MttExceptionHandler;
import com.st.mtt.uart.IOStream;
import com.st.mtt.uart.IOStreamResponse;
import com.st.mtt.uart.ITFIOStream;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class implements the ACI protocol
 * receive ACI command (from GUI or Libraries) in a thread safe async FIFO 
 * check, create and send ACI command to the client (IOstream)
 * receive Response (from client IOstream) in a thread safe async FIFO (recall automatically Parsing function)
 * check, create and send response to the GUI
 * A MTTExceptionHandler is sets in order to manage every exception in this thread
 */
public class ACI extends Thread implements ITFACIProtocolAPI, ITFIOStream{
    
    private static final Logger logger = LogManager.getLogger(ACI.class.getName());
    
    private LinkedList<AciCmd> fifoCmd;
    private LinkedList<IOStreamResponse> fifoResp;
    public final Object eventFifoCmdOrFifoResp = new Object();
    private IOStream handle;
    
    private ITFBlePluginAPI pluginToGetTheResponse;
    private HCI hciCmd = null;
    private HCI hciResp = null;
    private String threadNameAci;
    private boolean running;
    private Version bleStackVersion;

    /**
    * Instantiates a new ACI protocol and set the thread name
    * @param iosHandle
    * @param pluginresp
    * @param name
    */
    public ACI(IOStream iosHandle,ITFBlePluginAPI pluginresp, String name) {
        super();
        handle = iosHandle;
        // Registers this object as the IOStream's client so its responses arrive through
        // sendToClient; any that come before the thread runs wait in fifoResp.
        handle.setIOStreamClient(this);
        this.pluginToGetTheResponse = pluginresp;
        fifoCmd = new LinkedList<>();
        fifoResp = new LinkedList<> ();
        if(name!=null)         
            threadNameAci = name;
        else
            threadNameAci = "ACI";
        setName(threadNameAci);
        setUncaughtExceptionHandler(new MttExceptionHandler());
        running = true;
        // The thread starts as the constructor's last step, so every field that run() reads must
        // be assigned above this line.
        start();        
    }
    /**
    * Instantiates a new ACI protocol and set the thread name
    * @param pluginresp
    * @param name
    */
    public ACI(ITFBlePluginAPI pluginresp, String name) {
        super();
        // With no IOStream, commands are still decoded and reported to the plugin, but no frame is
        // ever sent, because treatmentCMD checks for a null handle.
        handle = null;
        this.pluginToGetTheResponse = pluginresp;
        fifoCmd = new LinkedList<>();
        fifoResp = new LinkedList<> ();
        if(name!=null)         
            threadNameAci = name;
        else
            threadNameAci = "ACI";
        setName(threadNameAci);
        setUncaughtExceptionHandler(new MttExceptionHandler());
        running = true;
        start();        
    }   
    /**
    * Instantiates a new ACI protocol and set the thread name
    */
    public ACI(){
        super();
        this.handle = null;
        this.threadNameAci = "ACI_Test";
        // With no plugin, decoded commands and responses are not reported to anyone; they are only
        // logged.
        this.pluginToGetTheResponse = null;
        this.fifoCmd = new LinkedList<>();
        this.fifoResp = new LinkedList<> ();
        setName(threadNameAci);
        setUncaughtExceptionHandler(new MttExceptionHandler());
        running = true;
        start();        
    }
    
    
    //*****************  Receive Command Request and sotre it into the FIFO     *****************//
    /**
    * Receive Command request and send a synchronous notification
    * This function allows to sending ACI command with a different protocol / format. 
    * If the external command is formatted as an ACI, it is receive as object and it is 
    * transform into HCI then send to IOstream (with a light overhead..!)  
    * @param cmd
    */
    @Override
    synchronized public void sendACICommand(AciCmd cmd){
        // Commands and responses share one lock and one monitor, so the single wait in
        // treatmentFifoCmd wakes for either queue.
        synchronized(eventFifoCmdOrFifoResp){
            fifoCmd.add(cmd);
            eventFifoCmdOrFifoResp.notifyAll();
            logger.info("ACI - sendACICommand: "+this.getName()+" - "+this.getState() + " - One commande is Received in FIFOAciProtocolCMD.");
        }
    }

    /**
    * Receive response (from IOstream) and send a synchronous notification
    * The response from the IO could be packet n>1
    * @param response
    */
    @Override
    public void sendToClient(IOStreamResponse response){
        synchronized(eventFifoCmdOrFifoResp){
            fifoResp.add(response);
            eventFifoCmdOrFifoResp.notifyAll();
            logger.info(this.getName()+" - "+this.getState() + " Response from IOStream in FIFOAciProtocolRESP.: "+response.toString());
        }
    }
    
    /**
    * Gets the ACI command FIFO
    * @return the FIFO command
    */
    public List<AciCmd> getFifoCmd() {
        // Returns the live queue itself, so any caller that reads or changes it must hold
        // eventFifoCmdOrFifoResp.
        return fifoCmd;
    }

    /**
     *
     * @return the FIFO response
     */
    public List<IOStreamResponse> getFifoResp() {
        return fifoResp;
    }
    
   //******************************************************************************************//
          
   //*****************************         Main loop          *********************************//    
    
    
    @Override
    public void run(){   
        try{    
            // The loop ends only after running is false. setStopAci also interrupts the thread, so
            // a thread blocked in wait wakes and rechecks the flag.
            while(running)
                treatmentFifoCmd();
        }catch(InterruptedException e){
            logger.info(" ACI Thread interrupted ");
            Thread.currentThread().interrupt();
        }
        logger.info(" ACI Thread terminated ");
    }
    /**
    * This function stop the thread
    */
    public void setStopAci(){running=false;this.interrupt();}
    
    /**
    * Treatment of the FIFO cmd when filled or when response appear
    * @throws InterruptedException
    */
    private void treatmentFifoCmd() throws InterruptedException{
        synchronized(eventFifoCmdOrFifoResp){
            // Waits while both queues are empty. An interrupt leaves the wait with the flag set
            // again, and both treatments still run, which does nothing when the queues are empty.
            while(fifoCmd.isEmpty() && fifoResp.isEmpty()){
                try{
                    eventFifoCmdOrFifoResp.wait();
                }
                catch( InterruptedException ex ){Thread.currentThread().interrupt();break;}
            }
            // Each pass drains all commands before any responses. Both run under the lock, so
            // producers block until the pass ends, including the write to the IOStream.
            treatmentCMD();
            treatmentRESP();
        }             
    }

    /**
    * Treatment of the cmd fifo
    */
    private void treatmentCMD() {
        while( ! fifoCmd.isEmpty()){
            AciCmd cmdToSend = fifoCmd.pollFirst();    

            // Dispatches on the simple name of the enum's declaring class. A command of any other
            // enum type leaves hciCmd null, so it is only logged and never sent.
            switch(cmdToSend.getCommand().getDeclaringClass().getSimpleName()){
                case "EHciCmd" :
                    hciCmd = new HCI((EHciCmd) cmdToSend.getCommand(), cmdToSend.getParameters(),bleStackVersion);
                    break;
                case "EGATTCmd":
                    hciCmd = new HCI((EGATTCmd)   cmdToSend.getCommand(),cmdToSend.getParameters(),bleStackVersion);
                    break;
                case "EGAPCmd" :
                    hciCmd = new HCI((EGAPCmd)    cmdToSend.getCommand(),cmdToSend.getParameters(),bleStackVersion);
                    break;
                case "EL2CAPCmd" :
                    hciCmd = new HCI((EL2CAPCmd) cmdToSend.getCommand(),cmdToSend.getParameters(),bleStackVersion);
                    break;
                case "EHalCmd" :
                    hciCmd = new HCI((EHalCmd)   cmdToSend.getCommand(),cmdToSend.getParameters(),bleStackVersion);
                    break;
                default:
                    logger.warn("!!! WARNING !!! - " + cmdToSend.getCommand().getDeclaringClass().getName() + " - class not found");
                    hciCmd = null;
                    break;
            }            
            
            //Send ACICmd (cmdDecoded) decoded to IHM
             if (hciCmd != null){
                if (pluginToGetTheResponse != null){
                    // The decoded command goes to the plugin before its raw frame is written to
                    // the stream.
                    pluginToGetTheResponse.sendACIResp(hciCmd.getCmdDecoded());
                }
            }
            else
            {
                logger.warn("ACI Command or Controler not supported ");
            }
            //Send the HCI command frame raw value to IOSTREAM
            if( (hciCmd != null) && (handle != null)){    
                logger.debug("RawValue Sent: " + Arrays.toString(hciCmd.getRawValue()));    
                try {
                    sendAciCmd(hciCmd.getRawValue());
                } 
                catch( InterruptedException ex ){logger.error(ex); 
                 Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    
    //*****************       Handling response of IOStream     ************************//

    /**
    * Treatment of the response fifo, response of the IOstream is pop (and decoded) when fifo filled 
    */
    private void treatmentRESP(){
        while( ! fifoResp.isEmpty()){
            // Each queued IOStream response gets a new HCI, built with the stack version that is
            // current when it is decoded.
            hciResp = new HCI(bleStackVersion);
            hciResp.decodeResp(fifoResp.pollFirst());    

            //Send  AciResp (respDecoded) decoded to IHM
            if (pluginToGetTheResponse !=null)
            {
                pluginToGetTheResponse.sendACIResp(hciResp.getRespDecoded()); 
            }
            // Index 5 is read only when the response has at least six elements.
            if( hciResp.getRespDecoded().getAciPacketResp().size() > 5){
                logger.debug("The response treated is: " + hciResp.getRespDecoded().getAciPacketResp().get(5).getParameters());
            }else {
                logger.debug("The response treated has less than 5 elements");
            }
        }
    }
    
    /**
    * Send cmd to the IO stream client, validation or not
     * @param cmd frame to be transmitted
    * @throws InterruptedException
    */
    private void sendAciCmd(byte[] cmd) throws InterruptedException{
        try {
            // When the stream is not available, the frame is dropped after logging and is not
            // queued again.
            if (handle.streamIsAvailable()){
                handle.inputStream(cmd);
            }
            else
            {
                logger.info(" !!! ACI: the IO_Stream is not available !!! ");
            }
        } catch(InterruptedException ex) {	
            logger.error(ex);
            throw ex;
        } 
    }
    
    /**
     * Read by the ACI thread each time an HCI is built, so set it before queuing commands for it
     * to apply. It is null until set.
     */
    public void setBleStackVersion(Version bleStackVersion) {
        this.bleStackVersion = bleStackVersion;
    }
    
    public Version getBleStackVersion() {
        return bleStackVersion;
    }
    public String getThreadNameAci(){return threadNameAci;}
}
