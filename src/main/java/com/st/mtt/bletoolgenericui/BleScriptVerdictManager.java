package com.st.mtt.bletoolgenericui;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Class for saving script detailled result (Commands with ACI details)
 *
 */
public class BleScriptVerdictManager extends ScriptVerdictManager {

	private static final Logger LOGGER = LogManager.getLogger(BleScriptVerdictManager.class.getName());
	
	//Command & data result element
	protected class ScriptBLEVerdictElement extends ScriptAbstractVerdictElement
	{
		private String commandName;
		private String aciStatus;
		private String aciData;
	}
	
	private ScriptBLEVerdictElement currentElement = new ScriptBLEVerdictElement();

	
	/*Start the script recording*/
	public void startScript(String filename) {
		
		super.startScript(filename);
		
		// Start with a new Script verdict element
		currentElement = new ScriptBLEVerdictElement();
	}

	//Stop the script recording
	public boolean stopScript() {
		
		// An empty list gives true. When saving is disabled, scriptVerdict is left unchanged.
		boolean verdict = true; // Pass by default
		
		// Check verdict only if saving is enabled
		if (saveVerdictEnabled == true){
			
			// Search for fail in the list
			for ( ScriptAbstractVerdictElement element : resultList){
				
				// The cast holds because this class only ever adds ScriptBLEVerdictElement objects
				// to resultList.
				ScriptBLEVerdictElement e = (ScriptBLEVerdictElement) element;
				
				// A row passes only with ACI status "0x00" and command status "OK". Comment rows
				// ("--") are skipped, while "ERROR" rows, any other status, or a missing (null)
				// ACI status fail the script.
				if(("0x00".equals(e.aciStatus) && "OK".equals(e.cmdStatus)) || "--".equals(e.cmdStatus)){
					// ignore this test
				} else {
					// Verdict is failed
					verdict = false;
				}
			}
			
			// Update the global verdict flag
			scriptVerdict = verdict;
		}
		// Return the script result
		return verdict;
	}

	/*Start a new command in the list*/
	public void putNextLineScript(String cmdName) {

		// The new element only enters resultList later, through putDtCmdResult. Its aciStatus
		// stays null until putAciLogStatus runs.
		currentElement = new ScriptBLEVerdictElement();

		// Add the command name in the object
		currentElement.commandName = cmdName;
		currentElement.aciData = "";		
	}
	
	/*Add an error in the list*/
	public void putError(String cmdName) {
		
		currentElement = new ScriptBLEVerdictElement();
		
		currentElement.commandName = cmdName;
		currentElement.aciData = "";
		currentElement.aciStatus = "";
		currentElement.cmdStatus = "ERROR";

		// Add the current element in the buffer list
		resultList.add(currentElement);
		
	}	
	
	/*Add a comment in the list*/
	public void putComment(String comment) {
		
		currentElement = new ScriptBLEVerdictElement();
		
		currentElement.commandName = comment;
		currentElement.aciData = "";
		currentElement.aciStatus = "";
		currentElement.cmdStatus = "--";
		
		// Add the current element in the buffer list
		resultList.add(currentElement);
	}

	/*Add an ACI status into the list*/
	public void putAciLogStatus(String aciLog) {
		
		// After putError or putComment, this changes the element already stored in the list.
		if ( scriptStarted ){
			currentElement.aciStatus = aciLog;
		}
	}

	
	/*Add an ACI command name & data into the list*/
	public void putAciLogData(String aciLogData) {

		if ( scriptStarted ){
			currentElement.aciData = aciLogData;
		}
	}
	
	/*Add a Data Treatment command status into the list*/
	public void putDtCmdResult(String dtStatus) {
		
		// Add the current element in the buffer list
		if ( scriptStarted ){
			
			// Adding the element here means a second call before the next putNextLineScript puts
			// the same object into the list twice.
			currentElement.cmdStatus = dtStatus;
			resultList.add(currentElement);
		}
	}

	/*
	 * Save the script verdict
	 */
	public Boolean saveVerdict(String filePathName) {

		// This is true when saving is disabled or no script name is set, so a skipped save is
		// reported as success.
		boolean status = false;
		
		// Make real save only if script name was specified
		if ((saveVerdictEnabled == true) && (scriptName != null)) {
			
			String lineBreak = System.getProperty("line.separator");

			// Prepare the header line
			StringBuilder headerLine = new StringBuilder("");
			// "%-40.40s" pads to 40 characters and cuts anything longer. Rows use the same widths,
			// so columns line up with the header.
			headerLine.append(String.format("%-40.40s", "Command"));
			headerLine.append(" | ");
			headerLine.append(String.format("%-6.6s", "Sent"));
			headerLine.append(" | ");			
			headerLine.append(String.format("%-10.10s", "ACI status"));
			headerLine.append(" | ");
			headerLine.append("ACI raw result");
			headerLine.append(lineBreak);
			
			// Create a file
			try (FileWriter outWriter = new FileWriter(getVerdictFilePath(filePathName).toFile())) {
				
				// Prepare the header line
				if ( prepareVerdictHeadLine(headerLine, outWriter)){
					
					// Display next command result
					for ( ScriptAbstractVerdictElement element : resultList){
						
						ScriptBLEVerdictElement bleElement = (ScriptBLEVerdictElement) element;
						
						// Store infos into buffer
						StringBuilder verdictLine = new StringBuilder("");
						verdictLine.append(String.format("%-40.40s", bleElement.commandName));
						verdictLine.append(" | ");
						// A null field prints as the text "null".
						verdictLine.append(String.format("%-6.6s", bleElement.cmdStatus));						
						verdictLine.append(" | ");
						verdictLine.append(String.format("%-10.10s", bleElement.aciStatus));					
						verdictLine.append(" | ");
						verdictLine.append(bleElement.aciData);
						verdictLine.append(lineBreak);
						
						// Write into file
						outWriter.write(verdictLine.toString());
						
					}
					
					// End of report
					outWriter.write(lineBreak + "END of report" + lineBreak);
					
					status = true;
				}
				
			} catch (FileNotFoundException ex) {
				LOGGER.warn("File error catched : Exception details :", ex);
			} catch (IOException ex) {
				LOGGER.warn("File IO error", ex);
			}

		} else {
			
			// Return status as OK if log is not enabled
			status = true;
			
		}
		return status;
	}
	
}
