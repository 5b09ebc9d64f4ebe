package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A VBox that loads one FXML layout chosen by step name and acts as that layout's controller. It
 * wires handlers for that step only.
 */
public class BleRFTestJavaFX extends VBox implements Initializable {

	private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());
	private static final String HCI_LE_ENHANCED_TRANSMITTER_TEST = "HCI_LE_ENHANCED_TRANSMITTER_TEST";
	private static final String HCI_LE_ENHANCED_RECEIVER_TEST = "HCI_LE_ENHANCED_RECEIVER_TEST";
	@FXML
	/**
	 * Main label.
	 */
	private Label mainLabel;
	@FXML
	/**
	 * Rx frequency combo box (common to Rx Test and Rx PER).
	 */
	private ComboBox<String> rxFrequencyCombo;
	@FXML
	/**
	 * RSSI measurement check box (common to Rx Test and PER).
	 */
	private CheckBox rssiMeasurementCB;
	@FXML
	/**
	 * Transmission power combo box (common to Tx Test and Tx PER).
	 */
	private ComboBox<String> powerCombo;
	@FXML
	/**
	 * Transmission frequency combo box (common to Tx Test and Tx PER).
	 */
	private ComboBox<String> txFrequencyCombo;
	@FXML
	/**
	 * Data length combo box (common to Tx Test and Tx PER).
	 */
	private ComboBox<String> dataLengthCombo;
	@FXML
	/**
	 * Packet payload combo box (common to Tx Test and Tx PER).
	 */
	private ComboBox<String> packetPayloadCombo;
	@FXML
	/**
	 * Back button on bottom left (common to all panels).
	 */
	private Group backBtn;
	@FXML
	/**
	 * Start test button on bottom right (common to all panels).
	 */
	private Button startTestBtn;
	@FXML
	/**
	 * Start tone (only in Tx Test panel).
	 */
	private Button startToneBtn;

	@FXML
	/**
	 * Combo box listing tester device (serial) TX Test and PER.
	 */
	private ComboBox<String> testerComPortsCombo;
	@FXML
	/**
	 * Button to open device.
	 */
	private Button openTesterBtn;
	@FXML
	/**
	 * Label with "Close connection" hyperlink (when tester device connected).
	 */
	private Label closeDeviceLbl;
	@FXML
	/**
	 * Hold information on tester version when connected (multi-line and not editable).
	 */
	private TextArea testerBoardRev;
	@FXML
	/**
	 * TextField label for RSSI delay in PER.
	 */
	private Label rssiDelayLbl;
	@FXML
	/**
	 * TextField for RSSI delay in PER.
	 */
	private OneAndHalfByteIntegerTextField rssiDelay;
	@FXML
	/**
	 * Check box to select multiple channels in PER.
	 */
	private CheckBox multipleChannelPERCB;
	@FXML
	/**
	 * TextField for RSSI channel list (same ref for Rx PER and PER). Format: xx,yy-zz,... for RF channel, channels are separated by comma and channel range by "-"
	 */
	private TextField channelList;
	@FXML
	/**
	 * Check box to save PER verdict (PER with and whitout RSSI and objective form.).
	 */
	private CheckBox saveVerdictCB;
	@FXML
	/**
	 * Button record (common to all panels).
	 */
	private Button recordRFBtn;
	@FXML
	/**
	 * Label to indicate error that file path location is empty.
	 */
	private Label fileEmptyWarn;
	@FXML
	/**
	 * PHY label for Rx Teste and Rx PER
	 */
	private Label rxPHYLabel;
	@FXML
	/**
	 * Combo box to select PHY in Rx Test and PER
	 */
	private ComboBox<String> rxPHYCombo;	
	@FXML
	/**
	 * PHY label for Tx Teste and Tx PER
	 */
	private Label txPHYLabel;	
	@FXML
	/**
	 * Combo box to select PHY in Tx Test and PER
	 */
	private ComboBox<String> txPHYCombo;
	@FXML
	/**
	 * Label for Modulation index in Rx Test and RX PER
	 */
	private Label modulationIndexLabel;
	@FXML
	/**
	 * Combo box to select modulation index value
	 */
	private ComboBox<String> modulationIndexCombo;				
	public final String step;
	/***
	 * Frequencies list. Common to both Rx and Transmitter
	 */
	private Frequency frequencies;
	/***
	 * TX power list.
	 */
	private Powers powers;
	/***
	 * Data length list.
	 */
	private LengthOfData dataLengths;
	/***
	 * Packet payload list.
	 */
	private PacketPayload packetPayloads;
	private ModelFx model;
	/**
	 * Index into the frequency list used as the initial rx or tx selection.
	 */
	private int defaultChannel = 0;
	private LabelWithPopup lbl;
	private boolean deviceIsConnected;
	// List containing the index for channels selected in Rx PER or PER (COM STEP)
	final private ArrayList<Integer> freqIndexList = new ArrayList<>();
	private BlePaneJavaFX fxmlController;
	// PHY lists for Tx and Rx
	private PHY txPHY, rxPHY;
	// Modulation index for Rx
	private ModulationIndex modulationIndex;
	// Value sent when PHY and modulation index are not selectable
	private static final int UNUSED_VALUE = 99;
	
	/* This field is used to handle the Default PHY selected by the user 
	 * it stores the index of the preferred PHY	*/
	private int defaultPhy = 0;

	protected BleRFTestJavaFX(String step, final BlePaneJavaFX fxmlController, ModelFx model, String [] usbSerialPortList, int channel, boolean connected, int phy) {
		String fxmlReferenceFile ="";
		this.model = model;
		this.defaultChannel = channel;
		this.defaultPhy = phy;
		this.step = step;
		this.deviceIsConnected = connected;
		this.fxmlController = fxmlController;
		this.rxPHY = new PHY("Receiver mode");
		this.txPHY = new PHY("Transmitter mode");
		this.modulationIndex = new ModulationIndex();

		switch (step) {
		case "TX_TEST":
		case "TX_PER_TEST":
			fxmlReferenceFile = "/fxml/Transmitter.fxml";
			break;
		case "RX_TEST":
		case "RX_PER_TEST":
			fxmlReferenceFile = "/fxml/Receiver.fxml";
			break;
		case "TESTS_SETTINGS":
			fxmlReferenceFile = "/fxml/PERSettings.fxml";
			break;
		case "CONNECT_TESTER":
			fxmlReferenceFile = "/fxml/ConnectPERTester.fxml";
			break;
		default:
			break;
		}

		// setRoot and setController must come before load(). The @FXML fields are injected during
		// load(), and initialize() runs inside it, so defaultChannel and defaultPhy have to be
		// assigned above this line. Controls that the chosen FXML file does not declare stay null
		// afterwards.
		final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(fxmlReferenceFile));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);

		try {
			fxmlLoader.load();
			
			// Pins this pane to all four edges when it is placed in an AnchorPane.
			AnchorPane.setBottomAnchor(this, 0.0);
			AnchorPane.setTopAnchor(this, 0.0);
			AnchorPane.setRightAnchor(this, 0.0);
			AnchorPane.setLeftAnchor(this, 0.0);

			// HAND cursor on entering button
			backBtn.setOnMouseEntered(
					new EventHandler() {

						@Override
						public void handle(Event ev) {
							fxmlController.showHandCursor((MouseEvent) ev);
						}

					});
			// DEFAULT cursor on leaving button
			backBtn.setOnMouseExited(
					new EventHandler() {

						@Override
						public void handle(Event ev) {
							fxmlController.showDefaultCursor((MouseEvent) ev);
						}

					});
			// Only the controls declared in the loaded FXML are non-null, so each case touches its
			// own controls only.
			switch (step) {
			case "TX_TEST":
				startToneBtn.setVisible(true);
				// PHY can only be selected if device supports LE 2M and LE coded
				txPHYCombo.setVisible(fxmlController.isAvailableCommand(HCI_LE_ENHANCED_TRANSMITTER_TEST));
				txPHYLabel.setVisible(fxmlController.isAvailableCommand(HCI_LE_ENHANCED_TRANSMITTER_TEST));
				
				backBtn.setOnMouseClicked(
						new EventHandler() {
							
							@Override
							public void handle(Event ev) {
								fxmlController.handleChangeTestMode((MouseEvent) ev);
							}
							
						});
				
				startTestBtn.setText("START TX");
				startTestBtn.setOnAction(
						new EventHandler() {
							
							@Override
							public void handle(Event ev) {
								// The power list is shown in reverse of the order the controller
								// expects, so the index is mirrored as size - 1 - shown index.
								// With 5 entries, shown index 0 is sent as 4 and shown index 4 is
								// sent as 0.
								int phyValue = UNUSED_VALUE;
								/* Check if LE 2M and LE coded supported => compute tx phy  */
								if (fxmlController.isAvailableCommand(HCI_LE_ENHANCED_TRANSMITTER_TEST)) {
									// The PHY value is the combo index plus 1, so the first entry
									// is sent as 1. When the enhanced command is unavailable,
									// UNUSED_VALUE (99) is sent instead.
									phyValue = txPHY.indexOf(txPHYCombo.getValue()) + 1;
								}
								/* For Tx power, we display the value from the top (+5 dBm for example) first
								 * but the call will be made with 0 which is top value
								 * Example: displaying 0 dBm while using the -20 dBm power leads to the Combo
								 * indexOf returning 4 but calling with value 4 means we call for RF_Level -16dBm
								 * so we need to convert to the right value here*/
								fxmlController.startTransmitter(startTestBtn.getText().equals("STOP TX"), powerCombo.getItems().size() - 1 - powers.indexOf(powerCombo.getValue()), frequencies.indexOf(txFrequencyCombo.getValue()), dataLengths.indexOf(dataLengthCombo.getValue()), packetPayloads.indexOf(packetPayloadCombo.getValue()),phyValue);
								// Update display button
								startTestBtn.setText(startTestBtn.getText().equals("START TX") ? "STOP TX" : "START TX" );
								// Disable other buttons to prevent misuse 
								startToneBtn.setDisable(startTestBtn.getText().equals("STOP TX"));
								// All enable states are derived from the button text after it was
								// toggled. The first argument above was read before the toggle, so
								// it is true when this press stops the test.
								powerCombo.setDisable(startTestBtn.getText().equals("STOP TX"));
								dataLengthCombo.setDisable(startTestBtn.getText().equals("STOP TX"));
								packetPayloadCombo.setDisable(startTestBtn.getText().equals("STOP TX"));
								backBtn.setVisible(startTestBtn.getText().equals("START TX"));
								txPHYCombo.setDisable(startTestBtn.getText().equals("STOP TX"));
							}
							
						});
				
				// Tx Frequency combo box - change frequency while running
				txFrequencyCombo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
					// The frequency combo stays enabled while TX or the tone runs, so a selection
					// change is pushed to the running test. When nothing is running, the change is
					// only stored for the next start.
					if (startTestBtn.getText().equals("STOP TX")) {
						fxmlController.changeTxFreq(frequencies.indexOf(txFrequencyCombo.getValue()));						
					} else if (startToneBtn.getText().equals("STOP TONE")) {
						fxmlController.changeToneFreq(frequencies.indexOf(txFrequencyCombo.getValue()));
					}
				});				

				startToneBtn.setOnAction(
						new EventHandler() {
							
							@Override
							public void handle(Event ev) {
								fxmlController.startTone(startToneBtn.getText().equals("STOP TONE"), 
										// For Tx power, we display the value from the top (+5 dBm for example) first
										// but the call will be made with 0 which is top value
										// Example: displaying 0 dBm while using the -20 dBm power leads to the Combo
										// indexOf returning 4 but calling with value 4 means we call for RF_Level -16dBm
										// so we need to convert to the right value here
										powerCombo.getItems().size() - 1 - powers.indexOf(powerCombo.getValue()), frequencies.indexOf(txFrequencyCombo.getValue()));
								// Update display button
								startToneBtn.setText(startToneBtn.getText().equals("START TONE") ? "STOP TONE" : "START TONE" );
								// Disable other buttons to prevent misuse 
								startTestBtn.setDisable(startToneBtn.getText().equals("STOP TONE"));
								powerCombo.setDisable(startToneBtn.getText().equals("STOP TONE"));
								dataLengthCombo.setDisable(startToneBtn.getText().equals("STOP TONE"));
								packetPayloadCombo.setDisable(startToneBtn.getText().equals("STOP TONE"));
								backBtn.setVisible(startToneBtn.getText().equals("START TONE"));
								txPHYCombo.setDisable(startToneBtn.getText().equals("STOP TONE"));
							}
							
						});


				break;
			// PER steps chain as CONNECT_TESTER, TX_PER_TEST, RX_PER_TEST, TESTS_SETTINGS, and
			// each back button returns one step. This step checks the tester's commands, not the
			// DUT's.
			case "TX_PER_TEST":
				// PHY can only be selected if device supports LE 2M and LE coded
				txPHYCombo.setVisible(fxmlController.isAvailableTesterCommand(HCI_LE_ENHANCED_TRANSMITTER_TEST));
				txPHYLabel.setVisible(fxmlController.isAvailableTesterCommand(HCI_LE_ENHANCED_TRANSMITTER_TEST));

				mainLabel.setText("Configure tester (" + model.getTesterComPort() + ")");
				startToneBtn.setVisible(false);
				startTestBtn.setText("CONFIGURE DUT");
				startTestBtn.setOnAction(
						new EventHandler() {

							@Override
							public void handle(Event ev) {
								int phyValue = UNUSED_VALUE;
								/* Check if LE 2M and LE coded supported => compute tx phy  */
								if (fxmlController.isAvailableTesterCommand(HCI_LE_ENHANCED_TRANSMITTER_TEST)) {
									phyValue = txPHY.indexOf(txPHYCombo.getValue()) + 1;
								}
								/* For Tx power, we display the value from the top (+5 dBm for example) first
								 * but the call will be made with 0 which is top value
								 * Example: displaying 0 dBm while using the -20 dBm power leads to the Combo
								 * indexOf returning 4 but calling with value 4 means we call for RF_Level -16dBm
								 * so we need to convert to the right value here*/
								fxmlController.setPERTXParameters(powerCombo.getItems().size() - 1 - powers.indexOf(powerCombo.getValue()), 
										frequencies.indexOf(txFrequencyCombo.getValue()),
										dataLengths.indexOf(dataLengthCombo.getValue()),
										packetPayloads.indexOf(packetPayloadCombo.getValue()),phyValue);
								// The TX parameters are stored before the next step is selected.
								fxmlController.setNextRfTestStep("RX_PER_TEST");
							}
						});
				backBtn.setOnMouseClicked(
						new EventHandler() {
							@Override
							public void handle(Event ev) {
								fxmlController.setNextRfTestStep("CONNECT_TESTER");
								
							}
						});
				break;
			case "RX_TEST":
				// PHY can only be selected if device supports LE 2M and LE coded
				rxPHYLabel.setVisible(fxmlController.isAvailableCommand(HCI_LE_ENHANCED_RECEIVER_TEST));
				rxPHYCombo.setVisible(fxmlController.isAvailableCommand(HCI_LE_ENHANCED_RECEIVER_TEST));
				modulationIndexLabel.setVisible(fxmlController.isAvailableCommand(HCI_LE_ENHANCED_RECEIVER_TEST));
				modulationIndexCombo.setVisible(fxmlController.isAvailableCommand(HCI_LE_ENHANCED_RECEIVER_TEST));
				
				backBtn.setOnMouseClicked(
						new EventHandler() {
							
							@Override
							public void handle(Event ev) {
								fxmlController.handleChangeTestMode((MouseEvent) ev);
							}
							
						});
				
				startTestBtn.setText("START RX");
				startTestBtn.setOnAction(
						new EventHandler() {
							
							@Override
							public void handle(Event ev) {
								int phyValue = UNUSED_VALUE, modulationIndexValue = UNUSED_VALUE;
								/* Check if LE 2M and LE coded supported => compute rx phy  */
								if (fxmlController.isAvailableCommand(HCI_LE_ENHANCED_RECEIVER_TEST)) {
									phyValue = rxPHY.indexOf(rxPHYCombo.getValue()) + 1;
									// The modulation index is sent as its raw combo index, unlike
									// the PHY value, which is offset by 1.
									modulationIndexValue = modulationIndex.indexOf(modulationIndexCombo.getValue());									
								}
								// An empty delay field means 3000. Otherwise the field value is
								// multiplied by 1000, so "5" is sent as 5000.
								fxmlController.startReceiver(startTestBtn.getText().equals("STOP RX"), 
										frequencies.indexOf(rxFrequencyCombo.getValue()),
										rssiMeasurementCB.isSelected(), 
										"".equals(rssiDelay.getText()) ? 3000 : Integer.parseInt(rssiDelay.getText()) * 1000,
												phyValue, modulationIndexValue);
								// Update display button
								startTestBtn.setText(startTestBtn.getText().equals("START RX") ? "STOP RX" : "START RX" );
								// Disable other buttons to prevent misuse
								rxPHYCombo.setDisable(startTestBtn.getText().equals("STOP RX"));
								modulationIndexCombo.setDisable(startTestBtn.getText().equals("STOP RX"));
								rssiMeasurementCB.setDisable(startTestBtn.getText().equals("STOP RX"));
								backBtn.setVisible(startTestBtn.getText().equals("START RX"));
							}
							
						});

				// Rx Frequency combo box - change frequency while running
				rxFrequencyCombo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
					if (startTestBtn.getText().equals("STOP RX")) {
						fxmlController.changeRxFreq(frequencies.indexOf(rxFrequencyCombo.getValue()));
					}
				});
				rssiMeasurementCB.setOnAction(
						new EventHandler() {

							@Override
							public void handle(Event ev) {
								rssiDelay.setVisible(rssiMeasurementCB.isSelected());
								rssiDelayLbl.setVisible(rssiMeasurementCB.isSelected());
							}
						});
				rssiDelay.textProperty().addListener((observable, oldValue, newValue) -> {	
					if (!"".equals(newValue)) {
						// A value that decodes to zero, including "00", is reverted to the
						// previous text. An empty field is allowed and falls back to 3000 when the
						// test starts.
						if (Integer.decode(newValue) == 0) {
							rssiDelay.setText(oldValue);
						}
					}
				});
				break;
			case "RX_PER_TEST":
				// PHY can only be selected if device supports LE 2M and LE coded
				rxPHYLabel.setVisible(fxmlController.isAvailableCommand(HCI_LE_ENHANCED_RECEIVER_TEST));
				rxPHYCombo.setVisible(fxmlController.isAvailableCommand(HCI_LE_ENHANCED_RECEIVER_TEST));				
				modulationIndexLabel.setVisible(fxmlController.isAvailableCommand(HCI_LE_ENHANCED_RECEIVER_TEST));
				modulationIndexCombo.setVisible(fxmlController.isAvailableCommand(HCI_LE_ENHANCED_RECEIVER_TEST));	
				
				mainLabel.setText("Configure Device under test (DUT) (" + model.getComPortSelected() + ")");
				startTestBtn.setText("CONFIGURE PARAM");
				// RSSI measurement is not offered on the DUT configuration step.
				rssiMeasurementCB.setVisible(false);
				startTestBtn.setOnAction(
						new EventHandler() {

							@Override
							public void handle(Event ev) {
								int phyValue = UNUSED_VALUE, modulationIndexValue = UNUSED_VALUE;
								/* Check if LE 2M and LE coded supported => compute rx phy  */
								if (fxmlController.isAvailableCommand(HCI_LE_ENHANCED_RECEIVER_TEST)) {
									phyValue = rxPHY.indexOf(rxPHYCombo.getValue()) + 1;
									modulationIndexValue = modulationIndex.indexOf(modulationIndexCombo.getValue());									
								}
								fxmlController.setPERRXParameters(frequencies.indexOf(rxFrequencyCombo.getValue()),phyValue, modulationIndexValue);
								fxmlController.setNextRfTestStep("TESTS_SETTINGS");
							}
						});
				backBtn.setOnMouseClicked(
						new EventHandler() {
							@Override
							public void handle(Event ev) {
								fxmlController.setNextRfTestStep("TX_PER_TEST");
							}
						});
				break;
			case "TESTS_SETTINGS":
				// Channel list filter
				lbl = new LabelWithPopup("Fill channel List:",
						"The list can contain a list of numbers and ranges (#-#) "
								+ "separated by commas (e.g. 1,3-5,16)" + " \n default 0-39 means all channels."
								+ " Duplicated channels are ignored.");
				lbl.setVisible(false);
				lbl.initInfoEvents(this);
				startTestBtn.setText("START TEST");
				// The channel field's parent must be a GridPane, or this cast throws. The popup
				// label goes in column 1, row 0.
				GridPane gp = (GridPane) channelList.getParent();
				GridPane.setConstraints(lbl, 1, 0);
				gp.getChildren().add(lbl);
				startTestBtn.setOnAction(
						new EventHandler() {

							@Override
							public void handle(Event ev) {
								// The list is rebuilt on every press, stop included. Starting with
								// multiple channels selected but no valid channel does nothing at
								// all.
								fillFreqList(multipleChannelPERCB.isSelected());
								if (startTestBtn.getText().equals("START TEST") && multipleChannelPERCB.isSelected() && freqIndexList.isEmpty())
									return;
								fxmlController.setTestOngoing(startTestBtn.getText().equals("START TEST"));
								fxmlController.startPer(
										startTestBtn.getText().equals("START TEST"), 
										rssiMeasurementCB.isSelected(), 
										"".equals(rssiDelay.getText()) ? 3000 : Integer.parseInt(rssiDelay.getText()) * 1000, 
												freqIndexList);
								// Update display button
								startTestBtn.setText(startTestBtn.getText().equals("START TEST") ? "STOP TEST" : "START TEST" );
								// Disable other buttons to prevent misuse
								backBtn.setDisable(startTestBtn.getText().equals("STOP TEST"));
								recordRFBtn.setDisable(startTestBtn.getText().equals("STOP TEST"));
								rssiMeasurementCB.setDisable(startTestBtn.getText().equals("STOP TEST"));
								multipleChannelPERCB.setDisable(startTestBtn.getText().equals("STOP TEST"));
								saveVerdictCB.setDisable(startTestBtn.getText().equals("STOP TEST"));
								rssiDelay.setDisable(startTestBtn.getText().equals("STOP TEST"));
								rssiDelayLbl.setDisable(startTestBtn.getText().equals("STOP TEST"));
								// if PER was stopped, handle the report saving
								if (startTestBtn.getText().equals("START TEST")) {
									// if the user didn't activate the delayed report saving, automatically activate it.
									if (rssiMeasurementCB.isSelected() == false && multipleChannelPERCB.isSelected() == false) {
										// After a stop without RSSI and without multiple channels,
										// report saving is deferred and a file path is requested.
										// Otherwise the report is saved now. The save-verdict box
										// is cleared after every stop.
										model.setValue(ModelAbstract.enumSetValue.MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING, "true");
										fxmlController.setPathFile();
									} else {
										model.setValue(ModelAbstract.enumSetValue.MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING, "false");
										fxmlController.saveReport();
									}
									saveVerdictCB.setSelected(false);
									recordRFBtn.setVisible(saveVerdictCB.isSelected());
									fileEmptyWarn.setVisible(saveVerdictCB.isSelected());
									if (rssiMeasurementCB.isSelected() || multipleChannelPERCB.isSelected()) {
										fxmlController.recordRFReport(false);
									}
								}
							}
						});
				backBtn.setOnMouseClicked(
						new EventHandler() {
							@Override
							public void handle(Event ev) {
								fxmlController.setNextRfTestStep("RX_PER_TEST");
							}
						});
				rssiMeasurementCB.setOnAction(
						new EventHandler() {

							@Override
							public void handle(Event ev) {
								// The delay field is shown when either RSSI measurement or
								// multiple channels is selected.
								rssiDelay.setVisible(rssiMeasurementCB.isSelected() || multipleChannelPERCB.isSelected());
								rssiDelayLbl.setVisible(rssiMeasurementCB.isSelected() || multipleChannelPERCB.isSelected());
							}
						});
				rssiDelay.textProperty().addListener((observable, oldValue, newValue) -> {	
					if (!"".equals(newValue)) {
						if (Integer.decode(newValue) == 0) {
							rssiDelay.setText(oldValue);
						}
					}
				});
				saveVerdictCB.setOnAction(
						new EventHandler() {

							@Override
							public void handle(Event ev) {
								recordRFBtn.setVisible(saveVerdictCB.isSelected());
								fileEmptyWarn.setVisible(saveVerdictCB.isSelected());
								if(saveVerdictCB.isSelected() == false) {
									fxmlController.recordRFReport(false);
								}
							}
						});
				multipleChannelPERCB.setOnAction(
						new EventHandler() {
							@Override
							public void handle(Event ev) {
								channelList.setVisible(multipleChannelPERCB.isSelected());
								lbl.setVisible(multipleChannelPERCB.isSelected());
								// Unchecking multiple channels empties the index list and resets
								// the text to "0-39", which stands for all channels.
								if (!multipleChannelPERCB.isSelected()) {
									fillFreqList(false);
									channelList.setText("0-39");
								}

								rssiDelay.setVisible(rssiMeasurementCB.isSelected() || multipleChannelPERCB.isSelected());
								rssiDelayLbl.setVisible(rssiMeasurementCB.isSelected() || multipleChannelPERCB.isSelected());
							}
						});
				recordRFBtn.setOnAction(
						new EventHandler() {

							@Override
							public void handle(Event ev) {
								// The empty-file warning is shown when recordRFReport(true)
								// returns false.
								fileEmptyWarn.setVisible(!fxmlController.recordRFReport(true));
							}
						});
				// Channel list listener restoring the previous text on invalid input
				channelList.textProperty().addListener((observable, oldValue, newValue) -> {
					// Accepts comma-separated numbers or ranges, including partly typed forms such
					// as "3-" or "1,". Any other character makes the listener restore the previous
					// text. Example: "1,3-5,16" matches, "1a" does not.
					String listRegEx = "^\\d*(-\\d*)?(?:,\\d*(?:-\\d*)?)*+$";
					if (newValue.matches(listRegEx)) {
						String[] str = newValue.split(",");
						for (int i = 0; i < str.length; i++) {
							// Check if the range isn't: negative && <, =, > 0 or > 39
                                                        String[] subStr = str[i].split("-");                                                            
                                                       // Check if the range fulills negative number spec
                                                        if (subStr.length == 0 || (subStr[0].isEmpty() && subStr.length == 2)) {
                                                        	// A lone "-" splits into an empty array, and "-5"
                                                        	// splits into ["", "5"]. Both are rejected, so a
                                                        	// part cannot start with a dash. "5-" splits into
                                                        	// ["5"] because trailing empty strings are dropped,
                                                        	// so it is kept.
                                                        	channelList.setText(oldValue);
                                                        } else {
                                                            for (int j = 0; j < subStr.length; j++) {
                                                               // Channel numbers above 39 are rejected, for example
                                                               // "40" or "3-45". A descending range such as "9-3"
                                                               // passes here and adds no channel in fillFreqList.
                                                               if (!subStr[j].isEmpty() && Integer.parseInt(subStr[j]) > 39) {
                                                                  channelList.setText(oldValue);
                                                               }
                                                           }
                                                        }
						}
					} else {
	                	channelList.setText(oldValue); // Restore previous text if the format is invalid
	                }
				});
				break;
			case "CONNECT_TESTER":
				// Populate list of tester device plugged.
				if (usbSerialPortList != null)
					populateDeviceList(usbSerialPortList);
				// The property is set to "-" before the port list is requested, so the reply
				// differs from the current value and the one-shot listener fires. The listener
				// removes itself after its first change.
				testerComPortsCombo.setOnMouseClicked(
						new EventHandler() {

							@Override
							public void handle(Event ev) {
								ModelFx.comPortsPropty.set("-");
								ModelFx.comPortsPropty.addListener(devileListListener);
								fxmlController.getComPortsList();
							}
						});

				// Enable Open Connection button if compatible device found
				testerComPortsCombo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
					// The enable state is applied later on the FX thread. A null selection
					// disables the open button, so the handler below only runs with a selected
					// port.
					Platform.runLater(() -> {
						if (newValue != null) {
							openTesterBtn.setDisable(false);
						} else {
							openTesterBtn.setDisable(true);
							testerComPortsCombo.getSelectionModel().clearSelection();
						}
					});
				});
				openTesterBtn.setOnAction(
						new EventHandler() {

							@Override
							public void handle(Event ev) {
								// Open/close device if selected is a usb serial available
								if (!testerComPortsCombo.getValue().isEmpty()) {
									fxmlController.testerOpenClose(testerComPortsCombo.getValue());
									// The start button stays disabled until setTesterInformation
									// reports the tester and the DUT is connected.
									startTestBtn.setDisable(true);
									// Update display button
									openTesterBtn.setText(openTesterBtn.getText().equals("CONNECT") ? "DISCONNECT" : "CONNECT");
									testerComPortsCombo.setDisable(openTesterBtn.getText().equals("DISCONNECT"));
									closeDeviceLbl.setVisible(openTesterBtn.getText().equals("DISCONNECT"));
									backBtn.setVisible(openTesterBtn.getText().equals("CONNECT"));
								}
							}
						});
				startTestBtn.setOnAction(
						new EventHandler() {
							@Override
							public void handle(Event ev) {
								fxmlController.setNextRfTestStep("TX_PER_TEST");
							}
						});
								
				backBtn.setOnMouseClicked(
						new EventHandler() {
							
							@Override
							public void handle(Event ev) {
								fxmlController.handleChangeTestMode((MouseEvent) ev);
							}
							
						});
				
				break;
			default:
				break;
			}
		} catch (final IOException _exception) {
			LOGGER.error(_exception);
		}

	}

	/**
	 * Null checks cover layouts that have no start or tone button.
	 */
	public void disableActions(boolean actionStatus) {
		if (startTestBtn != null)
			startTestBtn.setDisable(actionStatus);
		if (startToneBtn != null)
			startToneBtn.setDisable(actionStatus);
	}

	/**
	 * Handles one port-list reply. An empty string clears the tester combo; otherwise ports are
	 * separated by ';'.
	 */
	ChangeListener<String> devileListListener = new ChangeListener<String>() {
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			if ("".equals(newValue))
				populateDeviceList(null);
			else
				populateDeviceList(newValue.split(";"));
			ModelFx.comPortsPropty.removeListener(this);
		}
	};

	/**
	 * Every control is null-checked because only the controls of the loaded layout exist.
	 */
	public void dutIsConnected(boolean isConnected) {
		this.deviceIsConnected = isConnected;
		if (isConnected) {
			// clearComboSelection DUT selected in TESTER combo Box
			if (testerComPortsCombo != null) {
				if (!model.isTesterOpenned()) {
					if (!testerComPortsCombo.getSelectionModel().isEmpty()) {
						// If the tester is not open, a tester selection equal to the DUT port is
						// cleared, so one serial port is not chosen for both.
						if (testerComPortsCombo.getSelectionModel().getSelectedItem().equals(model.getComPortSelected())) {
							testerComPortsCombo.getSelectionModel().clearSelection();
						}
					}
				}
			}

			if (powerCombo != null) {
				powerCombo.setDisable(false);
				txFrequencyCombo.setDisable(false);
				dataLengthCombo.setDisable(false);
				packetPayloadCombo.setDisable(false);
				txPHYCombo.setDisable(false);
			}
			if (rxFrequencyCombo != null) {
				rxFrequencyCombo.setDisable(false);
				rxPHYCombo.setDisable(false);
				modulationIndexCombo.setDisable(false);
			}
			if (startTestBtn != null) {
				// On the tester connection layout, start is enabled only after the tester button
				// reads DISCONNECT.
				if (openTesterBtn != null)
					startTestBtn.setDisable(openTesterBtn.getText().equals("CONNECT"));
				else
					startTestBtn.setDisable(false);
			}
		} else {
			if (powerCombo != null) {
				powerCombo.setDisable(true);
				txFrequencyCombo.setDisable(true);
				dataLengthCombo.setDisable(true);
				packetPayloadCombo.setDisable(true);
				txPHYCombo.setDisable(true);
			}
			if (rxFrequencyCombo != null) {
				rxFrequencyCombo.setDisable(true);
				rxPHYCombo.setDisable(true);
				modulationIndexCombo.setDisable(true);
			}
			if (startTestBtn != null) {
				startTestBtn.setDisable(true);
			}
		}
	}

	public boolean isRssiSelected() {
		return rssiMeasurementCB.isSelected();
	}

	/**
	 * Called from load() inside the constructor, before the step switch runs. The combo that
	 * exists shows which layout was loaded: the rx frequency combo for Receiver.fxml, the power
	 * combo for Transmitter.fxml. If neither exists, nothing is filled.
	 */
	@Override
	public void initialize(final URL location, final ResourceBundle resources) {
		// Initialize frequencies, power and length values.
		frequencies = new Frequency();
		this.rxPHY = new PHY("Receiver mode");
		this.txPHY = new PHY("Transmitter mode");
		this.modulationIndex = new ModulationIndex();

		if (rxFrequencyCombo != null) {
			rxFrequencyCombo.getItems().addAll(frequencies);
			// defaultChannel and defaultPhy are list indexes and must be within the range of their
			// lists.
			rxFrequencyCombo.setPromptText(frequencies.get(defaultChannel));
			rxFrequencyCombo.setValue(frequencies.get(defaultChannel));
			rxPHYCombo.getItems().addAll(this.rxPHY);
			rxPHYCombo.setPromptText(this.rxPHY.get(defaultPhy));
			rxPHYCombo.setValue(this.rxPHY.get(defaultPhy));
			modulationIndexCombo.getItems().addAll(this.modulationIndex);
			modulationIndexCombo.setPromptText(this.modulationIndex.get(0));
			modulationIndexCombo.setValue(this.modulationIndex.get(0));			
		} else if (powerCombo != null) {
			// Initialize RF power values.
			powers = new Powers();
			powerCombo.getItems().addAll(powers);
			powerCombo.setPromptText(powers.get(0));
			powerCombo.setValue(powers.get(0));

			txFrequencyCombo.getItems().addAll(frequencies);
			txFrequencyCombo.setPromptText(frequencies.get(defaultChannel));
			txFrequencyCombo.setValue(frequencies.get(defaultChannel));

			// Initialize number of data length values.
			dataLengths = new LengthOfData();
			dataLengthCombo.getItems().addAll(dataLengths);
			// Data length defaults to the last entry. Power, payload and modulation index default
			// to the first entry.
			dataLengthCombo.setPromptText(dataLengths.get(dataLengths.size() - 1));
			dataLengthCombo.setValue(dataLengths.get(dataLengths.size() - 1));

			// Initialize packet payload values.
			packetPayloads = new PacketPayload();
			packetPayloadCombo.getItems().addAll(packetPayloads);
			packetPayloadCombo.setPromptText(packetPayloads.get(0));
			packetPayloadCombo.setValue(packetPayloads.get(0));
			// PHY combo box may be hidden since not supported.
			txPHYCombo.getItems().addAll(this.txPHY);
			txPHYCombo.setPromptText(this.txPHY.get(defaultPhy));
			txPHYCombo.setValue(this.txPHY.get(defaultPhy));
		}
	}

	/**
	 * Populate the tester COM port combo box.
	 * 
	 * @param deviceList
	 *            serial port list to list.
	 */
	public void populateDeviceList(final String[] deviceList) {
		if (testerComPortsCombo != null) {
			// Runs on the FX thread, so this method may be called from any thread. A null list
			// leaves the combo empty and without a selection.
			Platform.runLater(() -> {
				// Clear current ports.
				testerComPortsCombo.getItems().clear();
				if (deviceList != null)
					testerComPortsCombo.getItems().addAll(deviceList);
				testerComPortsCombo.setVisibleRowCount(0);
				// The row count is reset to 0 first, so the property changes even when the new
				// count equals the old one.
				testerComPortsCombo.setVisibleRowCount(testerComPortsCombo.getItems().size());
				testerComPortsCombo.getSelectionModel().clearSelection();
			});
		}
	}

	/**
	 * Show or hide the tester version information.
	 * 
	 * @param isPresent
	 *            whether the tester information is shown.
	 */
	public void setTesterInformation(boolean isPresent) {
		// Show/hide information if board is connected.
		// Tester revision
		if (testerBoardRev != null) {
			testerBoardRev.setVisible(isPresent);
			if (isPresent) {
				// Enable start button if device is connected as well.
				if (deviceIsConnected)
					startTestBtn.setDisable(false);
				final StringBuilder _revision = new StringBuilder();
				String [] version = model.getTesterVersions().split(";");
				
				_revision.append(version[RfUtils.revisionStringInfo.DEVICE_NAME.ordinal()]);
				_revision.append("\n");
				_revision.append(version[RfUtils.revisionStringInfo.VERSION_CM4_FW_INFO.ordinal()]);
				_revision.append("\n");
				_revision.append(version[RfUtils.revisionStringInfo.CM0_WIRELESS_VERSION.ordinal()]);
				testerBoardRev.setText(_revision.toString());
			}
		}
	}

	/**
	 * Resets the settings panel on the FX thread when a PER test ends. The report is saved only if
	 * the verdict box is checked, and recording is always turned off.
	 */
	public void stopPER() {
		Platform.runLater(() -> {
			// Update start button label to move to.
			startTestBtn.setText("START TEST");
			// Enable other buttons again
			backBtn.setDisable(false);
			recordRFBtn.setDisable(false);
			rssiMeasurementCB.setDisable(false);
			multipleChannelPERCB.setDisable(false);
			saveVerdictCB.setDisable(false);
			rssiDelay.setDisable(false);
			rssiDelayLbl.setDisable(false);
			// Update the generation file at the end of the test and update the report after the generation of the file
			if (rssiMeasurementCB.isSelected() == false && multipleChannelPERCB.isSelected() == false) {
				// Update the generation file at the end of the test if the user doesn't active the delayed report saving
				model.setValue(ModelAbstract.enumSetValue.MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING, "true");
			} else {
				model.setValue(ModelAbstract.enumSetValue.MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING, "false");
			}
			if (getSaveVerdictCB()) {
				// Save the report when the verdict is to be saved
				fxmlController.saveReport();
			}
			saveVerdictCB.setSelected(false);
			recordRFBtn.setVisible(saveVerdictCB.isSelected());
			fileEmptyWarn.setVisible(saveVerdictCB.isSelected());
			fxmlController.recordRFReport(false);
		});
	}

	/**
	 * Undoes the CONNECT to DISCONNECT toggle made in the open handler when opening the tester
	 * fails.
	 */
	public void testerOpenError() {
		Platform.runLater(() -> {
			// Update button name and color.
			openTesterBtn.setText("CONNECT");
			startTestBtn.setDisable(true);
			testerComPortsCombo.setDisable(false);
			closeDeviceLbl.setVisible(false);
			backBtn.setVisible(true);
		});
	}

	/**
	 * @param isMultipleChannelsSelected
	 *            check if PER must be performed on multiple channels or not
	 */
	private void fillFreqList(boolean isMultipleChannelsSelected) {
		String[] str = channelList.getText().split(",");
		// empty the frequency list
		freqIndexList.clear();
		int index = 0;
		int min, max, freqIndex = -1;
		// check if we must fill the frequency list or not
		if(isMultipleChannelsSelected) {
			// parse all number in the string using their symbol (',', '-')
			for (int i = 0; i < str.length; i++) {
				if (str[i].isEmpty())
					continue;
				String[] subStr = str[i].split("-");
				if (subStr.length > 1) {
					// range of channels to test case
					min = Integer.parseInt(subStr[0]);
					max = Integer.parseInt(subStr[1]);
					for (int j = min; j <= max; j++) {
						// convert channel to list index
						freqIndex = frequencies.indexOf(frequencies.get(Frequency.getIndexOfChannel(j)));
						if (!freqIndexList.contains(freqIndex)) {
							// Tactic used to order the frequencies in the array => depends on the input
							freqIndexList.add(index, freqIndex);
							index++;
						}
					}
				} else {
					// single channel to test case
					freqIndex = frequencies.indexOf(frequencies.get(Frequency.getIndexOfChannel(Integer.parseInt(subStr[0]))));
					if (!freqIndexList.contains(freqIndex)) {
						// Tactic used to order the frequencies in the array => depends on the input
						freqIndexList.add(index, freqIndex);
						index++;
					}
				}
			}
		}
	}

	/**
	 * Gets the value of the save verdict check box.
	 * @return  {@code true} if the save verdict checkBox is selected; or {@code false} otherwise.
	 */		
	public boolean getSaveVerdictCB() {
		return saveVerdictCB.isSelected();
	}
	
	/**
	 * Gets the visibility value of the file empty warn label.
	 * @return {@code true} if the Label is visible; or {@code false} otherwise.
	 */
	public boolean getFileEmptyWarnIsVisible() {
		return fileEmptyWarn.isVisible();
	}

	/**
	 *  Sets the visibility of the file empty warn Label.
	 * @param visible the visibility value
	 */
	public void setFileEmptyWarnVisible(boolean visible) {
		fileEmptyWarn.setVisible(visible);
	}
}
