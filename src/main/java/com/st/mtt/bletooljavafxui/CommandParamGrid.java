/*
 * Lays out command parameters as a table: a title row, a thin separator row, then one row per
 * parameter with its name, a value control, an optional literal and an info label. Editable
 * parameters get an editable ComboBox when enumerable and a TextField otherwise; the rest get a
 * read-only Label. Each text change is filtered through RfUtils.onTextEdition with the parameter's
 * index and the callback. On Enter or focus loss the value is checked against the picklist or the
 * numeric range and replaced by the default when invalid. All rows share the callback and the
 * paramHasChanged flag, and showParamDetails sets the callback the listeners use.
 */
package com.st.mtt.bletooljavafxui;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.stage.Popup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandParamGrid extends GridPane {

    /**
     * Logs under the FXMLController class name rather than this class's, so warnings land in that
     * logger's category.
     */
    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());

    private static final String MEDIUM_BLUE_TEXT = "text-fill-mediumblue";
    /**
     * One flag for the whole grid: a value control's text listener sets it when the text changes
     * other than in letter case, and that control's focus-loss listener reads and clears it, so
     * focus loss validates only after a real edit.
     */
    private boolean paramHasChanged;
    
    /**
     * Set by each showParamDetails call; every listener created here reports to it with the
     * parameter's index, where the first parameter is index 0.
     */
    private CommandDetailParamCallback callback;

    public CommandParamGrid() {

    }

    /**
     * Rebuilds the grid for paramList and keeps keyboard focus on the same grid row; nbColumn sets
     * the separator span and, above 3, adds the Info title. An empty list returns before anything
     * changes, so the previous rows stay shown and the old callback is kept.
     */
    public void showParamDetails(List<CommandParamItf> paramList, CommandDetailParamCallback cb, int nbColumn) {
        if (paramList.isEmpty()) {
            return;
        }
        callback = cb;
        int line = 0;
        /* Check current focus */
        Iterator<Node> itNode = this.getChildren().iterator();
        int lineFocused = -1;
        while (itNode.hasNext()) {
            Node myNode = itNode.next();
            if (myNode.isFocused()) {
                // Reads the row from the properties map's text: "{gridpane-column=1,
                // gridpane-row=4}" splits at commas into " gridpane-row=4}" and yields 4, which
                // requires the row to be the second entry printed.
                String lineSring = myNode.getProperties().toString().split(",")[1].replace(" gridpane-row=", "").replace("}", "");
                lineFocused = Integer.parseInt(lineSring);
            }
        }
        // Old nodes are removed only after the focused row has been captured, because removing
        // them loses that focus information.
        this.getChildren().clear();
        /* Create column title */
        RowConstraints rowConstraint = new RowConstraints();
        rowConstraint.setPrefHeight(17.0);
        this.getRowConstraints().add(rowConstraint);
        Label lblTitleParam = new Label("Parameter");
        lblTitleParam.setId(MEDIUM_BLUE_TEXT);
        GridPane.setConstraints(lblTitleParam, 0, line);
        Label lblTitleValue = new Label("Value");
        lblTitleValue.setId(MEDIUM_BLUE_TEXT);
        GridPane.setConstraints(lblTitleValue, 1, line);
        Label lblTitleLiteral = new Label("Literal");
        lblTitleLiteral.setId(MEDIUM_BLUE_TEXT);
        GridPane.setConstraints(lblTitleLiteral, 2, line);
        
        if (nbColumn > 3) {
            Label lblTitleInfo = new Label("Info");
            lblTitleInfo.setId(MEDIUM_BLUE_TEXT);
            GridPane.setConstraints(lblTitleInfo, 3, line);
            this.getChildren().addAll(lblTitleParam, lblTitleValue, lblTitleLiteral, lblTitleInfo);
        }else {
            this.getChildren().addAll(lblTitleParam, lblTitleValue, lblTitleLiteral);
        }
        
        line++;
        // The same RowConstraints object is reused, so each clear-then-add leaves one constraint
        // at index 0 and later setter calls change it in place; row 0 ends with the last settings
        // (20 high, centered, filled).
        this.getRowConstraints().clear();
        rowConstraint.setMaxHeight(6.0);
        rowConstraint.setPrefHeight(6.0);
        rowConstraint.setValignment(VPos.CENTER);
        this.getRowConstraints().add(rowConstraint);
        final HBox separator = new HBox();
        separator.setId("background-lightgrey");
        separator.setMaxHeight(2.0);
        separator.setMinHeight(2.0);
        separator.setPrefHeight(2.0);
        GridPane.setConstraints(separator, 0, line);
        this.getChildren().add(separator);
        // The separator spans all nbColumn columns of row 1.
        setColumnSpan(separator, nbColumn);
        
        line++;
        this.getRowConstraints().clear();
        rowConstraint.setFillHeight(true);
        rowConstraint.setMaxHeight(20.0);
        rowConstraint.setPrefHeight(20.0);
        rowConstraint.setValignment(VPos.CENTER);
        this.getRowConstraints().add(rowConstraint);
        this.setAlignment(Pos.TOP_LEFT);
        
        Iterator<CommandParamItf> it = paramList.iterator();
        while (it.hasNext()) {
            CommandParamItf cmdParamDetail = it.next();
            Label lblParam = new Label(cmdParamDetail.getParameter());
            Control node;
            if (cmdParamDetail.getIsEditable()) {
                if (cmdParamDetail.getIsEnumerable()) {
                    // Grid rows 0 and 1 hold the title and separator, so line - 2 turns grid row 2
                    // into parameter index 0, the index the listeners pass to the callback.
                    node = configurePicklistParam(cmdParamDetail, line - 2);
                    node.setVisible(true);
                } else {
                    node = configureEditableParam(cmdParamDetail, line - 2);
                }
            } else {
                // Read-only parameters show their value as plain text with no listeners.
                node = new Label(cmdParamDetail.getValue());
            }
            node.setMaxHeight(20.0);
            node.setMinHeight(20.0);
            node.setPrefHeight(20.0);
            LabelWithPopup lblInfo = new LabelWithPopup(cmdParamDetail.getInfo(), null);
            lblInfo.setMaxHeight(16.0);
            lblInfo.initMouseEvents(this);

            GridPane.setConstraints(lblParam, 0, line);
            GridPane.setConstraints(node, 1, line);
            // A literal of "-1" means no literal cell: the info label moves to column 2 and the
            // row has three cells instead of four.
            if (cmdParamDetail.getLiteral().equals("-1")) {
                GridPane.setConstraints(lblInfo, 2, line);
                this.getChildren().addAll(lblParam, node, lblInfo);
            }else {
                Label lblLiteral = new Label(cmdParamDetail.getLiteral());
                GridPane.setConstraints(lblLiteral, 2, line);
                GridPane.setConstraints(lblInfo, 3, line);
                this.getChildren().addAll(lblParam, node, lblLiteral, lblInfo);
            }
            /**
             * restore focus on the line that was previously focused
             */
            if (line == lineFocused) {
                // Rows line up because the title and separator rows are rebuilt in the same place
                // each time; if the new list is shorter, the old row may not exist and nothing
                // takes focus.
                node.requestFocus();
            }
            line++;
        }
    }

    /**
     * Configure a parameter with given information
     *
     * @param cmdParamDetail Parameter information
     * @param line Line of parameter in the parameter pane
     * @return Control that is configured
     */
    private Control configurePicklistParam(final CommandParamItf cmdParamDetail, final int line) {

        final ComboBox<String> combo = new ComboBox<>();

        // The picklist is split at semicolons, so "A;B;C" gives three items.
        final String[] picklist = cmdParamDetail.getPicklist().split(";");
        combo.getItems().addAll(picklist);
        combo.setValue(cmdParamDetail.getValue());
        combo.getEditor().setText(cmdParamDetail.getValue());
        combo.getStyleClass().addAll("combo-box-param");
        combo.setMaxWidth(Double.MAX_VALUE);
        // Editable so users can type values outside the list; checkItemInCombo catches them on
        // Enter, on focus loss after an edit, or on selection.
        combo.setEditable(true);
        combo.getSelectionModel().select(combo.getItems().indexOf(cmdParamDetail.getValue()));
        combo.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
            // The allowed length is the length of the max value's text, so "0xFF" allows 4
            // characters.
            String editedText = RfUtils.onTextEdition(oldValue, newValue, line, cmdParamDetail.getMaxValue().length(), callback, cmdParamDetail.getType());
            if (!newValue.equals(editedText)) {
                // A filtered result is written back later through runLater rather than inside this
                // change listener; that write fires the listener again with the filtered text.
                Platform.runLater(() -> combo.getEditor().setText(editedText));
            } else if (!oldValue.equalsIgnoreCase(newValue)) {
                // Changes in letter case only, such as "0xab" to "0xAB", do not count as edits.
                paramHasChanged = true;
            }
        });
        combo.getEditor().focusedProperty().addListener((observable, oldValue, newValue) -> {
            // Acts only on focus loss: it validates if an edit happened since the last check, then
            // clears the shared flag.
            if (!newValue) {
                if (paramHasChanged) {
                    checkComboItemAndDetails(cmdParamDetail, combo, line, combo.getEditor().getText());
                }
                paramHasChanged = false;
            }
        });
        combo.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent event) -> {
            // Enter validates whatever paramHasChanged holds and leaves the flag unchanged, so a
            // later focus loss may validate again.
            if (event.getCode() == KeyCode.ENTER) {
                checkComboItemAndDetails(cmdParamDetail, combo, line, combo.getEditor().getText());
            }
        });
        combo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // The selected item goes to the callback before validation; when the selection is
            // cleared, newValue is null, which checkItemInCombo only logs.
            callback.setCommandParam(line, newValue);
            checkComboItemAndDetails(cmdParamDetail, combo, line, newValue);
        });
        return combo;
    }

    /**
     * Configure an editable parameter with given information
     *
     * @param cmdParamDetail Parameter information
     * @param line Line of parameter in the parameter pane
     * @return Control that is configured
     */
    private Control configureEditableParam(final CommandParamItf cmdParamDetail, final int line) {
        final int ln = line;
        final String param = cmdParamDetail.getValue();
        // Field length follows the max value's text length, so "FFFF" gives 4.
        int lengthOfParam = cmdParamDetail.getMaxValue().length();
        final TextField txt = new TextField(param);
        // Hex maxima written without "0x" get 2 extra characters so the prefix fits: "FFFF" allows
        // 6, enough for "0xFFFF".
        if (cmdParamDetail.getType().equals("hex") && !cmdParamDetail.getMaxValue().startsWith("0x")) {
            lengthOfParam += 2;
        }
        // Copied into a final local so the lambdas below can capture it.
        final int paramLength = lengthOfParam;
        txt.textProperty().addListener((observable, oldValue, newValue) -> {
            String editedText = RfUtils.onTextEdition(oldValue, newValue, ln, paramLength, callback, cmdParamDetail.getType());
            if (!newValue.equals(editedText)) {
                Platform.runLater(() -> txt.setText(editedText));
            } else if (!oldValue.equalsIgnoreCase(newValue)) {
                paramHasChanged = true;
            }
        });
        txt.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                if (paramHasChanged) {
                    checkTextRangeAndDetails(cmdParamDetail, txt, ln, txt.getText());
                }
                paramHasChanged = false;
            }
        });
        txt.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent event) -> {
            if (event.getCode() == KeyCode.ENTER) {
                checkTextRangeAndDetails(cmdParamDetail, txt, ln, txt.getText());
            }
        });
        txt.addEventFilter(MouseEvent.MOUSE_CLICKED, (MouseEvent event) -> {
            /**
             * On double click, if the field is narrower than the parameter length, open a popup to show all text.
             */
            if (event.getClickCount() == 2 && txt.getPrefColumnCount() < paramLength) {
                displayAndConfigLongEditor(txt, event, ln, cmdParamDetail, paramLength);
            }
        });
        return txt;
    }

    /**
     * Check if param in combo list. If not in list, then warn user and
     * automatically set default parameter.
     *
     * @param combo
     * @param ln
     * @param defaultValue
     * @param param
     */
    private void checkItemInCombo(ComboBox<String> combo, int ln, String defaultValue, String param) {
        if (param == null) {
            // A null value is only logged, and nothing is reset.
            LOGGER.warn("Could not read command param at line: " + ln);
        } else if (!combo.getItems().contains(param)) {
            LOGGER.warn("Value :" + param + " not in list, will use default one");
            // The callback gets the default at once; the editor text is updated later on the FX
            // thread, which fires the editor's text listener again.
            callback.setCommandParam(ln, defaultValue);
            Platform.runLater(() -> combo.getEditor().setText(defaultValue));
        }
    }

    /**
     * Check if param in range defined by min and max value. If not in range,
     * then warn user and automatically set default parameter.
     *
     * @param txt
     * @param ln
     * @param cmdParamDetail
     * @param param
     */
    private void checkTextInRange(TextField txt, int ln, CommandParamItf cmdParamDetail, String param) {
        if (param == null) {
            LOGGER.warn("Could not read command param at line: " + ln);
        } else if (!param.equals(cmdParamDetail.getEscapeValue())) {
            if (!isValueInRange(param, cmdParamDetail.getMinValue(), cmdParamDetail.getMaxValue())) {
                LOGGER.warn("Value not in range, will use default one");
                callback.setCommandParam(ln, cmdParamDetail.getDefaultValue());
                Platform.runLater(() -> txt.setText(cmdParamDetail.getDefaultValue()));
            }
        }
    }

    /**
     * Display an editor to enable user to edit value if it is too long to be
     * seen.
     *
     * @param txt
     * @param event
     * @param ln
     * @param cmdParamDetail
     * @param paramLength
     */
    private void displayAndConfigLongEditor(TextField txt, MouseEvent event, final int ln, final CommandParamItf cmdParamDetail, int paramLength) {
        final Popup popInfo = new Popup();
        // The popup starts from the parameter's stored value, not from the field's current text.
        TextField fullText = new TextField(cmdParamDetail.getValue());
        popInfo.getContent().add(fullText);
        fullText.setPrefColumnCount(paramLength);
        // Clearing the style classes drops the default text-field styling so that only the inline
        // style below applies.
        fullText.getStyleClass().clear();
        fullText.setStyle("-fx-text-fill: rgb(0,32,82);"
                + "-fx-background-color: white;"
                + "-fx-border-radius: 5 5 5 5;"
                + "-fx-border-color:rgb(57,169,220);"
                + "-fx-background-radius: 5 5 5 5;");
        // Shown later at the click's screen position; the original field stays read-only while the
        // popup is open.
        Platform.runLater(() -> {
            popInfo.show(this.getScene().getWindow(), event.getScreenX(), event.getScreenY());
            txt.setEditable(false);
        });
        // Clicking outside hides the popup and runs the auto-hide handler below.
        popInfo.setAutoHide(true);
        fullText.textProperty().addListener((observable, oldValue, newValue) -> {
            // Filtered with the full parameter length, like the original field.
            String editedText = RfUtils.onTextEdition(oldValue, newValue, ln, paramLength, callback, cmdParamDetail.getType());
            if (!newValue.equals(editedText)) {
                Platform.runLater(() -> fullText.setText(editedText));
            }
        });
        // Auto-hide and Enter both copy the popup text into the original field, unlock it and run
        // the parameter's action when it needs one; the hide() call on the Enter path does not
        // fire this auto-hide handler, so the copy runs once.
        popInfo.setOnAutoHide(new EventHandler() {
            @Override
            public void handle(Event event) {
                Platform.runLater(() -> {
                    // Setting the field's text fires its listener, which sets the flag when the
                    // text differs beyond letter case, so the next focus loss checks the range.
                    txt.setText(fullText.getText());
                    txt.setEditable(true);
                    popInfo.hide();
                    if (cmdParamDetail.getNeedAction()) {
                        callback.specificActionOnCommandDetails();
                    }
                });
            }
        });
        fullText.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent keyEvent) -> {
            if (keyEvent.getCode() == KeyCode.ENTER) {
                Platform.runLater(() -> {
                    txt.setText(fullText.getText());
                    txt.setEditable(true);
                    popInfo.hide();
                    if (cmdParamDetail.getNeedAction()) {
                        callback.specificActionOnCommandDetails();
                    }
                });
            }
        });
    }

    /**
     * True if value in range, else false.
     *
     * @param value
     * @param minValue
     * @param maxValue
     * @return
     */
    private boolean isValueInRange(String value, String minValue, String maxValue) {
        BigInteger bigValue, bigMin, bigMax;
        // Missing bounds let every value pass.
        if (minValue.isEmpty() || maxValue.isEmpty()) {
            LOGGER.warn("No min and/or max value defined");
            return true;
        } else {
            // Values are decimal unless they start with lowercase "0x", in which case they are
            // hex; a lone "0x" counts as in range. Text that is neither makes BigInteger throw
            // NumberFormatException, which this method does not catch.
            if (!value.startsWith("0x")) {
                bigValue = new BigInteger(value);
            } else {
                if (value.length() > 2) {
                    bigValue = new BigInteger(value.substring(2), 16);
                } else {
                    LOGGER.info("Value is empty");
                    return true;
                }
            }
            // Bounds use the same prefix rule: value "0x1F" (31) with min "0" and max "0xFF" (255)
            // gives true.
            if (!minValue.startsWith("0x")) {
                bigMin = new BigInteger(minValue);
            } else {
                bigMin = new BigInteger(minValue.substring(2), 16);
            }
            if (!maxValue.startsWith("0x")) {
                bigMax = new BigInteger(maxValue);
            } else {
                bigMax = new BigInteger(maxValue.substring(2), 16);
            }
            // Both bounds are inclusive.
            return bigValue.compareTo(bigMin) >= 0 && bigValue.compareTo(bigMax) <= 0;
        }
    }

    /**
     * Check if value is in combo list. If not, warn user and set default value.
     * Afterwards check if details need to be updated.
     *
     * @param cmdParamDetail
     * @param combo
     * @param line
     * @param param
     */
    private void checkComboItemAndDetails(final CommandParamItf cmdParamDetail, ComboBox<String> combo, final int line, final String param) {
        // Validation runs before the action, so any default has already reached the callback when
        // the action runs.
        checkItemInCombo(combo, line, cmdParamDetail.getDefaultValue(), param);
        if (cmdParamDetail.getNeedAction()) {
            callback.specificActionOnCommandDetails();
        }
    }

    private void checkTextRangeAndDetails(CommandParamItf cmdParamDetail, TextField txt, int ln, String param) {
        // Same order as the combo path: first the range check, then the parameter's action.
        checkTextInRange(txt, ln, cmdParamDetail, param);
        if (cmdParamDetail.getNeedAction()) {
            callback.specificActionOnCommandDetails();
        }
    }

}
