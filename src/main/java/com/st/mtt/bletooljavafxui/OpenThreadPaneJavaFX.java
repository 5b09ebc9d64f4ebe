/*
 * This pane loads its layout from an FXML resource and acts as its own controller. It drives a
 * device command console and a script runner through the shared Controller and the static ModelFx
 * properties. Command names arrive one at a time and are built into a tree breadth-first: each
 * name is queued, and each "Last command sent" marker takes the next queued node and asks for its
 * subcommands. Selecting a node requests its parameters, and sending joins them into one line that
 * is also kept in a history list and file. Script runs advance through scriptReadLinePropty and
 * continueScriptBtnStatusProperty, while transitionPropty changes decide which controls are
 * enabled.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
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
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * OT tab controller
 */
public class OpenThreadPaneJavaFX extends AnchorPane implements Initializable, CommandDetailParamCallback {

    /**
     * The logger is obtained under FXMLController's class name, so this pane's entries are logged
     * in that category rather than its own.
     */
    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());
    /**
     * The name starts with the platform separator because it is appended directly to the
     * "BackupPath" system property to form the history file path.
     */
    private static final String CMD_HISTORY_FILE = File.separator + "otCommandHistory.txt";
    private static final String SET_PARAM_LBL = "SET PARAM";
    private static final String SEND_COMMAND_LBL = "SEND COMMAND";
    private static final String PARAMETERS_DETAILS = " Parameters Details";
    private static final String CMD_PARAMETERS_DETAILS = "Command Parameters Details";
    /**
     * Caps the in-memory history list. In addCmdToHistoryFile, the same bound decides when the
     * file's first line is dropped.
     */
    private static final int MAX_CMD_HISTORY = 200;
    private static final String USER_HOME = "user.home";
    private static final String CSS_STYLE_MEDIUMBLUE_TEXT = "label-mediumblue";
    private static final String CSS_STYLE_PINK_TEXT = "label-pink";

    /**
     * handleRecordScript compares the image currently shown against this instance to decide
     * whether a click starts or stops recording.
     */
    private static final Image RECORD_ICON = new Image("styles/circle-solid.png");
    private static final Image STOP_ICON = new Image("styles/stop-solid.png");

    /**
     * Search input longer than this is cut back to this many characters by the search text
     * listener.
     */
    private static final int MAX_CHAR_SEARCH = 15;
    /**
     * Placeholder shown in the search field. Code compares against it to tell a real query from
     * the idle state.
     */
    private static final String SEARCH_CMD = "Search...";

    @FXML // fx:id="pauseValueTextField"
    private TextField pauseValueTextField; // Value injected by FXMLLoader

    @FXML // fx:id="addPauseScriptBtn"
    private Group addPauseScriptBtn; // Value injected by FXMLLoader

    @FXML // fx:id="recordScriptBtn"
    private Group recordScriptBtn; // Value injected by FXMLLoader

    @FXML // fx:id="recordScriptIcon"
    private ImageView recordScriptIcon; // Value injected by FXMLLoader

    @FXML // fx:id="startStopRecordLbl"
    private Label startStopRecordLbl; // Value injected by FXMLLoader

    @FXML // fx:id="sendCommandLbl"
    private Label sendCommandLbl; // Value injected by FXMLLoader

    @FXML
    private Button sendBtn;

    @FXML
    private TextArea cliHistoryTxt;

    @FXML
    private TextArea cliCmdTxt;

    @FXML
    private TreeView otCmdTree;

    @FXML
    private CommandParamGrid paramGrid;

    @FXML
    private Button getBtn;

    @FXML // fx:id="searchCommandIcon"
    private ImageView searchCommandIcon; // Value injected by FXMLLoader

    @FXML // fx:id="cmdParamLbl"
    private Label cmdParamLbl; // Value injected by FXMLLoader

    @FXML // fx:id="cmdParamInfo"
    private Label cmdParamInfo; // Value injected by FXMLLoader

    @FXML // fx:id="eraseIcon"
    private ImageView eraseIcon; // Value injected by FXMLLoader

    @FXML // fx:id="deleteIcon"
    private ImageView deleteIcon; // Value injected by FXMLLoader

    @FXML // fx:id="cmdTab"
    private Tab cmdTab; // Value injected by FXMLLoader 

    @FXML // fx:id="scriptTab"
    private Tab scriptTab; // Value injected by FXMLLoader

    @FXML // fx:id="scriptVerdictCB"
    private CheckBox scriptVerdictCB; // Value injected by FXMLLoader

    @FXML // fx:id="scriptFileNameTextField"
    private TextField scriptFileNameTextField; // Value injected by FXMLLoader

    @FXML // fx:id="browseScriptButton"
    private Button browseScriptButton; // Value injected by FXMLLoader

    @FXML // fx:id="scriptSeparatorBox"
    private HBox scriptSeparatorBox; // Value injected by FXMLLoader

    @FXML // fx:id="scriptScrollPane"
    private ScrollPane scriptScrollPane; // Value injected by FXMLLoader

    @FXML // fx:id="scriptProgressGrid"
    private GridPane scriptProgressGrid; // Value injected by FXMLLoader

    @FXML // fx:id="startscriptLbl"
    private Label startscriptLbl; // Value injected by FXMLLoader

    @FXML // fx:id="selectorTabs"
    private TabPane selectorTabs; // Value injected by FXMLLoader

    @FXML // fx:id="startScriptBtn"
    private Button startScriptBtn; // Value injected by FXMLLoader

    @FXML // fx:id="groupSendReadBtns"
    private Group groupSendReadBtns; // Value injected by FXMLLoader

    @FXML // fx:id="groupstartScriptBtn"
    private Group groupstartScriptBtn; // Value injected by FXMLLoader

    @FXML // fx:id="deleteSearchCommandIcon"
    private ImageView deleteSearchCommandIcon; // Value injected by FXMLLoader

    @FXML // fx:id="searchTextFieldOT"
    private TextField searchTextFieldOT; // Value injected by FXMLLoader

    private final BorderPane mainBorderPane;
    private Controller controller;
    private ModelFx model;
    /**
     * Hidden root of the command tree. Search replaces it with deep copies, and path-building
     * loops stop when they reach it, so it must be the root currently shown.
     */
    private TreeItem<String> dummyRoot = new TreeItem<>();
    /**
     * Space-joined path of the selected tree node, for example "a b". It is empty when no command
     * is selected or after a send.
     */
    private String selectedCmd = "";
    /**
     * Parameter values by position, aligned with model.otCmdParams. It is filled as parameter
     * indexes arrive and edited through setCommandParam.
     */
    private List<String> paramList = new ArrayList<>();
    private List<String> cmdHistory;
    /**
     * Position used by UP/DOWN browsing. It points at the newest entry after each send or file
     * read.
     */
    private int cmdHistoryIndex;
    /**
     * FIFO of tree nodes whose subcommands have not been requested yet; this gives breadth-first
     * discovery.
     */
    private Deque<TreeItem> cmdList = new LinkedList<>();
    /**
     * Node whose subcommands are currently arriving. It is null while the top-level names arrive.
     */
    private TreeItem currItem;
    /**
     * Full-tree snapshot taken when a search starts; filtering and restoring always start from a
     * copy of it.
     */
    private TreeItem<String> savedRoot;
    /**
     * True while a filtered tree is shown, so a click must map the selection back into a restored
     * full tree.
     */
    private boolean fromSearchCmd = false;
    private FileChooser scriptSaveFC;
    private FileChooser scriptExeFC;
    /**
     * Grid child index of the highlighted script line, or -1 when none is highlighted.
     */
    private int currentScriptProgress = -1;

    private final FXMLController otMainFxmlCtrl;
    private final ScriptThread script;
    private Popup popInfo;
    private boolean searchListenersAdded = false;

    /**
     * Builds the command tree. Example: "a" and "b" arrive with currItem null, so both go under
     * dummyRoot and into the queue. A marker then takes "a" and requests "a" subcommands, and
     * names arriving next attach under "a" and are queued behind "b".
     */
    ChangeListener<String> cmdListLstn = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

            // Empty strings carry no command name and are skipped.
            if (!"".equals(newValue)) {
                if ("Last command sent".equals(newValue)) {
                    // retrieval of a parent
                    currItem = cmdList.pollFirst();
                    if (currItem == null) {
                        // An empty queue means every node has been queried. The listener detaches
                        // itself and is added again on the next OPEN_DUT.
                        ModelFx.threadCmdListPropty.removeListener(this);
                    } else {
                        //send getSubCommand
                        getSubcommand(currItem);
                    }
                } else {
                    TreeItem tree = new TreeItem(newValue);
                    // The node is queued immediately, off the UI thread, so later queries follow
                    // arrival order even though attaching it to the tree is deferred.
                    cmdList.addLast(tree);
                    // The parent is captured now because currItem may move on before the deferred
                    // UI task runs.
                    TreeItem parentItem = (currItem == null) ? dummyRoot : currItem;
                    Platform.runLater(() -> {
                        parentItem.getChildren().add(tree);
                    });
                }
            }
        }

        private void getSubcommand(TreeItem item) {
            // The device is asked with the full path, not just the node's own name.
            StringBuilder command = getFullCmdTree(item);
            controller.getOtCmdList(command.toString());
        }

        // Walks up until a parent with a null value, which is dummyRoot, prepending each ancestor.
        // Example: "state" under "child" gives "child state".
        private StringBuilder getFullCmdTree(TreeItem item) {
            StringBuilder command = new StringBuilder(item.getValue().toString());
            TreeItem tempItem = item;

            while (tempItem.getParent() != null && tempItem.getParent().getValue() != null) {
                command.insert(0, " ");
                command.insert(0, tempItem.getParent().getValue().toString());
                tempItem = tempItem.getParent();
            }
            return command;
        }

    };

    /**
     * Appends each response line from the device to the history area on the UI thread.
     */
    ChangeListener<String> cmdRespLstn = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            Platform.runLater(() -> {
                cliHistoryTxt.appendText("\n" + newValue);
            });
        }
    };

    /**
     * Reacts only to clicks on text or on a cell that shows a command, so clicks on empty rows
     * leave the selection details alone.
     */
    private final EventHandler<MouseEvent> selectCmdHandler = event -> {
        Node node = event.getPickResult().getIntersectedNode();
        if (node instanceof Text || (node instanceof TreeCell && ((TreeCell) node).getText() != null)) {
            //init of CMD details
            getBtn.setVisible(false);
            cmdParamLbl.setText(CMD_PARAMETERS_DETAILS);
            cmdParamInfo.setText("");
            sendBtn.setText(SEND_COMMAND_LBL);
            // The selection belongs to a filtered copy. Its path is rebuilt, the full tree is
            // restored from savedRoot, and the same path is reselected and scrolled into view
            // there.
            if (fromSearchCmd) {
                TreeItem itm = (TreeItem) otCmdTree.getSelectionModel().getSelectedItem();
                if (itm != null) {
                    fromSearchCmd = false;
                    TreeItem eachItem = itm;
                    StringBuilder name = new StringBuilder();
                    // Each step prepends " value", so the path "a b" is built as " a b" and
                    // substring(1) drops the leading space.
                    while (eachItem != dummyRoot) {
                        name.insert(0, eachItem.getValue());
                        name.insert(0, " ");
                        eachItem = eachItem.getParent();
                    }
                    selectedCmd = name.toString().substring(1);
                    dummyRoot = deepcopy(savedRoot);
                    otCmdTree.setRoot(dummyRoot);
                    retrieveSelectedItem(dummyRoot, selectedCmd);
                    otCmdTree.scrollTo(otCmdTree.getRow(((TreeItem) otCmdTree.getSelectionModel().getSelectedItem())));
                }
            }
            getSelectedCmd();
        }
    };

    /**
     * Runs the script one line per index change. Each index in range takes that parsed line,
     * highlights it and hands it to the ScriptThread. An index past the end finishes the run.
     */
    private ChangeListener<Number> otScriptReadLineProptyListener = new ChangeListener<Number>() {

        private void lockUi(boolean transparency) {
            Platform.runLater(() -> {
                setMouseTransparent(transparency);
            });
        }

        // Moves the highlight from the previous label to the one at index and scrolls
        // proportionally. Example: index 5 of 20 labels sets vvalue to 0.25 on the default 0–1
        // range.
        private void highlightProgressLine(Integer index) {
            Platform.runLater(() -> {
                // A value of -1 means nothing is highlighted yet, so there is no style to remove.
                if (currentScriptProgress >= 0) {
                    Label currLbl = (Label) scriptProgressGrid.getChildren().get(currentScriptProgress);
                    currLbl.getStyleClass().remove("selected-line");
                }
                Label lbl = (Label) scriptProgressGrid.getChildren().get(index);
                currentScriptProgress = index;
                lbl.getStyleClass().add("selected-line");
                scriptScrollPane.vvalueProperty().set((double) index / scriptProgressGrid.getChildren().size());
            });
        }

        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // Index changes are ignored outside a run. The reset to -1 in handleStartScriptBtn
            // happens before START_SCRIPT is set, so it never reaches get().
            if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {
                if (newValue.intValue() < model.getScriptLines().size()) {
                    Pair<Integer, String> p = model.getScriptLines().get(newValue.intValue());
                    model.setCurrentScriptLine(p);
                    // The pair's key is used as the child index in the progress grid, which holds
                    // one label per file line in file order.
                    highlightProgressLine(p.getKey());
                    script.processNextLine(p);
                } else {
                    // Reaching the end follows the same order as a user stop: mark stopped, offer
                    // the verdict, then switch to STOP_SCRIPT.
                    model.setScriptStopped();

                    if (scriptVerdictCB.isSelected()) {
                        openVerdictPopup();
                    }
                    // Clears mouse transparency on the whole pane so the user can interact again.
                    lockUi(false);
                    ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
                    
                    LOGGER.info("End of script parsing");
                    
                    System.gc();
                }
            }
        }
    };

    /**
     * The start button is enabled only when a script name is set and the device is open; clearing
     * the name disables it.
     */
    private ChangeListener<String> otScriptFileNameProptyListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            Platform.runLater(() -> {
                if (!"".equals(newValue)) {
                    startScriptBtn.setDisable(!model.isDutOpenned());
                } else {
                    startScriptBtn.setDisable(true);
                }
            });
        }
    };

    /**
     * A true value moves scriptReadLinePropty one step, which re-enters the read-line listener to
     * run the next script line. Outside a run it does nothing.
     */
    private ChangeListener<Boolean> otContinueScriptBtnStatusPropertyListener = new ChangeListener<Boolean>() {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            if (!ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {
                return;
            }

            if (newValue) {
                ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
            }
        }
    };

    private ChangeListener<String> otTransitionProptyListener = new ChangeListener<String>() {

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

            // valueOf throws IllegalArgumentException for a name that is not a constant of
            // enumTransitions.
            manageControls(ModelAbstract.enumTransitions.valueOf(newValue));
        }
    };

    /**
     * FXMLLoader calls initialize inside load(), before controller and model are assigned here.
     * initialize must therefore not use them directly, and the listeners it registers only read
     * them later.
     */
    public OpenThreadPaneJavaFX(FXMLController fxmlController, Controller mainController, ModelFx mdl, BorderPane parent) {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/OpenThreadPane.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
            controller = mainController;
            model = mdl;
        } catch (IOException exception) {
            LOGGER.error("Could not Load OpenThreadPane.fxml file");
            // On a load failure the application is asked to exit, but construction still finishes
            // with controller and model left null.
            Platform.exit();
        }

        mainBorderPane = parent;
        otMainFxmlCtrl = fxmlController;
        script = new ScriptThread(otMainFxmlCtrl, model, controller);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Attaches listeners to static ModelFx properties; removeListeners detaches four of them.
        ModelFx.transitionPropty.addListener(otTransitionProptyListener);
        ModelFx.otCmdParamIndexPropty.addListener((observable, oldValue, newValue) -> {

            Platform.runLater(() -> {

                // Index n>0 inserts parameter n-1's value at position n-1. Indexes are expected to
                // arrive as 1, 2, 3 after paramList is cleared, because add needs n-1 entries
                // already present.
                if ((int) newValue > 0) {
                    paramList.add((int) newValue - 1, model.otCmdParams.get((int) newValue - 1).getValue());
                }
                // Locks the same list monitor that the send and preview paths use while reading
                // parameters.
                synchronized (model.otCmdParams) {
                    paramGrid.showParamDetails(model.otCmdParams, this, 3);
                }
            });
        });

        selectorTabs.getSelectionModel().selectedItemProperty().addListener((observable, tabOld, tabNew) -> {
            Platform.runLater(() -> {
                // The new tab is recognised by comparing its text with the injected tabs' text,
                // and the matching transition is applied.
                if (tabNew.getText().equals(cmdTab.getText())) {
                    manageControls(enumTransitions.SELECT_TAB_COMMAND_OT);
                }
                if (tabNew.getText().equals(scriptTab.getText())) {
                    manageControls(enumTransitions.SELECT_TAB_SCRIPT);
                }
            });

        });
        // The text field is copied into scriptFileNamePropty, whose listener enables or disables
        // the start button.
        scriptFileNameTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            ModelFx.scriptFileNamePropty.set(newValue);
        });
        ModelFx.scriptFileNamePropty.addListener(otScriptFileNameProptyListener);
        ModelFx.scriptReadLinePropty.addListener(otScriptReadLineProptyListener);
        ModelFx.continueScriptBtnStatusProperty.addListener(otContinueScriptBtnStatusPropertyListener);

        otCmdTree.setRoot(dummyRoot);
        // The hidden root makes the top-level command names appear as roots.
        otCmdTree.setShowRoot(false);
        otCmdTree.addEventHandler(MouseEvent.MOUSE_CLICKED, selectCmdHandler);

        // retrieve the OT command history file
        readCommandHistoryFile();
        // set scrollbar policy
        cliHistoryTxt.setStyle("-fx-vbar-policy : as-needed;");
        recordScriptIcon.setImage(RECORD_ICON);
        // The search field starts out showing the placeholder.
        resetSearchTextField();
    }

    @FXML
    private void showDefaultCursorAndHideHelp(MouseEvent event) {
        getScene().setCursor(Cursor.DEFAULT);
        // popInfo is created on hover-enter in showHandCursorAndHelp, so this hide relies on that
        // handler having run first.
        popInfo.hide();
    }

    @FXML
    private void showDefaultCursor(MouseEvent event) {
        getScene().setCursor(Cursor.DEFAULT);
    }

    @FXML
    private void showHandCursor(MouseEvent event) {
        getScene().setCursor(Cursor.HAND);
    }

    @FXML
    private void showHandCursorAndHelp(MouseEvent event) {
        // A fresh popup is built on each hover. eraseIcon gets "clear buffer" and any other icon
        // gets "delete history", shown 25 px above the pointer.
        popInfo = new Popup();
        getScene().setCursor(Cursor.HAND);
        Label fullInfo = new Label("");
        ImageView iw = (ImageView) event.getSource();
        if (iw.equals(eraseIcon)) {
            fullInfo.setText("clear buffer");
        } else {
            fullInfo.setText("delete history");
        }
        fullInfo.getStylesheets().add("styles/Popup.css");
        popInfo.getContent().clear();
        popInfo.getContent().add(fullInfo);
        popInfo.show(getScene().getWindow(), event.getScreenX(), event.getScreenY() - 25);
    }

    @FXML
    private void handleClearHistory(MouseEvent event) {
        // Clears only the displayed responses; the command history list and file are untouched.
        cliHistoryTxt.setText("");
    }

    @FXML
    private void handleDeleteHistory(MouseEvent event) {
        deleteFileHistory();
    }

    @FXML
    private void handleDeleteSearchCommand(MouseEvent event) {
        resetSearchCmd();
        resetSearchTextField();
    }

    @FXML
    private void handleSearchCommand(MouseEvent event) {
        searchTextFieldOT.setOpacity(1);
        searchTextFieldOT.clear();
        searchTextFieldOT.setStyle("-fx-text-fill: rgb(0,32,82);-fx-background-color: white;-fx-border-radius: 5 5 5 5;"
                + "-fx-border-color:rgb(57,169,220);-fx-background-radius: 5 5 5 5;");
        searchTextFieldOT.requestFocus();
        // The full tree is snapshotted before any filtering, so every later keystroke filters a
        // fresh copy of it.
        savedRoot = deepcopy(dummyRoot);
        Platform.runLater(() -> {
            searchCommandIcon.setMouseTransparent(true);
            paramGrid.getChildren().clear();
            getBtn.setVisible(false);
            sendBtn.setText(SEND_COMMAND_LBL);
            otCmdTree.getSelectionModel().select(null);
            cmdParamLbl.setText(CMD_PARAMETERS_DETAILS);
            cmdParamInfo.setText("");
        });

        // listeners are registered only once
        if (searchListenersAdded) {
            return;
        }
        searchListenersAdded = true;
        searchTextFieldOT.textProperty().addListener((observable, oldValue, newValue) -> {
            // The placeholder text, or a closed device, does not trigger filtering.
            if (!SEARCH_CMD.equals(searchTextFieldOT.getText()) && model.isDutOpenned()) {
                dummyRoot = deepcopy(savedRoot);
                Platform.runLater(() -> {

                    fromSearchCmd = true;
                    searchTextFieldOT.setStyle("-fx-text-fill: rgb(0,32,82);-fx-background-color: white;"
                            + "-fx-border-radius: 5 5 5 5;-fx-border-color:rgb(57,169,220)"
                            + ";-fx-background-radius: 5 5 5 5;");
                    // On the first real keystroke the placeholder prefix is stripped from what was
                    // typed, and the search icon is swapped for the delete icon.
                    if (newValue.length() > 0 && searchCommandIcon.isVisible()) {
                        String myNewValue = searchTextFieldOT.getText().replace(SEARCH_CMD, "");
                        searchTextFieldOT.setText(myNewValue);
                        searchTextFieldOT.positionCaret(myNewValue.length());
                        searchCommandIcon.setVisible(false);
                        deleteSearchCommandIcon.setVisible(true);
                        deleteSearchCommandIcon.setMouseTransparent(false);
                        deleteSearchCommandIcon.toFront();
                    }
                    // setText here fires this listener again with the shortened text, which then
                    // passes the length check.
                    if (newValue.length() > MAX_CHAR_SEARCH) {
                        searchTextFieldOT.setText(newValue.substring(0, MAX_CHAR_SEARCH));
                        searchTextFieldOT.positionCaret(MAX_CHAR_SEARCH);

                    }
                    otCmdTree.setRoot(dummyRoot);
                    searhTextInCmdList(searchTextFieldOT.getText());

                    // An emptied field goes back to the placeholder state.
                    if (newValue.length() == 0 && (deleteSearchCommandIcon.isVisible())) {
                        resetSearchTextField();
                    }
                });

            }
        });

        searchTextFieldOT.addEventFilter(KeyEvent.KEY_PRESSED, keyEvent -> {
            // Escape restores the full tree and the placeholder without selecting anything.
            if (keyEvent.getCode() == KeyCode.ESCAPE) {
                Platform.runLater(() -> {
                    searchCommandIcon.setMouseTransparent(false);
                    dummyRoot = deepcopy(savedRoot);
                    otCmdTree.setRoot(dummyRoot);
                    resetSearchTextField();
                });
            }
        });
    }

    @FXML
    private void handleCmdGridKeyPressed(KeyEvent event) {
        // Keyboard moves in the tree update the selection details just like clicks.
        getSelectedCmd();
    }

    @FXML
    private void handleAddPauseInScript(MouseEvent event) {
        String pauseValue = pauseValueTextField.getText();
        pauseValueTextField.setText("");
        // "\\d+" accepts only one or more digits: "1000" passes, while "", "-5" and "1.5" are
        // rejected. The field is cleared in every case.
        if (!pauseValue.matches("\\d+")) {
            otMainFxmlCtrl.openPopup("WARNING", "only digit are allowed (nb of ms) ", pauseValue + " not allowed. Example: 1000");
        } else {
            model.setRegisterPause(pauseValue);
            otMainFxmlCtrl.openPopup("INFO", "This pause has been added in the script : ", pauseValue + " ms");
        }
    }

    @FXML
    private void handleRecordScript(MouseEvent event) {
        // Showing the record icon means no recording is active, so this click starts one and
        // switches to the stop icon.
        if (RECORD_ICON.equals(recordScriptIcon.getImage())) {
            model.setScriptRecord(true);
            addPauseScriptBtn.setDisable(false);
            recordScriptIcon.setImage(STOP_ICON);
            startStopRecordLbl.setText("Stop script recording");
        } else {
            startStopRecordLbl.setText("Start script recording");
            recordScriptIcon.setImage(RECORD_ICON);
            // The record button stays disabled while the save dialog is open and is re-enabled
            // once recording is turned off.
            recordScriptBtn.setDisable(true);
            // The save chooser is built once and starts in the open chooser's last folder if that
            // chooser exists, otherwise in the user's home directory.
            if (scriptSaveFC == null) {
                scriptSaveFC = new FileChooser();
                scriptSaveFC.setTitle("Save Script");
                FileChooser.ExtensionFilter fileExtensions = new FileChooser.ExtensionFilter("Text Files", "*.txt");
                scriptSaveFC.getExtensionFilters().add(fileExtensions);
                if (scriptExeFC != null) {
                    scriptSaveFC.setInitialDirectory(new File(scriptExeFC.getInitialDirectory().getAbsolutePath()));
                } else {
                    scriptSaveFC.setInitialDirectory(new File(System.getProperty(USER_HOME)));
                }
                scriptSaveFC.setInitialFileName("myScript.txt");
            }

            // The save dialog appears only when the model does not report the script as empty; the
            // string "true" is compared case-insensitively.
            if (!"true".equalsIgnoreCase(model.getScriptIsEMPTY())) {
                model.getScriptFile();
                File file = scriptSaveFC.showSaveDialog(null);
                if (file != null) {
                    // The chosen folder becomes the next starting folder and is passed to the
                    // model.
                    scriptSaveFC.setInitialDirectory(file.getParentFile());
                    model.setDefaultFolder(file);
                }
            }
            model.setScriptRecord(false);
            addPauseScriptBtn.setDisable(true);
            recordScriptBtn.setDisable(false);
        }
    }

    @FXML
    private void handlSendBtn(ActionEvent event) {

        cliCmdTxt.requestFocus();

        // Sends the typed text, or the selected command when the field is empty; with neither,
        // nothing happens.
        if (!cliCmdTxt.getText().isEmpty() || !"".equals(selectedCmd)) {
            StringBuilder commandLine;
            if (cliCmdTxt.getText().isEmpty()) {
                commandLine = new StringBuilder(selectedCmd);
            } else {
                commandLine = new StringBuilder(cliCmdTxt.getText());
            }

            // Removing before adding keeps a single attachment of the response listener however
            // many sends occur.
            ModelFx.threadCmdLinePropty.removeListener(cmdRespLstn);
            ModelFx.threadCmdLinePropty.addListener(cmdRespLstn);
            // Parameters are appended only when the field holds exactly selectedCmd. Example: "a
            // b" with values ["", "5"] and a mandatory first parameter whose default is "1" sends
            // "a b 1 5". Edited or empty field text is sent as it is.
            if (selectedCmd.equals(cliCmdTxt.getText())) {
                for (int i = 0; i < paramList.size(); i++) {
                    commandLine.append(' ');

                    synchronized (model.otCmdParams) {
                        OtCmdParam param = (OtCmdParam) model.otCmdParams.get(i);
                        if (!param.getIsOptional() && "".equals(paramList.get(i))) {
                            LOGGER.warn("Misssing " + param.getParameter() + " parameter, using default value");
                            commandLine.append(param.getDefaultValue());
                        } else {
                            commandLine.append(paramList.get(i));
                        }
                    }
                }
            }
            // The values are consumed by this send; the next selection refills them.
            paramList.clear();
            controller.sendThreadCommandLine(commandLine.toString());
            // A command equal to the last entry is not stored again. Past 200 entries the oldest
            // is dropped, and the index moves to the newest entry.
            if (cmdHistory.isEmpty() || !cmdHistory.get(cmdHistory.size() - 1).equals(commandLine.toString())) {
                cmdHistory.add(commandLine.toString());
                if (cmdHistory.size() > MAX_CMD_HISTORY) {
                    cmdHistory.remove(0);
                }
                cmdHistoryIndex = cmdHistory.size() - 1;
                addCmdToHistoryFile(commandLine.toString());
            }
            selectedCmd = "";
            // Resets the field, selection and parameter panel on the UI thread after the send.
            Platform.runLater(() -> {
                cliCmdTxt.positionCaret(cliCmdTxt.getLength());
                cliCmdTxt.setText("");
                otCmdTree.getSelectionModel().clearSelection();
                paramGrid.getChildren().clear();
                getBtn.setVisible(false);
                cmdParamLbl.setText(CMD_PARAMETERS_DETAILS);
                cmdParamInfo.setText("");
                sendBtn.setText(SEND_COMMAND_LBL);
            });
        }
    }

    @FXML
    private void handleCmdlineEdition(KeyEvent event) {

        // Enter sends after stripping line breaks. While sending is disabled, the deferred task
        // drops the last character so Enter leaves no line break behind.
        if (event.getCode() == KeyCode.ENTER) {
            if (!sendBtn.isDisabled()) {
                cliCmdTxt.setText(cliCmdTxt.getText().replace("\n", ""));
                handlSendBtn(new ActionEvent());
            } else {
                Platform.runLater(() -> {
                    cliCmdTxt.setText(cliCmdTxt.getText(0, cliCmdTxt.getLength() - 1));
                    cliCmdTxt.positionCaret(cliCmdTxt.getLength());
                });
            }
        } else if (event.getCode() == KeyCode.UP) {
            if (!cmdHistory.isEmpty()) {
                // The index steps back only when the field already shows text. Example: with
                // history [a,b,c] at index 2 and an empty field, UP shows c, and the next UP shows
                // b.
                if (cmdHistoryIndex > 0 && !"".equals(cliCmdTxt.getText())) {
                    cmdHistoryIndex--;
                }
                Platform.runLater(() -> {
                    cliCmdTxt.setText(cmdHistory.get(cmdHistoryIndex));
                    cliCmdTxt.positionCaret(cliCmdTxt.getLength());
                });
            }
        } else if (event.getCode() == KeyCode.DOWN) {
            // DOWN moves toward newer entries. At the newest entry it clears the field instead.
            if (cmdHistory.size() > 1 && cmdHistoryIndex < cmdHistory.size() - 1) {
                cmdHistoryIndex++;
                Platform.runLater(() -> {
                    cliCmdTxt.setText(cmdHistory.get(cmdHistoryIndex));
                    cliCmdTxt.positionCaret(cliCmdTxt.getLength());
                });
            } else if ((!cmdHistory.isEmpty()) && (cmdHistoryIndex == (cmdHistory.size() - 1))) {
                cliCmdTxt.setText("");
            }
        }
    }
    @FXML
    private void handleGetBtn(ActionEvent event) {
        // Empty parameters and an empty field make handlSendBtn send the bare selected command,
        // which is the getter form of a settable command.
        paramList.clear();
        cliCmdTxt.setText("");
        handlSendBtn(event);
    }

    @FXML
    private void handleScriptVerdictCB(ActionEvent event) {
        if (scriptVerdictCB.isSelected()) {
            model.setScriptVerdictEnabled(true);
        } else {
            model.setScriptVerdictEnabled(false);
        }
    }

    @FXML
    private void handleBrowseScriptBtn(ActionEvent event) {

        // The open chooser is built once and starts in the save chooser's last folder if that
        // chooser exists, otherwise in the user's home directory.
        if (scriptExeFC == null) {
            scriptExeFC = new FileChooser();
            scriptExeFC.setTitle("Open Resource File");
            FileChooser.ExtensionFilter fileExtensions = new FileChooser.ExtensionFilter("Text Files", "*.txt");
            scriptExeFC.getExtensionFilters().add(fileExtensions);
            if (scriptSaveFC != null) {
                scriptExeFC.setInitialDirectory(new File(scriptSaveFC.getInitialDirectory().getAbsolutePath()));
            } else {
                scriptExeFC.setInitialDirectory(new File(System.getProperty(USER_HOME)));
            }
        }
        File file = scriptExeFC.showOpenDialog(mainBorderPane.getScene().getWindow());
        if (file != null) {
            scriptExeFC.setInitialDirectory(file.getParentFile());
        }
        // A cancelled dialog stores a null file and still clears the progress grid. The path field
        // changes only when the model returns a file.
        model.setScriptFile(file);
        clearScriptProgress();

        if (model.getScriptFile() != null) {
            scriptFileNameTextField.setText(model.getScriptFile().getPath());
        }
    }

    @FXML
    private void handleStartScriptBtn(ActionEvent event) {
        // A click during a run stops it with the same steps as stopScript.
        if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {
            script.stopTimer();
            model.setScriptStopped();
            model.setScriptError("User stopped script");

            if (scriptVerdictCB.isSelected()) {
                openVerdictPopup();
            }
            ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
        } else {
            ModelFx.threadCmdLinePropty.removeListener(cmdRespLstn);
            ModelFx.threadCmdLinePropty.addListener(cmdRespLstn);
            // The index is reset to -1 so that setting 0 below is a real change and fires the
            // read-line listener even if the last run ended at 0.
            ModelFx.scriptReadLinePropty.setValue(-1);
            ModelFx.transitionPropty.setValue(enumTransitions.START_SCRIPT.name());
            clearScriptProgress();
            model.getScriptLines().clear();
            // The file is taken from the text field, so a typed path works as well as a browsed
            // one.
            model.setScriptFile(new File(scriptFileNameTextField.getText()));

            // The ScriptThread parses the file into model.getScriptLines(). A file with no usable
            // lines stops at once with an empty-script error, and a path that is not a file gives
            // a not-found error.
            if (model.getScriptFile().isFile() && script.loadfile()) {
                populateScriptProgress();
                if (model.getScriptLines().isEmpty()) {
                    ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
                    LOGGER.warn("Script file exist without any relevant actions");
                    model.setError(enumErrId.MDL_ERROR_SCRIPT_EMPTY, "", "");
                } else {
                    if (scriptVerdictCB.isSelected()) {
                        model.setScriptStarted(scriptFileNameTextField.getText());
                    }
                    // Setting 0 starts execution through otScriptReadLineProptyListener.
                    ModelFx.scriptReadLinePropty.setValue(0);
                }
            } else {
                ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
                model.setError(enumErrId.MDL_ERROR_SCRIPT_NOT_FOUND, "", "");
            }
        }
    }

    /**
     * Applies control states for a transition on the UI thread, whichever thread changed
     * transitionPropty.
     */
    private void manageControls(enumTransitions transition) {

        // always done under UI thread
        Platform.runLater(() -> {

            switch (transition) {
                case OPEN_DUT:
                    // Opening the device starts command discovery: the list listener is attached
                    // and "" requests the top-level names.
                    ModelFx.threadCmdListPropty.addListener(cmdListLstn);
                    controller.getOtCmdList("");
                    sendBtn.setDisable(false);
                    sendCommandLbl.setVisible(false);
                    startScriptBtn.setDisable(false);
                    getSelectedCmd();
                    break;
                case CLOSE_DUT:
                    // Closing detaches discovery, empties the tree and resets the parameter panel
                    // and search.
                    ModelFx.threadCmdListPropty.removeListener(cmdListLstn);
                    dummyRoot.getChildren().clear();
                    sendBtn.setDisable(true);
                    getBtn.setVisible(false);
                    cmdParamLbl.setText(CMD_PARAMETERS_DETAILS);
                    cmdParamInfo.setText("");
                    sendBtn.setText(SEND_COMMAND_LBL);
                    paramGrid.getChildren().clear();
                    startScriptBtn.setDisable(true);
                    sendCommandLbl.setVisible(true);
                    resetSearchCmd();
                    resetSearchTextField();
                    break;
                case INIT:
                    LOGGER.debug("Entering INIT transition");
                    sendBtn.setDisable(true);
                    sendBtn.setText(SEND_COMMAND_LBL);
                    sendBtn.setVisible(true);
                    cmdTab.setDisable(false);
                    scriptTab.setDisable(false);
                    recordScriptBtn.setVisible(true);
                    pauseValueTextField.setVisible(true);
                    addPauseScriptBtn.setVisible(true);
                    break;
                case SELECT_TAB_COMMAND_OT:
                    LOGGER.debug("Tab seletion changed: OT command");
                    startScriptBtn.setVisible(false);
                    sendBtn.setDisable(!model.isDutOpenned());
                    getBtn.setVisible(false);
                    getSelectedCmd();
                    sendBtn.setVisible(true);
                    recordScriptBtn.setVisible(true);
                    pauseValueTextField.setVisible(true);
                    addPauseScriptBtn.setVisible(true);
                    break;
                case SELECT_TAB_SCRIPT:
                    LOGGER.debug("Tab seletion changed: Script");
                    sendBtn.setVisible(false);
                    getBtn.setVisible(false);
                    startScriptBtn.setVisible(false);
                    startScriptBtn.setVisible(true);
                    // The start button needs both a script name and an open device.
                    startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()) || !model.isDutOpenned());
                    recordScriptBtn.setVisible(false);
                    pauseValueTextField.setVisible(false);
                    addPauseScriptBtn.setVisible(false);
                    resetSearchCmd(); 
                    break;
                case START_SCRIPT:
                    LOGGER.debug("Entering START SCRIPT transition");
                    startScriptBtn.setDisable(false);
                    startScriptBtn.setText("STOP SCRIPT");
                    scriptSeparatorBox.setVisible(true);
                    browseScriptButton.setDisable(true);
                    cmdTab.setDisable(true);
                    break;
                case STOP_SCRIPT:
                    LOGGER.debug("Entering STOP SCRIPT transition");
                    startScriptBtn.setText("START SCRIPT");
                    browseScriptButton.setDisable(false);
                    cmdTab.setDisable(false);
                    break;
                default: {
                    // Transitions not handled above reset the state to INIT, which re-enters here
                    // through otTransitionProptyListener.
                    ModelFx.transitionPropty.setValue(enumTransitions.INIT.name());
                    LOGGER.info("Unknow transition in this open thread fxmlcontroller");
                    break;
                }
            }
        });
    }

    /**
     * Writes the assembled command with its parameters into the field without sending it. When
     * parameters exist, the field then differs from selectedCmd, so a following send uses the text
     * as is and does not append them twice.
     */
    @Override
    public void specificActionOnCommandDetails() {
        StringBuilder commandLine = new StringBuilder(selectedCmd);
        for (int i = 0; i < paramList.size(); i++) {
            commandLine.append(" ");
            synchronized (model.otCmdParams) {
                OtCmdParam param = (OtCmdParam) model.otCmdParams.get(i);
                if (!param.getIsOptional() && "".equals(paramList.get(i))) {
                    LOGGER.warn("Misssing " + param.getParameter() + " parameter, using default value");
                    commandLine.append(param.getDefaultValue());
                } else {
                    commandLine.append(paramList.get(i));
                }
            }
        }
        cliCmdTxt.setText(commandLine.toString());
    }

    @Override
    public void setCommandParam(int line, String newValue) {

        // line must be an existing index: set replaces a value but never grows paramList.
        paramList.set(line, newValue);
    }

    /**
     * Builds the selected node's path, asks the device for its parameters (which arrive through
     * otCmdParamIndexPropty) and puts the path into the field. It then sets the info labels from
     * the matching entry in ModelFx.otCmdList.
     */
    private void getSelectedCmd() {

        StringBuilder name = new StringBuilder();
        TreeItem itm = (TreeItem) otCmdTree.getSelectionModel().getSelectedItem();
        if (itm != null) {
            TreeItem eachItem = itm;

            while (eachItem != dummyRoot) {
                name.insert(0, eachItem.getValue());
                name.insert(0, " ");
                eachItem = eachItem.getParent();
            }
            selectedCmd = name.toString().substring(1);
            paramList.clear();
            controller.getOtCmdParam(selectedCmd);
            cliCmdTxt.setText(selectedCmd);
            cliCmdTxt.positionCaret(cliCmdTxt.getLength());
            paramGrid.getChildren().clear();
            // Every entry is checked, so if names repeat, the last match sets the labels.
            Iterator<ModelFx.OtCmd> it = ModelFx.otCmdList.iterator();

            while (it.hasNext()) {
                ModelFx.OtCmd otc = it.next();
                if (otc.cmdName.equals(selectedCmd)) {
                    cmdParamLbl.setText(selectedCmd + " -" + PARAMETERS_DETAILS);
                    cmdParamInfo.setText(otc.cmdInfo);
                    getBtn.setVisible(otc.hasGetter);
                    // A command with a getter shows the GET button, and the send button becomes
                    // SET PARAM.
                    if (otc.hasGetter) {
                        sendBtn.setText(SET_PARAM_LBL);
                    } else {
                        sendBtn.setText(SEND_COMMAND_LBL);
                    }
                }
            }
            // resetSearchCmd reads the search text right away, before resetSearchTextField's
            // queued task restores the placeholder, which is why it is called first.
            resetSearchCmd();
            resetSearchTextField();
        }
    }

    /**
     * read the command history file
     */
    private void readCommandHistoryFile() {
        // A fresh list is made on each call. An absent file leaves it empty with the index
        // unchanged, and a read error keeps the lines read so far.
        cmdHistory = new ArrayList<>();
        File file = new File(System.getProperty("BackupPath")+CMD_HISTORY_FILE);
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                for (String line; (line = br.readLine()) != null;) {
                    cmdHistory.add(line);
                }
                cmdHistoryIndex = cmdHistory.size() - 1;
            } catch (Exception ex) {
                LOGGER.error("Exception occurred trying to read the command history file");
            }
        }
    }

    /**
     * Creates the file if needed, then appends one line per command. When the index reaches 199,
     * the file's first line is removed before appending, so the file does not grow without bound.
     */
    private void addCmdToHistoryFile(String cmd) {
        File file = new File(System.getProperty("BackupPath")+CMD_HISTORY_FILE);

        // if file does not exists, then create it
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    LOGGER.error("Could not create the command history file");
                    return;
                }
            } catch (IOException ex) {
                LOGGER.error("Exception occurred trying to create the command history file");
                return;
            }
        }
        if (cmdHistoryIndex == (MAX_CMD_HISTORY - 1)) {
            removeFirstLine();
        }
        // The true flag opens the file in append mode, keeping earlier commands.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file.getAbsoluteFile(), true))) {
            bw.write(cmd + "\n");
        } catch (IOException e) {
            LOGGER.error("Exception occurred trying to write the command history file");
        }
    }

    /**
     * Prunes only top-level entries whose whole subtree has no name containing the text; kept
     * branches keep all their descendants. If nothing matches, the full tree is restored.
     */
    private void searhTextInCmdList(String cmd) {

        List<Integer> listToRemove = new ArrayList<>();
        Iterator<TreeItem<String>> it = dummyRoot.getChildren().iterator();
        while (it.hasNext()) {
            TreeItem<String> child = it.next();
            if (!textFoundInChild(child, cmd)) {
                // Indexes are collected first and removed from the highest down, so earlier
                // indexes stay valid during removal.
                listToRemove.add(dummyRoot.getChildren().indexOf(child));
            }
        }
        TreeItem<String> itm;
        for (int i = listToRemove.size() - 1; i >= 0; i--) {
            itm = dummyRoot.getChildren().get(listToRemove.get(i));
            dummyRoot.getChildren().remove(itm);
        }
        if (dummyRoot.getChildren().isEmpty()) {
            dummyRoot = deepcopy(savedRoot);
            otCmdTree.setRoot(dummyRoot);
        }
    }

    /**
     * Depth-first, case-sensitive substring test on a node and its descendants. An empty string
     * matches every node.
     */
    private boolean textFoundInChild(TreeItem<String> item, String cmd) {

        if (item.getValue().contains(cmd)) {
            return true;
        } else {
            Iterator<TreeItem<String>> it = item.getChildren().iterator();
            while (it.hasNext()) {
                TreeItem<String> child = it.next();
                if (textFoundInChild(child, cmd)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void clearScriptProgress() {
        currentScriptProgress = -1;
        scriptProgressGrid.getChildren().clear();
    }

    public void openVerdictPopup() {

        final String subtitle;

        // The model's verdict string "true" selects the success message; any other value reports
        // an error.
        if (Boolean.toString(true).equals(model.getScriptVerdict())) {
            subtitle = "Script finished successfully";
        } else {
            subtitle = "ERROR found in script results.\n Save and check result file.";
        }

        Platform.runLater(() -> {

            // The dialog is built on the UI thread, and showAndWait blocks only that queued task
            // until the user answers.
            Alert alert = new Alert(AlertType.CONFIRMATION);
            alert.setTitle("Script verdict");
            alert.setHeaderText(subtitle);
            alert.setContentText("Do you want to save verdict in file ?");
            alert.initStyle(StageStyle.UNIFIED);
            alert.initOwner(mainBorderPane.getScene().getWindow());

            Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
            // Add a custom icon.
            alertStage.getIcons().add(new Image(this.getClass().getResource("/styles/STM32_Cube_Monitor_RF_icon_64px.png").toString()));
            DialogPane dialogPane = alert.getDialogPane();
            dialogPane.getStylesheets().add(this.getClass().getResource("/styles/Styles.css").toExternalForm());

            // remove default graphic
            alert.setGraphic(null);

            ButtonType buttonTypeOk = new ButtonType("YES", ButtonBar.ButtonData.OK_DONE);
            ButtonType buttonTypeCancel = new ButtonType("NO", ButtonBar.ButtonData.CANCEL_CLOSE);

            alert.getButtonTypes().setAll(buttonTypeOk, buttonTypeCancel);

            Optional<ButtonType> result = alert.showAndWait();
            // YES asks the model to save the verdict, passing null, and marks the script stopped
            // again.
            if (result.get() == buttonTypeOk) {
                LOGGER.debug("User ask to save verdict");
                model.setSaveScriptVerdict(null);
                model.setScriptStopped();
            } else {
                LOGGER.debug("User do not ask to save verdict");
            }
        });
    }

    /**
     * Builds one label per file line in grid row order, so grid index and file line index match
     * for highlighting.
     */
    private void populateScriptProgress() {

        currentScriptProgress = -1;
        try {
            // The file is read as ISO-8859-1. A read error is logged and leaves the grid empty.
            List<String> lines = Files.readAllLines(model.getScriptFile().toPath(), StandardCharsets.ISO_8859_1);
            Platform.runLater(() -> {
                int i = 0;
                for (String line : lines) {
                    Label lbl = new Label(line);
                    // Lines containing "Pause" lose only leading whitespace; other lines lose all
                    // whitespace. Example: "  Send foo" becomes "Sendfoo" and "  # x" becomes
                    // "#x". The label keeps the original text.
                    if (line.contains("Pause")) {
                        line = line.replaceAll("^\\s+", "");
                    } else {
                        line = line.replaceAll("\\s+", "");
                    }
                    if (line.startsWith("#")) {
                        lbl.getStyleClass().add(CSS_STYLE_MEDIUMBLUE_TEXT);
                    } else {
                        // A non-empty line that is not a comment and starts with none of the five
                        // keywords is shown in pink with a warning.
                        if ((!line.startsWith("Send")) && (!line.startsWith("Wait")) && (!line.startsWith("Pause"))
                                && (!line.startsWith("Loop")) && (!line.startsWith("EndLoop")) && (!line.isEmpty())) {
                            lbl.getStyleClass().add(CSS_STYLE_PINK_TEXT);
                            startscriptLbl.setText("At least one line is malformed and ignored");
                            startscriptLbl.setVisible(true);
                        }
                    }
                    GridPane.setConstraints(lbl, 0, i);
                    scriptProgressGrid.getChildren().add(lbl);
                    i++;
                }
            });
        } catch (IOException ex) {
            LOGGER.error("Could not read script file error: " + ex);
        }
    }

    /**
     * Copies only values and child structure into new TreeItems, so the copy can be changed
     * without touching the source tree.
     */
    @SuppressWarnings("unchecked")
    TreeItem<String> deepcopy(TreeItem<String> item) {
        TreeItem<String> copy = new TreeItem<>(item.getValue());
        for (TreeItem<String> child : item.getChildren()) {
            copy.getChildren().add(deepcopy(child));
        }
        return copy;
    }

    /**
     * Follows the path one token per level. Example: "a b c" matches "a" under item, recurses with
     * "b c", and selects "c". If any token has no match, nothing is selected.
     */
    private void retrieveSelectedItem(TreeItem<String> item, String cmd) {

        String subCmd[] = cmd.split(" ");
        Iterator<TreeItem<String>> it = item.getChildren().iterator();
        while (it.hasNext()) {
            TreeItem<String> child = it.next();
            if (child.getValue().equals(subCmd[0])) {
                if (subCmd.length > 1) {
                    retrieveSelectedItem(child, cmd.substring(cmd.indexOf(' ') + 1));
                } else {
                    otCmdTree.getSelectionModel().select(child);
                    return;
                }
            }
        }
    }

    /**
     * Reads and discards the first line, collects the rest with '\n' endings, and rewrites the
     * whole file in the platform default charset.
     */
    private void removeFirstLine() {
        try (BufferedReader inFile = new BufferedReader(new FileReader(System.getProperty("BackupPath")+CMD_HISTORY_FILE))) {
            String line = inFile.readLine();
            StringBuilder input = new StringBuilder("");

            while ((line = inFile.readLine()) != null) {
                input.append(line);
                input.append('\n');
            }
            try (FileOutputStream outFile = new FileOutputStream(System.getProperty("BackupPath")+CMD_HISTORY_FILE)) {
                outFile.write(input.toString().getBytes());
            } catch (Exception ex) {
                LOGGER.error("Problem writing history file.");
            }
        } catch (Exception e) {
            LOGGER.error("Problem reading history file.");
        }
    }

    /**
     * The ModelFx properties are static, so listeners left attached keep this pane reachable and
     * responding after it is replaced.
     */
    public void removeListeners() {
        ModelFx.scriptReadLinePropty.removeListener(otScriptReadLineProptyListener);
        ModelFx.continueScriptBtnStatusProperty.removeListener(otContinueScriptBtnStatusPropertyListener);
        ModelFx.scriptFileNamePropty.removeListener(otScriptFileNameProptyListener);
        ModelFx.transitionPropty.removeListener(otTransitionProptyListener);
    }

    private void deleteFileHistory() {
        File file = new File(System.getProperty("BackupPath")+CMD_HISTORY_FILE);
        try {
            // A failed delete, including a file that is already absent, is only logged. The
            // in-memory history is cleared either way.
            Files.delete(file.toPath());
        } catch (Exception e) {
            LOGGER.warn("Unable to delete OT command file history whereas it exists");
        }
        cmdHistoryIndex = 0;
        cmdHistory.clear();
    }

    /**
     * Stops a running script the same way as the STOP click: timer, model state, optional verdict,
     * then STOP_SCRIPT.
     */
    public void stopScript() {
        script.stopTimer();
        model.setScriptStopped();
        model.setScriptError("User stopped script");

        if (scriptVerdictCB.isSelected()) {
            openVerdictPopup();
        }
        ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
    }

    private void resetSearchCmd() {

        // Acts only when a real query was typed. It restores the full tree and reselects
        // selectedCmd in it.
        if (!SEARCH_CMD.equals(searchTextFieldOT.getText()) && !searchTextFieldOT.getText().isEmpty()) {
            Platform.runLater(() -> {
                searchCommandIcon.setMouseTransparent(false);
                dummyRoot = deepcopy(savedRoot);
                otCmdTree.setRoot(dummyRoot);
                retrieveSelectedItem(dummyRoot, selectedCmd);
                otCmdTree.scrollTo(otCmdTree.getRow(((TreeItem) otCmdTree.getSelectionModel().getSelectedItem())));
            });
        }
    }

    /**
     * Restores the grey placeholder. The setText fires the search text listener, which ignores the
     * placeholder value.
     */
    private void resetSearchTextField() {

        Platform.runLater(() -> {
            fromSearchCmd = false;
            searchCommandIcon.setMouseTransparent(false);
            deleteSearchCommandIcon.setMouseTransparent(true);
            searchTextFieldOT.setStyle("-fx-text-fill: rgb(185,196,202);-fx-background-color: white;"
                    + "-fx-border-radius: 5 5 5 5;-fx-border-color:rgb(57,169,220)"
                    + ";-fx-background-radius: 5 5 5 5;");
            searchTextFieldOT.setText(SEARCH_CMD);
            searchCommandIcon.setVisible(true);
            deleteSearchCommandIcon.setVisible(false);
            searchCommandIcon.setVisible(true);
            searchCommandIcon.toFront();
        });
    }
}
