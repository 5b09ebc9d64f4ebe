package com.st.mtt.bletooljavafxui;

import javafx.event.Event;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WindowOpen extends RfStage {

    /**
     * class logger.
     */
    private static final Logger logger = LogManager.getLogger(WindowOpen.class.getName());

    /**
     * Allow to open another window
     *
     * @param event
     */
    public void Action(Event event) {
        Stage stage = new Stage();
        //increase the stage  position
        increasePosition();
        //increase the number stage
        increaseStage();
        try {
            start(stage);
        } catch (Exception ex) {
            // A failure to open the window is only logged. The caller gets no error.
            logger.error("Could not Open a new Window error: " + ex);
        }
    }

}
