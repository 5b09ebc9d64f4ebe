/*
 * Drives the remote-peer screen: it scans for peers, connects to or disconnects from the chosen
 * one, and then lets the user browse the peer's GATT services and characteristics. The constructor
 * loads the FXML with this object as both root and controller, and the loader calls initialize,
 * which wires listeners onto shared ModelFx properties. otaDevicesPropty fills the device combo,
 * transitionPropty resets widgets on connect, disconnect and DUT open or close, and
 * peerProfilePropty carries the profile JSON that builds the tree. One button's text acts as the
 * state (SCAN, STOP, CONNECT, DISCONNECT), and tree clicks look up the UUID recorded for each tree
 * item.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bleservices.GATTDescriptor;
import com.st.mtt.bleservices.GATTProfile;
import com.st.mtt.bleservices.GATTServices;
import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements CommandDetailParamCallback so the parameter grid can call back into it;
 * setCommandParam is also reused internally to record the UUID behind each tree item.
 */
public class RemoteScanController extends AnchorPane implements Initializable, CommandDetailParamCallback {

    private static final Logger LOGGER = LogManager.getLogger(RemoteScanController.class.getName());

    /**
     * Button text doubles as state, so this label is compared both in the combo selection listener
     * and in the handleStopScanBtn switch.
     */
    private static final String CONNECT_LBL = "CONNECT";

    @FXML
    private ComboBox<String> remoteDevicesCombo;

    @FXML
    private Label scanningLbl;

    @FXML
    private ProgressIndicator scanProgressIndicator;

    @FXML
    private Button stopScanBtn;

    @FXML
    private Group backBtn;

    @FXML
    private Button writeCharacBtn;

    @FXML
    private Button readCharacBtn;

    @FXML
    private TreeView servCharacTreeView;

    @FXML
    private Label servParamLbl;

    @FXML
    private CommandParamGrid servAndCharacGrid;

    @FXML
    private Label infoLbl;

    @FXML
    private VBox servicesandCharVB;

    private final BlePaneJavaFX mainPane;
    private final Controller controller;
    /**
     * paLevel and deviceName are passed unchanged to controller.scanDevices on every scan.
     */
    private int paLevel;
    private String deviceName;

    // Maps the hash code of each tree item to the UUID of its service or characteristic
    private final HashMap<Integer, String> servOrCharacList = new HashMap<>();

    public RemoteScanController(Controller mainController, BlePaneJavaFX paneSelection, int level, String devName) {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/RemoteScan.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
            // Zero anchors on all four sides make this pane fill its AnchorPane parent.
            setBottomAnchor(this, 0.0);
            setTopAnchor(this, 0.0);
            setRightAnchor(this, 0.0);
            setLeftAnchor(this, 0.0);
        } catch (IOException exception) {
            LOGGER.error("Could not Load RemoteScan.fxml file" + exception);
        }
        this.mainPane = paneSelection;
        this.controller = mainController;
        this.deviceName = devName;
        this.paLevel = level;

