package com.st.controllers;

import com.st.api.Programmer;
import com.sun.jna.Memory;

import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

/**
 * MCU core view controller: shows the Cortex core registers of the target and holds the buttons that drive its core
 *
 */
public class MCUCoreWindowController {

	/** core registers, in the order of their index for readCortexReg */
	private static final String[] REGISTERS = {"R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9", "R10",
			"R11", "R12", "SP", "LR", "PC", "xPSR", "MSP", "PSP"};

	/** core registers shown as "NAME = value" */
	@FXML private ListView<String> registers;

	/** run, halt, step and reset buttons */
	@FXML private Pane coreButtons;

	/** new value of the register selected in the register view */
	@FXML private TextField registerValue;

	private ConfigController configController;

	private Programmer programmer = Programmer.getInstance();

	/**Stores the config controller instance
	 * @param controller - instance to be accessed
	 */
	public void getInstance(ConfigController controller) {
		configController = controller;
	}

	/**Enables or Disables the register view
	 * @param val - True to disable. False to enable
	 */
	public void disableAll(boolean val) {
		registers.setDisable(val);
	}

	/**Enables or Disables the core buttons
	 * @param val - True to disable. False to enable
	 */
	public void disableAllButtons(boolean val) {
		coreButtons.setDisable(val);
	}

	/** Reads the core registers of the target into the register view */
	public void ReadCoreReg() {
		Memory value = new Memory(4);
		int selected = registers.getSelectionModel().getSelectedIndex();
		ObservableList<String> rows = FXCollections.observableArrayList();
		for (int i = 0; i < REGISTERS.length; i++) {
			if (programmer.readCortexReg(i, value) == 0)
				rows.add(REGISTERS[i] + " = 0x" + String.format("%08X", value.getInt(0)));
		}
		registers.setItems(rows);
		registers.getSelectionModel().select(selected);
	}

	@FXML
	private void run() {
		programmer.Run();
		ReadCoreReg();
	}

	@FXML
	private void halt() {
		programmer.Halt();
		ReadCoreReg();
	}

	@FXML
	private void step() {
		programmer.Step();
		ReadCoreReg();
	}

	@FXML
	private void systemReset() {
		programmer.SystemReset();
		ReadCoreReg();
	}

	@FXML
	private void coreReset() {
		programmer.CoreReset();
		ReadCoreReg();
	}

	@FXML
	private void hardwareReset() {
		programmer.HardWareReset();
		ReadCoreReg();
	}

	/** Writes the value field into the register selected in the register view */
	@FXML
	private void writeRegister() {
		String row = registers.getSelectionModel().getSelectedItem();
		if (row == null)
			return;
		try {
			programmer.writeCortexRegistres(Arrays.asList(REGISTERS).indexOf(row.substring(0, row.indexOf(' '))),
					Long.decode(registerValue.getText().trim()).intValue());
		} catch (NumberFormatException e) {
			Alert message = new Alert(Alert.AlertType.ERROR, "Invalid register value");
			message.setHeaderText(null);
			message.initOwner(registers.getScene().getWindow());
			message.showAndWait();
		}
		ReadCoreReg();
	}
}
