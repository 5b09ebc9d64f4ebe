package com.st.mtt.bletooljavafxui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

/**
 * AnchorPane that can be locked. When locked, the pane is mouse transparent
 * and ignores mouse input.
 */
public class Iee802154Pane extends AnchorPane implements Initializable {

    /**
     * Boolean indicating if this element is locked. False by default.
     */
    private boolean isLocked;

    /**
     * Not supported.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Constructor
     */
    public Iee802154Pane() {
        this.isLocked = false;
    }

    /**
     * Lock or unlock the pane by making it mouse transparent or not.
     *
     * @param transparency True, the pane is locked and mouse transparent; false otherwise.
     */
    protected void lockUi(boolean transparency) {
        this.isLocked = transparency;
        // isLocked changes at once, but mouse transparency is set later on the FX thread. So
        // isIsLocked can report locked before the pane actually ignores input.
        Platform.runLater(() -> setMouseTransparent(transparency));
    }

    /**
     * @return true if the pane is locked
     */
    public boolean isIsLocked() {
        return this.isLocked;
    }    
    
}
