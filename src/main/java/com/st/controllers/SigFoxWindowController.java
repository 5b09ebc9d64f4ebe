package com.st.controllers;

import com.st.api.Programmer;
import com.sun.jna.WString;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * SigFox credentials view controller (STM32WL devices)
 *
 */
public class SigFoxWindowController {

	/** flash address of the SigFox credentials */
	private static final int CREDENTIALS_ADDRESS = 0x0803E000;

	@FXML private TextField certificateFile;
	@FXML private TextField credentialsFile;
	@FXML private Label status;

	private MainWindowController mainController;

	private ConfigController configController;

	private Programmer programmer = Programmer.getInstance();

	void setMainController(MainWindowController controller) {
		mainController = controller;
	}

	/**Stores the config controller instance
	 * @param controller - instance to be accessed
	 */
	public void getInstance(ConfigController controller) {
		configController = controller;
	}

	/** Saves the chip certificate of the target into the certificate file */
	@FXML
	private void extractCertificate() {
		boolean ok = programmer.getChipCertificate(certificateFile.getText());
		status.setText(ok ? "Certificate saved to " + certificateFile.getText() : "Certificate extraction failed");
		mainController.setProgress(ok ? 1 : 2);
	}

	/** Programs and verifies the credentials binary at the credentials address */
	@FXML
	private void programCredentials() {
		boolean ok = programmer.DownloadFile(new WString(credentialsFile.getText()), CREDENTIALS_ADDRESS, 0, 1, new WString("")) == 0;
		status.setText(ok ? String.format("Credentials programmed at 0x%08X", CREDENTIALS_ADDRESS) : "Credentials programming failed");
		mainController.setProgress(ok ? 1 : 2);
	}
}
