/*
 * Drives a JavaFX window that configures and runs SWV printf reception through the Programmer
 * singleton. startReception reads the log path, then either restarts reception or reconfigures it.
 * It then opens the log file, starts a polling thread that appends received text to the output
 * area, runs the target, starts a thread that calls System.gc periodically, and locks the inputs.
 * pauseSWV interrupts both threads, closes SWV and the log file, and unlocks the inputs. The
 * recent paths, last directory, configured flag and running flag are static, so they outlive one
 * controller instance.
 */
package com.st.controllers;

import com.st.api.Programmer;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.stage.FileChooser;

public class SWVWindowController implements Initializable {

	@FXML private ComboBox<String> selectLogFile;
	@FXML private ComboBox<String> stimulusPort;
	@FXML private TextField clockField;
	@FXML private TextField swvFreqField;
	@FXML private TextField swvStatusField;
	@FXML private TextField dataNumberField;
	@FXML private Button startButton;
	@FXML private Button stopButton;
	@FXML private TextArea printfArea;
	@FXML private Button browseLogFile;
	
	public MainWindowController mainController;
	private Programmer prog = Programmer.getInstance();
	private ConfigController configController;
	
	/**
	 * Recent log paths. initialize copies them into selectLogFile, and addToFileComboBox adds to
	 * and removes from both in the same order so indexes stay aligned.
	 */
	public static ArrayList<String> filesList = new ArrayList<>();
	
	/**
	 * Set only after swvConfig succeeds; with clock and port unchanged, startReception restarts
	 * reception instead of reconfiguring.
	 */
	public static boolean swvConfigured = false;
	/**
	 * systemClock and portValue hold the values last passed to configuration, which
	 * isConfigDifferent compares against.
	 */
	private double systemClock = 0.0;
	private String portValue = "";
	private int portNumber = 0;
	
	/**
	 * Static handles let the start methods skip creating a second thread while one is still alive.
	 */
	private static Thread checkPrintfDisplayThread = null;
	private static Thread checkSwvGCThread = null;
	
	public static File lastDir = null;
	private String filePath = "default";
	/**
	 * Newlines shown since the last clear; the display thread adds to it and clearOutput resets
	 * it.
	 */
	long linesCounter = 0;
	public static boolean swvRunning = false;
	
	@Override
    public void initialize(URL arg0, ResourceBundle arg1) {
		
		// Item 0 is "All" and items 1 to 32 are ports 0 to 31, so select(1) picks port 0.
		stimulusPort.getItems().addAll(new String[] {"All"});
		for(int i = 0; i < 32; i++)
			stimulusPort.getItems().addAll(new String[] {Integer.toString(i)});
		// Select stimulus port 0 by default
		stimulusPort.getSelectionModel().select(1);
		
		selectLogFile.setEditable(true);
		if(!filesList.isEmpty()) {
			for(int i=0; i<filesList.size(); i++) {
				selectLogFile.getItems().add(filesList.get(i));
			}
			// The last entry is the most recently added path.
			selectLogFile.getSelectionModel().select(selectLogFile.getItems().size()-1);
		}
		printfArea.setEditable(false);
		// Disable stop button at initialization
		stopButton.setDisable(true);
		
		// Set status fields to their initial default values
		swvFreqField.setText("--");
		swvStatusField.setText("Stopped");
		dataNumberField.setText("--");
	}
	
	/**
	 * Duplicates are only reselected. New paths are appended while there are at most 10 items, so
	 * the list can reach 11; after that each new path drops index 0 and the count stays at 11.
	 */
	private void addToFileComboBox(String filePath) {
		if(!selectLogFile.getItems().contains(filePath)) {
			if(selectLogFile.getItems().size()<=10) {
				filesList.add(filePath);
				selectLogFile.getItems().add(filePath);
			}
			else {
				filesList.remove(0);
				selectLogFile.getItems().remove(0);
				filesList.add(filePath);
				selectLogFile.getItems().add(filePath);
			}
		}
		selectLogFile.getSelectionModel().select(filePath);
	}
	
