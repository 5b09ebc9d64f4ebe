package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Interprets a script one line at a time. Progress is driven by ModelFx.scriptReadLinePropty:
 * Wait, Loop, EndLoop and unknown lines move it here, while Send and Pause leave it unchanged in
 * this class.
 */
public class Script {

    /**
     * class logger
     */
    private static final Logger LOGGER = LogManager.getLogger(Script.class.getName());
    public static final String SCRIPT_WAIT = "Wait";
    public static final String SCRIPT_SEND = "Send";
    public static final String SCRIPT_SEPARATOR = ";";
    public static final String SCRIPT_COMMENT = "#";
    public static final String SCRIPT_PAUSE = "Pause";
    public static final String SCRIPT_LOOP = "Loop";
    public static final String SCRIPT_ENDLOOP = "EndLoop";
    public static final String SCRIPT_DECIMAL_VAR_START = "[";
    /**
     * Starts with SCRIPT_DECIMAL_VAR_START, so hexadecimal variables must be replaced before
     * decimal ones or "[&i]" would be read as the decimal name "&i".
     */
    public static final String SCRIPT_HEXADECIMAL_VAR_START = "[&";
    public static final String SCRIPT_VAR_END = "]";
    /**
     * A Pause comment is the text between the first and the last double quote of the line.
     */
    public static final String SCRIPT_PAUSE_COMMENT = "\"";
    public static final String SCRIPT_EXTENSION_DESC = "Text Files";
    public static final String SCRIPT_EXTENSION_VAL = "*.txt";
    public static final String SCRIPT_VERDICT_EXTENSION_DESC = "Text Files";
    public static final String SCRIPT_VERDICT_EXTENSION_VAL = "*.txt";

    public static final String SCRIPT_POPUP_TITLE = "SCRIPT";
    public static final String SCRIPT_PAUSE_TEXT = "Pause";

    public static final String INVALID_CMD_LINE = "Invalid command. Line ";
    public static final String INVALID_PARAMETERS_LINE = "Invalid parameters. Line ";
    public static final String INVALID_ENDLOOP = "Invalid EndLoop without Loop. Line ";
    public static final String PRESS_OK = "\n\nPress OK to continue";

    // Current timer that handles the wait command
    protected Timer scriptTimer;
    // Reference to the script UI controller
    protected final FXMLController mainFxmlCtrl;
    // Link to the current model
    protected ModelFx model;
    // Controller
    protected Controller controller;
    // HashMap to store variables
    protected HashMap<String, ScriptElement> scriptElements;
    // contains the current loop keys (in order)
    protected LinkedList<String> loopList;

    //--------------------------------------------------
    /**
     * Constructor
     *
     * @param mainFxml
     * @param model
     * @param controller
     */
    public Script(FXMLController mainFxml, ModelFx model, Controller controller) {
        this.mainFxmlCtrl = mainFxml;
        this.model = model;
        this.controller = controller;
        // Loop variables are keyed by name, so a Loop that reuses a name replaces the earlier
        // entry.
        scriptElements = new HashMap();
        // Innermost open loop is last. EndLoop always works on the last entry, so loops must nest
        // and never overlap.
        loopList = new LinkedList();
    }

    //--------------------------------------------------
    /**
     * Displays error message when an error occurs in the script
     *
     * @param scriptLinePair
     */
    public void displayScriptError(Pair<Integer, String> scriptLinePair) {
        displayScriptError(scriptLinePair, INVALID_CMD_LINE);
    }

