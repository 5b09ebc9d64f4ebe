package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;

import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Script interpreter for the Thread mode. Send lines carry a full command line instead of an ACI
 * name and parameters.
 */
public class ScriptThread extends Script {

    /**
     * class logger
     */
    private static final Logger LOGGER = LogManager.getLogger(ScriptThread.class.getName());

    public ScriptThread(FXMLController mainFxml, ModelFx model, Controller controller) {
        super(mainFxml, model, controller);
    }

    /**
     * Spaces are kept because the command line is sent as written. Non-Pause lines keep leading
     * spaces too, so only lines starting with a keyword are loaded.
     */
    @Override
    protected String cleanScriptLine(String line) {
        // remove useless spaces
        // Do not remove spaces on the left side of the Pause comment
        if (line.contains(SCRIPT_PAUSE)) {
            // Removes the spaces on the left of the line
            line = line.replaceAll("^\\s+", "");
        }
        return line;
    }

    //-------------------------------------------------------
    /**
     * Sends the command line of the script for the Thread mode
     *
     * @param scriptLine
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected void scriptSendCommand(Pair<Integer, String> scriptLine) {
        String line = scriptLine.getValue();
        // Get command with parameters; parameters inside ()
        String name = getScriptParameters(line);
        // An empty result comes from missing parentheses or an unknown variable.
        if (!name.isEmpty()) {
            // Sends command only if the previous one has been handled
            // Processes the Thread Script command
            if ("Done".equals(model.getStatOfCommandLineResponse())) {
                // Displays the command into the script
                model.setScriptNextLine(name);
                LOGGER.info("Script command sent : " + name);
                // Sends the command line
                controller.sendThreadCommandLine(name);
            }
        } else {
            // Displays an error into script
            displayScriptError(scriptLine);
        }
    }
}
