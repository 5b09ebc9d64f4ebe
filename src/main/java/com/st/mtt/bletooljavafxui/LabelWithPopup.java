package com.st.mtt.bletooljavafxui;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.stage.Popup;

/**
 * Label showing a text in a popup while the mouse is over it
 */
public class LabelWithPopup extends Label {

    private final String info;

    /**
     * @param text Text of the label
     * @param info Help text shown by initInfoEvents, may be null
     */
    public LabelWithPopup(String text, String info) {
        super(text);
        this.info = info;
    }

    /**
     * Show the help text in a popup, with the hand cursor, while the mouse is over the label
     *
     * @param owner Node whose scene holds the label
     */
    public void initInfoEvents(Node owner) {
        initPopupEvents(owner, info, Cursor.HAND);
    }

    /**
     * Show the full text of the label in a popup while the mouse is over the label
     *
     * @param owner Node whose scene holds the label
     */
    public void initMouseEvents(Node owner) {
        initPopupEvents(owner, getText(), Cursor.DEFAULT);
    }

    private void initPopupEvents(Node owner, String text, Cursor cursor) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Popup popInfo = new Popup();
        setOnMouseEntered(mouseEvent -> {
            Label fullInfo = new Label(text);
            fullInfo.getStylesheets().add("styles/Popup.css");
            popInfo.getContent().setAll(fullInfo);
            owner.getScene().setCursor(cursor);
            popInfo.show(owner.getScene().getWindow(), mouseEvent.getScreenX(), mouseEvent.getScreenY());
        });
        setOnMouseExited(mouseEvent -> {
            owner.getScene().setCursor(Cursor.DEFAULT);
            popInfo.hide();
        });
    }
}
