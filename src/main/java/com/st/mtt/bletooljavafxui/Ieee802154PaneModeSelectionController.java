/*
 * Hosts the IEEE 802.15.4 test area: a TX/RX chooser, a title bar showing the chosen mode, an
 * RSSI/LQI/packet-count grid, and an anchor that holds the chosen transmitter or receiver pane.
 * The radio-button handlers record the choice in step and testModetxt. The select button reads
 * them, builds a new child pane and swaps it into the anchor. Child panes call back into
 * handleChangeTestMode to return to the chooser, and the receiver calls the setters to show
 * results. A listener on the shared transition property enables the select button only while the
 * device is open.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * IEEE 802.15.4 test mode selection controller class
 *
 */
public class Ieee802154PaneModeSelectionController extends Iee802154Pane implements Initializable {

    /**
     * Logger
     */
    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());

    @FXML
    private Label rfTestArianeLabel;
    @FXML
    private Label rfTestModeLabel;
    @FXML
    private Label rfTestPERTesterLbl;
    @FXML
    private Label rfTestPERDutLbl;
    @FXML
    private Label rfTestPERsettingLbl;
    @FXML
    private AnchorPane rfTestAnchor;
    @FXML
    private BorderPane testModePane;
    @FXML
    private RadioButton txRadioBtn;
    @FXML
    private RadioButton rxRadioBtn;
    @FXML
    private Label selectTestModeLbl;
    @FXML
    private Button testModeBtn;
    @FXML
    private BorderPane testTitlePane;
    @FXML
    private GridPane rssiLQIGridPane;
    @FXML
    private TextField lqiValue;
    @FXML
    private TextField rssiValue;
    @FXML
    private TextField nbPacket;
    // Members
    static final String TX_TEST = "TX_TEST";
    /**
     * step holds one of these two constants and is the switch key in handleSelectTestModeBtn; it
     * starts as TX_TEST to match the initial testModetxt.
     */
    static final String RX_TEST = "RX_TEST";
    /**
     * Text shown in the title bar after a mode is selected; it is kept in step with the step field
     * by the radio-button handlers.
     */
    private String testModetxt = "Transmitter (TX)";
    private String step = TX_TEST;
    private Controller controller;
    private ModelFx model;

    /**
     * Child pane currently shown in rfTestAnchor; it is replaced on each selection and set to null
     * when the user returns to the chooser.
     */
    private Iee802154Pane currentRFPanelBox = null;

    /**
     * Constructor of the class
     *
     */
    public Ieee802154PaneModeSelectionController(Controller mainController, ModelFx model) {
        this.model = model;

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Ieee802154Pane.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
            // initialize runs inside load, before this assignment, so it must not use controller;
            // child panes built later are given this value.
            controller = mainController;

        } catch (IOException exception) {
            LOGGER.error("Could not Load Ieee802154PaneModeSelection.fxml file" + exception);
        }

    }

    /**
     * initialize method
     *
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Listen the selected test mode 
        ModelFx.transitionPropty.addListener((observable, oldValue, newValue) -> {
            // Only OPEN_DUT and CLOSE_DUT change anything here; every other transition only
            // reaches the default log line.
            manageControls(ModelAbstract.enumTransitions.valueOf(newValue));

        });
    }

    /**
     * show defaultCursor method set to DEFAULT
     *
     */
    @FXML
    public void showDefaultCursor(MouseEvent event) {

        // The cursor is set on the whole scene, so the pane must already be attached to a scene
        // when the mouse event arrives.
        testModePane.getParent().getScene().setCursor(Cursor.DEFAULT);
    }

    /**
     * show handCursor method set to HAND
     *
     */
    @FXML
    public void showHandCursor(MouseEvent event) {

        testModePane.getParent().getScene().setCursor(Cursor.HAND);
    }

    /**
     * handleTestMode method
     *
     */
    @FXML
    private void handleTestModeClick(MouseEvent event
    ) {

        // Returning to the chooser is refused while the last transition is START_TX or START_RX,
        // that is, while a test runs, and also while the model reports the tester as open.
        if (!ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_TX.name())
                && !ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_RX.name())) {

            if (!model.isTesterOpenned()) {

                handleChangeTestMode(event);
            }
        }
    }

    /**
     * handleTXRadioBtn method
     *
     */
    @FXML
    private void handleTXRadioBtn(ActionEvent event
    ) {
        // Both radio buttons are set explicitly so that only one shows as selected.
        txRadioBtn.setSelected(true);
        rxRadioBtn.setSelected(false);
        testModetxt = "Transmitter (TX)";
        step = TX_TEST;
    }

    /**
     * handleRXRadioBtn method
     *
     */
    @FXML
    private void handleRXRadioBtn(ActionEvent event
    ) {
        rxRadioBtn.setSelected(true);
        txRadioBtn.setSelected(false);
        testModetxt = "Receiver (RX)";
        step = RX_TEST;
    }

    /**
     * handleSelectTestModeBtn method
     *
     */
    @FXML
    private void handleSelectTestModeBtn(ActionEvent event
    ) {
        // Hides the chooser; handleChangeTestMode makes it visible again.
        testModePane.setVisible(false);

        // Display the test mode 
        testTitlePane.setVisible(true);

        // Display the selected test mode
        rfTestModeLabel.setText("> " + testModetxt);

        // Select a test mode panel
        switch (step) {

            case TX_TEST:
                // Hide RSSI/LQI panel
                rssiLQIGridPane.setVisible(false);

                // A new transmitter pane is built on every selection; it loads its own FXML and
                // adds its own listeners to the static transition property.
                currentRFPanelBox = new Ieee802154PaneTransmitterController(controller, this);

                LOGGER.info("TX test selected");

                break;

            case RX_TEST:
                // Display RSSI/LQI panel
                rssiLQIGridPane.setVisible(true);

                // The receiver pane gets this object so it can write RSSI, LQI and packet counts
                // into this pane's fields.
                currentRFPanelBox = new Iee802154PaneReceiverController(controller, this);

                LOGGER.info("RX test selected");

                break;

            default:

                LOGGER.warn("Invalid Step");
        }

        // Add the selected test mode panel
        rfTestAnchor.getChildren().clear();
        // The anchor is cleared just before this, so it holds only the newly chosen pane.
        rfTestAnchor.getChildren().add(currentRFPanelBox);

    }

    /**
     * Managing the display according to the transition
     *
     * @param transition current transition
     */
    private void manageControls(ModelAbstract.enumTransitions transition) {

        // Control changes are queued on the JavaFX thread because the transition may be set from
        // any thread.
        Platform.runLater(() -> {

            switch (transition) {
                case OPEN_DUT:

                    // Enable the button after connection success
                    testModeBtn.setDisable(false);
                    // The hint label is hidden while the select button is usable and shown again
                    // on CLOSE_DUT.
                    selectTestModeLbl.setVisible(false);

                    LOGGER.info("802154 DUT is opened");
                    break;

                case CLOSE_DUT:

                    // Disable the button
                    testModeBtn.setDisable(true);
                    // Closing the device disables the select button so no test pane can be opened
                    // without a device.
                    selectTestModeLbl.setVisible(true);

                    LOGGER.info("802154 DUT is closed");
                    break;

                default:
                    LOGGER.info("Unknow transition in this open thread fxmlcontroller");
                    break;

            }
        });
    }

    /**
     * Called by the child panes' back controls and by handleTestModeClick; it drops the reference
     * to the child pane and shows the chooser, while the child stays in rfTestAnchor until the
     * next selection clears it.
     */
    public void handleChangeTestMode(MouseEvent event) {

        currentRFPanelBox = null;

        testModePane.setVisible(true);

        testTitlePane.setVisible(false);

        rfTestModeLabel.setText("");
        // Makes the emptied title label ignore mouse events while the chooser is shown.
        rfTestModeLabel.setMouseTransparent(true);

    }

    public ModelFx getModel() {
        return model;
    }

    /**
     * Receives LQI text from the receiver pane's listener, or an empty string when a new test
     * starts.
     */
    public void setLiq(String value) {
        lqiValue.setText(value);
    }

    public void setRssi(String value) {
        rssiValue.setText(value);
    }

    /**
     * Receives the received-packet count; "-1" is filtered out by the receiver before it reaches
     * here.
     */
    public void setPacketNb(String value) {
        nbPacket.setText(value);
    }
}
