/*
 * Builds the IEEE 802.15.4 receive-test pane from its FXML, using itself as both root and
 * controller. A single START/STOP button reads its own label to decide whether to ask the
 * Controller to start reception on the chosen channel or to stop it. After each request it
 * publishes a START_RX or STOP_RX name on the shared static ModelFx.transitionPropty. The listener
 * registered in initialize turns every transition into control changes on the JavaFX thread. RSSI,
 * LQI and received-packet values from other ModelFx properties are passed to the mode-selection
 * pane, which owns the fields that show them.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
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
 * IEEE 802.15.4 Rx Controller class
 *
 */
public class Iee802154PaneReceiverController extends Iee802154Pane implements Initializable {

    /**
     * Logger
     */
    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());

    @FXML
    private Label mainLabel;

    @FXML
    private ComboBox<String> rxFrequencyCombo;

    @FXML
    private Group backBtn;

    @FXML
    private Button startTestBtn;

    // Members
    private int defaultChannel = 0;
    /**
     * Mode-selection pane that owns the RSSI, LQI and packet-count text fields; it is a different
     * object from the Controller held in controller.
     */
    private Ieee802154PaneModeSelectionController mainController;
    /**
     * Device-side controller that receives the start and stop requests for reception.
     */
    private Controller controller;

    // Labels of the START/STOP button
    private static final String BTN_START_RX = "START RX";
    /**
     * The button text doubles as the running state: the click handler compares the current label
     * with this constant to choose between stop and start.
     */
    private static final String BTN_STOP_RX = "STOP RX";

    /**
     * Constructor of the class
     *
     */

    public Iee802154PaneReceiverController(
            Controller mainController, Ieee802154PaneModeSelectionController paneSelection) {

        controller = mainController;
        this.mainController = paneSelection;

        // Because this object is both root and controller, the FXML root element fills this pane
        // and its fx:id fields are injected into this instance.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Iee802154PaneReceiver.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        // Anchoring all four edges at 0.0 makes the pane stretch to fill an AnchorPane parent such
        // as the mode-selection pane's rfTestAnchor.
        AnchorPane.setBottomAnchor(this, 0.0);
        AnchorPane.setTopAnchor(this, 0.0);
        AnchorPane.setRightAnchor(this, 0.0);
        AnchorPane.setLeftAnchor(this, 0.0);

        try {
            // load injects the @FXML fields and, since this class is Initializable, calls
            // initialize; the handlers below need backBtn and startTestBtn to be injected, and if
            // load throws they are never attached.
            fxmlLoader.load();

            // Listen the back button
            backBtn.setOnMouseClicked(new EventHandler() {

                @Override
                public void handle(Event ev) {
                    // Going back is delegated to the mode-selection pane, which shows the mode
                    // chooser again.
                    paneSelection.handleChangeTestMode((MouseEvent) ev);

                }
            });

            // Listen the START/STOP Rx button
            startTestBtn.setOnMouseClicked(new EventHandler() {

                @Override
                public void handle(Event ev) {

                    // Check what is the current label of the button

                    if (BTN_STOP_RX.equals(startTestBtn.getText())) {

                        // STOP RX on the button means a test is running, so this click stops it;
                        // the label itself changes only once the STOP_RX transition reaches
                        // manageControls.
                        controller.stop802154Rx();
                        // Setting the name fires the transition listeners in this pane and in the
                        // mode-selection pane.
                        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_RX.name());

                    } else {

                        // Get the channel number from the combo
                        int frequency = Integer
                                .parseInt(rxFrequencyCombo.getValue()
                                        .substring(rxFrequencyCombo.getValue().length() - 3, rxFrequencyCombo.getValue().length())
                                        .replace(")", ""));
                        // The value passed is the channel number cut from the last three
                        // characters of the label, e.g. "2405 MHz (Channel 11)" gives "11)", then
                        // "11", then 11; every entry in the frequency list ends in a two-digit
                        // channel and ')', so the result is between 11 and 26.
                        controller.start802154Rx(frequency);

                         // Publishing START_RX is what switches the button to STOP RX and hides
                         // the back control, through manageControls.
                         ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_RX.name());

                    }

                }
            });

        } catch (IOException exception) {
            LOGGER.error("Could not Load Iee802154PaneReceiver.fxml file" + exception);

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
           // runLater inside manageControls queues the control changes on the JavaFX application
           // thread, whichever thread set the property.
           manageControls(ModelAbstract.enumTransitions.valueOf(newValue));
        });
        
        // Listen RSSI value
        ModelFx.rssi802154ValuePropty.addListener((observable, oldValue, newValue) -> { 
            
            // Null values are skipped, so the RSSI field keeps its last text.
            if (newValue != null) {               
                mainController.setRssi(newValue);
            }
            
        });
        
        // Listen LQI value
        ModelFx.lqi802154ValuePropty.addListener((observable, oldValue, newValue) -> { 
            
            // Same null rule for the LQI field.
            if (newValue != null) {               
                mainController.setLiq(newValue);
            }
            
        });
        
        // Listen packet received
        ModelFx.nb802154ReceivedPacketPropty.addListener((observable, oldValue, newValue) -> { 
            
            // A count of "-1" is ignored as well as null, so the field keeps the last real count.
            if (newValue != null && ! "-1".equals(newValue)) {               
                mainController.setPacketNb(newValue);
            }
            
        });
        
        // Set the frequency combo box values
        Ieee802154Frequency frequencies = new Ieee802154Frequency();
        // The frequency list holds only Strings, so the raw list can be added to the String items.
        rxFrequencyCombo.getItems().addAll(frequencies);
        // defaultChannel 0 selects the first entry, "2405 MHz (Channel 11)", as both prompt and
        // value.
        rxFrequencyCombo.setPromptText((String) frequencies.get(defaultChannel));
        rxFrequencyCombo.setValue((String) frequencies.get(defaultChannel));

        backBtn.setDisable(false);
        startTestBtn.setDisable(false);

    }

    /**
     * Managing the display according to the displayed transition
     *
     * @param transition for testing rx and tx
     */
    private void manageControls(ModelAbstract.enumTransitions transition) {

        // Every case runs later on the JavaFX thread, so the listener that calls this method
        // returns at once.
        Platform.runLater(() -> {

            switch (transition) {
                case START_RX:

                    // The new label makes the next click take the stop branch.
                    startTestBtn.setText(BTN_STOP_RX);

                    // Hiding the back control keeps the user from leaving the pane while reception
                    // runs.
                    backBtn.setVisible(false);

                    // Reset Test fields
                    resetField();

                    // Unlocks the UI, which is released here whatever caused the transition.
                    lockUi(false);
                    
                    // Disables both the channel combo and the button; the button is re-enabled on
                    // the next line so that only STOP stays usable, and swapping the two lines
                    // would leave the test impossible to stop.
                    disablePanel(true);
                    
                    startTestBtn.setDisable(false);

                    LOGGER.info("802154 Receiver started");
                    break;

                case STOP_RX:

                    startTestBtn.setText(BTN_START_RX);

                    backBtn.setVisible(true);
                    
                    // Re-enables the channel combo and the button so a new test can be started.
                    disablePanel(false);

                    lockUi(false);

                    LOGGER.info("802154 Receiver stopped");
                    break;

                case OPEN_DUT:
                    
                    lockUi(false);
                    // An open device makes the channel combo and the start button usable.
                    disablePanel(false);

                    LOGGER.info("802154 DUT opened");
                    break;

                case CLOSE_DUT:
                    
                    lockUi(false);
                    
                    // With the device closed, the channel combo and the start button stay disabled
                    // until OPEN_DUT.
                    disablePanel(true);

                    LOGGER.info("802154 DUT closed");
                    break;

                default:
                    LOGGER.info("Unknow transition in this open thread fxmlcontroller");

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
        rxFrequencyCombo.setDisable(disable);
        startTestBtn.setDisable(disable);
    }

    /*
     * Reset Test Fields when the Rx test starts
     *
     */

    private void resetField() {
        // Setting the model properties to non-null empty strings fires the RSSI and LQI listeners
        // above, which pass the empty text on; the packet count has no such property here, so its
        // field is cleared directly.
        ModelFx.rssi802154ValuePropty.set("");
        ModelFx.lqi802154ValuePropty.set("");
        mainController.setPacketNb("");
        mainController.setRssi("");
        mainController.setLiq("");
    }

}
