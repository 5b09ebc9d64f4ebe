/*
 * Builds the advertising panel of a JavaFX BLE tool from Advertising.fxml, with this node as both
 * root and controller, and turns the user's settings into calls on the shared Controller that set
 * up and start or stop advertising on the device under test. Listeners style each interval field
 * by its allowed range, and the channel check boxes keep a bitmask whose empty state adds a
 * warning that blocks starting. Pressing start sends an init call and then a setup call built from
 * the combos, converted interval numbers and a hex name block, then disables the button until the
 * status property reports a new transition. Status and connection changes arrive through static
 * ModelFx properties and are applied to the buttons and the main pane's icons on the JavaFX
 * thread.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FXML Controller class
 */
public class AdvertisingController extends AnchorPane implements Initializable {

    private static final Logger LOGGER = LogManager.getLogger(AdvertisingController.class.getName());
    // Icons to display deviceconnected
    private static final Image UNLINK_ICON = new Image("styles/unlink-solid.png");
    private static final Image LINK_ICON = new Image("styles/link-solid.png");
    /**
     * The broadcast icons are set in the main pane when advertising is enabled or disabled, and
     * disablePanel resets them to the gray one.
     */
    private static final Image UNBROADCAST_ICON = new Image("styles/broadcast-tower-solid-gray.png");
    private static final Image BROADCAST_ICON = new Image("styles/broadcast-tower-solid.png");
    //FXML fields
    @FXML
    private SixBytesHexTextField addressOfDeviceTextField;
    @FXML
    private ComboBox<String> powerCombo;
    @FXML
    private TextField nameOfDeviceTextField;
    @FXML
    private ComboBox<String> advTypeCombo;
    @FXML
    private ComboBox<String> ownAddressTypeCombo;
    @FXML
    private Button scanBtn;
    @FXML
    private Button startAdvertisingBtn;
    @FXML
    private DoubleTextField advertisingIntervalMinTextField;
    @FXML
    private DoubleTextField advertisingIntervalMaxTextField;
    @FXML
    private DoubleTextField slaveConnectionIntervalMinTextField;
    @FXML
    private DoubleTextField slaveConnectionIntervalMaxTextField;
    @FXML
    private CheckBox advChannel37CB;
    @FXML
    private CheckBox advChannel38CB;
    @FXML
    private CheckBox advChannel39CB;
    @FXML
    private TextField discoverabilityModeTextField;
    @FXML
    private CheckBox advertisingEnableCB;
    @FXML
    private CheckBox scanEnableCB;
    @FXML
    private Label connectDeviceLbl;


    /**
     * Entries for the advertising type combo; characters 2 to 3 of the selected entry are parsed
     * into the setup call.
     */
    private AdvParams advType;
    /**
     * Index into advType used for both the prompt and the initial value of the combo.
     */
    private int defaultAdvType = 0;
    private AdvParams ownAddressType;
    private int defaultOwnAddressType = 0;
    private String defaultName = "STM32WB";
    /**
     * On send, "0x" is added only if it is missing.
     */
    private String defaultAddress = "0x112233445566";
    /**
     * Default for both advertising interval fields; at send 1280 / 0.625 = 2048, which is
     * formatted as 0x0800.
     */
    private String defaultAdvertisingInterval = "1280";
    /**
     * Blank default for both connection interval fields; it does not parse as a number, so the
     * send path substitutes 0xFFFF and the listeners keep the enabled style.
     */
    private String defaultSlaveConnectionInterval = "";
    private Controller controller;
    /**
     * Power list shown in powerCombo; the item's index, counted from the end of the list, is the
     * numeric power sent to the device.
     */
    private Powers powers;

    /**
     * Passed unchanged as the third argument of advertisingInitDevice.
     */
    private byte advPeripheralRolValue = 3;
    /**
     * The three channel values are distinct bits, so advChannelMap is the sum for the checked
     * boxes: 37 and 39 checked gives 1 + 4 = 5.
     */
    private int advChannel37Value = 1; // channel 37: 2402MHz
    private int advChannel38Value = 2; // channel 38: 2426MHz
    private int advChannel39Value = 4; // channel 39: 2480MHz
    /**
     * Kept in step with the check boxes by adding or subtracting one bit per toggle; initialize
     * adds bit 1 for the pre-checked channel 37, so it starts at 1, and a value of 0 raises the
     * channel-map warning.
     */
    private int advChannelMap = 0; // Default value: 0  ( no channel selected )

