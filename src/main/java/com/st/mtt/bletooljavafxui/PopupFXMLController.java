/*
 * Controls a message popup: the caller sets the title and text after loading. The OK button closes
 * the popup, or for an error popup ends the whole application.
 */
package com.st.mtt.bletooljavafxui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class PopupFXMLController implements Initializable {

    private static final String CSS_STYLE_PINK_TEXT = "label-pink";
    @FXML
    private Label popupTitle;
    @FXML
    private Label popupText;
    private boolean onError;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs each time a popup is loaded, setting the shared continue-script flag to false.
        ModelFx.continueScriptBtnStatusProperty.setValue(false);
    }

    public void setText(String text) {
        popupText.setText(text);
    }

    public void setTitle(String text, boolean onError) {
        this.onError = onError;
        popupTitle.setText(text);
        // Only error titles get the pink style class.
        if(onError){
            popupTitle.getStyleClass().add(CSS_STYLE_PINK_TEXT);
        }
    }

    @FXML
    private void handleOkPopupBtn(ActionEvent event) {
        
        if(onError){
            // Closes the JavaFX runtime, then ends the JVM with status 0.
            Platform.exit();
            System.exit(0);
        }else{
            Stage stageTheLabelBelongs = (Stage) popupTitle.getScene().getWindow();
            stageTheLabelBelongs.close();
        }
    }

}
