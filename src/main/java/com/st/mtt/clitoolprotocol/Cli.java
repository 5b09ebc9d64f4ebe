package com.st.mtt.clitoolprotocol;

import com.st.mtt.uart.IOStream;
import com.st.mtt.uart.IOStreamResponse;
import com.st.mtt.uart.ITFIOStream;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class managing the CLI Protocol - A CLI object is specific for an external
 * program to control. The external program is handled trough uart using the
 * specific IOStream object as handle.
 *
 * Method public from ITFCliProtocolAPI interface: - sendCLICommand Method
 * public from ITFIOStream : - sendToClient
 *
 */
public class Cli extends Thread implements ITFCliProtocolAPI, ITFIOStream {

    private static final Logger logger = LogManager.getLogger(Cli.class.getName());
    private LinkedList<CliCmd> fifoCmd;     ///< command fifo
    private LinkedList<IOStreamResponse> fifoResp;    ///< response fifo
    /**
     * Single lock for both FIFOs. Callers of sendCLICommand and sendToClient and the Cli thread
     * all synchronize on it, and notifyAll wakes the thread when either FIFO gets an entry.
     */
    public final Object eventFifoCmdOrFifoResp = new Object();     ///< event for fifos
    private IOStream handle;                   ///< handle to ioStream object
    private ITFCliPluginAPI pluginToGetTheResponse; ///< response object
    private boolean running = false;    ///< the thread is running
    private String threadName;           ///< name of the thread

    /**
     * Cli constructor. Initializes the fifos and start the Cli thread.
     *
     * @param iosHandle IOStream object = to the CLI enabled to control an
     * external program.
     * @param pluginresp for getting the response.
     * @param name name of the thread ("CLI" if null)
     *
     */
    public Cli(IOStream iosHandle, ITFCliPluginAPI pluginresp, String name) {
        handle = iosHandle;
        // Registers this object as the receiver of IOStream responses; they arrive through
        // sendToClient.
        handle.setIOStreamClient(this);
        pluginToGetTheResponse = pluginresp;
        fifoCmd = new LinkedList<CliCmd>();
        fifoResp = new LinkedList<IOStreamResponse>();
        if (name != null) {
            threadName = name;
        } else {
            threadName = "CLI";
        }
        setName(threadName);
        running = true;
        // The thread starts inside the constructor, so it is running as soon as the object exists.
        // Calling start() again would throw IllegalThreadStateException.
        start();
    }
    
    /**
     * Constructor without IOStream and without response plugin.
     * @param name name of the thread ("CLI" if null)
     */
    public Cli(String name) {
        // Without a handle, queued commands are taken from the FIFO and discarded. Without a
        // plugin, responses are only logged.
        handle = null;
        pluginToGetTheResponse = null;
        fifoCmd = new LinkedList<CliCmd>();
        fifoResp = new LinkedList<IOStreamResponse>();
        if (name != null) {
            threadName = name;
        } else {
            threadName = "CLI";
        }
        setName(threadName);
        running = true;
        start();
    }

    /**
     * Method from ITFCliProtocolAPI interface. Puts the command in the
     * command FIFO. The Cli thread (run() calling treatmentFifoCmd()) then
     * sends it to the IO Stream.
     *
     * @param cmd command
     *
     */
    @Override
    public void sendCLICommand(CliCmd cmd) {
        // Adding under the lock and notifying wakes the Cli thread if it waits in
        // treatmentFifoCmd. This call blocks while the thread is sending a command, because the
        // send also runs under the lock.
        synchronized (eventFifoCmdOrFifoResp) {
            fifoCmd.add(cmd);
            eventFifoCmdOrFifoResp.notifyAll();
            logger.info("CLI - sendCLICommand: " + this.getName() + " - " + this.getState() + " - One commande is Received in FIFOCLIProtocolCMD.");
        }
    }

    /**
     * Method form ITFIOStream interface, called by the IOStream to put a
     * response in the response FIFO
     *
     * @param respFromIOStream response from the IOStream
     */
    @Override
    public void sendToClient(IOStreamResponse respFromIOStream) {

        synchronized (eventFifoCmdOrFifoResp) {
            fifoResp.add(respFromIOStream);
            eventFifoCmdOrFifoResp.notifyAll();
            logger.info(this.getName() + " - " + this.getState() + " Response from IOStream in FIFOCliProtocolRESP.: " + respFromIOStream.getCliResponse());
        }
    }