	@FXML
	private void browseLogFilePath(ActionEvent event) {
		FileChooser fileChooser = new FileChooser();
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Log files (*.log)", "*.log");
		
		fileChooser.getExtensionFilters().add(extFilter);
		if(lastDir != null) {
			if(lastDir.exists()) {
				fileChooser.setInitialDirectory(lastDir);
			}
		}
        // A save dialog lets the user name a log file that does not exist yet; it returns null on
        // cancel.
        File file = fileChooser.showSaveDialog(selectLogFile.getScene().getWindow());
        if (file != null) {
        	addToFileComboBox(file.getAbsolutePath());
        	lastDir = file.getParentFile();
        	// The selected item is the path just added, since addToFileComboBox selects it.
        	filePath = new String(selectLogFile.getSelectionModel().getSelectedItem());
        }
	}
	
	void setMainController(MainWindowController controller) {
	      this.mainController = controller;
	}
	
	public void getInstance(ConfigController controller) {
	      this.configController = controller;
	}
	
	/** Start Reception/Reconfigure the Programmer for SWV
	 * @param event
	 */
	@FXML 
	public void startReception(ActionEvent event) {
		
		try {
			// With nothing selected, new String(null) throws and the empty catch keeps the
			// previous filePath.
			filePath = new String(selectLogFile.getSelectionModel().getSelectedItem());
			if(filePath.isEmpty())
				filePath = "default";
		}catch(Exception e) {
			
		}
		// Compares the current inputs with the values stored by the last successful configuration.
		boolean configChanged = isConfigDifferent(systemClock, portValue);
		
		// Restart the reception if the SWV has already been configured and if none of the config parameters have been changed.
		if (swvConfigured && !configChanged) {
			prog.swvRestartReception();
		}
		else {
			// 0 means an invalid clock or a failed swvConfig; nothing has been started and the
			// controls stay enabled.
			if(configureSWVForReception() == 0)
				return;
		}
		prog.swvOpenLogFile(new WString(filePath));
		startPrintfDataDisplay();
		prog.Run();
		startSwvGC();
		
		// Now we can disable the configuration inputs
		clockField.setDisable(true);
		stimulusPort.setDisable(true);
		startButton.setDisable(true);
		stopButton.setDisable(false);
		selectLogFile.setDisable(true);
		browseLogFile.setDisable(true);
		swvStatusField.setText("Running");
		// Set last, so pauseSWV acts only once every step above has run.
		swvRunning = true;
	}
	
	/** Stop the SWV reception
	 * @param event
	 */
	@FXML 
	public void stopReception(ActionEvent event) {
		pauseSWV();
	}
	
	@FXML 
	public void clearOutput(ActionEvent event) {
		printfArea.clear();
		linesCounter = 0;
	}
	
	public void startPrintfDataDisplay(){
		// A thread that has ended after an interrupt is replaced by a new one.
		if(checkPrintfDisplayThread==null || !checkPrintfDisplayThread.isAlive()) {
			checkPrintfDisplayThread = new Thread(new PrintfDataDisplay(), "Printf Data Display");
			checkPrintfDisplayThread.setDaemon(true);
			checkPrintfDisplayThread.start();
		}
	}
	
	public void stopPrintfDataDisplay(){
		if(checkPrintfDisplayThread!=null) {
			checkPrintfDisplayThread.interrupt();
		}
	}
	
