/*
 * Main-window controller that ties the FXML view to the shared Controller and ModelFx for one tool
 * mode at a time. User actions such as picking a port, connecting, resetting or opening the OTA
 * window go to the Controller, and the UI is locked until a reply arrives. The reply comes back
 * through static ModelFx properties: transitionPropty drives manageControls, errorValuePropty
 * drives manageError, and cmdDonePropty unlocks the UI. changeMode swaps the centre pane for the
 * selected mode, and several later steps cast currentPane according to toolMode, so the two must
 * stay in step. Work triggered from model listeners is posted with Platform.runLater so that it
 * runs on the JavaFX thread.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.ModelAbstract.ToolMode;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FXML Controller class
 */
public class FXMLController implements Initializable {

    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());

    /**
     * Prefix that handleDeviceInformationMenuItem strips from the first ';' field of the version
     * string to build the popup subtitle.
     */
    private static final String DEVICE_ID_TEXT = "Device identification: ";

    @FXML
    private BorderPane mainBorderPane;

    @FXML
    private ComboBox<String> comPortsCombo;

    @FXML
    private ToggleButton openBtn;

    @FXML
    private Button resetBtn;

    @FXML
    private TextArea boardRev;

    @FXML
    private MenuItem otaMenuItem;

    @FXML
    private MenuItem deviceInformationMenuItem;

    @FXML
    private ImageView modeLogo;

    @FXML
    private Menu changeModeMenu;

    /**
     * Set only by init, and used by every handler that sends a command, so init must run before
     * any user action.
     */
    private Controller controller;

    private ModelFx model;

    /**
     * Stays null until the first changeMode, which makes that first call always build a pane and
     * lets removeListeners skip the cast.
     */
    private ToolMode toolMode = null;

    /**
     * Kept in a field so that the OTA window's close-request handler can call quit on the same
     * instance.
     */
    private OtaFXMLController otaController;

    /**
     * Last port list received by devileListListener, split on ';'. It is written on the thread
     * that set the property, before the combo is refreshed on the FX thread.
     */
    protected String[] deviceList = null;

    /**
     * Centre pane of the current mode. Its concrete type follows toolMode (BlePaneJavaFX,
     * OpenThreadPaneJavaFX, the 802.15.4 pane or a Label), and the casts further down depend on
     * that.
     */
    private Node currentPane;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // A single Popup is reused for every hover, and its content is cleared each time so labels
        // don't pile up.
        Popup popInfo = new Popup();
        modeLogo.setOnMouseEntered(mouseEvent -> {
            Label fullInfo = new Label("To change mode, use Settings menu");
            fullInfo.getStylesheets().add("styles/Popup.css");

            popInfo.getContent().clear();
            popInfo.getContent().add(fullInfo);

            // Shown at the pointer's screen position, with the logo's window as owner.
            popInfo.show(modeLogo.getScene().getWindow(), mouseEvent.getScreenX(), mouseEvent.getScreenY());
        });

        modeLogo.setOnMouseExited(mouseEvent -> popInfo.hide());
    }

    /**
     * Listeners are registered before changeMode so that the first pane's transitions already
     * reach manageControls.
     */
    protected void init(ModelFx mdl, Controller ctrl, ToolMode mode) {
        controller = ctrl;
        model = mdl;
        initializeListeners();
        changeMode(mode);
        // Once the view gets a scene and that scene gets a window, hiding the window detaches the
        // pane's listeners from the static model properties. Without this they would outlive the
        // window.
        mainBorderPane.sceneProperty().addListener((observable, oldScene, scene) -> scene.windowProperty()
                .addListener((obs, oldWindow, window) -> window.setOnHidden(event -> removeListeners())));
    }

    @FXML
    private void handleComPortsCombo(MouseEvent event) {
        lockUi(true);
        // Setting the property to "-" first means the next port list fires a change even if it
        // matches the previous one. The one-shot listener below removes itself after that change.
        ModelFx.comPortsPropty.set("-");
        ModelFx.comPortsPropty.addListener(devileListListener);
        controller.getComPorts();
    }

    @FXML
    private void handleOpenCloseBtn(ActionEvent event) {

        // The UI stays mouse-transparent until a transition, an error or cmdDonePropty unlocks it,
        // or the else branch below does so when nothing is sent.
        lockUi(true);
        // The same button both disconnects and connects, depending on whether the model reports
        // the DUT as open.
        if (model.isDutOpenned()) {
           closeDutComPort();
        }
        else if (!comPortsCombo.getValue().isEmpty()) {
            // Cleared here and set back to true by closeDutComPort.
            ModelFx.resetCmdSelectAllCBPropty.setValue(false);

            String mode;
            // Maps toolMode to the mode string for openComPort. For example, OPEN_THREAD gives
            // "MODE_THREAD". LORA and BLE both fall through to "MODE_BLE".
            switch (toolMode) {
                case IEEE_802_15_4:
                    mode = "MODE_802154";
                    break;
                case OPEN_THREAD:
                    mode = "MODE_THREAD";
                    break;
                default:
                    mode = "MODE_BLE";
                    break;
            }

            model.setComPortSelected(comPortsCombo.getValue());
            controller.openComPort(comPortsCombo.getValue(), mode, "DUT");
        } else {
            lockUi(false);
        }
    }

    @FXML
    private void handleResetBtn(ActionEvent event) {
        lockUi(true);
        controller.resetHwAction();
    }

    @FXML
    private void handleAboutMenuItem(ActionEvent event) {
        ResourceBundle rb = ResourceBundle.getBundle("about");
        String version = rb.getString("tool.version");
        String internal = rb.getString("tool.internal.version");
        String name = rb.getString("tool.name");
        String manufacturer = rb.getString("tool.manufacturer");
        // The internal number is appended only when it is non-empty and not "0". For example,
        // version V with internal 3 reads "Version V-S3".
        if (!internal.isEmpty() && !"0".equals(internal)) {
            openPopup("About", name, "Version " + version + "-S" + internal + "\nCopyright © " + manufacturer);
        } else {
            openPopup("About", name, "Version " + version + "\nCopyright © " + manufacturer);
        }
    }

    @FXML
    private void handleOtaMenuItem(ActionEvent event) {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Ota.fxml"));
        Scene otaScene;
        try {
            // A width and height of -1 let the Scene size itself from the root's preferred size.
            otaScene = new Scene((Parent) loader.load(), -1, -1);

        } catch (IOException ex) {
            LOGGER.error("Initialization of Ota FXML controller fails with error: " + ex);
            return;
        }
        otaController = loader.getController();
        otaController.configure(controller, model);

        Stage otaStage = new Stage();
        // Application-modal and owned by the main window, so the main window takes no input while
        // OTA is open.
        otaStage.initModality(Modality.APPLICATION_MODAL);
        otaStage.setResizable(false);
        otaStage.initOwner(mainBorderPane.getScene().getWindow());
        otaStage.getIcons().add(RfUtils.getSTIcon());
        otaStage.setScene(otaScene);
        otaStage.show();
        // Runs only for a close request from the window itself, so that OTA work is stopped
        // through quit before the stage goes away.
        otaStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {

                otaController.quit();
            }
        });
    }

    /**
     * This handler and the four after it each pass a fixed address to openWebpage, which does
     * nothing on desktops that cannot browse.
     */
    @FXML
    private void handleCommunity(MouseEvent event) {
        openWebpage("https://community.vendor.example/forum");
    }

    @FXML
    private void handleFB(MouseEvent event) {
        openWebpage("https://social-one.example/vendor");
    }

    @FXML
    private void handleYT(MouseEvent event) {
        openWebpage("https://video.example/user/vendor");
    }

    @FXML
    private void handleTW(MouseEvent event) {
        openWebpage("https://social-two.example/vendor");
    }

    @FXML
    private void handleST(MouseEvent event) {
        openWebpage("https://www.vendor.example");
    }

    @FXML
    private void handleDeviceInformationMenuItem(ActionEvent event) {
        // The version string holds ';'-separated fields. For "Device identification: X;Y" the
        // subtitle is "X" and the text is the two fields on separate lines.
        openPopup("Device information", model.getVersions().split(";")[0].replaceAll(DEVICE_ID_TEXT,""), model.getVersions().replaceAll(";", "\n"));
    }

    @FXML
    private void handleSelectBLE(ActionEvent event) {
        changeMode(ToolMode.BLE);
    }

    @FXML
    private void handleSelect802154(ActionEvent event) {
        changeMode(ToolMode.IEEE_802_15_4);
    }

    @FXML
    private void handleSelectThread(ActionEvent event) {
        changeMode(ToolMode.OPEN_THREAD);
    }

    @FXML
    private void handleSelectLora(ActionEvent event) {
        changeMode(ToolMode.LORA);
    }

    @FXML
    private void handleNewWindow(ActionEvent event) {
        // Opens another tool window through WindowOpen.
        new WindowOpen().Action(event);
    }

    @FXML
    private void handleResetChoice(ActionEvent event) {
        RfStage.setModeSetting(null);
    }

    @FXML
    public void showDefaultCursor(MouseEvent event) {
        mainBorderPane.getScene().setCursor(Cursor.DEFAULT);
    }

    @FXML
    public void showHandCursor(MouseEvent event) {
        mainBorderPane.getScene().setCursor(Cursor.HAND);
    }

    /**
     * One-shot listener added before each port-list request. It rebuilds the combo from the
     * ';'-separated list and then unregisters itself, so later writes to comPortsPropty don't
     * touch the combo.
     */
    ChangeListener<String> devileListListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue,
                String newValue) {
            deviceList = newValue.split(";");
            Platform.runLater(() -> {
                // While a DUT is open the combo is left untouched, because it shows the connected
                // port.
                if (!model.isDutOpenned()) {
                    comPortsCombo.hide();
                    comPortsCombo.getItems().clear();
                    // An empty list splits to a single empty string, so it is not added as an
                    // item.
                    if(!"".equals(newValue)) {
                    comPortsCombo.getItems().addAll(deviceList);
                    }

                    // Going through 0 ensures the row count really changes, so the dropdown
                    // resizes to the new item count even when that count is unchanged.
                    comPortsCombo.setVisibleRowCount(0);
                    comPortsCombo.setVisibleRowCount(comPortsCombo.getItems().size());

                    comPortsCombo.getSelectionModel().clearSelection();
                    // The list is reopened only if the user is still on the combo.
                    if (comPortsCombo.isFocused()) {
                        comPortsCombo.show();
                    }
                }

            });

            // Removing this listener inside its own callback makes it fire once per request.
            ModelFx.comPortsPropty.removeListener(this);

        }
    };

    private void initializeListeners() {
        // Connecting is possible only while a port is selected. Clearing the selection disables
        // the open button again.
        comPortsCombo.getSelectionModel().selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> {

                    Platform.runLater(() -> {
                        if (newValue != null) {
                            openBtn.setDisable(false);
                        } else {
                            openBtn.setDisable(true);
                        }

                    });

                });

        // Manage the Controls (buttons ...)
        ModelFx.transitionPropty.addListener((observable, oldValue, newValue) -> {
            // transitionPropty holds an enumTransitions name, converted back with valueOf.
            manageControls(enumTransitions.valueOf(newValue));
        });

        // Manage the Error list
        ModelFx.errorValuePropty.addListener((observable, oldValue, newValue) -> {
            // Any error ends the pending command, so the UI is unlocked before the error is
            // reported.
            lockUi(false);
            manageError(enumErrId.getErr((Integer) newValue));
            // The model's error is reset to none after it has been handled.
            model.setError(enumErrId.MDL_ERROR_NONE, "", "");
        });

        ModelFx.cmdDonePropty.addListener((observable, oldValue, newValue) -> lockUi(false));
    }

    /**
     * Builds a modal popup on the FX thread, so any thread can call it. A title containing "ERROR"
     * makes the window's close request exit the whole application.
     */
    public void openPopup(String title, String subtitle, String text) {

        Platform.runLater(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Popup.fxml"));
            Scene popupScene;
            try {
                popupScene = new Scene((Parent) loader.load(), -1, -1);
            } catch (IOException ex) {
                LOGGER.error("Initialization of Popup FXML controller fails with error: " + ex);
                return;
            }
            PopupFXMLController popupController = loader.getController();
            Stage popupStage = new Stage();
            popupStage.initModality(Modality.APPLICATION_MODAL);
            popupStage.setResizable(false);
            popupStage.initOwner(mainBorderPane.getScene().getWindow());
            popupStage.setTitle(title);
            popupStage.getIcons().add(RfUtils.getSTIcon());

            popupStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {

                    if (title.contains("ERROR")) {
                        // Platform.exit stops the JavaFX runtime, and System.exit(0) then ends the
                        // JVM.
                        Platform.exit();
                        System.exit(0);
                    }
                }
            });

            popupController.setTitle(subtitle, title.contains("ERROR"));
            popupController.setText(text);
            popupStage.setScene(popupScene);
            // Title and subtitle are matched with ==, which compares references, so callers must
            // pass these same string literals. A script pause or error waits for the popup to
            // close and then re-enables the continue button.
            if ((title == "SCRIPT" && subtitle == "Pause")
                    ||(title == "SCRIPT" && subtitle == "ERROR")) {
                popupStage.showAndWait();
                ModelFx.continueScriptBtnStatusProperty.setValue(true);

            } else if(title == "WARNING" && (subtitle == "TESTER INTERRUPTION" || subtitle == "DUT INTERRUPTION")) {
                popupStage.showAndWait();
                textInterruption(subtitle);

            } else {
                popupStage.show();
            }
        });
    }

    /**
     * Unlike openPopup, this builds and shows the stage directly and blocks in showAndWait. It
     * must therefore be called on the JavaFX application thread, and it returns only after the
     * popup closes.
     */
    public void openPopupWait(String title, String subtitle, String text) {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Popup.fxml"));
        Scene popupScene;
        try {
            popupScene = new Scene((Parent) loader.load(), -1, -1);
        } catch (IOException ex) {
            LOGGER.error("Initialization of Popup FXML controller fails with error: " + ex);
            return;
        }
        PopupFXMLController popupController = loader.getController();
        Stage popupStage = new Stage();
        popupStage.initModality(Modality.APPLICATION_MODAL);
        popupStage.initOwner(mainBorderPane.getScene().getWindow());
        popupStage.setTitle(title);
        popupStage.getIcons().add(RfUtils.getSTIcon());
        popupStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                if (title.contains("ERROR")) {
                    Platform.exit();
                    System.exit(0);
                }
            }
        });
        popupStage.setScene(popupScene);        
        popupController.setTitle(subtitle, title.contains("ERROR"));
        popupController.setText(text);

        popupStage.showAndWait();
    }

    /**
     * Applies one model transition to the buttons, menus and revision text on the FX thread. Most
     * cases unlock the UI, because a transition is the reply to a command sent while locked.
     */
    private void manageControls(enumTransitions transition) {

        Platform.runLater(() -> {
            LOGGER.info("manageControls execute transition : " + transition.name());
            switch (transition) {

                case OPEN_DUT:
                    LOGGER.debug("Entering OPEN DUT transition");
                    StringBuilder revision = new StringBuilder();
                    lockUi(false);
                    openBtn.setText("DISCONNECT");
                    comPortsCombo.setDisable(true);
                    // BLE needs at least 7 ';' fields and shows three of them, picked by the
                    // ordinals of RfUtils.revisionStringInfo. Other modes list every field, so
                    // "A;B" becomes "A\nB\n".
                    String[] version = model.getVersions().split(";");
                    if (toolMode.equals(ToolMode.BLE)) {
                        if (version.length < 7){
                            LOGGER.error("incomplete version info");
                        } else {
                            revision.append(version[RfUtils.revisionStringInfo.DEVICE_NAME.ordinal()]);
                            revision.append("\n");
                            revision.append(version[RfUtils.revisionStringInfo.VERSION_CM4_FW_INFO.ordinal()]);
                            revision.append("\n");
                            revision.append(version[RfUtils.revisionStringInfo.CM0_WIRELESS_VERSION.ordinal()]);
                        }
                    } else {
                        for (int i=0; i < version.length; i++) {
                            revision.append(version[i]);
                            revision.append("\n");
                        }
                    }

                    boardRev.setText(revision.toString());
                    boardRev.setVisible(true);
                    resetBtn.setDisable(false);
                    // The OTA menu is enabled only in BLE mode. Device information is enabled in
                    // every mode.
                    if (toolMode.equals(ToolMode.BLE)) {
                        otaMenuItem.setDisable(false);
                    }
                    deviceInformationMenuItem.setDisable(false);
                    // Mode changes are blocked while any device is open. On close they are
                    // re-enabled only if the other device (DUT or tester) is closed too.
                    changeModeMenu.setDisable(true);
                    if (currentPane instanceof BlePaneJavaFX && !((BlePaneJavaFX)currentPane).getRFPanelList().isEmpty()) {
                        ModelFx.transitionPropty.setValue(enumTransitions.OPEN_DUT.name());
                    }
                    break;
                case CLOSE_DUT:
                    LOGGER.debug("Entering CLOSE DUT transition");
                    lockUi(false);
                    openBtn.setText("CONNECT");
                    comPortsCombo.setDisable(false);
                    boardRev.setVisible(false);
                    resetBtn.setDisable(true);
                    otaMenuItem.setDisable(true);
                    deviceInformationMenuItem.setDisable(true);
                    changeModeMenu.setDisable(model.isTesterOpenned());
                    ModelFx.transitionPropty.setValue(enumTransitions.CLOSE_DUT.name());
                    break;
                case OPEN_TESTER:
                    lockUi(false);
                    changeModeMenu.setDisable(true);
                    break;
                case CLOSE_TESTER:
                    lockUi(false);
                    // Clears the stored tester port, and in BLE mode returns the pane's panel list
                    // to the TX_PER_TEST step.
                    model.setTesterComPort("");
                    changeModeMenu.setDisable(model.isDutOpenned());
                    if (ToolMode.BLE.equals(toolMode)) {
                        ((BlePaneJavaFX) currentPane).updatePanelList("TX_PER_TEST");
                    }

                    break;

                // While a test, script or remote link is running, connect/disconnect and reset are
                // disabled. The matching stop cases below enable them again.
                case START_PER_TEST:
                case START_TX:
                case START_TONE:
                case START_RX:
                case START_SCRIPT:
                case SCANNING_REMOTE:
                case CONNECTING_REMOTE:
                case REMOTE_CONNECTED:
                    lockUi(false);
                    openBtn.setDisable(true);
                    resetBtn.setDisable(true);
                    break;

                case STOP_PER_TEST:
                case STOP_TX:
                case STOP_TONE:
                case STOP_RX:
                case STOP_SCRIPT:
                case REMOTE_SCANNED:
                case REMOTE_DISCONNECTED:
                    lockUi(false);
                    openBtn.setDisable(false);
                    resetBtn.setDisable(false);

                    break;

                case INIT:
                    LOGGER.debug("Entering INIT transition");
                    openBtn.setText("CONNECT");
                    comPortsCombo.setDisable(false);
                    boardRev.setVisible(false);
                    resetBtn.setDisable(true);
                    otaMenuItem.setDisable(true);
                    break;

                // When no DUT is open, the port items are cleared here.
                case TESTER_CONNECTION:
                    lockUi(false);
                    if (!model.isDutOpenned()) {
                        comPortsCombo.getItems().clear();
                    }
                    break;

                default:
                    LOGGER.info("Unknow transition in this fxmlcontroller " + transition.toString());
                    break;

            }

        });
    }

    /**
     * Turns each error code into a popup or a log line. The cases titled "ERROR" (close-port
     * failure and command timeout) exit the application when their popup is closed.
     */
    private void manageError(enumErrId err) {
        switch (err) {

            case MDL_ERROR_OPEN_COM_PORT:
                openPopup("WARNING", "Warning", "Could not open COM port");
                break;
            case MDL_ERROR_GET_COM_PORT:
                openPopup("WARNING", "Warning", "Could not get list of COM ports");
                break;
            case MDL_ERROR_CLOSE_COM_PORT:
                openPopup("ERROR", "Error", "Could not close COM port");
                break;
            case MDL_ERROR_SCRIPT_NOT_FOUND:
                openPopup("WARNING", "Warning", ModelFx.scriptFileNamePropty.get() + " not found");
                break;
            case MDL_ERROR_SCRIPT_EMPTY:
                openPopup("WARNING", "Warning", ModelFx.scriptFileNamePropty.get() + " has no relevant command lines");
                break;
            case MDL_ERROR_READING_SCRIPT:
                openPopup("WARNING", "Warning", ModelFx.scriptFileNamePropty.get() + " could not be read");
                break;
            case MDL_ERROR_CMD_TIMEOUT:
                openPopup("ERROR", "Error", "Device not responding\nPlease check connection and restart the application");
                // Publishing INIT sets the connection controls back to their unconnected state
                // through manageControls.
                ModelFx.transitionPropty.setValue(enumTransitions.INIT.name());
                break;
            case MDL_ERROR_PI_TIMEOUT_DUT:
                // During a PER test (START_PER_TEST or NEXT_PER_CHANNEL) the port is closed only
                // after the user dismisses the interruption popup, through textInterruption.
                // Otherwise the DUT port is closed, the script lines are cleared and the port list
                // is requested again straight away.
                if(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name()) ||
                        ModelFx.transitionPropty.getValue().equals(enumTransitions.NEXT_PER_CHANNEL.name())) {
                    openPopup("WARNING", "DUT INTERRUPTION", "Device under test not responding\nThe test will be interrupted and the DUT com port closed\n\nPlease check the DUT connection");
                } else {
                    openPopup("WARNING", "Warning", "Device under test not responding\nCOM port closed");
                    closeDutComPort();
                    model.getScriptLines().clear();
                    resetComPortList();
                }
                break;
            case MDL_ERROR_PI_TIMEOUT_TESTER:
                if(ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name())||
                       ModelFx.transitionPropty.getValue().equals(enumTransitions.NEXT_PER_CHANNEL.name())) {
                    openPopup("WARNING", "TESTER INTERRUPTION", "Tester not responding\nThe test will be interrupted and the tester com port closed\n\nPlease check the tester connection");
                } else {
                    // This cast assumes the BLE pane is current.
                    BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                    openPopup("WARNING", "Warning", "Tester not responding\nCOM port closed");
                    blePane.getCurrentRFPanelBox().testerOpenError();
                }
                break;
            case MDL_ERROR_PI_TIMEOUT_NO_PORT:
                LOGGER.error("Plug In timeout, no port matches");
                break;
            case MDL_ERROR_UNDEFINED:
                LOGGER.error("Unknown Plugin error");
                break;
            case MDL_ERROR_NONE:
                LOGGER.info("Error code set to none");
                break;
            case MDL_ERROR_GET_VERSION:
                openPopup("WARNING", "Warning", "Device not properly detected \nPlease check the device \nCOM port closed");
                ModelFx.transitionPropty.setValue(enumTransitions.INIT.name());
                break;
            default:
                LOGGER.error("Unknown error code");
                break;
        }
    }

    /**
     * Browsing runs on its own thread, so the FX thread is not held while the browser starts. A
     * failure is only logged.
     */
    private static void openWebpage(String urlString) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
            Runnable r = () -> {
                try {
                    Desktop.getDesktop().browse(new URL(urlString).toURI());
                } catch (IOException | URISyntaxException e) {
                    LOGGER.catching(e);
                }
            };
            new Thread(r).start();
        }
    }

    void setModeLogo(ToolMode mode) {
        Image img;
        // LORA has its own logo. BLE and any other mode fall back to the Bluetooth image. The
        // paths have no scheme, so they are loaded as classpath resources.
        switch (mode) {
            case IEEE_802_15_4:
                img = new Image("styles/802_15_4-logo.png");
                break;
            case OPEN_THREAD:
                img = new Image("styles/thread-logo.png");
                break;
            case LORA:
                img = new Image("styles/lora-logo.png");
                break;
            default:
                img = new Image("styles/bluetooth-logo.png");
                break;
        }

        modeLogo.setImage(img);
    }

    /**
     * When true, the main pane ignores mouse input. Keyboard input is not blocked.
     */
    private void lockUi(boolean transparency) {
        Platform.runLater(() -> {
            mainBorderPane.setMouseTransparent(transparency);
        });
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it tears down the old pane and builds the
     * new one.
     */
    private void changeMode(ToolMode newMode) {
        if (!newMode.equals(toolMode)) {
            // Must run before toolMode is updated, because removeListeners casts currentPane
            // according to the old mode.
            removeListeners();
            controller.setMode(newMode);
            setModeLogo(newMode);
            toolMode = newMode;
            mainBorderPane.setCenter(null);
            // Clears the selected port, since it belonged to the previous mode.
            comPortsCombo.valueProperty().set(null);

            switch (toolMode) {
                case IEEE_802_15_4:
                    currentPane = new Ieee802154PaneModeSelectionController(controller, model);
                    comPortsCombo.setDisable(false);
                    model.setValue(enumSetValue.MDL_SET_MODE, "MODE_802154");
                    break;
                case OPEN_THREAD:
                    currentPane = new OpenThreadPaneJavaFX(this, controller, model, mainBorderPane);
                    comPortsCombo.setDisable(false);
                    model.setValue(enumSetValue.MDL_SET_MODE, "MODE_THREAD");
                    break;
                case BLE:
                    currentPane = new BlePaneJavaFX(this, model, controller, mainBorderPane);
                    model.setValue(enumSetValue.MDL_SET_MODE, "MODE_BLE");
                    comPortsCombo.setDisable(false);
                    break;
                // LORA and any mode without a pane get a placeholder label, and the model's mode
                // is not set.
                default:
                    LOGGER.warn("Mode not yet implemented");
                    currentPane = new Label("Mode not yet implemented");
                    break;
            }

            BorderPane.setAlignment(currentPane, Pos.CENTER);
            mainBorderPane.setCenter((Node) currentPane);

        }
    }

    public String[] getDeviceList() {
        return deviceList;
    }

    /**
     * Only the Thread and BLE panes have listeners to detach. Other panes, and the state before
     * any mode is chosen, need nothing.
     */
    private void removeListeners() {

        if (toolMode != null) {
            switch (toolMode) {
                case OPEN_THREAD:
                    ((OpenThreadPaneJavaFX) currentPane).removeListeners();
                    break;
                case BLE:
                    ((BlePaneJavaFX) currentPane).removeListeners();
                    break;
                default:
                    break;                    
            }
        }
    }

    /**
     * Non-blocking variant: the dialog is posted to the FX thread, and the user's choice then
     * stops or continues the script.
     */
    public void displayScriptErrorRunLater(Pair<Integer, String> scriptLinePair, String errorText) {
        Platform.runLater(() -> {
            displayScriptError(scriptLinePair, errorText, false);
        }
        );
    }

    public void displayScriptError(Pair<Integer, String> scriptLinePair, String errorText, Boolean blocking) {
        // The continue button stays disabled until the user picks CONTINUE below, or a blocking
        // caller handles it.
        ModelFx.continueScriptBtnStatusProperty.setValue(false);
        Alert alert = new Alert(AlertType.CONFIRMATION);
        alert.setTitle("SCRIPT");
        alert.setHeaderText("ERROR");
        // Script line keys are 0-based and shown 1-based. For example, key 4 with text foo shows
        // errorText + "5", a newline and "\"foo".
        alert.setContentText(errorText + (scriptLinePair.getKey() + 1) + "\n \"" + scriptLinePair.getValue());
        alert.initStyle(StageStyle.UNIFIED);
        alert.initOwner(mainBorderPane.getScene().getWindow());
        Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
        alertStage.getIcons().add(
            new Image(this.getClass().getResource("/styles/STM32_Cube_Monitor_RF_icon_64px.png").toString()));
        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.getStylesheets().add(
            this.getClass().getResource("/styles/Styles.css").toExternalForm());
        alert.setGraphic(null);
        ButtonType buttonTypeCancel = new ButtonType("CANCEL", ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("CONTINUE", ButtonData.OK_DONE);
        alert.getButtonTypes().setAll(buttonTypeOk, buttonTypeCancel);

        // The dialog's own stage is shown modally, and the chosen button is then read from the
        // alert.
        alertStage.showAndWait();
        ButtonType result = alert.getResult();
        // With blocking true the choice is ignored here and handled by the caller. Otherwise
        // CANCEL stops the script on a BLE or Thread pane, and any other result re-enables
        // continue.
        if(!blocking) {
            if (result == buttonTypeCancel){
               if (currentPane instanceof BlePaneJavaFX) {
                  BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                  blePane.stopScript();
               } else if (currentPane instanceof OpenThreadPaneJavaFX) {
                  OpenThreadPaneJavaFX otPane = (OpenThreadPaneJavaFX) currentPane;
                  otPane.stopScript();
               }
               LOGGER.debug("User cancel the script");
            }else {
              ModelFx.continueScriptBtnStatusProperty.setValue(true);
              LOGGER.debug("User continue the script"); 
            }
        }


    }

    /**
     * Asks the controller to close the DUT port and resets the command list, its indexes and the
     * select-all state. The UI itself changes only when the CLOSE_DUT transition arrives.
     */
    private void closeDutComPort() {
        controller.closeComPort(model.getComPortSelected());

        model.aciCommandList.clear();
        model.resedCmdIndex();
        ModelFx.latestSupportedCmdPropty.setValue("");
        ModelFx.resetCmdSelectAllCBPropty.setValue(true);
        model.resetAciCmdIndex();
    }

    /**
     * Same steps as choosing the combo: lock, force a change with "-", attach the one-shot
     * listener, request the ports.
     */
    private void resetComPortList() {
        lockUi(true);
        ModelFx.comPortsPropty.set("-");
        ModelFx.comPortsPropty.addListener(devileListListener);
        controller.getComPorts();
    }

    /**
     * BLE only: stops the running PER test, publishes STOP_PER_TEST, then closes whichever device
     * the subtitle names. A DUT close also clears the port items.
     */
    private void textInterruption(String subtitle) {
        BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
        blePane.getCurrentRFPanelBox().stopPER();
        ModelFx.transitionPropty.set(enumTransitions.STOP_PER_TEST.name());

        switch (subtitle) {
            case "DUT INTERRUPTION":
                closeDutComPort();
                ModelFx.transitionPropty.set(enumTransitions.CLOSE_DUT.name());
                comPortsCombo.getItems().clear();
                break;
            case "TESTER INTERRUPTION":
                closeTesterComPort();
                break;
            default:
                LOGGER.info("Device closing after test interruption unknow");
        }
    }

    /**
     * Closes the tester through the BLE pane, clears its tester information, publishes
     * CLOSE_TESTER, then points the pane's panel list and next RF step back to CONNECT_TESTER.
     */
    private void closeTesterComPort() {
        BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
        blePane.testerOpenClose(model.getTesterComPort());
        blePane.getCurrentRFPanelBox().setTesterInformation(false);
        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.CLOSE_TESTER.name());
        blePane.updatePanelList("CONNECT_TESTER");
        blePane.setNextRfTestStep("CONNECT_TESTER");
    }
}