    /**
     * Method to fetch the FIFOCliProtocolCMD fifo
     *
     * @return FIFOCliProtocolCMD
     */
    public List<CliCmd> getFifoCmd() {
        // Returns the live list, not a copy. The Cli thread changes it only while holding
        // eventFifoCmdOrFifoResp.
        return fifoCmd;
    }

    /**
     * Method to fetch the FIFOCliProtocolRESP ffo
     *
     * @return FIFOCliProtocolRESP
     */
    public List<IOStreamResponse> getFifoResp() {
        return fifoResp;
    }

    /**
     * Run the thread while running
     */
    @Override
    public void run() {

        while (running) {
            treatmentFifoCmd();
        }
        logger.info(" CLI Thread terminated ");
    }

    /**
     * Stops the Cli thread
     */
    public void setRunningStop() {
        // Clearing the flag alone would not end a thread blocked in wait(). The interrupt makes
        // wait() throw, so run() can then see that running is false.
        running = false;
        this.interrupt();
    }

    /**
     * Main method of the thread Cli.
     */
    private void treatmentFifoCmd() {

        synchronized (eventFifoCmdOrFifoResp) {
            // The loop rechecks both FIFOs after each wakeup, so a spurious wakeup or a notify for
            // an already drained FIFO goes back to waiting.
            while (fifoCmd.isEmpty() && fifoResp.isEmpty()) {
                try {
                    eventFifoCmdOrFifoResp.wait();
                } catch (InterruptedException ex) { 
                    logger.info(ex);
                    // Restores the interrupt flag and leaves the wait. The treatment calls below
                    // check for empty FIFOs, so they do nothing if both are empty.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // One command is sent per pass but all pending responses are delivered, so responses
            // do not wait behind a long command queue. Both steps, including the plugin callback,
            // run while holding the lock.
            treatmentCMD();
            treatmentRESP();
        }
    }

    /**
     * Treatment of the command FIFO
     */
    private void treatmentCMD() {
        CliCmd cmdToSend;
        if (!fifoCmd.isEmpty()) {
            /*The CMD will be handled by the CLI (attached to one COM port). 
            A CLI object is specific for an external program to control. 
            The external program is handled trough uart using the specific IOStream object as handle.*/

            cmdToSend = fifoCmd.pollFirst();

            if (handle != null) {
                //Send the first command in the Command FIFO to the CLI (attached to one COM port). 
                logger.debug("CLI Sent: " + cmdToSend.getCommand());

                /*If the stream is available, the command is sent. 
                Otherwise, a message is logged and the command is dropped.*/
                try {
                    sendCliCmd(cmdToSend.getCommand());
                } catch (InterruptedException ex) {
                    logger.error(ex);
                    // The interrupt flag is restored, so the next wait() in treatmentFifoCmd
                    // throws at once. The command being sent is not requeued.
                    Thread.currentThread().interrupt();
                }

            }
        }
    }

    /**
     * Treatment of the response FIFO
     */
    private void treatmentRESP() {
        CliResp response;
        IOStreamResponse tempResponse; //Tmp var to save the commande in FIFOCliProtocolRESP
        while (!fifoResp.isEmpty()) {

            /* take the first response to process  */
            tempResponse = fifoResp.pollFirst();

            //Copy the content of the CliResponse to the CLIResp object
            response = new CliResp();
            response.setResponse(tempResponse.getCliResponse());

            if (pluginToGetTheResponse != null) {
                // Responses reach the plugin in arrival order, one callback per response.
                pluginToGetTheResponse.sendCliResp(response);
                logger.debug("Response: " + response.getResponse());
            } else {
                logger.warn("Plugin object is null - Response: " + response.getResponse());
            }
        }
    }

    /**
     * Sends the command trough the IOStream
     *
     * @param cmd command to send
     *
     * @throws InterruptedException
     */
    private void sendCliCmd(String cmd) throws InterruptedException {
        try {
            // When the stream is not available, the command is logged and dropped, not retried.
            if (handle.streamIsAvailable()) {
                handle.inputStream(cmd);
            } else {
                logger.info(" !!! CLI: the IO_Stream is not available !!! ");
            }
        } catch (InterruptedException e1) { // stop the thread
            logger.error(e1);
            throw e1;
        }
    }

}
