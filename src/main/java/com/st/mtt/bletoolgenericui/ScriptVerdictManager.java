/*
 * Shared base for script verdict recording. startScript resets the result list and marks a script
 * as running. Subclasses fill resultList and compute scriptVerdict, and their saveVerdict
 * implementations use getVerdictFilePath and prepareVerdictHeadLine to write the report, keeping
 * columns at fixed width through the format constants.
 */
package com.st.mtt.bletoolgenericui;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ScriptVerdictManager {

    // Constants
    protected static final String VERDICT_COL1_FORMAT = "%-40.40s";
    /**
     * "%-N.Ns" left-aligns, pads to N characters and truncates longer text to N, so columns stay
     * aligned; a 50-character command line keeps only its first 40 characters.
     */
    protected static final String VERDICT_COL2_FORMAT = "%-6.6s";
    protected static final String VERDICT_COL3_FORMAT = "%-10.10s";

    private static final Logger LOGGER = LogManager.getLogger(ScriptVerdictManager.class.getName());

    protected abstract class ScriptAbstractVerdictElement {

        protected String cmdStatus;
    }

    /**
     * Shared with subclasses; it is created once and cleared on every startScript rather than
     * replaced.
     */
    protected final ArrayList<ScriptAbstractVerdictElement> resultList;
    protected boolean scriptStarted = false;
    protected boolean scriptVerdict = false;
    protected String scriptName;
    protected Path scriptPath;
    protected boolean saveVerdictEnabled = true;

    public ScriptVerdictManager() {
        resultList = new ArrayList<>();
    }

    public void startScript(String scriptName) {
        this.scriptPath = Paths.get(scriptName);
        // Only the file name part is kept for the report and the generated verdict name, while the
        // full path is kept to place the verdict file.
        this.scriptName = scriptPath.getFileName().toString();
        this.resultList.clear();
        this.scriptStarted = true;
        this.scriptVerdict = false;
    }

    public abstract boolean stopScript();

    public abstract void putNextLineScript(String cmdName);
    
    public abstract void putError(String cmdName);
    
    public abstract void putComment(String comment);

    public abstract Boolean saveVerdict(String filePath);

    public boolean isSaveVerdictEnabled() {
        return saveVerdictEnabled;
    }

    public void setSaveVerdictEnabled(boolean saveVerdictEnabled) {
        this.saveVerdictEnabled = saveVerdictEnabled;
    }

    protected Path getVerdictFilePath(String filePath) {
        Path path;
        // Only an empty filePath selects the generated name, and that branch relies on startScript
        // having set scriptName and scriptPath; script "tests/run.txt" gives
        // "tests/verdict_run_<dd-MM-yyyy_HH-mm-ss>.txt".
        if ("".equals(filePath)) {
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
            String verdictFileName = "verdict_"
                    + StringUtils.substringBeforeLast(this.scriptName, ".") + "_"
                    + dateFormat.format(new Date()) + ".txt";
            Path parent = this.scriptPath.getParent();
            // A script given without directory has no parent: write next to it
            path = (parent == null) ? Paths.get(verdictFileName)
                    : Paths.get(parent.toString(), verdictFileName);
        } else {
            path = Paths.get(filePath);
        }
        return path;
    }
    
    protected boolean prepareVerdictHeadLine(StringBuilder headerLine, FileWriter outWriter){
        final String lineBreak = System.getProperty("line.separator");
        try {
            outWriter.write("SCRIPT REPORT" + lineBreak + lineBreak);
            outWriter.write("Script name : " + scriptName + lineBreak);
            final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            outWriter.write("Test date : " + dateFormat.format(new Date())
                    + lineBreak + lineBreak);
            // The verdict text depends on scriptVerdict, so stopScript must run before saving;
            // otherwise the false value set by startScript reports FAILED.
            if (this.scriptVerdict) {
                outWriter.write("Verdict : SUCCESS    No error detected" + lineBreak
                        + lineBreak);
            } else {
                outWriter.write("Verdict : FAILED    Some error have been detected"
                        + lineBreak + lineBreak);
            }
            // The caller-built column header is written last, just before the table rows.
            outWriter.write(headerLine.toString());
            return true;
        } catch (IOException ex) {
            LOGGER.warn("File IO error", ex);
            // Returning false makes callers skip the table and report failure.
            return false;
        }
    }
}
