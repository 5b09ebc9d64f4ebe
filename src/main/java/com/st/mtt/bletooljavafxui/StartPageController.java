/*
 * Start page where the user picks BLE, IEEE 802.15.4 or OpenThread mode. Each button handler calls
 * selectMode. selectMode loads /fxml/Scene.fxml, initialises the shared RfStage controller with
 * RfStage.model, and then passes both, with the chosen mode, to the main FXMLController. Finally
 * it replaces the window's scene. The checkbox decides whether the mode is stored through
 * RfStage.setModeSetting or cleared with null. The background image is bound to the anchor pane's
 * size, so it scales as the window is resized.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Model;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StartPageController implements Initializable {

    /**
     * class logger
     */
    private static final Logger LOGGER = LogManager.getLogger(Model.class.getName());

    @FXML
    private AnchorPane startAnchorPane;
    @FXML
    private CheckBox rememberModeCB;
    @FXML
    private ImageView startImage;

    public StartPageController() {
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        startImage.fitWidthProperty().bind(startAnchorPane.widthProperty());
        startImage.fitHeightProperty().bind(startAnchorPane.heightProperty());
    }

    private void selectMode(ModelAbstract.ToolMode mode) {
        startAnchorPane.toBack();
        Stage stageTheAnchorBelongs = (Stage) startAnchorPane.getScene().getWindow();

        //Load the main FXML page
        FXMLLoader ld = new FXMLLoader(getClass().getResource("/fxml/Scene.fxml"));
        Parent root = null;
        try {
            root = (Parent) ld.load();
        } catch (IOException ex) {
            LOGGER.error("Could not Get stage");
            Platform.exit();
        }
        FXMLController myFXMLController = (FXMLController) ld.getController();
        // The shared controller is initialised with the model before the main controller receives
        // it.
        RfStage.controller.init(RfStage.model);
        myFXMLController.init(RfStage.model, RfStage.controller, mode);

        // keep track of the mode 
        if (rememberModeCB.isSelected()) {
            // The mode is stored only when the checkbox is ticked; otherwise null is stored, which
            // clears any earlier choice.
            RfStage.setModeSetting(mode);
        } else {
            RfStage.setModeSetting(null);
            stageTheAnchorBelongs.setHeight(startAnchorPane.getScene().getWindow().getHeight());
            stageTheAnchorBelongs.setWidth(startAnchorPane.getScene().getWindow().getWidth());
        }

        stageTheAnchorBelongs.setScene(new Scene(root));

    }

    @FXML
    private void handleBlleBtn(ActionEvent event) {
        selectMode(ModelAbstract.ToolMode.BLE);
    }

    @FXML
    private void handle802Btn(ActionEvent event) {
        selectMode(ModelAbstract.ToolMode.IEEE_802_15_4);
    }

    @FXML
    private void handleOpenThreadBtn(ActionEvent event) {
        selectMode(ModelAbstract.ToolMode.OPEN_THREAD);
    }

}
