/*
 * Runs the over-the-air firmware update dialog: the user scans for devices, picks one, chooses a
 * .bin image and a base address, then starts configuration, and flashing follows on its own.
 * Results come back through static properties shared in ModelFx: device names arrive one at a time
 * on otaDevicesPropty, the stage on otaConfigStatusPropty, and a percentage on
 * otaFlashProgressPropty. Each has a listener here that updates the widgets through
 * Platform.runLater. configure must be called after FXML loading and before any handler runs,
 * since the handlers use controller and model. quit removes the listeners and resets the shared
 * properties to their idle values.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class OtaFXMLController implements Initializable {

    /**
     * Applied twice, to the text field in initialize and to the model in configure, so the field
     * and the model start in step.
     */
    private static final String DEFAULT_OTA_ADDRESS = "0x7000";
    private static final String UPDDATE_LBL = "UPDATE";
    private static final String CLOSE_LBL = "CLOSE";

    @FXML
    private Button otaScanBtn;
    @FXML
    private ComboBox<String> otaDeviceListCombo;
    @FXML
    private FourBytesHexTextField otaImageAddressTextField; //OTA Image Address
    @FXML
    private TextField otaImageFileTextField; //OTA Image File
    @FXML
    private Button otaBrowsetButton;
    @FXML
    private ProgressBar otaProgressBar;
    @FXML
    private Button otaUpdateButton;
    @FXML
    private Label scanningLbl;
    @FXML
    ProgressIndicator otaScanProgressIndicator;
    @FXML
    private Label flashingLbl;
    @FXML
    private CheckBox otaServiceFilterCB;
    @FXML
    private CheckBox otaAdvertisingFilterCB;

    private Controller controller;
    private ModelFx model;

    /**
     * Passed to scanOtaDevices on each scan; the checkbox handlers keep them in step with the
     * boxes, with the service filter turning the advertising filter off.
     */
    boolean otaADVFilter = true;
    boolean otaServiceFilter = false;

    /**
     * Moves the dialog through its stages. "Configured" starts flashing by calling the controller
     * directly on the thread that fired the change, then shows the progress bar. "Flashed" turns
     * the update button into a CLOSE button and unlocks the inputs. Both "Flashed" and "Aborted"
     * reset the shared properties. Setting the status back to "Started" fires this listener again
     * but matches no branch, and "-1" clears the device list through deviceListener.
     */
    ChangeListener<String> configListener
            = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {

                if ("Configured".equals(newValue)) {
                    controller.flashOtaDevices();
                    Platform.runLater(() -> {
                        flashingLbl.setText("Flashing....");
                        otaProgressBar.setVisible(true);
                    });
                } else if ("Flashed".equals(newValue)) {
                    Platform.runLater(() -> {
                        otaUpdateButton.setText(CLOSE_LBL);
                        otaUpdateButton.setDisable(false);
                        flashingLbl.setText("Done");
                        otaProgressBar.setVisible(false);
                        otaBrowsetButton.setDisable(false);
                        otaImageAddressTextField.setDisable(false);
                        otaScanBtn.setDisable(false);
                        otaImageFileTextField.setDisable(false);
                        ModelFx.otaConfigStatusPropty.setValue("Started");
                        ModelFx.otaDevicesPropty.setValue("-1");
                        ModelFx.otaFlashProgressPropty.setValue(0);
                    });
                } else if ("Aborted".equals(newValue)) {
                    Platform.runLater(() -> {
                        otaUpdateButton.setText(UPDDATE_LBL);
                        otaUpdateButton.setDisable(true);

                        flashingLbl.setText(ModelFx.otaDevicesPropty.getValue());
                        otaProgressBar.setVisible(false);
                        otaBrowsetButton.setDisable(false);
                        otaImageAddressTextField.setDisable(false);
                        otaScanBtn.setDisable(false);
                        otaImageFileTextField.setDisable(false);
                        otaDeviceListCombo.setDisable(true);
                        ModelFx.otaConfigStatusPropty.setValue("Started");
                        ModelFx.otaDevicesPropty.setValue("-1");
                        ModelFx.otaFlashProgressPropty.setValue(0);
                    });
                }
            };

    /**
     * Reads otaDevicesPropty as one signal at a time. An empty string means the scan found
     * nothing, "-1" is the reset marker that clears the list, and any other value is a device name
     * that is appended. The first and third cases end the scan state by making the scan button
     * clickable again.
     */
    ChangeListener<String> deviceListener
            = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {

                Platform.runLater(() -> {

                    if ("".equals(newValue)) {
                        otaDeviceListCombo.getItems().clear();
                        otaDeviceListCombo.getSelectionModel().clearSelection();
                        scanningLbl.setText("No device found");
                        otaScanProgressIndicator.setVisible(false);
                        otaScanBtn.setMouseTransparent(false);
                        otaDeviceListCombo.setDisable(true);
                    } else if ("-1".equals(newValue)) {
                        otaDeviceListCombo.getItems().clear();
                        otaDeviceListCombo.getSelectionModel().clearSelection();
                    } else {
                        otaScanBtn.setMouseTransparent(false);
                        otaDeviceListCombo.setDisable(false);
                        scanningLbl.setText("");
                        otaScanProgressIndicator.setVisible(false);
                        otaDeviceListCombo.getItems().add(newValue);
                        otaDeviceListCombo.setVisibleRowCount(0);
                        // The popup then shows every device without scrolling, for example 3 rows
                        // after the third name arrives.
                        otaDeviceListCombo.setVisibleRowCount(otaDeviceListCombo.getItems().size());
                    }

                    // Only the append branch can leave items in the list, since the other two
                    // branches clear it.
                    if (otaDeviceListCombo.getItems().isEmpty() == false) {
                        otaDeviceListCombo.setDisable(false);
                    }

                });
            };

    ChangeListener<Number> progressListener
            = (ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {

                Platform.runLater(() -> {
                    // Progress arrives as a percentage and the bar takes 0 to 1, so 45 becomes
                    // 0.45.
                    otaProgressBar.setProgress(newValue.doubleValue() / 100);
                });
            };

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Runs before configure registers the text listener, so this text does not reach the model
        // here.
        otaImageAddressTextField.setText(DEFAULT_OTA_ADDRESS);
        otaScanBtn.setDisable(false);

    }

    @FXML
    private void handleOtaScanBtn(ActionEvent event) {

        // Resetting first makes deviceListener clear the old results before new names arrive. If
        // the value is already "-1", no change fires and nothing is cleared.
        ModelFx.otaDevicesPropty.set("-1");
        controller.scanOtaDevices(otaADVFilter, otaServiceFilter);
        // Mouse transparency blocks repeat clicks while the scan runs without greying out the
        // button. deviceListener undoes it when a name or the empty result arrives.
        otaScanBtn.setMouseTransparent(true);
        scanningLbl.setText("Scanning....");
        otaProgressBar.setProgress(0);
        otaScanProgressIndicator.setProgress(-1);// indefinite spinning
        otaScanProgressIndicator.setVisible(true);
        flashingLbl.setText("");
        otaUpdateButton.setText(UPDDATE_LBL);
        // Stays disabled until a device is selected while a file and an address are also present.
        otaUpdateButton.setDisable(true);
    }

    @FXML
    private void handleOtaBrowseBtn(ActionEvent event) {

        FileChooser otaFile = new FileChooser();
        otaFile.setTitle("select OTA File");
        FileChooser.ExtensionFilter fileExtensions = new FileChooser.ExtensionFilter("Binary Files", "*.bin");
        otaFile.getExtensionFilters().add(fileExtensions);
        otaFile.setInitialDirectory(new File(System.getProperty("user.home")));
        File file = otaFile.showOpenDialog(otaScanBtn.getScene().getWindow());

        // A null file means the dialog was cancelled, and everything stays as it was. The path
        // reaches the model here and again through the text field listener.
        if (file != null) { //Sets back for next time
            otaFile.setInitialDirectory(file.getParentFile());
            model.setOtaImageFile(file.getPath());
            Platform.runLater(() -> {
                otaImageFileTextField.setText(file.getPath());
            });
        }

    }

    @FXML
    private void handleOtaUpdateBtn(ActionEvent event) {

        // One button serves for both steps. After "Flashed" sets its label to CLOSE, it
        // unregisters the listeners and closes the window instead of updating.
        if (CLOSE_LBL.equals(otaUpdateButton.getText())) {
            quit(); //Unregister
            Stage stageTheLabelBelongs = (Stage) flashingLbl.getScene().getWindow();
            stageTheLabelBelongs.close();
        } else {
            // Only starts configuration. Flashing and unlocking the inputs happen later in
            // configListener on "Configured" and then "Flashed" or "Aborted".
            controller.configureOtaDevices();
            flashingLbl.setText("Configuring in OTA");
            otaUpdateButton.setDisable(true);
            otaBrowsetButton.setDisable(true);
            otaImageAddressTextField.setDisable(true);
            otaDeviceListCombo.setDisable(true);
            otaScanBtn.setDisable(true);
            otaImageFileTextField.setDisable(true);
        }

    }

    @FXML
    private void handleOTAAdvFilterCB(ActionEvent event) {
        otaADVFilter = otaAdvertisingFilterCB.isSelected();
        // The advertising box is locked whenever the service box is ticked.
        otaAdvertisingFilterCB.setDisable(otaServiceFilterCB.isSelected());

    }

    @FXML
    private void handleOTAServiceFilterCB(ActionEvent event) {

        otaServiceFilter = otaServiceFilterCB.isSelected();
        otaAdvertisingFilterCB.setDisable(otaServiceFilterCB.isSelected());

        // The two filters exclude each other. Ticking the service filter clears the advertising
        // filter, and unticking it re-enables the box without ticking it again, so otaADVFilter
        // stays false.
        if (otaServiceFilterCB.isSelected()) {
            otaAdvertisingFilterCB.setSelected(false);
            otaADVFilter = false;
        }

    }

    /**
     * Must run once, after FXML injection. It wires all model updates and shared-property
     * listeners, and quit undoes the shared ones.
     */
    void configure(Controller myController, ModelFx myModel) {

        this.controller = myController;
        this.model = myModel;

        model.setOtaBaseAddress(DEFAULT_OTA_ADDRESS);

        ModelFx.otaDevicesPropty.addListener(deviceListener);

        // A new selection enables update only when the address and file fields are non-empty. A
        // cleared selection, as when the list is emptied, disables the button only while it reads
        // UPDATE, so CLOSE stays clickable after flashing.
        otaDeviceListCombo.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            model.setOtaSelectedDevice(newValue);
            
            Platform.runLater(() -> {
                if (newValue != null) {
                    if (!"".equals(otaImageAddressTextField.getText()) && !"".equals(otaImageFileTextField.getText())) {
                        otaUpdateButton.setDisable(false);
                    }
                } else if (UPDDATE_LBL.equals(otaUpdateButton.getText())) {
                    otaUpdateButton.setDisable(true);
                }
            });
        });

        // Runs its updates directly, not through runLater. When all three inputs are present it
        // enables the button and restores its UPDATE label, so editing after a flash turns CLOSE
        // back into UPDATE.
        otaImageAddressTextField.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            model.setOtaBaseAddress(newValue);
            flashingLbl.setText("");
            if (!"".equals(newValue)) {
                if (!"".equals(otaImageFileTextField.getText()) && otaDeviceListCombo.getSelectionModel().selectedItemProperty().getValue() != null && !"".equals(otaDeviceListCombo.getSelectionModel().selectedItemProperty().getValue())) {
                    otaUpdateButton.setDisable(false);
                    otaUpdateButton.setText(UPDDATE_LBL);
                }
            } else if (UPDDATE_LBL.equals(otaUpdateButton.getText())) {
                otaUpdateButton.setDisable(true);
            }
        });

        // Same rule as the address listener, with the roles of file and address swapped.
        otaImageFileTextField.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            model.setOtaImageFile(newValue);
            Platform.runLater(() -> {
                flashingLbl.setText("");
                if (!"".equals(newValue)) {
                    if (!"".equals(otaImageAddressTextField.getText()) && otaDeviceListCombo.getSelectionModel().selectedItemProperty().getValue() != null && !"".equals(otaDeviceListCombo.getSelectionModel().selectedItemProperty().getValue())) {
                        otaUpdateButton.setDisable(false);
                        otaUpdateButton.setText(UPDDATE_LBL);
                    }
                } else if (UPDDATE_LBL.equals(otaUpdateButton.getText())) {
                    otaUpdateButton.setDisable(true);
                }
            });
        });

        ModelFx.otaConfigStatusPropty.addListener(configListener);

        ModelFx.otaFlashProgressPropty.addListener(progressListener);

    }

    void quit() {
        //unregister event listener
        ModelFx.otaConfigStatusPropty.removeListener(configListener);
        ModelFx.otaDevicesPropty.removeListener(deviceListener);
        ModelFx.otaFlashProgressPropty.removeListener(progressListener);
        // Runs after the listeners are removed, so this dialog's widgets are not touched, and a
        // later dialog starts from the idle values.
        ModelFx.otaConfigStatusPropty.setValue("Started");
        ModelFx.otaDevicesPropty.setValue("-1");
        ModelFx.otaFlashProgressPropty.setValue(0);
    }

}