    //--------------------------------------------------
    /**
     * Displays error message when an error occurs in the script
     *
     * @param scriptLinePair
     * @param errorText
     */
    @SuppressWarnings("rawtypes")
    public void displayScriptError(Pair<Integer, String> scriptLinePair, String errorText) {
        // Logs the line text, not the line number held in the pair key.
        LOGGER.warn("[" + scriptLinePair.getValue() + "] Malformed command in the script");
        model.setScriptError(scriptLinePair.getValue());

        mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, errorText);
    }

    //--------------------------------------------------
    /**
     * Processes a script code line
     *
     * @param scriptLine Format = < line number, value>
     */
    public void processNextLine(Pair<Integer, String> scriptLine) {
        String line = scriptLine.getValue();

        // No keyword is a prefix of another, so the order of these tests does not change which
        // branch runs.
        if (line.startsWith(SCRIPT_WAIT)) {
            // Processes a wait line
            processScriptWait(scriptLine);
        } else if (line.startsWith(SCRIPT_SEND)) {
            // Processes a send line
            scriptSendCommand(scriptLine);
        } else if (line.startsWith(SCRIPT_PAUSE)) {
            // Opens a popup window and wait for the OK button select
            processScriptPause(scriptLine);
        } else if (line.startsWith(SCRIPT_LOOP)) {
            // Processes a loop line
            processScriptLoop(scriptLine);
        } else if (line.startsWith(SCRIPT_ENDLOOP)) {
            // Processes an End Loop line
            processScriptEndLoop(scriptLine);
        } else {
            // Unknown lines are skipped, not reported, so the script keeps running.
            LOGGER.warn("[" + line + "] unknown in the script");
            // Go to the next line in the script
            ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
        }
    }

    //--------------------------------------------------
    /**
     * Processes a wait line by starting a timer and update the scriptReadLine
     * when the time expires
     *
     * @param scriptLine
     */
    private void processScriptWait(Pair<Integer, String> scriptLine) {
        String parameters = getScriptParameters(scriptLine.getValue());
        if (!parameters.isEmpty()) {
            try {
                // Launch a timer that fires after the wait time then allow to process the next line
                Long nbMs = Long.parseLong(parameters, 10);
                // Daemon timer, so a pending wait does not keep the JVM alive. The next-line
                // update runs on the timer thread.
                scriptTimer = new Timer(true);
                scriptTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
                    }
                }, nbMs);

            } catch (NumberFormatException ex) {
                // Displayed an error into script
                displayScriptError(scriptLine);
            }
        } else {
            // Displayed an error into script
            displayScriptError(scriptLine);
        }
    }

    //--------------------------------------------------
    /**
     * Processes a Loop line by creating a loop object
     *
     * @param scriptLine
     */
    private void processScriptLoop(Pair<Integer, String> scriptLine) {
        String parameters = getScriptParameters(scriptLine.getValue());
        if (!parameters.isEmpty()) {
            try {
                // Get parameters
                ScriptLoop loopElement = new ScriptLoop();
                // The current read line is stored as the loop start, so EndLoop jumps back to the
                // line right after this Loop.
                if (loopElement.initScriptLoop(parameters, ModelFx.scriptReadLinePropty.getValue())) {
                    //Add loop to the variable map
                    scriptElements.put(loopElement.getName(), loopElement);
                    // Add the key to the end of the list
                    loopList.add(loopElement.getName());
                    // Loop entries are only added here. EndLoop removes them from loopList when
                    // the loop ends, but the map entry stays and can still be used as a variable.
                    model.setScriptComment("-- Loop Start (" + loopElement.getName() + "=" + loopElement.getValue() + ") --");
                    ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
                } else {
                    mainFxmlCtrl.displayScriptErrorRunLater(scriptLine, INVALID_PARAMETERS_LINE);
                }
            } catch (NumberFormatException ex) {
                // Displayed an error into script
                mainFxmlCtrl.displayScriptErrorRunLater(scriptLine, INVALID_PARAMETERS_LINE);
            }
        } else {
            // Displayed an error into script
            mainFxmlCtrl.displayScriptErrorRunLater(scriptLine, INVALID_PARAMETERS_LINE);
        }
    }

    //--------------------------------------------------
    /**
     * Processes an EndLoop line by looking for the associated Loop and change the
     * scriptline if needed.
     *
     * @param scriptLine
     */
    private void processScriptEndLoop(Pair<Integer, String> scriptLine) {
        // An empty loopList gives a null key and so a null lookup, which is reported as an EndLoop
        // without Loop.
        ScriptLoop loop = (ScriptLoop) scriptElements.get(loopList.peekLast());
        // If this loop instance exists
        if (loop != null) {
            // Checks if the loop as terminated
            int nextLine = loop.getNextLineNumber();
            // -1 means the loop has reached its end value. Any other value is the first line of
            // the loop body.
            if (nextLine == -1) {
                LOGGER.info("end of loop");
                // the loop is terminated. Remove its key from the loopList
                loopList.pollLast();
                model.setScriptComment("-- Loop End (" + loop.getName() + ") --");
                // Change the current line number
                ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
            } else {
                model.setScriptComment("-- Loop (" + loop.getName() + "=" + loop.getValue() + ") --");
                // Change the current line number
                ModelFx.scriptReadLinePropty.setValue(nextLine);
            }
        } else {
            // EndLoop without Loop
            // Displayed an error into script
            mainFxmlCtrl.displayScriptErrorRunLater(scriptLine, INVALID_ENDLOOP);
        }
    }

    //--------------------------------------------------
    /**
     * Processes a Pause line by opening a popup window with a comment or not
     *
     * @param scriptLine
     */
    private void processScriptPause(Pair<Integer, String> scriptLine) {
        String line = scriptLine.getValue();
        String myComment = "";
        // Checks if popup needs to have a comment
        if (((line.indexOf(SCRIPT_PAUSE_COMMENT) > -1) && (line.lastIndexOf(SCRIPT_PAUSE_COMMENT) > -1) && (line.indexOf(SCRIPT_PAUSE_COMMENT) != line.lastIndexOf(SCRIPT_PAUSE_COMMENT)))) {
            // Example: with i=3, Pause "Set [i]" shows "Set 3" followed by PRESS_OK.
            myComment = line.subSequence(line.indexOf(SCRIPT_PAUSE_COMMENT) + 1, line.lastIndexOf(SCRIPT_PAUSE_COMMENT)).toString();
            // Checks if the comment contains variables
            myComment = replaceScriptVariables(myComment);
        }
        // Opens the popup window
        mainFxmlCtrl.openPopup(SCRIPT_POPUP_TITLE, SCRIPT_PAUSE_TEXT, myComment + PRESS_OK);
    }

    //--------------------------------------------------
    /**
     * Stops the timer
     */
    public void stopTimer() {
        if (scriptTimer != null) {
            scriptTimer.cancel();
            scriptTimer = null;
        }
    }

    //--------------------------------------------------
    /**
     * Reads the text as ISO-8859-1
     *
     * @return true if no errors
     */
    public boolean loadfile() {
        try {
            // ISO-8859-1 maps every byte to a character, so reading never fails on an invalid
            // encoding.
            List<String> lines = Files.readAllLines(model.getScriptFile().toPath(), StandardCharsets.ISO_8859_1);
            // Counts every file line, including blank, comment and rejected lines, so stored
            // numbers match positions in the file.
            int ln = 0;
            for (String line : lines) {
                // remove useless spaces
                line = cleanScriptLine(line);
                // Only lines that start with a keyword after cleaning are kept for execution.
                if ((!line.isEmpty()) && (line.startsWith(SCRIPT_WAIT)
                        || line.startsWith(SCRIPT_SEND)
                        || line.startsWith(SCRIPT_PAUSE)
                        || line.startsWith(SCRIPT_LOOP)
                        || line.startsWith(SCRIPT_ENDLOOP))) {
                    model.getScriptLines().add(new Pair<Integer, String>(ln, line));
                } else if (!line.isEmpty() && !line.startsWith(SCRIPT_COMMENT)) {
                    // the line must not be displayed into the stext
                    mainFxmlCtrl.displayScriptError(new Pair<Integer, String>(ln, line), "Invalid text. Line ", true);
                }
                ln++;
            }
            return true;
        } catch (IOException ex) {
            LOGGER.error("Could not read script file error: " + ex);
            model.setError(ModelAbstract.enumErrId.MDL_ERROR_READING_SCRIPT, "", "");
            return false;
        }
    }

    //-------------------------------------------------------
    /**
     * Send the ACI command into the script using variables if require
     *
     * @param scriptLine
     */
    @SuppressWarnings("rawtypes")
    protected void scriptSendCommand(Pair<Integer, String> scriptLine) {
        String line = scriptLine.getValue();
        // Get command with parameters; parameters inside () ; separated
        String nameParam = getScriptParameters(line);
        if (!nameParam.isEmpty()) {
            String name;
            String param = "";
            // Separates command name and the command parameters
            if (nameParam.contains(SCRIPT_SEPARATOR)) {
                // Example: "Send(CMD;1;2)" gives name "CMD" and param " ; ; ;1;2". Without a
                // separator, param stays empty.
                name = nameParam.substring(0, nameParam.indexOf(SCRIPT_SEPARATOR));
                param = nameParam.substring(nameParam.indexOf(SCRIPT_SEPARATOR) + 1, nameParam.length());
                param = " ; ; ;" + param;
            } else {
                name = nameParam;
            }
            // Checks the command
            if (model.aciCommandList.contains(name)) {
                // Displays the command into the script
                model.setScriptNextLine(name);
                LOGGER.info("Script command sent : " + name);
                // Sends ACI command
                controller.sendAciCmd(name, param);
            } else {
                // Displays an error into script
                displayScriptError(scriptLine);
            }
        } else {
            // Displays an error into script
            displayScriptError(scriptLine);
        }
    }

    //-------------------------------------------------------
    /**
     * Removes the useless spaces of a script line
     *
     * @param line
     * @return the cleaned line
     */
    protected String cleanScriptLine(String line) {
        // remove useless spaces
        // Do not remove spaces on the left side of the Pause comment
        if (line.contains(SCRIPT_PAUSE)) {
            // Removes the spaces on the left of the line
            line = line.replaceAll("^\\s+", "");
        } else {
            //Removes all spaces
            line = line.replaceAll("\\s+", "");
        }
        return line;
    }

    //-------------------------------------------------------
    /**
     * Gets the command parameters (between ( and ) )
     *
     * @param line
     * @return String containing the parameters or an empty string
     */
    protected String getScriptParameters(String line) {
        String param = "";
        // If there is a command between () (and its separator ;)
        if (((line.indexOf('(') > -1) && (line.indexOf(')') > -1) && (line.indexOf(')') > line.indexOf('(')))) {
            // Example: "Wait(100)" gives "100". Without a valid pair the result is empty.
            param = line.substring(line.indexOf('(') + 1, line.indexOf(')'));
            //checks if variable has been used in line
            param = replaceScriptVariables(param);
        }
        return param;
    }

    //-------------------------------------------------------
    /**
     * Replaces all the variables in the script line
     *
     * @param line
     * @return line
     */
    protected String replaceScriptVariables(String line) {
        // Hexadecimal first, because SCRIPT_HEXADECIMAL_VAR_START also begins with
        // SCRIPT_DECIMAL_VAR_START.
        line = replaceAllParametersHexa(line);
        line = replaceAllParametersDecimal(line);
        return line;
    }

    //---------------------------------------------------------
    /**
     * Replaces all the hexadecimal variables in the script line
     *
     * @param line
     * @return line
     */
    private String replaceAllParametersHexa(String line) {
        int openBracketPos;
        int closeBracketPos;
        do {
            // Gets the position of the first [& in the line
            openBracketPos = line.indexOf(SCRIPT_HEXADECIMAL_VAR_START);
            // Gets the position of the first ] in the line (starting from openBracketPos)
            closeBracketPos = line.indexOf(SCRIPT_VAR_END, openBracketPos);
            // Checks if a variable has been found
            if ((openBracketPos > -1) && (closeBracketPos > -1) && ((openBracketPos + 2) < closeBracketPos)) {
                // Extracts the variable from [& to ]
                String variable = line.substring(openBracketPos + 2, closeBracketPos);
                // Looks for the variable in the variable map
                ScriptElement element = (ScriptElement) scriptElements.get(variable);
                if (element != null) {
                    // Converts the value to hexadecimal
                    int value = element.getValue();
                    LOGGER.debug("Replace variable : " + variable);
                    // Example: i=26 turns "[&i]" into "0x1a".
                    line = line.substring(0, openBracketPos) + "0x" + Integer.toHexString(value) + line.substring(closeBracketPos + 1);
                } else {
                    // the variable is not known in the map
                    LOGGER.warn("Variable not found");
                    // line will not be sent
                    line = "";
                }
            } else {
                // nothing left to replace
                break;
            }
        } while (openBracketPos > 0);
        return line;
    }

    //---------------------------------------------------------
    /**
     * Replaces all the decimal variables in the script line
     *
     * @param line
     * @return line
     */
    private String replaceAllParametersDecimal(String line) {
        int openBracketPos;
        int closeBracketPos;
        do {
            // Gets the position of the first [ in the line
            openBracketPos = line.indexOf(SCRIPT_DECIMAL_VAR_START);
            // Gets the position of the first ] in the line
            closeBracketPos = line.indexOf(SCRIPT_VAR_END);
            // Checks if a variable has been found
            if ((openBracketPos > -1) && (closeBracketPos > -1) && ((openBracketPos + 1) < closeBracketPos)) {
                // Extracts the variable from [ to ]
                String variable = line.substring(openBracketPos + 1, closeBracketPos);
                // Looks for the variable in the variable map
                ScriptElement element = (ScriptElement) scriptElements.get(variable);
                if (element != null) {
                    // Gets the variable value
                    int value = element.getValue();
                    LOGGER.debug("Replace variable : " + variable);
                    // Example: i=26 turns "[i]" into "26".
                    line = line.substring(0, openBracketPos) + Integer.toString(value) + line.substring(closeBracketPos + 1);
                } else {
                    // The variable is not known in the map
                    LOGGER.warn("Variable not found");
                    // line will not be sent
                    line = "";
                }
            } else {
                // nothing left to replace
                break;
            }
        } while (openBracketPos > 0);
        return line;
    }

}