    /**
     * Only read in initialize, to decide whether the not-connected label starts visible.
     */
    private ModelFx model;

    /**
     * Main pane whose broadcastIcon and linkIcon this controller updates and which shows the scan
     * view.
     */
    private BlePaneJavaFX mainPane;

    /**
     * Pending messages in "Subject: detail" form; while it is non-empty, the start button opens a
     * popup for the first one instead of sending anything. It is created in initialize, so it is
     * null until the FXML load has run.
     */
    private ArrayList warningMessage;

    /**
     * The start button's text doubles as state: handleAdvertisingEnableBtn stops when it reads
     * STOP_ADVERTISING and starts otherwise.
     */
    private static final String STOP_ADVERTISING = "STOP ADVERTISING";
    private static final String START_ADVERTISING = "START ADVERTISING";
    /**
     * Inline border styles for fields and check boxes; the warning colour only marks a value, and
     * apart from the channel map it does not block sending.
     */
    private static final String ENABLE_COLOR_STRING = "-fx-border-color: rgb(57,169,220)";
    private static final String WARNING_COLOR_STRING = "-fx-border-color: rgb(212,0,122)";

    //Warning messages
    private static final String ERROR_ADVERTISING_CHANNEL_MAP = "Advertising channel map: You have to select one channel.";
    // Maximum length of the device name put in the advertising data
    private static final int MAX_NAME_LENGTH = 18 - 1;

