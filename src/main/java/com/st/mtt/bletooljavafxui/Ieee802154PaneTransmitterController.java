/*
 * Builds the IEEE 802.15.4 transmit-test pane from its FXML with itself as root and controller,
 * and fills its power, channel and mode combos. The START/STOP button turns each click into a
 * start802154Tx or stop802154Tx call on the Controller. Each click locks the UI first. The
 * START_TX or STOP_TX name then set on the shared ModelFx.transitionPropty reaches manageControls,
 * which updates the controls on the JavaFX thread and unlocks the UI. The sent-packet property is
 * watched too, but its values are only logged. Only the "Continuous" mode starts transmission.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * IEEE 802.15.4 Tx Controller class
 *
 */
public class Ieee802154PaneTransmitterController extends Iee802154Pane implements Initializable {

    /**
     * Logger
     */
    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());

    @FXML
    private Label mainLabel;

    @FXML
    private ComboBox<String> powerCombo;

    @FXML
    private ComboBox<String> txFrequencyCombo;

    @FXML
    private ComboBox<String> txModeCombo;

    @FXML
    private Group backBtn;

    @FXML
    private Button startTestBtn;

    /**
     * Device-side controller that receives the transmit start and stop requests.
     */
    private Controller controller;
    private int defaultChannel = 0;
    /**
     * Index into TxModeTab; 0 selects "Continuous", its only entry.
     */
    private int defaultTXMode = 0;

    // Labels of the START/STOP button
    private static final String BTN_START_TX = "START TX";
    /**
     * The button text doubles as the running state that the click handler checks.
     */
    private static final String BTN_STOP_TX = "STOP TX";

    /**
     * Constructor of the class
     *
     */
    public Ieee802154PaneTransmitterController(Controller mainController, Ieee802154PaneModeSelectionController paneSelection) {

        this.controller = mainController;

        // With this object as root and controller, FXML fields are injected here, and load calls
        // initialize.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Ieee802154PaneTransmitter.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            // The anchors below stretch the pane to fill an AnchorPane parent; like the handlers,
            // they are set only when load succeeds.
            fxmlLoader.load();

            AnchorPane.setBottomAnchor(this, 0.0);
            AnchorPane.setTopAnchor(this, 0.0);
            AnchorPane.setRightAnchor(this, 0.0);
            AnchorPane.setLeftAnchor(this, 0.0);

            // Listen the back button
            backBtn.setOnMouseClicked(new EventHandler() {

                @Override
                public void handle(Event ev) {
                    // Going back is delegated to the mode-selection pane, which refuses while a
                    // test is running.
                    paneSelection.handleChangeTestMode((MouseEvent) ev);

                }
            });

            // Listen the START/STOP Continuous button
            startTestBtn.setOnMouseClicked(new EventHandler() {

                @Override
                public void handle(Event ev) {

                    // Lock the plugin
                    lockUi(true);

                    // Check what is the current label of the button
                    if (BTN_STOP_TX.equals(startTestBtn.getText())) {

                        // The UI was locked just above and is unlocked only when a transition
                        // reaches manageControls.
                        controller.stop802154Tx();
                        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_TX.name());

                    } else {

                        // Get the value from the combo
                        // 0xff is used to send a positive 8 bit value 
                        int power = 0xff
                                & Integer.parseInt(powerCombo.getValue()
                                        .replace(" dBm", ""));

                        // For the power value above, "-21 dBm" becomes "-21", then -21, and -21 &
                        // 0xff = 235, while "+6 dBm" gives 6 because parseInt accepts a leading
                        // plus; the channel is read from the last three characters of its label,
                        // e.g. "2480 MHz (Channel 26)" gives 26.
                        int frequency = Integer
                                .parseInt(txFrequencyCombo.getValue()
                                        .substring(txFrequencyCombo.getValue().length() - 3, txFrequencyCombo.getValue().length())
                                        .replace(")", ""));

                        // The switch is on the mode label text; any label other than "Continuous"
                        // only logs a warning and starts nothing.
                        switch (txModeCombo.getValue()) {
                            case "Continuous":
                                LOGGER.info("802154 TX continuous mode selected");

                                controller.start802154Tx(power, frequency);

                               // Publishing START_TX changes the button to STOP TX and disables
                               // the settings through manageControls.
                               ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_TX.name());

                                break;

                            default:
                                LOGGER.warn("TX Mode combo value not supported");
                                break;
                        }

                    }

                }
            });

        } catch (IOException exception) {
            LOGGER.error("Could not Load Ieee802154PaneTransmitter.fxml file" + exception);

        }

    }

    /**
     * initialize method
     *
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Listen the displayed test mode 
        ModelFx.transitionPropty.addListener((observable, oldValue, newValue) -> {
            // The name is converted to the enum and handled on the JavaFX thread by
            // manageControls.
            manageControls(ModelAbstract.enumTransitions.valueOf(newValue));
        });

        //Listen the Nb Packet sent
        ModelFx.nb802154SentPacketPropty.addListener((observable, oldValue, newValue) -> {

            // Every new sent-packet value goes to manageTest, which only logs it.
            manageTest(newValue);
        });

        //Set the transmit power combo box values
        Iee802154Powers powers = new Iee802154Powers();
        
        // The power list holds only Strings; index 0, "+6 dBm", is the default prompt and value.
        powerCombo.getItems().addAll(powers);
        powerCombo.setPromptText((String) powers.get(0));
        powerCombo.setValue((String) powers.get(0));

        // Set the frequency combo box values
        Ieee802154Frequency frequencies = new Ieee802154Frequency();
        txFrequencyCombo.getItems().addAll(frequencies);
        txFrequencyCombo.setPromptText((String) frequencies.get(defaultChannel));
        // defaultChannel 0 selects "2405 MHz (Channel 11)".
        txFrequencyCombo.setValue((String) frequencies.get(defaultChannel));

        //Set the TX mode combo box values
        TxModeTab txMode = new TxModeTab();
        txModeCombo.getItems().addAll(txMode);
        txModeCombo.setPromptText((String) txMode.get(defaultTXMode));
        txModeCombo.setValue((String) txMode.get(defaultTXMode));

    }

    /**
     * Mode list with the single entry "Continuous", the only label the start branch acts on.
     */
    class TxModeTab extends ArrayList {

        public TxModeTab() {
            add(0, "Continuous");
        }
    }

    /**
     * Managing the display according to the transition
     *
     * @param transition current transition
     */
    private void manageControls(ModelAbstract.enumTransitions transition) {

        // All control changes run later on the JavaFX application thread.
        Platform.runLater(() -> {

            switch (transition) {
                case START_TX:

                    startTestBtn.setText(BTN_STOP_TX);

                    backBtn.setVisible(false);

                    // Disable the settings, keep only the STOP button enabled
                    disablePanel(true);
                    
                    // disablePanel(true) also disabled the button, so it is re-enabled here to
                    // keep STOP usable; swapping these lines would leave the test impossible to
                    // stop.
                    startTestBtn.setDisable(false);

                    // Releases the lock taken when the button was clicked.
                    lockUi(false);
                    LOGGER.info("802154 Transmitter started");
                    break;

                case STOP_TX:

                    startTestBtn.setText(BTN_START_TX);

                    backBtn.setVisible(true);

                    // Re-enables the three combos and the button so that a new test can be set up.
                    disablePanel(false);

                    lockUi(false);

                    LOGGER.info("802154 Transmitter stopped");
                    break;

                case OPEN_DUT:
                    
                    lockUi(false);

                    // An open device makes the settings and the start button usable.
                    disablePanel(false);

                    LOGGER.info("802154 DUT opened");
                    break;

                case CLOSE_DUT:
                    
                    lockUi(false);

                    // With the device closed, the settings and the button stay disabled until
                    // OPEN_DUT.
                    disablePanel(true);

                    LOGGER.info("802154 DUT closed");

                    break;

                default:
                    LOGGER.info("Unknow transition in this Ieee802154PaneTransmitterController");
                    break;
            }
        });
    }

    /*
     * Disable the panel
     *
     * @param disable
     *
     */
    private void disablePanel(boolean disable) {
        // Disables the start button together with the three combos; the START_TX case re-enables
        // the button right after this call.
        startTestBtn.setDisable(disable);
        txFrequencyCombo.setDisable(disable);
        powerCombo.setDisable(disable);
        txModeCombo.setDisable(disable);
    }

    /*
     * Nb Packet sent management according to its value
     *
     * @param value
     *
     */
    private void manageTest(String value) {
        // Only "-1" is told apart here; any other count goes to the default log line, and nothing
        // is displayed in either case.
        Platform.runLater(() -> {
            switch (value) {

                case "-1":
                    LOGGER.info("802154 Nb packet undefined");
                    
                    //Nothing to display

                    break;

                default:
                    LOGGER.info("Unknow value in this Ieee802154PaneTransmitterController");
                    break;
            }
        });
    }

}
