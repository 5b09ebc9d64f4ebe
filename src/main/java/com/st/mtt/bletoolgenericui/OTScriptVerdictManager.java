/*
 * Collects per-line results of a script run and writes them as a three-column text verdict report.
 * putNextLineScript only stages a fresh element. putCommandLineResponse appends responses to that
 * staged element, and putDtCmdResult stamps its status and adds it to the shared resultList.
 * putError and putComment add their element straight away. stopScript derives the overall verdict
 * from every stored status, and saveVerdict then writes the base-class header followed by one
 * table row per element.
 */
package com.st.mtt.bletoolgenericui;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OTScriptVerdictManager extends ScriptVerdictManager {

    private static final Logger LOGGER = LogManager.getLogger(OTScriptVerdictManager.class.getName());

    /**
     * Per-line record: the text of the script line or comment, plus every response line captured
     * for it, which buildTable prints in the result column.
     */
    private class ScriptOTVerdictElement extends ScriptAbstractVerdictElement {

        private String commandLine;
        private List<String> commandLineResponse = new ArrayList<>();
    }

    private ScriptOTVerdictElement currentElement = new ScriptOTVerdictElement();
    
    /**
     * Holds command lines added with addCmdLineInList; it is emptied only when a new script
     * starts.
     */
    private final LinkedList<String> cmdLineList = new LinkedList<>();

    @Override
    public void startScript(String scriptName) {
        super.startScript(scriptName);
        this.cmdLineList.clear();
    }

    @Override
    public boolean stopScript() {
        // The verdict passes only when each stored status is "OK" or "--" (comments); any other
        // status, such as "ERROR", fails it. With saving disabled the loop is skipped, true is
        // returned and scriptVerdict keeps its previous value.
        boolean verdict = true;
        if (saveVerdictEnabled) {
            for (ScriptAbstractVerdictElement e : resultList) {
                if (!(("OK".equals(e.cmdStatus)) || ("--".equals(e.cmdStatus)))) {
                    verdict = false;
                }
            }
            this.scriptVerdict = verdict;
        }
        return verdict;
    }

    @Override
    public void putNextLineScript(String cmdName) {
        // Stages the element without adding it to resultList; it is stored only once
        // putDtCmdResult gives it a status, so a line that never gets a result does not appear in
        // the report.
        currentElement = new ScriptOTVerdictElement();
        currentElement.commandLine = cmdName;
        currentElement.commandLineResponse.clear();
    }

    @Override
    public void putError(String cmdName) {
        // Creating new script element
        currentElement = new ScriptOTVerdictElement();
        // Adding current element
        currentElement.commandLine = cmdName;
        currentElement.commandLineResponse.clear();
        currentElement.cmdStatus = "ERROR";
        resultList.add(currentElement);
    }

    @Override
    public void putComment(String comment) {
        // Creating new script element
        currentElement = new ScriptOTVerdictElement();
        // Adding current element
        currentElement.commandLine = comment;
        currentElement.commandLineResponse.clear();
        currentElement.cmdStatus = "--";
        this.resultList.add(currentElement);
    }

    public void putCommandLineResponse(String commandLineResponse){
        // Responses received while no script is running are dropped.
        if(scriptStarted){
            currentElement.commandLineResponse.add(commandLineResponse);
        }
    }
    
    public void changeStatus(String dtStatus){
        if(scriptStarted){
            // Overwrites the status of the most recently stored element, not the staged one; with
            // an empty resultList the get call throws IndexOutOfBoundsException.
            this.resultList.get(this.resultList.size() - 1).cmdStatus = dtStatus;
        }
    }
    
    @Override
    public Boolean saveVerdict(String filePath) {
        boolean status = false;
        // Returns true without writing when saving is disabled or no script was ever started, so
        // callers see those cases as success; false means the header or the file could not be
        // written.
        if ((saveVerdictEnabled) && (scriptName != null)) {
            final String lineBreak = System.getProperty("line.separator");

            StringBuilder headerLine = new StringBuilder("");
            headerLine.append(String.format(VERDICT_COL1_FORMAT, "Command line"));
            headerLine.append(" | ");
            headerLine.append(String.format(VERDICT_COL2_FORMAT, "Status"));
            headerLine.append(" | ");
            headerLine.append("Command line result");
            headerLine.append(lineBreak);

            // An empty filePath produces a generated name next to the script, as built by
            // getVerdictFilePath.
            try (FileWriter fout = new FileWriter(getVerdictFilePath(filePath).toFile())) {
                // Rows are written only if the header succeeded; errors writing individual rows
                // are logged inside buildTable and do not change the returned status.
                if (this.prepareVerdictHeadLine(headerLine, fout)) {
                    this.buildTable(fout, resultList);
                    fout.write(lineBreak + "END of report" + lineBreak);
                    status = true;
                }
            } catch (FileNotFoundException ex) {
                LOGGER.warn("File error catched : Exception details :", ex);
            } catch (IOException ex) {
                LOGGER.warn("File IO error", ex);
            }
        } else {
            status = true;
        }
        return status;
    }

    public void addCmdLineInList(String cmdLine){
       this.cmdLineList.add(cmdLine);
    }
    
    public List getCmdLineList(){
        return this.cmdLineList;
    }
    
    private void buildTable(FileWriter outWriter,
            ArrayList<ScriptAbstractVerdictElement> resultList) {

        final String lineBreak = System.getProperty("line.separator");

        for (ScriptAbstractVerdictElement verdictElement : resultList) {
            // The cast holds because every element this class adds to resultList is a
            // ScriptOTVerdictElement.
            final ScriptOTVerdictElement e = (ScriptOTVerdictElement) verdictElement;

            final StringBuilder verdictLine = new StringBuilder("");
            verdictLine.append(String.format(VERDICT_COL1_FORMAT, e.commandLine));
            verdictLine.append(" | ");
            verdictLine.append(String.format(VERDICT_COL2_FORMAT, e.cmdStatus));
            verdictLine.append(" | ");
            // A line without responses ends right after the status column.
            if (e.commandLineResponse.isEmpty()) {
                verdictLine.append(lineBreak);
            }
            // The first response shares the row with the command line. Each further response gets
            // its own row, with blank padded first two columns so it lines up under the result
            // column; responses "Done" and "0x1" give "cmd | OK | Done" and then a row of 40
            // spaces, " | ", 6 spaces, " | 0x1".
            for (int i = 0; i < e.commandLineResponse.size(); i++) {
                if (i == 0) {
                    verdictLine.append(e.commandLineResponse.get(i));
                    verdictLine.append(lineBreak);
                } else {
                    verdictLine.append(String.format(VERDICT_COL1_FORMAT, ""));
                    verdictLine.append(" | ");
                    verdictLine.append(String.format(VERDICT_COL2_FORMAT, ""));
                    verdictLine.append(" | ");
                    verdictLine.append(e.commandLineResponse.get(i));
                    verdictLine.append(lineBreak);
                }
            }
            try {
                outWriter.write(verdictLine.toString());
            } catch (IOException ex) {
                LOGGER.warn("File IO error", ex);
            }
        }
    }
    
    public void putDtCmdResult(String dtStatus) { 
        if (scriptStarted) {
            // The element staged by putNextLineScript gets the status and is appended; outside a
            // running script nothing is stored.
            this.currentElement.cmdStatus = dtStatus;
            resultList.add(currentElement);
        }
    }
    
    
}