    /**
     * Every field that initialize reads (model, controller, advType, ownAddressType, mainPane) is
     * set before fxmlLoader.load(), because the loader calls initialize during the load with this
     * object as controller.
     */
    public AdvertisingController(Controller mainController, BlePaneJavaFX paneSelection, ModelFx modelFX) {
        model = modelFX;
        controller = mainController;
        advType = new AdvParams("Adv type");
        ownAddressType = new AdvParams("Own address");
        mainPane = paneSelection;
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Advertising.fxml"));
        // This pane is the FXML root, so the file's top element has to be an fx:root of a
        // compatible type.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
            // Zero anchors stretch the panel to fill a parent AnchorPane.
            AnchorPane.setBottomAnchor(this, 0.0);
            AnchorPane.setTopAnchor(this, 0.0);
            AnchorPane.setRightAnchor(this, 0.0);
            AnchorPane.setLeftAnchor(this, 0.0);
        } catch (IOException exception) {
            // A load failure is only logged, and the constructor still returns normally.
            LOGGER.error("Could not Load Advertising.fxml file" + exception); //NON-NLS
        }
    }

    /**
     * Enable advertising means create an advertising paquet and send it to the MCU.
     *
     * @param event
     */
    @FXML
    private void handleAdvertisingEnableBtn(ActionEvent event) {

        // Stopping needs only the disable call; the button text is changed later by the
        // ADVERTISING_DISABLE status transition.
        if (STOP_ADVERTISING.equals(startAdvertisingBtn.getText())) {
            controller.advertisingEnable(false);
        } else {

            // Reset the connected flag
            ModelFx.advDeviceConnectedPropty.setValue(false);
            /*
             * Check if there is no error in the advertising panel
             */
            if (!warningMessage.isEmpty()) {
                // Only the first pending message is shown, split at ": " into subtitle and body;
                // the channel-map message gives "Advertising channel map" and "You have to select
                // one channel.".
                openPopup("WARNING", ((String) warningMessage.get(0)).split(": ")[0], ((String) warningMessage.get(0)).split(": ")[1]);
            } else {
                /*
                     Set the tx power
                 */
                int powerValue = powerCombo.getItems().size() - 1 - powers.indexOf(powerCombo.getValue());

                /*
                    * Send the selected parameters to the MCU to setup initialization
                 */
                // Address of the device to advertise
                String addressValue = addressOfDeviceTextField.getText();
                // The prefix is added only when missing, so both 112233445566 and 0x112233445566
                // are sent as 0x112233445566.
                if (!addressValue.contains("0x")) {
                    addressValue = "0x" + addressValue;
                }

                // Init is sent before setup on every start, with the reversed power index and the
                // fixed role value; the literal arguments are passed as they stand.
                controller.advertisingInitDevice(
                        powerValue,
                        addressValue,
                        advPeripheralRolValue,
                        "0x0005",
                        "0x0006",
                        "0x00",
                        "0x00", "");
                /*
                * Set the advertising params
                 */
                // Filed advertising type
                int advTypeValue = (0xff & Byte.parseByte((advTypeCombo.getValue()).substring(2, 4)));
                // Filed advertising own address type
                String ownAddressTypeValue = ((String) ownAddressTypeCombo.getValue()).substring(2, 4);
                // Filed advertising interval min
                String advertisingIntervalMinValue;
                try {
                    // The interval text is divided by 0.625 and rounded: 20 gives 32 (0x0020) and
                    // 10240 gives 16384 (0x4000). Text that does not parse falls back to 0x0000.
                    int tmp = (int) Math.round(Double.parseDouble(advertisingIntervalMinTextField.getText()) / 0.625);
                    advertisingIntervalMinValue = formatString(2, Integer.toHexString(tmp));
                } catch (NumberFormatException e) {
                    advertisingIntervalMinValue = "0x0000";
                }
                // // Filed advertising interval max
                String advertisingIntervalMaxValue;
                try {
                    // Same conversion as the minimum; min and max are not compared here, only in
                    // the field listeners' styling.
                    int tmp = (int) Math.round(Double.parseDouble(advertisingIntervalMaxTextField.getText()) / 0.625);
                    advertisingIntervalMaxValue = formatString(2, Integer.toHexString(tmp));
                } catch (NumberFormatException e) {
                    advertisingIntervalMaxValue = "0x0000";
                }
                // Filed slave connection interval min
                String slaveConnectionIntervalMinValue;
                try {
                    // Connection intervals are divided by 1.25: 7.5 gives 6 (0x0006) and 4000
                    // gives 3200 (0x0c80, lower case from Integer.toHexString). Text that does not
                    // parse, such as the blank default, sends 0xFFFF.
                    int tmp = (int) Math.round(Double.parseDouble(slaveConnectionIntervalMinTextField.getText()) / 1.25);
                    slaveConnectionIntervalMinValue = formatString(2, Integer.toHexString(tmp));
                } catch (NumberFormatException e) {
                    slaveConnectionIntervalMinValue = "0xFFFF";
                }
                // // Filed slave connection interval max
                String slaveConnectionIntervalMaxValue;
                try {
                    // Same conversion and fallback as the connection minimum.
                    int tmp = (int) Math.round(Double.parseDouble(slaveConnectionIntervalMaxTextField.getText()) / 1.25);
                    slaveConnectionIntervalMaxValue = formatString(2, Integer.toHexString(tmp));
                } catch (NumberFormatException e) {
                    slaveConnectionIntervalMaxValue = "0xFFFF";
                }

                /*
                 * Construct the data filed for the advertising
                 */
                // Complete name of your device
                String nameValue = (nameOfDeviceTextField.getText());
                // Calculate the length of the name value
                String lengthOfFiled = Integer.toHexString(1 + nameValue.length());
                // Pads the length to two hex digits; with the 17-character name limit the largest
                // length is 1 + 17 = 18, written 12.
                if (lengthOfFiled.length() == 1) {
                    lengthOfFiled = "0" + Integer.toHexString(1 + nameValue.length());
                }
                // The data block is written last byte first: the name's bytes reversed, then 09,
                // then the length. For STM32WB the length is 8, giving 0x425732334D54530908.
                String advData = "0x" + convertToHex(nameValue) + "09" + lengthOfFiled;
                // Peer address type and peer address are fixed values passed to setup.
                String peerAddressType = "0x01";
                String peerAddress = "0x00";

                /*
                 * Send advertising setup data to DUT
                 */
                controller.advertisingSetup(
                        advTypeValue,
                        advertisingIntervalMinValue,
                        advertisingIntervalMaxValue,
                        ownAddressTypeValue,
                        "0x00",
                        "0x00",
                        "",
                        "0x00",
                        "",
                        slaveConnectionIntervalMinValue,
                        slaveConnectionIntervalMaxValue,
                        advData,
                        advChannelMap,
                        peerAddressType,
                        peerAddress);
                // The button shows STOP but stays disabled until the status listener receives
                // ADVERTISING_ENABLE or ADVERTISING_DISABLE and re-enables it, so a second click
                // cannot resend the setup in the meantime.
                startAdvertisingBtn.setText(STOP_ADVERTISING);
                startAdvertisingBtn.setDisable(true);
            }
        }
    }

    @FXML
    private void handleScanBtn(ActionEvent event) {
        // Scanning uses the same reversed power index as advertising, but the address goes out
        // exactly as typed, without adding 0x.
        controller.scanDevices(false, false, powerCombo.getItems().size() - 1 - powers.indexOf(powerCombo.getValue()), addressOfDeviceTextField.getText());
        // Hides this panel and hands the same power and address to the main pane's scan view.
        this.setVisible(false);
        mainPane.displayScanPane(powerCombo.getItems().size() - 1 - powers.indexOf(powerCombo.getValue()), addressOfDeviceTextField.getText());
    }

    @FXML
    private void handleAdvChannel37CheckBox(ActionEvent event) {
        // Adding or subtracting the bit relies on each action flipping the box exactly once, so
        // the map stays the sum of the checked boxes.
        if (advChannel37CB.isSelected()) {
            advChannelMap += advChannel37Value;
        } else {
            advChannelMap -= advChannel37Value;
        }
        // Restyles all three boxes and adds or removes the channel warning from the new map.
        setCheckBox(advChannelMap);
    }

    @FXML
    private void handleAdvChannel38CheckBox(ActionEvent event) {
        // Same bit bookkeeping as channel 37, with value 2.
        if (advChannel38CB.isSelected()) {
            advChannelMap += advChannel38Value;
        } else {
            advChannelMap -= advChannel38Value;
        }
        setCheckBox(advChannelMap);
    }

    @FXML
    private void handleAdvChannel39CheckBox(ActionEvent event) {
        // Same bit bookkeeping as channel 37, with value 4.
        if (advChannel39CB.isSelected()) {
            advChannelMap += advChannel39Value;
        } else {
            advChannelMap -= advChannel39Value;
        }
        setCheckBox(advChannelMap);
    }

    @FXML
    private void handleAdvertisingEnableCB(ActionEvent event) {
        // The button is enabled only when the box is checked and the not-connected label is
        // hidden, which disablePanel ties to the DUT being open.
        startAdvertisingBtn.setDisable(!advertisingEnableCB.isSelected() || connectDeviceLbl.isVisible());
        // Unchecking also locks the parameter controls, so they cannot be edited while starting is
        // off.
        enableAdvertizingParams(advertisingEnableCB.isSelected());
    }

    @FXML
    private void handleScanEnableCB(ActionEvent event) {
        // Same rule for the scan button: its box must be checked and the not-connected label
        // hidden.
        scanBtn.setDisable(!scanEnableCB.isSelected() || connectDeviceLbl.isVisible());
    }

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Created first, because the channel box handlers and the start button read it.
        warningMessage = new ArrayList();
        // Each status string goes through enumTransitions.valueOf, so it has to be an exact
        // constant name or valueOf throws IllegalArgumentException.
        ModelFx.advertisingPropty.addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            manageAdvertisingStatus(ModelAbstract.enumTransitions.valueOf(newValue));
        });
        // Connection flag changes map to the connected and disconnected transitions;
        // handleAdvertisingEnableBtn resets the flag to false before every start.
        ModelFx.advDeviceConnectedPropty.addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue) {
                manageAdvertisingStatus(ModelAbstract.enumTransitions.ADVERTISING_CONNECTED);
            } else {
                manageAdvertisingStatus(ModelAbstract.enumTransitions.ADVERTISING_DISCONNECTED);
            }
        });

        // An edit that would go past MAX_NAME_LENGTH (17) characters is undone by restoring the
        // old text, which keeps the length byte at 12 hex or below.
        nameOfDeviceTextField.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (newValue.length() > MAX_NAME_LENGTH) {
                nameOfDeviceTextField.setText(oldValue);
            }
        });
        // The minimum is warned when below 20, or when above the max if the max parses; if the max
        // does not parse, the upper bound becomes 10240. For example, min 30 with max 20 is
        // warned. Only this field is restyled; the max keeps its style until it is edited.
        advertisingIntervalMinTextField.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                Double val = Double.parseDouble(newValue);
                try {
                    double maxVal = Double.parseDouble(advertisingIntervalMaxTextField.getText());
                    if ((maxVal < val) || (val < 20.0)) {
                        advertisingIntervalMinTextField.setStyle(WARNING_COLOR_STRING);
                    } else {
                        advertisingIntervalMinTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                } catch (NumberFormatException e) {
                    if ((val > 10240.0) || (val < 20.0)) {
                        advertisingIntervalMinTextField.setStyle(WARNING_COLOR_STRING);
                    } else {
                        advertisingIntervalMinTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                }
            } catch (NumberFormatException e) {
                advertisingIntervalMinTextField.setStyle(WARNING_COLOR_STRING);
            }
        });
        // Mirror of the minimum rule: warned above 10240, or below the min if the min parses,
        // otherwise below 20.
        advertisingIntervalMaxTextField.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                Double val = Double.parseDouble(newValue);
                try {
                    double minVal = Double.parseDouble(advertisingIntervalMinTextField.getText());
                    if ((minVal > val) || (val > 10240.0)) {
                        advertisingIntervalMaxTextField.setStyle(WARNING_COLOR_STRING);

                    } else {
                        advertisingIntervalMaxTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                } catch (NumberFormatException e) {
                    if ((val < 20.0) || (val > 10240.0)) {
                        advertisingIntervalMaxTextField.setStyle(WARNING_COLOR_STRING);

                    } else {
                        advertisingIntervalMaxTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                }
            } catch (NumberFormatException e) {
                advertisingIntervalMaxTextField.setStyle(WARNING_COLOR_STRING);
            }
        });
        // Same pattern with bounds 7.5 and 4000, except that text which does not parse gets the
        // enabled style, so a blank connection interval is accepted.
        slaveConnectionIntervalMinTextField.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                Double val = Double.parseDouble(newValue);
                try {
                    double maxVal = Double.parseDouble(slaveConnectionIntervalMaxTextField.getText());
                    if ((maxVal < val) || (val < 7.5)) {
                        slaveConnectionIntervalMinTextField.setStyle(WARNING_COLOR_STRING);

                    } else {
                        slaveConnectionIntervalMinTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                } catch (NumberFormatException e) {
                    if ((val > 4000.0) || (val < 7.5)) {
                        slaveConnectionIntervalMinTextField.setStyle(WARNING_COLOR_STRING);

                    } else {
                        slaveConnectionIntervalMinTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                }
            } catch (NumberFormatException e) {
                slaveConnectionIntervalMinTextField.setStyle(ENABLE_COLOR_STRING);
            }
        });
        // Mirror of the connection minimum rule; blank or unparseable text is likewise styled as
        // enabled.
        slaveConnectionIntervalMaxTextField.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                Double val = Double.parseDouble(newValue);
                try {
                    double minVal = Double.parseDouble(slaveConnectionIntervalMinTextField.getText());
                    if ((minVal > val) || (val > 4000.0)) {
                        slaveConnectionIntervalMaxTextField.setStyle(WARNING_COLOR_STRING);

                    } else {
                        slaveConnectionIntervalMaxTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                } catch (NumberFormatException e) {
                    if ((val < 7.5) || (val > 4000.0)) {
                        slaveConnectionIntervalMaxTextField.setStyle(WARNING_COLOR_STRING);

                    } else {
                        slaveConnectionIntervalMaxTextField.setStyle(ENABLE_COLOR_STRING);
                    }
                }
            } catch (NumberFormatException e) {
                slaveConnectionIntervalMaxTextField.setStyle(ENABLE_COLOR_STRING);
            }
        });

        // Defaults are set after the listeners are attached, so each setText runs the styling
        // listeners on the default values.
        addressOfDeviceTextField.setText(defaultAddress);

        powers = new Powers();
        // powerCombo lists the Powers items in order and starts on the first, which the reversed
        // index sends as size - 1.
        powerCombo.getItems().addAll(powers);
        powerCombo.setPromptText(powers.get(0));
        powerCombo.setValue(powers.get(0));

        nameOfDeviceTextField.setText(defaultName);

        // The type combo starts on entry defaultAdvType, shown both as prompt and as value.
        advTypeCombo.getItems().addAll(this.advType);
        advTypeCombo.setPromptText(this.advType.get(this.defaultAdvType));
        advTypeCombo.setValue(this.advType.get(this.defaultAdvType));

        // setSelected does not fire the box's action handler, so bit 1 for channel 37 is added to
        // the map by hand on the next line.
        advChannel37CB.setSelected(true);
        advChannelMap += advChannel37Value;

        // The own-address combo starts on entry defaultOwnAddressType in the same way.
        ownAddressTypeCombo.getItems().addAll(this.ownAddressType);
        ownAddressTypeCombo.setPromptText(this.ownAddressType.get(this.defaultOwnAddressType));
        ownAddressTypeCombo.setValue(this.ownAddressType.get(this.defaultOwnAddressType));

        advertisingIntervalMinTextField.setText(defaultAdvertisingInterval);
        advertisingIntervalMaxTextField.setText(defaultAdvertisingInterval);

        slaveConnectionIntervalMinTextField.setText(defaultSlaveConnectionInterval);
        slaveConnectionIntervalMaxTextField.setText(defaultSlaveConnectionInterval);

        // Starts disconnected; if the flag was already true, this change reaches the listener and
        // resets the link icon.
        ModelFx.advDeviceConnectedPropty.setValue(false);
        // The not-connected label starts visible unless the DUT is already open; from then on,
        // disablePanel drives it.
        connectDeviceLbl.setVisible(!(model.isDutOpenned()));
        // Parameter controls start disabled until the advertising-enable box is checked.
        enableAdvertizingParams(false);
    }

    /**
     * Runs the UI change through Platform.runLater, so it executes on the JavaFX application
     * thread whatever thread changed the property; changes queued this way are applied in order.
     */
    private void manageAdvertisingStatus(ModelAbstract.enumTransitions transition) {
        Platform.runLater(() -> {
            switch (transition) {
                // INIT and CLOSE_DUT share the closed-device handling and reset the button text to
                // START.
                case INIT:
                case CLOSE_DUT:
                    disablePanel(true);
                    LOGGER.info("Advertising DUT closed");
                    startAdvertisingBtn.setText(START_ADVERTISING);
                    break;
                case OPEN_DUT:
                    disablePanel(false);
                    LOGGER.info("Advertising DUT opened");
                    break;
                case ADVERTISING_SETUP:
                    LOGGER.info("Advertising setup");
                    break;
                case ADVERTISING_DISABLE:
                    startAdvertisingBtn.setDisable(false);
                    startAdvertisingBtn.setText(START_ADVERTISING);
                    mainPane.broadcastIcon.setImage(UNBROADCAST_ICON);
                    LOGGER.info("Advertising disable");
                    break;
                case ADVERTISING_ENABLE:
                    startAdvertisingBtn.setDisable(false);
                    startAdvertisingBtn.setText(STOP_ADVERTISING);
                    mainPane.broadcastIcon.setImage(BROADCAST_ICON);
                    LOGGER.info("Advertising enable");
                    break;
                case ADVERTISING_CONNECTED:
                    // A connection marks the link and then writes ADVERTISING_DISABLE to the
                    // status property; if that changes the value, the listener calls this method
                    // again, which re-enables the button and shows the gray broadcast icon.
                    mainPane.linkIcon.setImage(LINK_ICON);
                    //Advertising Disable
                    ModelFx.advertisingPropty.setValue(ModelAbstract.enumTransitions.ADVERTISING_DISABLE.name());
                    LOGGER.info("Advertising device connected");
                    break;
                case ADVERTISING_DISCONNECTED:
                    mainPane.linkIcon.setImage(UNLINK_ICON);
                    LOGGER.info("Advertising device disconnected");
                    break;
                default:
                    LOGGER.info("Unknow transition in this AdvertisingController");
                    break;
            }
        });
    }

    /**
     * disablePanel(true) also shows the not-connected label, which the check box handlers read to
     * keep both buttons disabled; both icons are reset either way.
     */
    private void disablePanel(boolean disable) {
        scanBtn.setDisable(disable || !this.scanEnableCB.isSelected());
        startAdvertisingBtn.setDisable(disable || !(advertisingEnableCB.isSelected()));
        mainPane.broadcastIcon.setImage(UNBROADCAST_ICON);
        mainPane.linkIcon.setImage(UNLINK_ICON);
        connectDeviceLbl.setVisible(disable);
    }

    /**
     * Reverses the characters and writes each one with %H, the upper-case hex of its char code:
     * "AB" becomes 4241. Characters above 0xFF produce more than two digits.
     */
    private String convertToHex(String stringToBeConvert) {

        char[] ascii = stringToBeConvert.toCharArray();
        StringBuilder builder = new StringBuilder();

        for (int i = ascii.length; i > 0; i--) {
            char charToConvert = ascii[i - 1];
            String hexCode = String.format("%H", charToConvert);
            builder.append(hexCode);
        }
        return builder.toString();
    }

    /**
     * Adds 0x if missing, then inserts zeros after it until there are nbrOctet * 2 digits: (2,
     * "800") gives 0x0800. Longer input is returned unchanged.
     */
    private String formatString(int nbrOctet, String strToBeFormat) {
        // Add the 0x if the pramet hasn't it
        if (!strToBeFormat.startsWith("0x")) {
            strToBeFormat = "0x" + strToBeFormat;
        }
        // Escape the 0x caracter
        int charToBeReach = (nbrOctet * 2) + 2;
        while (strToBeFormat.length() < charToBeReach) {
            strToBeFormat = strToBeFormat.substring(0, 2) + "0" + strToBeFormat.substring(2, strToBeFormat.length());
        }
        return strToBeFormat;
    }

    /**
     * A map of 0 marks all three boxes and adds the channel warning; any other value restores
     * their style and removes one copy. The map only reaches 0 from a non-zero value, so at most
     * one copy is ever in the list.
     */
    private void setCheckBox(int mapChannel) {

        if (mapChannel <= 0) {
            advChannel37CB.lookup(".box").setStyle(WARNING_COLOR_STRING);
            advChannel38CB.lookup(".box").setStyle(WARNING_COLOR_STRING);
            advChannel39CB.lookup(".box").setStyle(WARNING_COLOR_STRING);
            warningMessage.add(ERROR_ADVERTISING_CHANNEL_MAP);
        } else {
            advChannel37CB.lookup(".box").setStyle(ENABLE_COLOR_STRING);
            advChannel38CB.lookup(".box").setStyle(ENABLE_COLOR_STRING);
            advChannel39CB.lookup(".box").setStyle(ENABLE_COLOR_STRING);
            warningMessage.remove(ERROR_ADVERTISING_CHANNEL_MAP);

        }
    }

    /**
     * Shows an application-modal popup owned by this panel's window; showAndWait holds that queued
     * task until the popup closes. If Popup.fxml fails to load, the error is logged and nothing is
     * shown.
     */
    private void openPopup(String title, String subtitle, String text) {
        Platform.runLater(() -> {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Popup.fxml"));

            Scene popupScene;
            try {
                popupScene = new Scene((Parent) loader.load(), -1, -1);
            } catch (IOException ex) {
                LOGGER.error("Initialization of Popup FXML controller fails with error: " + ex); //NON-NLS

                return;
            }
            PopupFXMLController popupController = loader.getController();

            Stage popupStage = new Stage();
            popupStage.initModality(Modality.APPLICATION_MODAL);
            // getScene() has to be non-null here, so the panel must be in a scene when the queued
            // task runs.
            popupStage.initOwner(this.getScene().getWindow());

            popupStage.setTitle(title);
            popupStage.getIcons().add(RfUtils.getSTIcon());

            popupController.setTitle(subtitle, false);
            popupController.setText(text);

            popupStage.setScene(popupScene);
            popupStage.showAndWait();
        });
    }

    /**
     * Toggles only the channel boxes, the two type combos and the four interval fields; name,
     * address, power and both buttons are left as they are.
     */
    private void enableAdvertizingParams(boolean selected) {
        advChannel37CB.setDisable(!selected);
        advChannel38CB.setDisable(!selected);
        advChannel39CB.setDisable(!selected);
        advTypeCombo.setDisable(!selected);
        advertisingIntervalMaxTextField.setDisable(!selected);
        advertisingIntervalMinTextField.setDisable(!selected);
        slaveConnectionIntervalMaxTextField.setDisable(!selected);
        slaveConnectionIntervalMinTextField.setDisable(!selected);
        ownAddressTypeCombo.setDisable(!selected);
    }
}
