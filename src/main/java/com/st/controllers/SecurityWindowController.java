/*
 * JavaFX controller for secure programming: SFI and SMI image programming, HSM detection and
 * licence requests, chip certificate export, and aborting a command. Each button handler calls the
 * shared Programmer instance and reports through done(), which updates the status label and the
 * main window's progress bar. setMainWindowController has to be called before any action, since
 * done() uses that controller. SFI, SMI and certificate actions call initSecurity() first.
 */
package com.st.controllers;

import com.st.api.Programmer;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

/**
 * Secure programming view controller (SFI/SMI, HSM)
 *
 */
public class SecurityWindowController {

	@FXML private TextField sfiFile;
	@FXML private TextField smiFile;
	@FXML private TextField smiAddress;
	/** licence file used by SFI/SMI programming and written by the HSM licence request */
	@FXML private TextField licenseFile;
	@FXML private TextField certificateFile;
	@FXML private ComboBox<Integer> hsmSlot;
	@FXML private Label status;

	private ConfigController configController;

	private MainWindowController mainWindowController;

	private Programmer programmer = Programmer.getInstance();

	public void setConfigController(ConfigController controller) {
		configController = controller;
	}

	public void setMainWindowController(MainWindowController controller) {
		mainWindowController = controller;
	}

	@FXML
	private void initialize() {
		// Offers slots 1 to 4 and preselects slot 1, so hsmSlot.getValue() is non-null when the
		// handlers unbox it to int.
		hsmSlot.getItems().addAll(1, 2, 3, 4);
		hsmSlot.getSelectionModel().select(0);
	}

	/** Fills the text field placed before the browse button with the chosen file */
	@FXML
	private void browse(ActionEvent event) {
		// The text field must be the sibling placed directly before the button in the same parent.
		// A button placed first would give index -1 and throw.
		Node button = (Node) event.getSource();
		TextField field = (TextField) button.getParent().getChildrenUnmodifiable()
				.get(button.getParent().getChildrenUnmodifiable().indexOf(button) - 1);
		FileChooser fileChooser = new FileChooser();
		// certificateFile uses a save dialog, so a path that does not exist yet can be picked.
		// Every other field opens an existing file.
		File file = field == certificateFile ? fileChooser.showSaveDialog(button.getScene().getWindow())
				: fileChooser.showOpenDialog(button.getScene().getWindow());
		if (file != null)
			field.setText(file.getAbsolutePath());
	}

	/**Shows the outcome of an action in the status line and the progress bar
	 * @param ok - True when the action succeeded
	 * @param action - what was done
	 */
	private void done(boolean ok, String action) {
		status.setText(action + (ok ? " succeeded" : " failed"));
		// Progress 1 marks success and 2 failure.
		mainWindowController.setProgress(ok ? 1 : 2);
	}

	@FXML
	private void programSFI() {
		// The && short-circuits: if initSecurity() returns non-zero, programSFI is not called and
		// the action is reported as failed. No module licences are sent.
		done(programmer.initSecurity() == 0 && programmer.programSFI(sfiFile.getText(), licenseFile.getText(), new String[0],
				hsmSlot.getValue(), 0), "SFI programming");
	}

	@FXML
	private void programSMI() {
		try {
			// Long.decode accepts 0x, # or octal forms. Parsing as long keeps addresses above
			// Integer.MAX_VALUE, such as 0x90000000, and intValue() keeps their low 32 bits.
			int address = Long.decode(smiAddress.getText().trim()).intValue();
			done(programmer.initSecurity() == 0
					&& programmer.programSMI(smiFile.getText(), licenseFile.getText(), address, hsmSlot.getValue(), 0), "SMI programming");
		} catch (NumberFormatException e) {
			// With an unparsable address, no security call is made and the progress bar is left
			// unchanged.
			status.setText("Invalid SMI address");
		}
	}

	@FXML
	private void detectHSM() {
		// getHSMInfo is asked only after autoDetectHSM returns 0. A null info, from either path,
		// counts as failure.
		Programmer.HsmInfo info = programmer.autoDetectHSM() == 0 ? programmer.getHSMInfo(hsmSlot.getValue()) : null;
		done(info != null, "HSM detection");
		// On success the detail text replaces the status that done() just wrote.
		if (info != null)
			status.setText("HSM in slot " + hsmSlot.getValue() + ": counter " + info.getCounter() + ", state 0x"
					+ Integer.toHexString(info.getState()));
	}

	@FXML
	private void getLicense() {
		// Unlike SFI, SMI and the certificate, this request is made without calling initSecurity()
		// first.
		done(programmer.getHSMLicense(hsmSlot.getValue(), certificateFile.getText(), licenseFile.getText()), "HSM licence");
	}

	@FXML
	private void getCertificate() {
		done(programmer.initSecurity() == 0 && programmer.getChipCertificate(certificateFile.getText()), "Chip certificate");
	}

	@FXML
	private void abort() {
		done(programmer.abortCommand(), "Abort");
	}
}