	/**
	 * Polls the programmer on its own thread. data and receivedPrintData are filled by
	 * swvGetPrintfData: the first with a C string, the second with a 4-byte count shown in
	 * dataNumberField. A return value of 1 means data is present.
	 */
	private class PrintfDataDisplay extends Task<Void>{
		PointerByReference data = new PointerByReference();
		Pointer receivedPrintData = new Memory(4);
		String printfData;
		@Override
		protected Void call() throws Exception {
			while(!Thread.interrupted())
			{
				if (prog.swvGetPrintfData(data,receivedPrintData)==1) {
					if (data.getValue() != null) {
						printfData = data.getValue().getString(0);
						
						if(printfData.contains("\n")) {
							// For example, "a\nb\n" adds 2.
							linesCounter = linesCounter + printfData.chars().filter(ch -> ch == '\n').count();
						}
						
						// Copied into finals because the lambda runs later on the FX thread while
						// printfData is reassigned.
						final String chunk = printfData;
						final int count = receivedPrintData.getInt(0);
						Platform.runLater(() -> {
							printfArea.appendText(chunk);
							dataNumberField.setText(Integer.toString(count));
						});
						// Past 3000 lines the area is cleared. The clear is queued after the
						// append above, so it also removes that chunk.
						if(linesCounter>3000) {
							Platform.runLater(() -> printfArea.clear());
							mainController.addLogMessage("SWV output area cleared");
							linesCounter=0;
						}
					}		
				}
				try {
					// Polls every 150 ms. An interrupt during sleep clears the flag, so it is set
					// again and the loop breaks.
					Thread.sleep(150);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			return null;
		}
	}
	
	public void startSwvGC(){
		if (checkSwvGCThread == null || !checkSwvGCThread.isAlive()) {
			checkSwvGCThread = new Thread(new SwvGC(), "SWV Garbage Collector");
			checkSwvGCThread.setDaemon(true);
			checkSwvGCThread.start();
		}
	}
	
	public void stopSwvGC() {
		if (checkSwvGCThread != null) {
			checkSwvGCThread.interrupt();
		}
	}
	
	private class SwvGC extends Task<Void> {
		@Override
		protected Void call() throws Exception {

			// Calls System.gc every 1.5 s until the thread is interrupted.
			while (!Thread.interrupted()) {
				System.gc();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			return null;
		}
	}
	
	/**
	 * Returns 1 on success and 0 otherwise; an empty or unparsable clock shows an error alert
	 * first.
	 */
	public int configureSWVForReception() {
		if (!clockField.getText().isEmpty()) {
			// Allow characters such as white spaces before/after the text field
			try {
				// Double.valueOf ignores leading and trailing whitespace, so " 72000000 " parses
				// to 7.2E7.
				systemClock = Double.valueOf(clockField.getText());
			} catch (NumberFormatException nfe) {
				Alert message = new Alert(Alert.AlertType.ERROR, "Invalid Frequency");
				message.setHeaderText(null);
				message.initOwner(startButton.getScene().getWindow());
				message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				message.showAndWait();
				return 0;
			}
			
			portValue =stimulusPort.getSelectionModel().getSelectedItem();
			
			// "All" maps to 32, one past the highest port index.
			if(portValue == "All") 
				portNumber = 32;
			else
				portNumber = Integer.parseInt(portValue);
			
			//
			// Configure the Programmer
			//
			Pointer baudrate = new Memory(4);
			if (prog.swvConfig(systemClock, portNumber, baudrate) == 0) {
				return 0;
			}
			else {
				swvConfigured = true;
				// Integer division truncates, so 2250500 is shown as "2250 KHz".
				swvFreqField.setText((baudrate.getInt(0)/1000)+" KHz");
				return 1;
			}
		}
		else
		{
			Alert message = new Alert(Alert.AlertType.ERROR,
					"Empty frequency field, please specify the clock frequency.");
			message.setHeaderText(null);
			message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			message.initOwner(startButton.getScene().getWindow());
			message.showAndWait();
			return 0;
		}
	}
	
	/**
	 * An empty or unparsable clock counts as changed, which sends startReception to
	 * configureSWVForReception, where the error is reported.
	 */
	public boolean isConfigDifferent(double oldClock, String oldPort) {
		double newClock = 0.0;
		String newPort = "";
		
		if (!clockField.getText().isEmpty()) {
			// Allow characters such as white spaces before/after the text field
			try {
				newClock = Double.valueOf(clockField.getText());
			} catch (NumberFormatException nfe) {
				return true;
			}
			newPort = stimulusPort.getSelectionModel().getSelectedItem();
			if((oldClock == newClock) && (oldPort == newPort)) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return true;
		}
	}
	
	/**
	 * Restores the controls and status fields only; it leaves swvRunning and both threads
	 * untouched.
	 */
	public void resetAll() {
		clockField.setDisable(false);
		stimulusPort.setDisable(false);
		startButton.setDisable(false);
		stopButton.setDisable(true);
		selectLogFile.setDisable(false);
		browseLogFile.setDisable(false);
		swvFreqField.setText("--");
		swvStatusField.setText("Stopped");
		dataNumberField.setText("--");
	}
	
	/**
	 * Does nothing unless running. swvConfigured is left set, so a later start with the same clock
	 * and port takes the restart path.
	 */
	public void pauseSWV() {
		if(swvRunning) {
			stopPrintfDataDisplay();
			stopSwvGC();
			prog.swvClose();
			prog.swvCloseLogFile();
			clockField.setDisable(false);
			stimulusPort.setDisable(false);
			startButton.setDisable(false);
			stopButton.setDisable(true);
			selectLogFile.setDisable(false);
			browseLogFile.setDisable(false);
			swvStatusField.setText("Stopped");
			swvRunning = false;
		}
	}
	
}
