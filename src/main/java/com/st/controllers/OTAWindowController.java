/*
 * Holds the FXML-injected controls of an OTA window. Initialize and both handlers have empty
 * bodies, so init, which stores the RF controller passed in, is the only behaviour.
 */
package com.st.controllers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class OTAWindowController implements Initializable {

	@FXML
	private ComboBox<?>	selectFile;
	@FXML
	private Button		browseFile;
	@FXML
	private TextField	addressField;
	@FXML
	private SplitPane	splitPane2;
	@FXML
	private VBox		programming;
	@FXML
	private HBox		HboxProgram;
	@FXML
	private Button		startProgram;
	@FXML
	private Button		scanOta;
	RFController		rfController;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
	}

	@FXML
	private void browseFilePATH(ActionEvent event) {
	}

	@FXML
	private void enterAddress(ActionEvent event) {
	}


	/**
	 * Stores the RF controller; nothing else here reads it.
	 */
	public void init(RFController newRFController) {
		this.rfController = newRFController;
	}
}
