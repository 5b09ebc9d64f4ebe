package com.st.controllers;

import com.st.api.Programmer;
import com.sun.jna.Memory;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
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
		ObservableList<String> rows = FXCollections.observableArrayList();
		for (int i = 0; i < REGISTERS.length; i++) {
			if (programmer.readCortexReg(i, value) == 0)
				rows.add(REGISTERS[i] + " = 0x" + String.format("%08X", value.getInt(0)));
		}
		registers.setItems(rows);
	}
}
