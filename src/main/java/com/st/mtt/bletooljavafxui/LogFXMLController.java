package com.st.mtt.bletooljavafxui;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;

/**
 * Controller of the log details window (LogDetails.fxml): the parameters of a logged command and its raw bytes
 */
public class LogFXMLController {

    /** Columns Parameter, Value, Literal, Info; rows 0 and 1 hold the header and the separator */
    @FXML
    private GridPane logDetailsGrid;
    @FXML
    private TextArea rawDataTextArea;

    /**
     * Add a parameter of the command to the grid
     *
     * @param row Row of the grid, from 2
     * @param parameter Parameter name
     * @param value Parameter value
     * @param literal Meaning of the value
     * @param info Description of the parameter, may be null
     */
    public void addLine(int row, String parameter, String value, String literal, String info) {
        LabelWithPopup lblInfo = new LabelWithPopup(info, null);
        lblInfo.initMouseEvents(logDetailsGrid);
        logDetailsGrid.addRow(row, new Label(parameter), new Label(value), new Label(literal), lblInfo);
    }

    /**
     * @param rawData Raw bytes of the command
     */
    public void setRaw(String rawData) {
        rawDataTextArea.setText(rawData);
    }
}
