package com.st.mtt.datatreatmentmanager;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream.dtDataStreamOperationRequest;
import com.st.mtt.datatreatmentplugin.DataTreatmentPlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DataTreatmentManager is the data broker between the application layer and a
 * plugin.<br>
 * It starts the plugin thread when it is built, forwards the commands, and
 * brings a data stream from the application to the SENT state before handing
 * it to the plugin to open or close. All this is synchronous: command results
 * and data stream listeners are called in the thread that produces them.<br>
 * Its own thread ({@link #run()}) lasts as long as the plugin thread.<br>
 *
 */
public class DataTreatmentManager implements Runnable {

    private static final Logger LOGGER = LogManager.getLogger(DataTreatmentManager.class.getName());
    private final DataTreatmentPlugin plugin;   // plugin served by this manager
    private final Thread pluginThread;  // thread running the plugin

    /**
     * Construct the manager of a plugin and start the plugin thread.<br>
     *
     * @param plugin plugin to manage
     */
    public DataTreatmentManager(DataTreatmentPlugin plugin) {
        this.plugin = plugin;
        pluginThread = new Thread(plugin, plugin.dtGetPluginName());
        pluginThread.start();
    }

    /**
     * Wait for the end of the plugin thread.<br>
     */
    @Override
    public void run() {
        try {
            pluginThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        LOGGER.info("DataTreatmentManager of " + plugin.dtGetPluginName() + " terminated");
    }

    /**
     * Get copies of the commands of the plugin, so that the listeners added to
     * them stay with the caller.<br>
     *
     * @return the commands of the plugin
     */
    public List<DTCommand> dtGetAvailableCommands() {
        List<DTCommand> commands = new ArrayList<>();
        for (DTCommand cmd : plugin.dtGetAvailableCommands()) {
            commands.add(cmd.clone());
        }
        return commands;
    }

    /**
     * @return the data streams of the plugin
     */
    public List<DTDataStream> dtGetAvailableDataStreams() {
        return plugin.dtGetAvailableDataStreams();
    }

    /**
     * Send a command to the plugin.<br>
     *
     * @param cmd command to send
     */
    public void dtSendCommand(DTCommand cmd) {
        plugin.dtSendCommand(cmd);
    }

    /**
     * Request the opening of a data stream and hand it to the plugin.<br>
     *
     * @param ds data stream to open (in CREATED state)
     */
    public void dtOpenDataStream(DTDataStream ds) {
        handOver(ds, dtDataStreamOperationRequest.OPEN);
        plugin.dtOpenDataStream(ds);
    }

    /**
     * Request the closing of a data stream and hand it to the plugin.<br>
     *
     * @param ds data stream to close (in CREATED state)
     */
    public void dtCloseDataStream(DTDataStream ds) {
        handOver(ds, dtDataStreamOperationRequest.CLOSE);
        plugin.dtCloseDataStream(ds);
    }

    // bring the data stream through the RECEIVED and SENT states with the request
    private static void handOver(DTDataStream ds, dtDataStreamOperationRequest op) {
        ds.setOperationRequest(op);
        ds.streamReceived();
        ds.streamSent();
    }

    /**
     * Ask the plugin thread, and with it {@link #run()}, to end.<br>
     */
    public void terminate() {
        plugin.terminate();
    }
}
