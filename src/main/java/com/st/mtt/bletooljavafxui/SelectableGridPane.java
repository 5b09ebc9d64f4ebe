/*
 * Shows a grid of clickable command names, one per row, and tracks which one is selected. addCmd
 * appends each name as a Label inside an HBox in the next row, attaching the click handler stored
 * by init and hover handlers that switch the scene cursor. changeSelectedCmd highlights a row
 * through RfUtils, records its label text as the selected name, and on the first call also records
 * the row height. findCmd uses that stored name to work out the row next to it, going forward or
 * back. init must run before addCmd, because each row takes whatever selectEvent holds when it is
 * added.
 */
package com.st.mtt.bletooljavafxui;

import java.util.Objects;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class SelectableGridPane extends GridPane {

    /**
     * Last selected Name of the command
     */
    private String selectedCmdName;

    /**
     * Click handler given to every row; rows take it when they are created, so calling init later
     * does not change rows already added.
     */
    private EventHandler selectEvent;

    /**
     * Height of each HBox (Command)
     */
    private Double cmdHboxHeigth = -1d;

    /**
     * Store method passed in parameter inside selectEvent variable
     *
     * @param value
     */
    public void init(final EventHandler<? super MouseEvent> value) {
        selectEvent = value;
    }

    public void addCmd(String cmdName) {
        Label lbl = new Label(cmdName);
        HBox hbx = new HBox();
        hbx.getChildren().add(lbl);
        // The new row index is the child count before the add, so rows run 0, 1, 2… as long as
        // only addCmd adds children; the third command goes to row 2.
        GridPane.setConstraints(hbx, 0, this.getChildren().size());
        this.getChildren().addAll(hbx);

        hbx.setOnMouseClicked(selectEvent);
        // Hover handlers set the cursor on the whole scene, so the grid must be in a scene when
        // the mouse moves over a row.
        hbx.setOnMouseEntered(new EventHandler() {
            @Override
            public void handle(Event ev) {
                showHandCursor();
            }
        });

        hbx.setOnMouseExited(new EventHandler() {
            @Override
            public void handle(Event ev) {
                showDefaultCursor();
            }
        });
    }

    /**
     * Highlights and selects the command at the given row
     *
     * @param index The index of the command
     */
    public void changeSelectedCmd(int index) {
        highlightCmdLine(index);
        for (Node node : this.getChildren()) {
            if (node instanceof HBox && Objects.equals(GridPane.getRowIndex(node), index)) {
                HBox hbox = (HBox) node;
                for (Node nd : hbox.getChildren()) {
                    if (nd instanceof Label) {
                        selectedCmdName = ((Label) nd).getText();
                        // A value of -1 means no height has been measured yet, so only the first
                        // selection records it.
                        if (cmdHboxHeigth<0d) {
                            cmdHboxHeigth = hbox.getHeight();
                        }
                    }
                }
            }
        }
    }

    /**
     * Every row is un-highlighted first, so afterwards only rows whose index equals rowIndex stay
     * highlighted; Objects.equals allows a null row index.
     */
    public void highlightCmdLine(Integer rowIndex) {
        for (Node node : this.getChildren()) {
            if (node instanceof HBox) {
                RfUtils.unHighlightLine((HBox) node);
            }
        }

        for (Node node : this.getChildren()) {
            if (node instanceof HBox && Objects.equals(GridPane.getRowIndex(node), rowIndex)) {
                RfUtils.highlightLine((HBox) node);
            }
        }
    }

    private void showDefaultCursor() {
        this.getScene().setCursor(Cursor.DEFAULT);
    }

    private void showHandCursor() {
        this.getScene().setCursor(Cursor.HAND);
    }
    
    public String getSelectedCmdName() {
        return selectedCmdName;
    }
    
    public void setSelectedCmdName(String selectedCmdName) {
        this.selectedCmdName = selectedCmdName;
    }

    public Double getCmdHboxHeigth() {
        return cmdHboxHeigth;
    }

    /**
     * Finds the row next to the selected command in the command list of the grid pane
     *
     * @param forward true if the search should go forward, false otherwise
     * @return the row index found, or -1 if the selected command is not found
     */
    public int findCmd(boolean forward) {
        for (Node node : this.getChildren()) {
            if (node instanceof HBox) {
                HBox hbox = (HBox) node;
                for (Node nd : hbox.getChildren()) {
                    if (nd instanceof Label && selectedCmdName.equals(((Label) nd).getText())) {
                        int i = GridPane.getRowIndex(nd.getParent());
                        // Going forward gives the next row, or the same row if it is the last
                        // (with 5 rows, row 4 gives 4); going back gives the previous row and
                        // stops at 0.
                        if (forward) {
                            if (i < RfUtils.getGridRowCount(this) - 1) {
                                return i + 1;
                            } else if (i == RfUtils.getGridRowCount(this) - 1) {
                                return i;
                            }
                        } else {
                            if (i > 0) {
                                return i - 1;
                            } else if (i == 0) {
                                return 0;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no label's text matches selectedCmdName.
        return -1;
    }
}