        // The back button stays hidden until a scan reports results or a remote link is dropped.
        backBtn.setVisible(false);
    }

    /**
     * Field initializers run before the constructor body, so this root already exists when load()
     * triggers initialize. It is hidden, its children are services, and their children are
     * characteristics.
     */
    private TreeItem<String> treeRoot = new TreeItem<>();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        ModelFx.otaDevicesPropty.addListener(deviceListener);
        // Selecting a device enables the button; clearing the selection disables it only while it
        // reads CONNECT, so SCAN, STOP and DISCONNECT remain clickable.
        remoteDevicesCombo.getSelectionModel().selectedItemProperty()
                .addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                    Platform.runLater(() -> {
                        if (newValue != null) {
                            stopScanBtn.setDisable(false);
                        } else {
                            if(CONNECT_LBL.equals(stopScanBtn.getText()))
                                stopScanBtn.setDisable(true);
                        }
                    });
                });

        // UI updates are posted with Platform.runLater so they run on the JavaFX thread whichever
        // thread changed the property; this class itself sets the property in handleStopScanBtn
        // and deviceListener, which re-enters this listener.
        ModelFx.transitionPropty.addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (newValue.equals(enumTransitions.REMOTE_CONNECTED.name()) || newValue.equals(enumTransitions.REMOTE_DISCONNECTED.name())) {
                Platform.runLater(() -> {
                    scanningLbl.setText("");
                    scanProgressIndicator.setVisible(false);
                    stopScanBtn.setDisable(false);
                    // After a disconnect the button goes back to CONNECT so the same peer can be
                    // reconnected, and the tree and detail grid are emptied.
                    if (newValue.equals(enumTransitions.REMOTE_DISCONNECTED.name())) {
                        remoteDevicesCombo.setDisable(false);
                        backBtn.setVisible(true);
                        stopScanBtn.setText("CONNECT");
                        servParamLbl.setText("");
                        treeRoot.getChildren().clear();
                        servAndCharacGrid.getChildren().clear();
                        // Enabled only when the combo holds a non-empty value, because CONNECT
                        // splits that value.
                        stopScanBtn.setDisable(null== remoteDevicesCombo.getValue() || remoteDevicesCombo.getValue().isEmpty());
                        // Coming from CONNECTING_REMOTE means the connection attempt failed rather
                        // than an established link dropping.
                        if(oldValue.equals(enumTransitions.CONNECTING_REMOTE.name()))
                            infoLbl.setText("Could not connect peer");
                    }
                    // The services panel is visible only while connected.
                    servicesandCharVB.setVisible(newValue.equals(enumTransitions.REMOTE_CONNECTED.name()));
                });
            } else if (newValue.equals(enumTransitions.CLOSE_DUT.name())) {
                Platform.runLater(() -> {
                    stopScanBtn.setText("SCAN");
                    remoteDevicesCombo.getItems().clear();
                    stopScanBtn.setDisable(true);
                    infoLbl.setText("Connect a device first");
                    servicesandCharVB.setVisible(false);
                    servParamLbl.setText("");
                });
            } else if (newValue.equals(enumTransitions.OPEN_DUT.name())) {
                Platform.runLater(() -> {
                    stopScanBtn.setDisable(false);
                    infoLbl.setText("");
                });
            }
        });

        // An empty string is skipped. Otherwise the services are appended to the existing tree,
        // which is cleared only on the disconnect paths.
        ModelFx.peerProfilePropty.addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!"".equals(newValue)) {
                GATTProfile profile = GATTProfile.buildFromJson(newValue);
                List<GATTServices> peerServices = profile.getServices();
                showServices(peerServices);
            }
        });

        servCharacTreeView.setRoot(treeRoot);
        servCharacTreeView.setShowRoot(false);
        servCharacTreeView.addEventHandler(MouseEvent.MOUSE_CLICKED, selectServOrCharacHandler);
    }

    private void showServices(List<GATTServices> peerServices) {
        for (GATTServices srv : peerServices) {
            // Each service item is registered under its hash code with the service UUID, and each
            // characteristic child with the characteristic UUID, so a click can map an item back
            // to the profile.
            TreeItem tree = new TreeItem(srv.getName());
            treeRoot.getChildren().add(tree);
            setCommandParam(tree.hashCode(), srv.getUUID());
            List<GATTCharacteristics> peerCharcateristics = srv.getCharacteristicsList();
            for (GATTCharacteristics charac : peerCharcateristics) {
                TreeItem leaf = new TreeItem(charac.getNameOfCharacteristics());
                tree.getChildren().add(leaf);
                setCommandParam(leaf.hashCode(), charac.getUuidOfCharacteristics());
            }
        }
    }

    /**
     * Ignores clicks that land on neither text nor a non-empty cell, such as blank rows. It
     * re-parses the profile JSON on every click and resolves the selected item to a UUID. A
     * service UUID is matched against the services, while any other UUID is searched for among
     * each service's characteristics. The first match fills the grid and the title, and the
     * handler then returns.
     */
    private final EventHandler<MouseEvent> selectServOrCharacHandler = event -> {
        Node node = event.getPickResult().getIntersectedNode();
        if (node instanceof Text || (node instanceof TreeCell && ((TreeCell) node).getText() != null)) {
            GATTProfile profile = GATTProfile.buildFromJson(ModelFx.peerProfilePropty.getValue());
            List<GATTServices> peerServices = profile.getServices();
            TreeItem itm = (TreeItem) servCharacTreeView.getSelectionModel().getSelectedItem();
            String uuid = servOrCharacList.get(itm.hashCode());
            for (GATTServices serv : peerServices) {
                // The check depends only on uuid, not on serv, so every iteration takes the same
                // branch.
                if (profile.isMyServiceUUID(uuid)) {
                    if (serv.getUUID().equals(uuid)) {
                        List<CommandParamItf> servicesList = new ArrayList<>();
                        fillServiceDetails(servicesList, serv);
                        servAndCharacGrid.showParamDetails(servicesList, this, 3);
                        // Adds " Service" unless the name already contains it, in any case:
                        // "Battery" becomes "Battery Service", while "Generic Access Service" is
                        // shown unchanged.
                        if (serv.getName().toLowerCase().contains("service")) {
                            servParamLbl.setText(serv.getName());
                        } else {
                            servParamLbl.setText(serv.getName() + " Service");
                        }
                        return;
                    }
                } else {
                    List<GATTCharacteristics> peerCharacteristics = serv.getCharacteristicsList();
                    if (profile.isMyCharacteristicUUID(uuid)) {
                        for (GATTCharacteristics charac : peerCharacteristics) {
                            if (charac.getUuidOfCharacteristics().equals(uuid)) {
                                List<CommandParamItf> charactericticsList = new ArrayList<>();
                                fillCharactericticDetails(charactericticsList, charac);
                                servAndCharacGrid.showParamDetails(charactericticsList, this, 3);
                                // Same rule as for services: the suffix " Characteristic" is added
                                // only if the name lacks that word.
                                if (charac.getNameOfCharacteristics().toLowerCase().contains("characteristic")) {
                                    servParamLbl.setText(charac.getNameOfCharacteristics());
                                } else {
                                    servParamLbl.setText(charac.getNameOfCharacteristics() + " Characteristic");
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Parses the properties as a hex string and appends one label for each of the low eight bits
     * that is set. For example, "0A" is 0x02|0x08 and gives "Read, Write". A string that is not
     * hex throws NumberFormatException.
     */
    private String decodeProperties(String charProperties) {
        int property = Integer.parseInt(charProperties, 16);
        StringBuilder res = new StringBuilder("");
        if ((property & 0x00000001) == 0x00000001) {
            res.append("Broadcast, ");
        }
        if ((property & 0x00000002) == 0x00000002) {
            res.append("Read, ");
        }
        if ((property & 0x00000004) == 0x00000004) {
            res.append("Write without response, ");
        }
        if ((property & 0x00000008) == 0x00000008) {
            res.append("Write, ");
        }
        if ((property & 0x00000010) == 0x00000010) {
            res.append("Notify, ");
        }
        if ((property & 0x00000020) == 0x00000020) {
            res.append("Indicate, ");
        }
        if ((property & 0x00000040) == 0x00000040) {
            res.append("Authenticated signed writes, ");
        }
        if ((property & 0x00000080) == 0x00000080) {
            res.append("Extended properties, ");
        }

        // Strips the trailing separator; when no bit is set the result is the empty string.
        if (res.toString().endsWith(", ")) {
            res.delete(res.length() - 2, res.length());
        }
        return res.toString();
    }

    @FXML
    private void handleStopScanBtn(ActionEvent event) {
        infoLbl.setText("");
        switch (stopScanBtn.getText()) {
            case "SCAN":       //scan
                remoteDevicesCombo.getItems().clear();
                controller.scanDevices(false, false,paLevel,deviceName);
                stopScanBtn.setText("STOP");
                backBtn.setVisible(false);
                scanningLbl.setText("Scanning");
                scanProgressIndicator.setVisible(true);
                // Publishing SCANNING_REMOTE does not match any branch of this class's transition
                // listener, so the UI changes above are made here directly.
                ModelFx.transitionPropty.setValue(enumTransitions.SCANNING_REMOTE.name());
                break;
            case "STOP":       //stop scan
            default:
                ModelFx.otaDevicesPropty.setValue("-1");
                controller.stopScan();
                break;
            case CONNECT_LBL:       //connect
                // The part before the first " - " in the selected entry is the identifier given to
                // connectDevice; "A - B" yields "A". The button stays disabled until the
                // REMOTE_CONNECTED transition re-enables it.
                String[] devName = remoteDevicesCombo.getValue().split(" - ");
                controller.connectDevice(devName[0]);
                stopScanBtn.setText("DISCONNECT");
                stopScanBtn.setDisable(true);
                backBtn.setVisible(false);
                scanningLbl.setText("Connecting");
                scanProgressIndicator.setVisible(true);
                remoteDevicesCombo.setDisable(true);
                ModelFx.transitionPropty.setValue(enumTransitions.CONNECTING_REMOTE.name());
                break;
            case "DISCONNECT":     // disconnect
                devName = remoteDevicesCombo.getValue().split(" - ");
                controller.disconnectRemote(devName[0]);
                // Setting REMOTE_DISCONNECTED here triggers the transition listener, which resets
                // the button to CONNECT and re-enables the combo without waiting for another
                // notice.
                ModelFx.transitionPropty.setValue(enumTransitions.REMOTE_DISCONNECTED.name());
                treeRoot.getChildren().clear();
                servAndCharacGrid.getChildren().clear();
                break;
        }
    }

    @FXML
    private void handleWriteCharacBtn(ActionEvent event) {

    }

    @FXML
    private void handleReadCharacBtn(ActionEvent event) {

    }

    @FXML
    public void showDefaultCursor(MouseEvent event) {
        // Changes the cursor for the whole scene, not just this pane.
        getScene().setCursor(Cursor.DEFAULT);
    }

    @FXML
    public void showHandCursor(MouseEvent event) {
        getScene().setCursor(Cursor.HAND);
    }

    @FXML
    private void handleBackBtnClick(MouseEvent event) {
        // Hands navigation back to the owning pane, which shows its advertising view.
        mainPane.displayAdvertisingPane();
    }

    // "" means no device found, "-1" clears the list, anything else is a found device
    ChangeListener<String> deviceListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Any value other than "" or "-1" is appended as a new combo entry. The button then
            // reads CONNECT but stays disabled until the selection listener sees an item chosen.
            Platform.runLater(() -> {
                if ("".equals(newValue)) {
                    remoteDevicesCombo.getItems().clear();
                    remoteDevicesCombo.getSelectionModel().clearSelection();
                    scanningLbl.setText("No device found");
                    scanProgressIndicator.setVisible(false);
                    remoteDevicesCombo.setMouseTransparent(false);
                    remoteDevicesCombo.setDisable(true);
                    backBtn.setVisible(true);
                    stopScanBtn.setText("SCAN");
                    // An empty result ends the scan too, so the button returns to SCAN and
                    // REMOTE_SCANNED is published just as when a device is found.
                    ModelFx.transitionPropty.setValue(enumTransitions.REMOTE_SCANNED.name());
                } else if ("-1".equals(newValue)) {
                    remoteDevicesCombo.getItems().clear();
                    remoteDevicesCombo.getSelectionModel().clearSelection();
                } else {
                    backBtn.setVisible(true);
                    stopScanBtn.setText("CONNECT");
                    stopScanBtn.setDisable(true);
                    ModelFx.transitionPropty.setValue(enumTransitions.REMOTE_SCANNED.name());
                    remoteDevicesCombo.setDisable(false);
                    scanningLbl.setText("");
                    scanProgressIndicator.setVisible(false);
                    remoteDevicesCombo.getItems().add(newValue);
                    // The row count is set to zero and then to the item count so the popup is
                    // sized for every entry.
                    remoteDevicesCombo.setVisibleRowCount(0);
                    remoteDevicesCombo.setVisibleRowCount(remoteDevicesCombo.getItems().size());
                }
                // Runs after every branch; since the "" branch has just emptied the list, it
                // leaves the combo disabled only in that case.
                if(!remoteDevicesCombo.getItems().isEmpty())
                    remoteDevicesCombo.setDisable(false);
            });
        }

    };

    @Override
    public void specificActionOnCommandDetails() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The line argument is used as a map key; a repeated key replaces the earlier UUID.
     */
    @Override
    public void setCommandParam(int line, String newValue) {
        servOrCharacList.put(line, newValue);
    }

    /**
     * Produces two grid rows, the service UUID and its attribute handle, in that order.
     */
    private void fillServiceDetails(List<CommandParamItf> servicesList, GATTServices gattServ) {
        BleService serv = new BleService();
        serv.setParameter("UUID");
        serv.setValue(gattServ.getUUID());
        servicesList.add(serv);
        serv = new BleService();
        serv.setParameter("Attribute Handle");
        serv.setValue(gattServ.getAttributeHandle());
        servicesList.add(serv);
    }

    /**
     * Produces the rows UUID, Handle, Length of handle, Value handle and Properties, the last with
     * its decoded flag text as a literal, followed by a code row and a handle row for each
     * descriptor, labelled with the descriptor's value.
     */
    private void fillCharactericticDetails(List<CommandParamItf> charactericticsList, GATTCharacteristics gattCharac) {
        BleService charac = new BleService();
        charac.setParameter("UUID");
        charac.setValue(gattCharac.getUuidOfCharacteristics());
        charactericticsList.add(charac);
        charac = new BleService();
        charac.setParameter("Handle");
        charac.setValue(gattCharac.getCharHandle());
        charactericticsList.add(charac);
        charac = new BleService();
        charac.setParameter("Length of handle");
        charac.setValue(gattCharac.getLengthOfCharacValue());
        charactericticsList.add(charac);
        charac = new BleService();
        charac.setParameter("Value handle");
        charac.setValue(gattCharac.getCharValueHandle());
        charactericticsList.add(charac);
        charac = new BleService();
        charac.setParameter("Properties");
        charac.setValue(gattCharac.getCharProperties());
        charac.setLiteral(decodeProperties(gattCharac.getCharProperties()));
        charactericticsList.add(charac);
        for (GATTDescriptor desc : gattCharac.getDescriptorsList()) {
            charac = new BleService();
            charac.setParameter(desc.getDescriptorValue() + " code");
            charac.setValue(desc.getDescriptorCode());
            charactericticsList.add(charac);
            charac = new BleService();
            charac.setParameter(desc.getDescriptorValue() + " handle");
            charac.setValue(desc.getDescriptorHandle());
            charactericticsList.add(charac);

        }
    }

}
