package com.st.mtt.datatreatmentplugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.dataset.DTDataSet;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.List;

/**
 * DataTreatmentPlugin is the base of the plugins (data gateways) that drive a
 * kind of device.<br>
 * A plugin offers commands and data streams; the
 * {@link com.st.mtt.datatreatmentmanager.DataTreatmentManager
 * DataTreatmentManager} runs it in its own thread, sends it commands, and
 * hands it data streams to open or close.<br>
 *
 */
public abstract class DataTreatmentPlugin implements Runnable {

    protected String pluginName;    // name of the plugin

    /**
     * @return the name of the plugin
     */
    public abstract String dtGetPluginName();

    /**
     * @return the commands the plugin offers
     */
    public abstract List<DTCommand> dtGetAvailableCommands();

    /**
     * Queue a command; its result comes through its result listeners.<br>
     *
     * @param cmd command to execute
     *
     * @return 0
     */
    public abstract int dtSendCommand(DTCommand cmd);

    /**
     * @return the data sets the plugin offers
     */
    public abstract List<DTDataSet> dtGetAvailableDataSets();

    /**
     * @return the data streams the plugin offers
     */
    public abstract List<DTDataStream> dtGetAvailableDataStreams();

    /**
     * Open a data stream that is in SENT state.<br>
     *
     * @param ds data stream to open
     *
     * @return true if opened
     */
    public abstract boolean dtOpenDataStream(DTDataStream ds);

    /**
     * Close a data stream that is in SENT state.<br>
     *
     * @param ds data stream to close
     *
     * @return true if closed
     */
    public abstract boolean dtCloseDataStream(DTDataStream ds);

    /**
     * Ask the plugin thread to end.<br>
     */
    public abstract void terminate();
}
