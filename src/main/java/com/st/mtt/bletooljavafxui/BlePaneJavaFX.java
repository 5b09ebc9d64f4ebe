/*
 * Builds the main split-pane view from BlePane.fxml, acting as both root and controller, for the
 * ACI command list, script runner, beacon setup, RF tests, advertising and the sent/received
 * command log. User actions call into the Controller and usually lock the pane with lockUi(true);
 * a change of ModelFx.cmdDonePropty or a transition handled in manageControls unlocks it. State
 * flows back through static ModelFx properties whose listeners, registered in initialize, update
 * the controls, mostly on the FX thread via Platform.runLater. ModelFx.transitionPropty drives
 * manageControls, which enables or disables controls for each transition. Script runs advance
 * through scriptReadLinePropty, and multi-channel PER tests step through channels with a daemon
 * Timer plus NEXT_PER_CHANNEL transitions.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;
import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * BlePane is the main panel to generate command or tests this panel contains
 * the tabs: commands list, scripts, beacon, RF tests and advertising
 */
public class BlePaneJavaFX extends SplitPane implements Initializable, CommandDetailParamCallback {

    /**
     * The logger is looked up under FXMLController's class name, so messages from this pane are
     * logged under that category rather than under this class.
     */
    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());
    private static final String USER_HOME = "user.home";
    /**
     * Beacon binary path in the user's home directory; the OTA branch of handleLoadBeacon writes
     * the configuration there, and the OTA configure and flash calls in the listeners read it
     * back.
     */
    private static final String DEFAULT_OTA_BEACON_FILE = new File(System.getProperty(USER_HOME), "beaconOta.bin").getPath();

    private static final String CSS_STYLE_MEDIUMBLUE_TEXT = "label-mediumblue";
    private static final String CSS_STYLE_PINK_TEXT = "label-pink";
    private static final String CSS_STYLE_LOG_DETAILS = "log-details";
    private static final String TEST_MEASUREMENT = "Test measurement";
    /**
     * Initial text placed in otaAddresTxt by initialize; the load button stays disabled while that
     * field is empty.
     */
    private static final String DEFAULT_BEACON_OTA_ADDRESS = "0x6000";
    private static final String RF_TEST_EXTENSION_DESC = "Test Files";
    private static final String RF_TEST_EXTENSION_VAL = "*.csv";

    /**
     * Shared image instances: handleRecordScript decides the recording state by comparing the
     * ImageView's current image with RECORD_ICON, so the same static instances must be set
     * everywhere.
     */
    private static final Image RECORD_ICON = new Image("styles/circle-solid.png");
    private static final Image STOP_ICON = new Image("styles/stop-solid.png");
    private static final Image PLUS_ICON = new Image("styles/plus-circle-solid.png");
    private static final Image BARS_ICON = new Image("styles/bars-solid.png");
    private static final Image BAR_CHART_ICON = new Image("styles/chart-bar-solid.png");
    private static final Image ARROWS_ALT_ICON = new Image("styles/arrows-alt-solid.png");
    private static final Image UNLINK_ICON = new Image("styles/unlink-solid.png");
    private static final Image LINK_ICON = new Image("styles/link-solid.png");

    /**
     * Maximum search length; the search text listener truncates anything longer and puts the caret
     * at this position.
     */
    private static final int MAX_CHAR_SEARCH = 15;
    /**
     * Placeholder shown in the search field; the text listener skips any change whose text equals
     * it, so resetting the field does not start a filter pass.
     */
    private static final String SEARCH_CMD = "Search...";
    // First tab FX ID
    @FXML
    private ImageView searchCommandIcon;
    @FXML
    private CheckBox cmdSelectAllCB;
    @FXML
    private CheckBox cmdSelectHciCB;
    @FXML
    private CheckBox cmdSelectHciTestCB;
    @FXML
    private CheckBox cmdSelectHalCB;
    @FXML
    private CheckBox cmdSelectGapCB;
    @FXML
    private CheckBox cmdSelectGattCB;
    @FXML
    private CheckBox cmdSelectL2CapCB;
    @FXML
    private ScrollPane aciCmdScrollPane;
    @FXML
    private SelectableGridPane aciCommandGrid;
    @FXML
    private CommandParamGrid commandPacketGrid;
    @FXML
    private TextField pauseValueTextField;
    @FXML
    private Group addPauseScriptBtn;
    @FXML
    private Group recordScriptBtn;
    @FXML
    private ImageView recordScriptIcon;
    @FXML
    private Label startStopRecordLbl;
    @FXML
    private Label sendCommandLbl;
    @FXML
    private Button sendBtn;
    @FXML
    private CheckBox scriptVerdictCB;
    @FXML
    private TextField scriptFileNameTextField;
    @FXML
    private Button browseScriptButton;
    @FXML
    private HBox scriptSeparatorBox;
    @FXML
    private ScrollPane scriptScrollPane;
    @FXML
    private GridPane scriptProgressGrid;
    @FXML
    private Label startscriptLbl;
    @FXML
    private ToggleButton startScriptBtn;
    // Second tab FX ID
    // Generic
    @FXML
    private Label beaconConfigLabel;
    @FXML
    private Label beaconModeLabel;
    @FXML
    private Label beaconParamLabel;
    // Beacon mode panel
    @FXML
    private BorderPane beaconModePane;
    @FXML
    private RadioButton directBeaconModeRadioBtn;
    @FXML
    private RadioButton offLineBeaconRadioBtn;
    @FXML
    private RadioButton otaBeaconRadioBtn;
    @FXML
    private Label selectBeaconModeLbl;
    @FXML
    private Button beaconModeBtn;
    // Beacon generic panel
    @FXML
    private BorderPane beaconParamPane;
    @FXML
    private ComboBox<String> beaconTypeCombo;
    @FXML
    private CheckBox beaconPublicAddressCB;
    @FXML
    private CheckBox beaconRandomAddressCB;
    @FXML
    private ComboBox<String> beaconPaLevelParamCombo;
    // Beacon specific panel
    @FXML
    private GridPane iBeaconParamGrid;
    @FXML
    private GridPane eddystoneUIDParamGrid;
    @FXML
    private CheckBox eUIDTLMCB;
    @FXML
    private GridPane eddystoneURLParamGrid;
    @FXML
    private CheckBox eURLTLMCB;
    @FXML
    private TextField eURLTxt;
    @FXML
    private ComboBox<String> eURLPrefixCombo;
    // Beacon config panel
    @FXML
    private BorderPane beaconConfigPane;
    @FXML
    private HBox onLineConfigPane;
    @FXML
    private HBox offLineConfigPane;
    @FXML
    private TextField offLineFileNameTxt;
    @FXML
    private VBox otaConfigPane;
    @FXML
    private ComboBox<String> otaBeaconDeviceListCombo;
    @FXML
    private Label scanBeaconLbl;
    @FXML
    private ProgressIndicator scanBeaconProgressIcon;
    @FXML
    private Group changeBeaconParamBtn;
    @FXML
    private Label loadBeaconLbl;
    @FXML
    private Button loadBeaconBtn;
    // Third tab FX ID
    // Generic
    @FXML
    private Label rfTestArianeLabel;
    @FXML
    private Label rfTestModeLabel;
    @FXML
    private Label rfTestPERTesterLbl;
    @FXML
    private Label rfTestPERDutLbl;
    @FXML
    private Label rfTestPERsettingLbl;
    // Test mode panel
    @FXML
    private BorderPane testModePane;
    @FXML
    private RadioButton txRadioBtn;
    @FXML
    private RadioButton perRadioBtn;
    @FXML
    private RadioButton rxRadioBtn;
    @FXML
    private Label selectTestModeLbl;
    @FXML
    private Button testModeBtn;
    // Test panel (they will be added in the rfTestAnchor)
    @FXML
    private BorderPane testTitlePane;
    @FXML
    private AnchorPane rfTestAnchor;
    @FXML
    private Label rfTestMeasureLbl;
    @FXML
    private ImageView rssiPerGraphIcon;
    @FXML
    private GridPane rssiPerGridPane;
    @FXML
    private TextField txValue;
    @FXML
    private TextField rxValue;
    @FXML
    private TextField perValue;
    @FXML
    private Label perErrorText;
    @FXML
    private Label testProgressLbl;
    @FXML
    private ProgressIndicator testProgressIcon;
    @FXML
    private TextField rssiValue;
    @FXML
    private ScrollPane rssiPerGraphPane;
    @FXML
    private BorderPane rssiPerBigPane;
    @FXML
    private CheckBox aciLogUpdateCB;
    @FXML
    private CheckBox aciLogAutoscrollCB;
    @FXML
    private Button clearLogBtn;
    @FXML
    private ScrollPane aciLogScrollPane;
    @FXML
    private GridPane sentReceivedCommandGrid;
    @FXML
    private TextField otaAddresTxt;
    @FXML
    private SixBytesHexTextField beaconAddressTxt;
    @FXML
    private OneAndHalfByteIntegerTextField refTXPowerParamTxt;
    @FXML
    private TwoBytesHexTextField iBeaconCompanyIdTxt;
    @FXML
    private SixteenBytesHexTextField iBeaconUUIDTxt;
    @FXML
    private TwoBytesHexTextField iBeaconMajorTxt;
    @FXML
    private TwoBytesHexTextField iBeaconMinorTxt;
    @FXML
    private TenBytesTextField eUIDBeaconNameTxt;
    @FXML
    private SixBytesHexTextField eUIDBeaconInstanceTxt;
    @FXML
    private Label bigValue;
    @FXML
    private Label bigValueType;
    @FXML
    private VBox arrowRssi;
    @FXML
    private VBox arrowPer;
    @FXML
    private Label bigLabel;
    // main panels FX ID
    @FXML
    private Tab aciCmdTab;
    @FXML
    private Tab scriptTab;
    @FXML
    private Tab beaonTab;
    @FXML
    private Tab rfTestsTab;
    @FXML
    private Tab advertisingTab;

    @FXML
    private Button initDeviceBtn;
    @FXML
    private Button advertisingEnableBtn;

    @FXML
    private Button advertisingBtn;
    @FXML
    private ProgressIndicator tadvProgressIcon;
    @FXML
    private TitledPane deviceTitlePane;
    @FXML
    private AnchorPane advertisingAnchorPane;
    @FXML
    private TextField searchTextField;
    @FXML
    private Group searchGroup;
    @FXML
    private ImageView deleteSearchACICommandIcon;
    @FXML
    public ImageView broadcastIcon;
    @FXML
    public ImageView linkIcon;
    @FXML
    private Label aciUtilBreadScrumLbl1;
    @FXML
    private Label aciUtilTitleLlbl;
    @FXML
    private Label aciUtilBreadScrumLbl2;

    // Others
    private final BorderPane mainBorderPane;
    /**
     * Set once the user has typed into the search field; aciMouseEvHandler resets the search after
     * a row click only while it is true.
     */
    private boolean fromSearchCmd = false;
    /**
     * Makes handleSearchACICommand register its text listener and ESC filter once, however often
     * the search field is clicked.
     */
    private boolean searchListenersAdded = false;
    /**
     * Single grid reused for whichever log row is expanded; showLogDetails clears and refills it
     * and moves it into the clicked row.
     */
    private GridPane packetLogDetailsGrid;
    /**
     * Log row whose details are currently shown, or null when none is expanded; showLogDetails
     * uses it to toggle and handleResetLogBtn clears it.
     */
    private BorderPane logDetailsBp;
    private final FXMLController mainFxmlCtrl;
    private ModelFx model;
    private Controller controller;
    private FileChooser scriptSaveFC;
    private FileChooser scriptExeFC;
    /**
     * True only while the OTA beacon configuration pane is active; the beacon-configured listener
     * uses it to pick the OTA configure-and-flash path over the plain done display.
     */
    private boolean inOtaBeacon = false;
    private final Beacon beacon = new Beacon();
    private Powers beaconPowers;
    /**
     * Breadcrumb text and step id picked by the RF test radio buttons and consumed by
     * handleSelectTestModeBtn when the first panel is built.
     */
    private String testModetxt = "Transmitter (TX)";
    private String step = "TX_TEST";
    /**
     * Panel currently placed in rfTestAnchor; several transition cases and setPathFile dereference
     * it, so they expect a panel to have been selected.
     */
    private BleRFTestJavaFX currentRFPanelBox = null;
    /**
     * Cache of RF test panels; setNextRfTestStep reuses an entry whose step matches, and the DUT
     * and tester transitions add or remove entries.
     */
    private Deque<BleRFTestJavaFX> rfPanelBoxList = new LinkedList<>();
    /**
     * Row of scriptProgressGrid that carries the highlight, or -1 for none; highlightProgressLine
     * removes the style from this row before moving it.
     */
    private int currentScriptProgress = -1;
    private FileChooser scriptVerdictSaveFC;
    private int perTXChannel;
    /**
     * Channel indexes for a multi-channel PER run; an empty list means a single-channel run, and
     * it stays null until the first startPer.
     */
    private List<Integer> perMultipleChannel;
    /**
     * computePer acts only when both flags are true, so a PER value is computed once per start
     * after both packet counts have arrived.
     */
    private boolean rxReceived = false;
    private boolean txReceived = false;
    private int perLevel;
    private int perRXChannel;
    /**
     * Current sample or channel step: index into perMultipleChannel for multi-channel PER,
     * otherwise the count used to build the time axis value.
     */
    int testIteration = 0;
    private int perDataLength;
    private int perPacketPayload;
    private boolean perRssiIsSelected = false;
    /**
     * Delay in ms between samples; the RSSI and PER timers schedule one task after it, and it also
     * scales the time axis (3000 ms gives 3.0, 6.0, 9.0 s).
     */
    private int perRssiDelay = 3000;
    /**
     * Pending one-shot daemon timer for the next RSSI poll or channel step; the RSSI listener
     * reschedules only while it is non-null, so setting it to null ends polling.
     */
    private Timer iterationTimer = null;
    private XYChart.Series rssiSerie;
    private XYChart.Series perSerie;
    private NumberAxis yAxisRssi;
    private CategoryAxis xAxisRssi;
    private XYChart<String, Number> rssiPerChart;
    /**
     * Mirrors the last lockUi argument immediately, so specificActionOnCommandDetails can refuse a
     * request while the pane is locked.
     */
    private boolean isLocked = false;
    private FileChooser rfReportFileChooser;
    private File rfReportFile;
    /**
     * Font properties bound to the big value labels and recomputed from the big pane's width, so
     * the large readout scales with the pane.
     */
    private ObjectProperty<Font> bigFontValueProp = new SimpleObjectProperty<>(Font.getDefault());
    private ObjectProperty<Font> bigFontValueTypeProp = new SimpleObjectProperty<>(Font.getDefault());

    private int perRXPhy;
    private int perRXModulationIndex;
    private int perTXPhy;

    /**
     * Sentinel for an unset PHY; callers subtract one from perTXPhy only when it differs from this
     * value.
     */
    private static final int EMPTY_VALUE = 99;
    /**
     * True for a PER run with RSSI but no channel list; the RSSI listener then asks the model to
     * write a report line after each RSSI value.
     */
    private boolean rssiOnly = false;
    /**
     * Set through setTestOngoing; computePer adds points to the PER series only while it is true.
     */
    private boolean testOngoing = false;

    private Script script;

    /**
     * Constructor for BlePane, needs a borderpane that is the main panel
     *
     * @param fxmlController
     * @param mainModel
     * @param mainController
     * @param parent
     */
    protected BlePaneJavaFX(FXMLController fxmlController, ModelFx mainModel, Controller mainController, BorderPane parent) {

        // FXMLLoader injects the @FXML fields and calls initialize during load(), before the four
        // fields below are assigned, so initialize's synchronous code must not use model,
        // controller or mainBorderPane; its listeners only read them later.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/BlePane.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            // On a load failure the error is logged and Platform.exit is requested, but
            // construction continues with whatever fields were injected.
            fxmlLoader.load();
        } catch (IOException exception) {
            LOGGER.error("Could not Load BlePane.fxml file");
            Platform.exit();
        }

        this.mainBorderPane = parent;
        this.mainFxmlCtrl = fxmlController;
        this.model = mainModel;
        this.controller = mainController;
        // Script helper shares this pane's main controller, model and controller, and is used to
        // load files, process lines and stop its timer.
        this.script = new Script(mainFxmlCtrl, model, controller);

        // Row clicks in the command grid are routed to aciMouseEvHandler, which selects the
        // command and requests its details.
        aciCommandGrid.init(aciMouseEvHandler);

        bigValue.fontProperty().bind(bigFontValueProp);
        bigValueType.fontProperty().bind(bigFontValueTypeProp);

        // Bind the width of RSSI-PER graph and font properties
        rssiPerBigPane.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldWidth, Number newWidth) {
                // Fonts follow the big pane's width: a 600 px wide pane gives a 100 pt value and
                // about 33 pt unit text.
                bigFontValueProp.set(Font.font(newWidth.doubleValue() / 6));
                bigFontValueTypeProp.set(Font.font(newWidth.doubleValue() / 18));
            }
        });

        // Fills the command grid once using the category checkboxes as loaded from FXML, with an
        // empty search text.
        clearAndRebuildCmdList();

    }

    /* general methods */
    /**
     * Handle click action on search command
     *
     * @param event
     */
    @FXML
    private void handleSearchACICommand(MouseEvent event) {
        //Handle event to reset search box (keyboard or mouse)

        if (deleteSearchACICommandIcon.isVisible()) {
            // When the clear icon is showing a search is active, so a click on the search area
            // restores the placeholder and the full list.
            resetSearchCommand();

        } else {

            //first click on search textual box
            searchTextField.setOpacity(1);
            // First click: clear the placeholder and switch to dark text so typed input is visibly
            // distinct from the grey placeholder style.
            searchTextField.clear();
            searchTextField.setStyle("-fx-text-fill: rgb(0,32,82);-fx-background-color: white;-fx-border-radius: 5 5 5 5;-fx-border-color:rgb(57,169,220);-fx-background-radius: 5 5 5 5;");
            searchTextField.requestFocus();

        }
        //Scan the text event (listeners are registered only once)
        if (searchListenersAdded) {
            // Listeners below are registered once; further clicks only toggle between the reset
            // and the edit states above.
            return;
        }
        searchListenersAdded = true;
        searchTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            // Changes that leave the placeholder text in the field are ignored, so
            // resetSearchCommand writing SEARCH_CMD does not trigger a filter pass.
            if (!SEARCH_CMD.equals(searchTextField.getText())) {
                // Deferred because the body calls setText on the same field, which must not happen
                // inside the text change notification.
                Platform.runLater(() -> {

                    fromSearchCmd = true;
                    searchTextField.setStyle("-fx-text-fill: rgb(0,32,82);-fx-background-color: white;-fx-border-radius: 5 5 5 5;-fx-border-color:rgb(57,169,220);-fx-background-radius: 5 5 5 5;");

                    if (newValue.length() > 0) {
                        if (searchCommandIcon.isVisible()) {
                            // If the user typed without clearing, the placeholder is still in the
                            // text: "Search...g" becomes "g", and the icons swap to show the clear
                            // button.
                            String myNewValue = searchTextField.getText().replace(SEARCH_CMD, "");
                            searchTextField.setText(myNewValue);
                            searchTextField.positionCaret(myNewValue.length());
                            searchCommandIcon.setVisible(false);
                            deleteSearchACICommandIcon.setVisible(true);
                            deleteSearchACICommandIcon.toFront();
                        }
                    }

                    // Input over 15 characters is cut to 15; the setText fires this listener again
                    // with the shortened text, which then filters normally.
                    if (newValue.length() > MAX_CHAR_SEARCH) {
                        searchTextField.setText(newValue.substring(0, MAX_CHAR_SEARCH));
                        searchTextField.positionCaret(MAX_CHAR_SEARCH); //the default setText force the cursor to set the end of the text.
                    }

                    // Rebuilds the command grid filtered by the current text and categories.
                    searhTextInCmdList(searchTextField.getText());
                    // Emptying the field by hand while a search is active returns it to the
                    // placeholder state.
                    if ((newValue.length() == 0) && deleteSearchACICommandIcon.isVisible()) {
                        resetSearchCommand();
                    }

                });
            }
        });

        // A filter rather than a handler so ESC is seen before the text field consumes the key; it
        // restores the placeholder and full list.
        searchTextField.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent m) -> {
            if (m.getCode() == KeyCode.ESCAPE) {
                Platform.runLater(() -> {
                    resetSearchCommand();
                });
            }
        });

    }

    /**
     * Handle Rssi-Per graph icon click: switch between grid, graph and big
     * value displays
     *
     * @param event
     */
    @FXML
    private void handleRSSIGraph(MouseEvent event) {

        // Sends panes back before one is brought forward, then cycles the display grid to graph to
        // big value and back to grid; the icon shown is the one for the next view.
        rssiPerGraphPane.toBack();
        rssiPerGridPane.toBack();
        rssiPerGraphPane.toBack();

        if (rssiPerGridPane.isVisible()) {
            rssiPerGraphIcon.setImage(ARROWS_ALT_ICON);
            rssiPerGraphPane.toFront();
            rssiPerGraphPane.setVisible(true);
            rssiPerGridPane.setVisible(false);
            rssiPerBigPane.setVisible(false);
        } else if (rssiPerBigPane.isVisible()) {
            rssiPerGraphIcon.setImage(BAR_CHART_ICON);
            rssiPerGridPane.toFront();
            rssiPerGridPane.setVisible(true);
            rssiPerGraphPane.setVisible(false);
            rssiPerBigPane.setVisible(false);
        } else {
            rssiPerGraphIcon.setImage(BARS_ICON);
            rssiPerBigPane.toFront();
            rssiPerBigPane.setVisible(true);
            rssiPerGraphPane.setVisible(false);
            rssiPerGridPane.setVisible(false);
        }
    }

    /**
     * Handle reset ACI Log button press
     *
     * @param event action event
     */
    @FXML
    private void handleResetLogBtn(ActionEvent event) {
        // Clears the visible log rows, the shared details grid and the model's log list;
        // logDetailsBp is reset so the next click expands a row afresh.
        sentReceivedCommandGrid.getChildren().clear();
        packetLogDetailsGrid.getChildren().clear();
        clearLogBtn.setVisible(false);
        model.resetAciLogCmdList();
        if (logDetailsBp != null) {
            logDetailsBp.setCenter(null);
        }
        logDetailsBp = null;

    }

    /**
     * Manage Default cursor display
     *
     * @param event mouse event
     */
    @FXML
    public void showDefaultCursor(MouseEvent event) {
        // Used as the mouse-exit handler of log rows and the More button, restoring the cursor on
        // the whole scene.
        mainBorderPane.getScene().setCursor(Cursor.DEFAULT);
    }

    /**
     * Manage hand cursor display
     *
     * @param event mouse event
     */
    @FXML
    public void showHandCursor(MouseEvent event) {
        // Used as the mouse-enter handler of log rows and the More button so they look clickable.
        mainBorderPane.getScene().setCursor(Cursor.HAND);
    }

    /* end of general methods */
    /* first tab (ACI packets generation) methods */
    /**
     * Handle Select all checkbox action
     *
     * @param event
     */
    @FXML
    private void handlecmdSelectAllCB(ActionEvent event) {
        // Copies the master checkbox state into all six category boxes, then rebuilds;
        // resetSearchCommand rebuilds once more on the FX thread with an empty search.
        cmdSelectGapCB.setSelected(cmdSelectAllCB.isSelected());
        cmdSelectGattCB.setSelected(cmdSelectAllCB.isSelected());
        cmdSelectHalCB.setSelected(cmdSelectAllCB.isSelected());
        cmdSelectHciCB.setSelected(cmdSelectAllCB.isSelected());
        cmdSelectHciTestCB.setSelected(cmdSelectAllCB.isSelected());
        cmdSelectL2CapCB.setSelected(cmdSelectAllCB.isSelected());
        clearAndRebuildCmdList();
        resetSearchCommand();
    }

    /**
     * Handle Select checkbox action
     *
     * @param event
     */
    @FXML
    private void handlecmdSelectCB(ActionEvent event) {
        // The master box is checked only when all six categories are checked, so unchecking one
        // category clears it.
        cmdSelectAllCB.setSelected(
                (cmdSelectHciCB.isSelected() && cmdSelectHalCB.isSelected()
                && cmdSelectHciTestCB.isSelected() && cmdSelectGapCB.isSelected()
                && cmdSelectGattCB.isSelected() && cmdSelectL2CapCB.isSelected()));

        clearAndRebuildCmdList();
        resetSearchCommand();

    }

    /**
     * Scan Up/down keyboard action
     *
     * @param event
     */
    @FXML
    private void handleAciGridKeyPressed(KeyEvent event) {

        // findCmd(true) moves to the next row and findCmd(false) to the previous one; the new row
        // is selected, its details requested and the list scrolled to it.
        if (event.getCode() == KeyCode.DOWN) {

            int i = aciCommandGrid.findCmd(true);
            changeSelectedAciCommand(i);
            setAciCmdScrollPosition(i);

        } else if (event.getCode() == KeyCode.UP) {
            int i = aciCommandGrid.findCmd(false);
            changeSelectedAciCommand(i);
            setAciCmdScrollPosition(i);
        }

    }

    /**
     * Add specific pause while script registration
     *
     * @param event
     */
    @FXML
    private void handleAddPauseInScript(MouseEvent event) {
        // The field is cleared before validation, so a rejected value must be typed again.
        String pauseValue = pauseValueTextField.getText();
        pauseValueTextField.setText("");

        // Accepts only one or more digits: "1000" is added as a 1000 ms pause, while "1.5", "-3"
        // or an empty field open a warning.
        if (!pauseValue.matches("\\d+")) {

            mainFxmlCtrl.openPopup("WARNING", "only digit are allowed (nb of ms) ", pauseValue + " not allowed. Example: 1000");

        } else {

            model.setRegisterPause(pauseValue);
            mainFxmlCtrl.openPopup("INFO", "This pause has been added in the script : ", pauseValue + " ms");

        }

    }

    /**
     * Handle recording script action(send command useful for regression test)
     *
     * @param event
     */
    @FXML
    private void handleRecordScript(MouseEvent event) {

        // Recording state is read from the icon: RECORD_ICON means idle, so this click starts
        // recording and swaps to the stop icon.
        if (RECORD_ICON.equals(recordScriptIcon.getImage())) {

            model.setScriptRecord(true); // Tell to Model the script record is on going
            addPauseScriptBtn.setDisable(false);
            recordScriptIcon.setImage(STOP_ICON);
            // Pauses can be added only while recording; the add-pause button is disabled again
            // when recording stops.
            startStopRecordLbl.setText("Stop script recording");

        } else {
            // manage  the icon
            recordScriptIcon.setImage(RECORD_ICON);
            startStopRecordLbl.setText("Start script recording");

            // Disables the record button while the save dialog may be open so recording cannot
            // restart mid-save.
            recordScriptBtn.setDisable(true); // disable start script recording

            // The save chooser is built once; its initial folder follows the run chooser when one
            // exists, otherwise the user's home directory.
            if (scriptSaveFC == null) {
                scriptSaveFC = new FileChooser();
                scriptSaveFC.setTitle("Save Script");
                FileChooser.ExtensionFilter fileExtensions
                        = new FileChooser.ExtensionFilter("Text Files", "*.txt");
                scriptSaveFC.getExtensionFilters().add(fileExtensions);

                if (scriptExeFC != null) {
                    //Init save file chooser with path used for run script
                    scriptSaveFC.setInitialDirectory(new File(scriptExeFC.getInitialDirectory().getAbsolutePath()));

                } else {
                    scriptSaveFC.setInitialDirectory(new File(System.getProperty(USER_HOME)));
                }

                scriptSaveFC.setInitialFileName("myScript.txt");

            }

            // The model reports emptiness as a string, compared case-insensitively with "true";
            // the save dialog opens only when something was recorded.
            if (!"true".equalsIgnoreCase(model.getScriptIsEMPTY())) {
                // manage the save file dialog if script steam is not empty

                model.getScriptFile();
                File file = scriptSaveFC.showSaveDialog(null);

                // A cancelled dialog returns null, so the model's default folder is left as it
                // was.
                if (file != null) { //check that a file is returned
                    scriptSaveFC.setInitialDirectory(file.getParentFile());
                    model.setDefaultFolder(file);
                }

            }

            // Recording ends whether or not a file was chosen, then the record button is
            // re-enabled for a new session.
            model.setScriptRecord(false);
            addPauseScriptBtn.setDisable(true);

            recordScriptBtn.setDisable(false);

        }

    }

    /**
     * Handle Send button action
     *
     * @param event
     */
    @FXML
    private void handlSendBtn(ActionEvent event) {

        // The pane stays mouse-transparent until ModelFx.cmdDonePropty changes and its listener
        // calls lockUi(false).
        lockUi(true);
        controller.sendAciCmd();

    }

    /**
     * Handle Script with verdict checkbox action
     *
     * @param event
     */
    @FXML
    private void handleScriptVerdictCB(ActionEvent event) {
        // Mirrors the checkbox into the model; handleStartScriptBtn and the script end path also
        // read the checkbox directly.
        if (scriptVerdictCB.isSelected()) {
            model.setScriptVerdictEnabled(true);
        } else {
            model.setScriptVerdictEnabled(false);
        }

    }

    /**
     * Handle script file browse action<p>
     * It uses by default the directory save location
     *
     * @param event
     */
    @FXML
    private void handleBrowseScriptBtn(ActionEvent event) {

        // The open chooser is built once; its initial folder follows the save chooser when one
        // exists, otherwise the home directory.
        if (scriptExeFC == null) {
            scriptExeFC = new FileChooser();
            scriptExeFC.setTitle("Open Resource File");
            FileChooser.ExtensionFilter fileExtensions
                    = new FileChooser.ExtensionFilter("Text Files", "*.txt");
            scriptExeFC.getExtensionFilters().add(fileExtensions);
            //Init open file chooser with path used for script saving
            if (scriptSaveFC != null) {
                scriptExeFC.setInitialDirectory(new File(scriptSaveFC.getInitialDirectory().getAbsolutePath()));
            } else { //default save folder is used
                scriptExeFC.setInitialDirectory(new File(System.getProperty(USER_HOME)));
            }

        }

        // The dialog is owned by the main window so it stays in front of it.
        File file = scriptExeFC.showOpenDialog(mainBorderPane.getScene().getWindow());

        if (file != null) {
            // Remembers the chosen folder for the next browse.
            scriptExeFC.setInitialDirectory(file.getParentFile());
        }

        // The model receives the result even when the dialog is cancelled (null), and the progress
        // grid is cleared in both cases.
        model.setScriptFile(file);

        clearScriptProgress();

        // The path field is updated only for a real file; its text listener then mirrors the name
        // into ModelFx.scriptFileNamePropty.
        if (model.getScriptFile() != null) {

            scriptFileNameTextField.setText(model.getScriptFile().getPath());

        }

    }

    /**
     * Handle Start script Button action
     *
     * @param event
     */
    @FXML
    private void handleStartScriptBtn(ActionEvent event) {

        // One button starts and stops: if the current transition is START_SCRIPT the run is
        // stopped, otherwise a new run begins.
        if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {

            // script is running
            stopScript();
        } else {
            // script not running, start the progress

            ModelFx.transitionPropty.setValue(enumTransitions.START_SCRIPT.name());

            // START_SCRIPT is set before the file is read, so manageControls has already disabled
            // the other tabs; both failure branches below set STOP_SCRIPT to undo it.
            clearScriptProgress();

            // The file is taken from the text field, not the chooser, so a hand-edited path is
            // honoured; old lines are cleared first.
            model.getScriptLines().clear();
            model.setScriptFile(new File(scriptFileNameTextField.getText()));
            // isFile is tested first, so the Script loader runs only for an existing regular file.
            if (model.getScriptFile().isFile() && script.loadfile()) {

                // The progress grid shows every raw line of the file, while the model's script
                // lines hold only the entries the loader kept.
                populateScriptProgress();

                // A file with no usable lines stops at once and reports an empty-script error.
                if (model.getScriptLines().isEmpty()) {
                    // script has no relevant action
                    ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
                    LOGGER.warn("Script file exist without any relevant actions");
                    model.setError(enumErrId.MDL_ERROR_SCRIPT_EMPTY, "", "");
                } else {

                    // ask for script verdict file if check box is selected
                    if (scriptVerdictCB.isSelected()) {
                        // Verdict recording starts only when the checkbox is ticked, keyed by the
                        // script path.
                        model.setScriptStarted(scriptFileNameTextField.getText());
                    }

                    // Setting index 0 fires scriptReadLineProptyListener, which runs the first
                    // line; a ChangeListener fires only on a real change, so this starts the run
                    // only if the property was not already 0.
                    ModelFx.scriptReadLinePropty.setValue(0);

                }

            } else {
                ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
                model.setError(enumErrId.MDL_ERROR_SCRIPT_NOT_FOUND, "", "");
            }
        }
    }

    /* end of first tab (ACI packets generation) methods */
    /* beacon tab methods */
    /**
     * Start the beacon configuration reset the panels
     *
     * @param event
     */
    @FXML
    private void handleChangeBeaconMode(MouseEvent event) {
        // Returns to the first beacon step: shows the mode pane, hides the others, clears
        // breadcrumbs and detaches the OTA device listener so later scan results no longer reach
        // the combo.
        beaconModePane.setVisible(true);
        beaconParamPane.setVisible(false);
        beaconConfigPane.setVisible(false);
        beaconParamLabel.setText("");
        beaconModeLabel.setText("");
        ModelFx.otaDevicesPropty.setValue("");
        ModelFx.otaDevicesPropty.removeListener(beaconOTAdeviceListener);
        otaBeaconDeviceListCombo.setDisable(true);
        otaBeaconDeviceListCombo.setPrefWidth(200);
        inOtaBeacon = false;
    }

    /**
     * Reset only the bottom panels of the beacon configuration
     *
     * @param event
     */
    @FXML
    private void handleChangeBeaconParam(MouseEvent event) {
        // Returns to the parameter step; "-1" is the value the OTA device listener treats as
        // "clear the list", then the listener is detached and OTA mode ends.
        beaconParamPane.setVisible(true);
        beaconConfigPane.setVisible(false);
        beaconParamLabel.setText("");
        ModelFx.otaDevicesPropty.setValue("-1");
        ModelFx.otaDevicesPropty.removeListener(beaconOTAdeviceListener);
        otaBeaconDeviceListCombo.setDisable(true);
        otaBeaconDeviceListCombo.setPrefWidth(295);
        inOtaBeacon = false;
    }

    /**
     * Select form the radio button in the first beacon config panel(Direct
     * beacon mode)
     *
     * @param event
     */
    @FXML
    private void handleDirectBeaconRadioBtn(ActionEvent event) {
        // The three mode buttons are kept exclusive by hand: each handler selects its own button
        // and clears the other two.
        directBeaconModeRadioBtn.setSelected(true);
        offLineBeaconRadioBtn.setSelected(false);
        otaBeaconRadioBtn.setSelected(false);

    }

    /**
     * Select form the radio button in the first beacon config panel(offline
     * beacon mode)
     *
     * @param event
     */
    @FXML
    private void handleOffLineBeaconRadioBtn(ActionEvent event) {
        directBeaconModeRadioBtn.setSelected(false);
        offLineBeaconRadioBtn.setSelected(true);
        otaBeaconRadioBtn.setSelected(false);
    }

    /**
     * Select form the radio button in the first beacon config panel(OTA beacon
     * mode)
     *
     * @param event
     */
    @FXML
    private void handleOTABeaconRadioBtn(ActionEvent event) {
        directBeaconModeRadioBtn.setSelected(false);
        offLineBeaconRadioBtn.setSelected(false);
        otaBeaconRadioBtn.setSelected(true);
    }

    /**
     * Select the Radio button under Beacon Mode tab (OFF-Line\ONLine\OTA)
     *
     * @param event
     */
    @FXML
    private void handleSelectBeaconModeBtn(ActionEvent event) {
        // Offline is the default label; OTA shows the scan indicators, and only direct (online)
        // mode enables the load button at this step.
        String text = "> Off Line";

        loadBeaconBtn.setDisable(true);

        if (otaBeaconRadioBtn.isSelected()) {
            text = "> OTA";
            scanBeaconLbl.setVisible(true);
            scanBeaconProgressIcon.setVisible(true);
            // Sets "-1" on the OTA device property, the value its listener treats as "clear the
            // device list".
            ModelFx.otaDevicesPropty.setValue("-1"); // force property change
        } else if (directBeaconModeRadioBtn.isSelected()) {
            text = "> On line";
            loadBeaconBtn.setDisable(false);
        }

        beaconModePane.setVisible(false);
        beaconParamPane.setVisible(true);
        beaconModeLabel.setText(text);

    }

    /**
     * Select Public address in the beacon config panel (checkboxes values)
     *
     * @param event
     */
    @FXML
    private void handleBeaconPublicAddress(ActionEvent event) {

        // Public and random are exclusive: checking one clears the other and sets type "0" or "1";
        // unchecking leaves neither checked and sets "2".
        if (beaconPublicAddressCB.isSelected()) {
            beaconRandomAddressCB.setSelected(false);
            beacon.setAddressType("0"); //"0" are the ACI code for Public address types
        } else {
            beacon.setAddressType("2");
        }

    }

    /**
     * Select Random address in the beacon config panel(checkboxes values)
     *
     * @param event
     */
    @FXML
    private void handleBeaconRandomAddress(ActionEvent event) {

        // Mirror of the public handler: random is "1", and unchecking sets "2".
        if (beaconRandomAddressCB.isSelected()) {
            beaconPublicAddressCB.setSelected(false);
            beacon.setAddressType("1"); //"1" are the ACI code for random address types
        } else {
            beacon.setAddressType("2");
        }

    }

    /**
     * Presser the beacon config button in the first panel
     *
     * @param event
     */
    @FXML
    private void handleConfigureBeaconBtn(ActionEvent event) {
        // Moves to the last beacon step; the configured flag is reset to false so the next true
        // from the model is a real change for its listener.
        beaconParamPane.setVisible(false);
        beaconConfigPane.setVisible(true);
        loadBeaconLbl.setVisible(false);

        ModelFx.beaconConfiguredStatusProperty.setValue(false);
        beaconParamLabel.setText("> " + beacon.getBeaconType());

        // Direct mode loads straight away, so the online pane is shown and the load button
        // enabled.
        if (directBeaconModeRadioBtn.isSelected()) { // direct online beacon selection
            offLineConfigPane.setVisible(false);
            otaConfigPane.setVisible(false);
            onLineConfigPane.setVisible(true);
            loadBeaconBtn.setDisable(false);
        } else if (offLineBeaconRadioBtn.isSelected()) { // OFF LINE configuration
            offLineConfigPane.setVisible(true);
            otaConfigPane.setVisible(false);
            onLineConfigPane.setVisible(false);
            // Offline mode needs a target file name; the load button stays disabled while the
            // field is empty, and a text listener keeps it in sync.
            loadBeaconBtn.setDisable("".equals(offLineFileNameTxt.getText()));
        } else { // OTA configuration
            offLineConfigPane.setVisible(false);
            otaConfigPane.setVisible(true);
            // OTA mode attaches the device listener and starts a scan; navigation labels and the
            // change-parameters button stay locked until the listener receives the first scan
            // result.
            ModelFx.otaDevicesPropty.addListener(beaconOTAdeviceListener);
            onLineConfigPane.setVisible(false);
            inOtaBeacon = true;
            scanBeaconLbl.setText("Scanning...");
            scanBeaconProgressIcon.setVisible(true);
            controller.scanOtaDevices(true, false);

            changeBeaconParamBtn.setDisable(true);
            beaconParamLabel.setMouseTransparent(true);
            beaconModeLabel.setMouseTransparent(true);
            beaconConfigLabel.setMouseTransparent(true);

            // Loading needs both an OTA address and a chosen device.
            loadBeaconBtn.setDisable("".equals(otaAddresTxt.getText()) || otaBeaconDeviceListCombo.getValue() == null);
        }
    }

    /**
     * Load beacon configuration
     *
     * @param event
     */
    @FXML
    private void handleLoadBeacon(ActionEvent event) {
        if (directBeaconModeRadioBtn.isSelected()) {
            // Power index is reversed against the combo order: with 8 levels, choosing the first
            // entry (index 0) sends 7 and the last entry sends 0.
            controller.configureOnLineBeacon(beacon.getAddress(), beacon.getAddressType(), beaconPaLevelParamCombo.getItems().size() - 1 - beaconPowers.indexOf(beaconPaLevelParamCombo.getValue()), beacon.formatRawBeaconData());
        } else if (offLineBeaconRadioBtn.isSelected()) {
            // The TLM flag is read from the checkbox of the matching Eddystone type and is false
            // for other beacon types.
            controller.configureOffLineBeacon(offLineFileNameTxt.getText(), "Eddystone UID".equals(beacon.getBeaconType()) ? eUIDTLMCB.isSelected() : "Eddystone URL".equals(beacon.getBeaconType()) ? eURLTLMCB.isSelected() : false, beacon.getAddress(), beacon.getAddressType(), beaconPaLevelParamCombo.getItems().size() - 1 - beaconPowers.indexOf(beaconPaLevelParamCombo.getValue()), beacon.formatRawBeaconData());
        } else {
            scanBeaconLbl.setText("Flashing...");
            scanBeaconProgressIcon.setVisible(true);
            // OTA builds the beacon image into DEFAULT_OTA_BEACON_FILE; when
            // beaconConfiguredStatusProperty turns true while inOtaBeacon is set, its listener
            // configures the chosen device and the config listener then flashes it.
            controller.configureOffLineBeacon(DEFAULT_OTA_BEACON_FILE, "Eddystone UID".equals(beacon.getBeaconType()) ? eUIDTLMCB.isSelected() : "Eddystone URL".equals(beacon.getBeaconType()) ? eURLTLMCB.isSelected() : false, beacon.getAddress(), beacon.getAddressType(), beaconPaLevelParamCombo.getItems().size() - 1 - beaconPowers.indexOf(beaconPaLevelParamCombo.getValue()), beacon.formatRawBeaconData());
        }
    }

    /* beacon tab methods */
 /*  RF tests tab methods*/
    /**
     * RF Test left tab click
     *
     * @param event
     */
    @FXML
    private void handleTestModeClick(MouseEvent event) {

        // Going back to mode selection is allowed only when no TX, RX, tone or PER test is running
        // and the tester port is closed.
        if (!ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TX.name())
                && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_RX.name())
                && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TONE.name())
                && !ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_PER_TEST.name())
                && !model.isTesterOpenned()) {
            handleChangeTestMode(event);

        }
    }

    /**
     * Breadcrumb back to the tester connection step of the PER flow.
     */
    @FXML
    private void handleBackToConnect(MouseEvent event) {
        setNextRfTestStep("CONNECT_TESTER");
    }

    /**
     * Breadcrumb back to the tester (TX side) configuration step.
     */
    @FXML
    private void handleBacktoConfigTester(MouseEvent event) {
        setNextRfTestStep("TX_PER_TEST");
    }

    /**
     * Breadcrumb back to the DUT (RX side) configuration step.
     */
    @FXML
    private void handleBackToConfigDut(MouseEvent event) {
        setNextRfTestStep("RX_PER_TEST");
    }

    @FXML
    private void handleTXRadioBtn(ActionEvent event) {
        // The TX, PER and RX buttons are kept exclusive by hand; each also stores the label and
        // the step id the next panel is built with.
        txRadioBtn.setSelected(true);
        perRadioBtn.setSelected(false);
        rxRadioBtn.setSelected(false);
        testModetxt = "Transmitter (TX)";
        step = "TX_TEST";
    }

    @FXML
    private void handlePERRadioBtn(ActionEvent event) {
        perRadioBtn.setSelected(true);
        txRadioBtn.setSelected(false);
        rxRadioBtn.setSelected(false);
        testModetxt = "Packet Error Rate (PER)";
        // PER starts at the tester connection step rather than at a test step.
        step = "CONNECT_TESTER";
    }

    @FXML
    private void handleRXRadioBtn(ActionEvent event) {
        rxRadioBtn.setSelected(true);
        perRadioBtn.setSelected(false);
        txRadioBtn.setSelected(false);
        testModetxt = "Receiver (RX)";
        step = "RX_TEST";
    }

    @FXML
    private void handleSelectTestModeBtn(ActionEvent event) {
        testModePane.setVisible(false);
        testTitlePane.setVisible(true);
        rfTestModeLabel.setText("> " + testModetxt);

        // Builds the first panel for the chosen mode with the device list, channel 0 and PHY 0,
        // shows it and appends it to the cache.
        currentRFPanelBox = new BleRFTestJavaFX(step, this
                , model, mainFxmlCtrl.getDeviceList(), 0
                , model.isDutOpenned(), 0);

        rfTestAnchor.getChildren().clear();
        rfTestAnchor.getChildren().add(currentRFPanelBox);

        rfPanelBoxList.addLast(currentRFPanelBox);

        // The width listener fires only when the width changes, so the big fonts are set here from
        // the current width.
        bigFontValueProp.set(Font.font(rssiPerBigPane.getWidth() / 6));
        bigFontValueTypeProp.set(Font.font(rssiPerBigPane.getWidth() / 18));
    }

    /**
     * Handle RF test tab selection: display the test mode pane
     *
     * @param event
     */
    @FXML
    private void handleRfTestsTabSelection(Event event) {
        // panel not DUT specific
        testModePane.setVisible(true);
        // Height is capped so the mode pane does not stretch over the tab.
        testModePane.setMaxHeight(200);
    }

    /**
     * Enables the advertising parameters pane
     *
     * @param event
     */
    @FXML
    private void handleAdvertisingTabSelection(Event event) {

        // The advertising panel is created only once, when the anchor is empty and advertising is
        // not enabled; the current transition is then copied into advertisingPropty.
        if (!ModelFx.advertisingPropty.getValue().equals(enumTransitions.ADVERTISING_ENABLE.name())
                && advertisingAnchorPane.getChildren().isEmpty()) {
            advertisingAnchorPane.getChildren().add(new AdvertisingController(controller, this, model));
            ModelFx.advertisingPropty.setValue(ModelFx.transitionPropty.getValue());
        }
    }

    /* RF test tab handler */
    @FXML
    private void handleDisplayRSSI(MouseEvent event) {
        // Switches the big readout to RSSI: the " dBm" suffix is stripped, and the arrow now
        // offers PER instead.
        arrowRssi.setVisible(false);
        arrowPer.setVisible(true);
        bigValue.setText(rssiValue.getText().replaceAll(" dBm", ""));
        bigValueType.setText("dBm");
        bigLabel.setText("RSSI");
    }

    @FXML
    private void handleDisplayPER(MouseEvent event) {
        // The RSSI arrow is offered only when the PER run includes RSSI; the " %" suffix is
        // stripped from the value.
        arrowRssi.setVisible(perRssiIsSelected);
        arrowPer.setVisible(false);
        bigValue.setText(perValue.getText().replaceAll(" %", ""));
        bigValueType.setText("%");
        bigLabel.setText("PER");
    }

    /*   Advertisting event handling   */
    @FXML
    private void handleUtilLbl1Click(MouseEvent event) {
        // The first breadcrumb returns from the scan view to the advertising parameters.
        displayAdvertisingPane();
    }

    /**
     * Called by FXMLLoader during load(), before the constructor assigns model, controller and
     * mainBorderPane; everything here that uses them is deferred inside listeners or runLater.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // log panel

        packetLogDetailsGrid = new GridPane();
        // Details grid columns for Parameter, Value and Literal take 35, 15 and 50 percent of the
        // width.
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setPercentWidth(35);
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(15);
        ColumnConstraints col3 = new ColumnConstraints();
        col3.setPercentWidth(50);

        packetLogDetailsGrid.getColumnConstraints().addAll(col1, col2, col3);

        // beacon OTA panel
        otaAddresTxt.setText(DEFAULT_BEACON_OTA_ADDRESS);

        //RF-RSSI panel
        xAxisRssi = new CategoryAxis();
        // Zero is not forced into the Y range, so the axis fits the measured values instead of
        // stretching to include 0.
        yAxisRssi = new NumberAxis();
        xAxisRssi.setSide(Side.BOTTOM);
        yAxisRssi.setSide(Side.LEFT);
        yAxisRssi.forceZeroInRangeProperty().setValue(false);

        // The numeric grid is the initial RSSI/PER display.
        rssiPerGridPane.toFront();

        initializeBeaconPanel();

        // default initialization pane
        recordScriptIcon.setImage(RECORD_ICON);
        // Shows the search placeholder; the list rebuild inside it is deferred to the FX thread,
        // when the model is set.
        resetSearchCommand();

        //Listeners
        //Listener to aciCommandList from model
        ModelFx.latestSupportedCmdPropty.addListener(
                (ChangeListener<String>) (observable, oldValue, newValue) -> {
                    // An empty value from the model clears the command grid; any other value is
                    // one command name appended to it.
                    Platform.runLater(() -> {
                        if ("".equals(newValue)) {
                            aciCommandGrid.getChildren().clear();
                        } else {
                            aciCommandGrid.addCmd(newValue);
                        }
                    });
                }
        );

        //Listener to script error from model
        ModelFx.scriptErrorPropty.addListener(
                (ChangeListener<String>) (observable, oldValue, newValue) -> {
                    // The error property is reset to "" so that the same message reported again is
                    // still a change; that reset fires this listener with "", which is ignored.
                    if (!"".equals(newValue)) {
                        ModelFx.scriptErrorPropty.setValue("");
                        Pair<Integer, String> p = model.getCurrentScriptLine();
                        mainFxmlCtrl.displayScriptErrorRunLater(p, "Invalid command. Line ");
                    }
                }
        );

        //Listener to read next line in the script 
        ModelFx.scriptReadLinePropty.addListener(scriptReadLineProptyListener);

        // Listener for Verdict report file management
        ModelFx.verdictSaveErrorCountPropty.addListener(
                (ChangeListener<Number>) (observable, oldValue, newValue) -> {

                    // A positive count opens a fresh save chooser each time, starting from the run
                    // chooser's folder when one exists.
                    if (newValue.intValue() > 0) {

                        scriptVerdictSaveFC = new FileChooser();
                        scriptVerdictSaveFC.setTitle("Save script verdict");
                        FileChooser.ExtensionFilter fileExtensions
                                = new FileChooser.ExtensionFilter("Text Files", "*.txt");
                        scriptVerdictSaveFC.getExtensionFilters().add(fileExtensions);

                        //Init save file chooser with path used for run script
                        if (scriptExeFC != null) {
                            scriptVerdictSaveFC.setInitialDirectory(new File(scriptExeFC.getInitialDirectory().getAbsolutePath()));
                        } else {
                            scriptVerdictSaveFC.setInitialDirectory(new File(System.getProperty(USER_HOME)));
                        }

                        // If the dialog is cancelled the verdict is not saved.
                        File file = scriptVerdictSaveFC.showSaveDialog(null);
                        if (file != null) {
                            scriptVerdictSaveFC.setInitialDirectory(file.getParentFile());
                            model.setSaveScriptVerdict(file);
                        }
                    }

                }
        );

        // Beacon configuration is LOADED
        ModelFx.beaconConfiguredStatusProperty.addListener(
                (ChangeListener<Boolean>) (observable, oldValue, newValue) -> {

                    // With OTA active, the device name is the part of the combo entry before " -
                    // ", for example "NODE - 1" gives "NODE"; the config listener is attached so
                    // the flash step can follow.
                    Platform.runLater(() -> {
                        if (inOtaBeacon && newValue) {
                            String[] deviceName = otaBeaconDeviceListCombo.getValue().split(" - ");
                            controller.configureOtaDevices(deviceName[0], DEFAULT_OTA_BEACON_FILE, otaAddresTxt.getText());
                            ModelFx.otaConfigStatusPropty.addListener(beaconOTAconfigListener);
                        } else if (newValue) {
                            // Outside OTA, a true value shows the loaded message and disables the
                            // load button until the configuration changes.
                            loadBeaconLbl.setVisible(newValue);
                            loadBeaconBtn.setDisable(true);
                        }
                    });
                }
        );

        // The load button needs a non-empty OTA address and a selected device.
        otaAddresTxt.textProperty().addListener((observable, oldValue, newValue) -> {

            if ("".equals(newValue)) {
                loadBeaconBtn.setDisable(true);
            } else {
                loadBeaconBtn.setDisable(otaBeaconDeviceListCombo.getValue() == null);
            }

        });

        otaBeaconDeviceListCombo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {

            // A cleared selection (null) disables loading; otherwise the address field decides.
            Platform.runLater(() -> {
                if (newValue != null) {
                    loadBeaconBtn.setDisable("".equals(otaAddresTxt.getText()));
                } else {
                    loadBeaconBtn.setDisable(true);
                }
            });
        });

        // transition mode tracking
        ModelFx.transitionPropty.addListener(transitionProptyListener);

        // Listener for RSSI value
        ModelFx.rssiValuePropty.addListener((observable, oldValue, newValue) -> {
            // "-1" is the reset marker and clears the RSSI field.
            if (newValue.equals("-1")) {
                Platform.runLater(() -> {
                    rssiValue.setText("");
                });
            } else {
                // The iteration is captured now because testIteration may be incremented below
                // before the deferred block runs.
                final int iterationValue = testIteration;
                Platform.runLater(() -> {

                    // X value is the channel label in multi-channel PER, otherwise elapsed
                    // seconds: a 3000 ms delay at iteration 2 gives "9.0".
                    final String xval = perMultipleChannel != null && !perMultipleChannel.isEmpty()
                            ? Frequency.getChannelAtIndex(perMultipleChannel.get(iterationValue)).toString()
                            : Double.toString((perRssiDelay / 1000.0) * (iterationValue + 1));

                    // "-FF" and "NaN" mark an invalid reading; a valid one such as "-67.456" is
                    // shown as "-67.46 dBm" with half-even rounding.
                    if (!newValue.equals("-FF") && !newValue.equals("NaN")) {

                        // Apply 0.00dBm format on received RSSI
                        BigDecimal newValBigDec = new BigDecimal(newValue);
                        String newVal = newValBigDec.setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString() + " dBm";

                        //Display RSSI
                        rssiValue.setText(newVal);
                        // Each valid sample adds one chart point at the x value computed above.
                        rssiSerie.getData().add(new XYChart.Data(xval, Double.parseDouble(newValue)));

                        if (perRssiIsSelected) {
                            //Send RSSI value to save RSSI report file
                            model.setValue(ModelAbstract.enumSetValue.MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING, "false");
                            // During PER with RSSI the value goes to the report with "dBm"
                            // removed, leaving for example "-67.46 ".
                            model.setValue(ModelAbstract.enumSetValue.MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, newVal.replace("dBm", ""));

                            if (rssiOnly) {
                                // With RSSI only there is no PER value to close the report line,
                                // so the line is written right after the RSSI value.
                                model.setValue(ModelAbstract.enumSetValue.MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, "saveLine");
                            }
                        }

                    } else {

                        // For an invalid reading the previous value is repeated on screen and in
                        // the chart, unless it was itself invalid or the reset marker.
                        if (!oldValue.equals("-FF") && !oldValue.equals("NaN") && !oldValue.equals("-1")) {
                            rssiValue.setText(new BigDecimal(oldValue).setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString() + " dBm");
                            rssiSerie.getData().add(new XYChart.Data(xval, Double.parseDouble(oldValue)));
                        }

                        if (perRssiIsSelected) {
                            model.setValue(ModelAbstract.enumSetValue.MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING, "false");
                            model.setValue(ModelAbstract.enumSetValue.MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, oldValue);

                            if (rssiOnly) {
                                model.setValue(ModelAbstract.enumSetValue.MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, "saveLine");

                            }
                        }
                    }

                    // The series joins the chart on its first sample, so an empty run adds no
                    // empty legend entry.
                    if (!rssiSerie.getData().isEmpty() && !rssiPerChart.getData().contains(rssiSerie)) {
                        // enable chart display only when a sample is available and graph not yet added
                        rssiPerChart.getData().add(rssiSerie);

                    }

                });

                // In multi-channel PER the RSSI reading ends the step, so NEXT_PER_CHANNEL is
                // raised; otherwise, while polling is active, the next RSSI read is scheduled
                // after perRssiDelay.
                if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name()) && !perMultipleChannel.isEmpty()) {
                    ModelFx.transitionPropty.set(enumTransitions.NEXT_PER_CHANNEL.name());
                } else if (iterationTimer != null) {
                    testIteration++;
                    iterationTimer = new Timer(true);
                    iterationTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            controller.getRssi();
                        }

                    }, perRssiDelay);

                }
            }

            // The big value shows RSSI when RSSI is the selected readout, in single-channel PER,
            // or during an RX test.
            if (arrowPer.isVisible() || (perMultipleChannel != null && perMultipleChannel.isEmpty()) || ModelFx.transitionPropty.getValue().equals(enumTransitions.START_RX.name())) {
                Platform.runLater(() -> {
                    bigValue.setText(rssiValue.getText().replaceAll(" dBm", ""));
                    bigValueType.setText("dBm");
                });
            }
        });

        // Listener for log panel: log contains both sent and received commands
        ModelFx.logCmdNbPropty.addListener((observable, oldValue, newValue) -> {
            // The new value is the command number of the latest log entry, added as a row on the
            // FX thread.
            Platform.runLater(() -> {
                addAciLogCommandLine((Integer) newValue);
            });
        });

        //Listener listen to number of transmitted packets
        ModelFx.nbTransmitPacketPropty.addListener((observable, oldValue, newValue) -> {
            // "-1" clears the TX field.
            if (newValue.equals("-1")) {

                Platform.runLater(() -> {
                    txValue.setText("");
                });

            } else if (newValue.equals("-FF")) {

                // "-FF" marks an invalid count, so the old value is written back; that fires this
                // listener again and the old count goes through the normal path.
                ModelFx.nbTransmitPacketPropty.set(oldValue);

            } else {

                final String str = RfUtils.checkNumberValue(oldValue, newValue);
                Platform.runLater(() -> {
                    txValue.setText(str);

                    txValue.positionCaret(str.length());
                });

                // Marks the TX count as received; computePer waits for the RX count as well.
                computePer(false, true);

            }
        });

        //Listener listen to number of received packets
        ModelFx.nbReceivedPacketPropty.addListener((observable, oldValue, newValue) -> {
            // Same handling as the TX count: "-1" clears, "-FF" restores the previous value.
            if (newValue.equals("-1")) {
                Platform.runLater(() -> {
                    rxValue.setText("");
                });
            } else if (newValue.equals("-FF")) {

                ModelFx.nbReceivedPacketPropty.set(oldValue);

            } else {

                final String str = RfUtils.checkNumberValue(oldValue, newValue);
                Platform.runLater(() -> {
                    rxValue.setText(str);

                    rxValue.positionCaret(str.length());
                });

                // Marks the RX count as received.
                computePer(true, false);

            }
        });

        //View Command details when the model aciCmdIndexPropty changes
        ModelFx.aciCmdIndexPropty.addListener((observable, oldValue, newValue) -> {
            // The list reference is read on the calling thread, while the check and display run
            // later on the FX thread.
            List<CommandParamItf> aciCmdParams = model.aciCmdParams;
            Platform.runLater(() -> {

                // Send is enabled only with the DUT open and no TX, RX, tone, PER or script run in
                // progress.
                if (model.isDutOpenned()
                        && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TX.name())
                        && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_RX.name())
                        && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TONE.name())
                        && !ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_PER_TEST.name())
                        && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {
                    sendBtn.setDisable(false);
                }

                // Details are shown only when the parameter list holds exactly the announced
                // number of entries, so a list still being filled is skipped.
                synchronized (model.aciCmdParams) {
                    if (aciCmdParams.size() == ((Integer) newValue).intValue()) {

                        commandPacketGrid.showParamDetails(aciCmdParams, this, 4);
                    }
                }

            });

        });

        //Manage listeners to display packet sent and received data
        txValue.textProperty().addListener((observable, oldValue, newValue) -> {
            // Only user edits, while the field is editable, are pushed to the model, and an empty
            // field becomes "-1"; tests make the field read-only so model updates do not echo
            // back.
            if (txValue.isEditable()) {
                if ("".equals(newValue)) {
                    ModelFx.nbTransmitPacketPropty.setValue("-1");
                } else {
                    ModelFx.nbTransmitPacketPropty.setValue(newValue);
                }
            }
        });

        rxValue.textProperty().addListener((observable, oldValue, newValue) -> {
            // Same rule for the RX field.
            if (rxValue.isEditable()) {
                if ("".equals(newValue)) {
                    ModelFx.nbReceivedPacketPropty.setValue("-1");
                } else {
                    ModelFx.nbReceivedPacketPropty.setValue(newValue);
                }
            }
        });

        //Listener to scan heigth value, when changing autoscroll do it to bottom
        sentReceivedCommandGrid.heightProperty().addListener((observable, oldValue, newValue) -> {
            // With autoscroll on, every growth of the log grid scrolls the pane to the bottom.
            if (aciLogAutoscrollCB.isSelected()) {
                Platform.runLater(() -> {
                    aciLogScrollPane.vvalueProperty().setValue(1);
                });
            }
        });

        //Scipt panel
        scriptFileNameTextField.textProperty().addListener(scriptFileNameProptyListener);

        // The same listener watches both the text field and the model property, and the text field
        // also writes into that property, so typing a path runs it twice.
        ModelFx.scriptFileNamePropty.addListener(scriptFileNameProptyListener);

        scriptFileNameTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            ModelFx.scriptFileNamePropty.set(newValue);
        });

        // A true value on this property advances the running script by one line.
        ModelFx.continueScriptBtnStatusProperty.addListener(continueScriptBtnStatusPropertyListener);

        //Command list scroll position
        ModelFx.positionOfScrollPanePropty.addListener((observable, oldValue, newValue) -> {
            // Scroll requests from setAciCmdScrollPosition and the filter go through this model
            // property to the command list.
            Platform.runLater(() -> {
                aciCmdScrollPane.vvalueProperty().setValue(newValue);
                LOGGER.debug("Position value: " + newValue);
            });
        });

        // Listener for RF report file management
        ModelFx.verdictSaveRFReportErrorCountPropty.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
            // A positive count prompts for a report file; if one is chosen the model writes the
            // report, then recording is switched off and the file forgotten in every case.
            if (newValue.intValue() > 0) {
                if (rfReportFileChooser == null) {
                    rfReportFileChooser = new FileChooser();
                    rfReportFileChooser.setTitle("Save RF report");
                    FileChooser.ExtensionFilter fileExtensions = new FileChooser.ExtensionFilter(RF_TEST_EXTENSION_DESC, RF_TEST_EXTENSION_VAL);
                    rfReportFileChooser.getExtensionFilters().add(fileExtensions);
                    rfReportFileChooser.setInitialDirectory(new File(System.getProperty(USER_HOME)));
                    rfReportFileChooser.setInitialFileName("myRFReport.csv");
                }
                rfReportFile = rfReportFileChooser.showSaveDialog(null);
                if (rfReportFile != null) {
                    model.setRFRecord(true);
                    model.setStopTestReport(rfReportFile.getAbsoluteFile());
                }
                rfReportFile = null;
                model.setRFRecord(false);
            }
        });

        //Off line beacon configuration
        offLineFileNameTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            // Offline loading needs a file name.
            loadBeaconBtn.setDisable("".equals(newValue));
        });

        //Cmd is done
        ModelFx.cmdDonePropty.addListener((observable, oldValue, newValue) -> {
            // Any change of the done property unlocks the pane, whatever its value.
            lockUi(false);
        });

        //reset cmd filter
        ModelFx.resetCmdSelectAllCBPropty.addListener((observable, oldValue, newValue) -> {
            // Only true resets the filters: all categories are checked and the shown command
            // details are cleared.
            if (newValue) {
                cmdSelectAllCB.setSelected(true);
                cmdSelectGapCB.setSelected(true);
                cmdSelectGattCB.setSelected(true);
                cmdSelectHalCB.setSelected(true);
                cmdSelectHciCB.setSelected(true);
                cmdSelectHciTestCB.setSelected(true);
                cmdSelectL2CapCB.setSelected(true);

                if (!commandPacketGrid.getChildren().isEmpty()) {
                    commandPacketGrid.getChildren().clear();
                }
            }
        });

        // Selecting or leaving the command tab restores the placeholder and the full list.
        aciCmdTab.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> {
                resetSearchCommand();
            });
        });

    }

    /**
     * Rebuilds the grid from the model's full command list, keeping commands whose category box is
     * checked and whose name contains the upper-cased search text.
     */
    private void searhTextInCmdList(String text) {

        aciCommandGrid.getChildren().clear();
        int foundIndex = -1;

        for (String cmd : model.aciCommandList) {

            // Category is inferred from name parts: "HCI_" names containing "TEST" go to HCI test
            // and other "HCI_" names to HCI, while GATT also covers "_ATT_" names.
            if (cmdSelectAllCB.isSelected()
                    || (cmdSelectGapCB.isSelected() && cmd.contains("_GAP_"))
                    || (cmdSelectGattCB.isSelected() && (cmd.contains("_GATT_") || cmd.contains("_ATT_")))
                    || (cmdSelectHalCB.isSelected() && cmd.contains("_HAL_"))
                    || (cmdSelectHciCB.isSelected() && cmd.contains("HCI_") && !cmd.contains("TEST"))
                    || (cmdSelectHciTestCB.isSelected() && cmd.contains("HCI_") && cmd.contains("TEST"))
                    || (cmdSelectL2CapCB.isSelected() && cmd.contains("_L2CAP_"))) {

                // An empty text matches everything; typing "gap" matches names containing "GAP"
                // because only the text is upper-cased.
                if ("".equals(text) || cmd.contains(text.toUpperCase())) {

                    aciCommandGrid.addCmd(cmd);
                    // If the selected command survives the filter its new row is recorded and
                    // highlighted.
                    if (cmd.equals(aciCommandGrid.getSelectedCmdName())) {
                        foundIndex = aciCommandGrid.getChildren().size() - 1;
                        aciCommandGrid.highlightCmdLine(foundIndex);
                    }

                }
            }
        }

        // If the selection was filtered out it is cleared, its details removed, send disabled and
        // the list scrolled to the top.
        if (foundIndex == -1) {

            commandPacketGrid.getChildren().clear();
            aciCommandGrid.setSelectedCmdName("");
            model.setSelectedCmdIndex("");
            sendBtn.setDisable(true);
            ModelFx.positionOfScrollPanePropty.setValue(0);

        } else {
            setAciCmdScrollPosition(foundIndex);
        }
    }

    /**
     * A rebuild with an empty search text, leaving only the category filter.
     */
    private void clearAndRebuildCmdList() {
        searhTextInCmdList("");
    }

    /**
     * Selecting a command locks the pane and asks the controller for its details; the details
     * listener shows them and cmdDonePropty unlocks the pane.
     */
    private void changeSelectedAciCommand(int index) {
        // Update the command selection in the grid
        aciCommandGrid.changeSelectedCmd(index);
        model.setSelectedCmdIndex(aciCommandGrid.getSelectedCmdName());

        lockUi(true);
        controller.getCmdDetails(aciCommandGrid.getSelectedCmdName());

    }

    /**
     * Format the command scroll pane position
     *
     * @param index
     */
    private void setAciCmdScrollPosition(double index) {

        // Aims to centre the selected row: with 100 rows, 20 visible and index 50 the value is
        // (50-10)/(100-20) = 0.5.
        double totalCommandLine = RfUtils.getGridRowCount(aciCommandGrid);
        double numberOfVisibleLine = aciCmdScrollPane.getHeight() / aciCommandGrid.getCmdHboxHeigth();
        double position = (index - numberOfVisibleLine / 2) / (totalCommandLine - numberOfVisibleLine);

        // Rows in the first half screen use a small value: index 4 gives (4/10)/80 = 0.005.
        if (index < numberOfVisibleLine / 2) {
            // select command in the first visible
            position = ((index / (numberOfVisibleLine / 2)) / (totalCommandLine - numberOfVisibleLine));

        } else if (totalCommandLine <= numberOfVisibleLine) {
            //all commande visible 
            position = ((index - numberOfVisibleLine / 2) / (totalCommandLine));

        } else if ((index - numberOfVisibleLine / 2) > (totalCommandLine - numberOfVisibleLine)) {
            // select command in the last visible
            position = (index / (totalCommandLine - numberOfVisibleLine));

        }

        // The value goes through the model property, whose listener applies it to the scroll pane.
        ModelFx.positionOfScrollPanePropty.setValue(position);

    }

    /**
     * Asks, on the FX thread, whether to save the verdict; the header reflects whether the model's
     * verdict string equals "true".
     */
    public void openVerdictPopup() {
        String subtitle;
        if (Boolean.toString(true).equals(model.getScriptVerdict())) {

            subtitle = "Script finished successfully";

        } else {

            subtitle = "ERROR found in script results.\n Save and check result file.";

        }

        Platform.runLater(() -> {

            // Styled confirmation dialog owned by the main window, with the application icon and
            // stylesheet.
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Script verdict");
            alert.setHeaderText(subtitle);
            alert.setContentText("Do you want to save verdict in file ?");

            alert.initStyle(StageStyle.UNIFIED);

            alert.initOwner(mainBorderPane.getScene().getWindow());

            Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
            alertStage.getIcons().add(new Image(this.getClass().getResource("/styles/STM32_Cube_Monitor_RF_icon_64px.png").toString()));
            DialogPane dialogPane = alert.getDialogPane();
            dialogPane.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
            alert.setGraphic(null);

            ButtonType buttonTypeOk = new ButtonType("YES", ButtonBar.ButtonData.OK_DONE);
            ButtonType buttonTypeCancel = new ButtonType("NO", ButtonBar.ButtonData.CANCEL_CLOSE);

            alert.getButtonTypes().setAll(buttonTypeOk, buttonTypeCancel);

            Optional<ButtonType> result = alert.showAndWait();
            // YES asks the model to save the verdict and mark the script stopped; NO or closing
            // the dialog leaves it unsaved.
            if (result.get() == buttonTypeOk) {
                LOGGER.debug("User ask to save verdict");
                model.setSaveScriptVerdict(null);
                model.setScriptStopped();
                
            } else {
                // ... user chose CANCEL or closed the dialog
                LOGGER.debug("User do not ask to save verdict");
            }

        });
    }

    /**
     * Fills the progress grid with every line of the script file, one label per line, so row i
     * holds file line i (zero-based) and highlightProgressLine can index it.
     */
    private void populateScriptProgress() {
        currentScriptProgress = -1;

        try {
            // ISO-8859-1 maps every byte to a character, so reading does not fail on unexpected
            // bytes.
            List<String> lines = Files.readAllLines(model.getScriptFile().toPath(), StandardCharsets.ISO_8859_1);

            Platform.runLater(() -> {

                int i = 0;
                for (String line : lines) {
                    Label lbl = new Label(line);

                    // Pause lines keep inner spaces, other lines lose all whitespace before the
                    // keyword test: "  Send HCI_RESET" becomes "SendHCI_RESET" and still starts
                    // with "Send".
                    if (line.contains("Pause")) {
                        line = line.replaceAll("^\\s+", "");
                    } else {
                        line = line.replaceAll("\\s+", "");
                    }

                    // "#" lines are comments in blue; any non-empty line not starting with Send,
                    // Wait, Pause, Loop or EndLoop is pink and shows the malformed-line warning.
                    if (line.startsWith("#")) {

                        lbl.getStyleClass().add(CSS_STYLE_MEDIUMBLUE_TEXT);

                    } else if (!line.startsWith("Send")
                            && !line.startsWith("Wait")
                            && !line.startsWith("Pause")
                            && !line.startsWith("Loop")
                            && !line.startsWith("EndLoop")
                            && !line.isEmpty()) {

                        lbl.getStyleClass().add(CSS_STYLE_PINK_TEXT);

                        startscriptLbl.setText("At least one line is malformed and ignored");
                        startscriptLbl.setVisible(true);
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
     * Display the test mode pane
     *
     * @param event
     */
    public void handleChangeTestMode(MouseEvent event) {

        // Drops all cached RF panels and returns the display to the grid view with the graph icon
        // hidden.
        rfPanelBoxList.clear();
        currentRFPanelBox = null;

        testModePane.setVisible(true);
        testTitlePane.setVisible(false);
        rfTestModeLabel.setText("");
        rssiPerGraphPane.setVisible(false);
        rssiPerGraphPane.toBack();
        rssiPerBigPane.setVisible(false);
        rssiPerBigPane.toBack();
        rssiPerGridPane.setVisible(true);
        rssiPerGridPane.toFront();
        rssiPerGraphIcon.setVisible(false);
        testProgressLbl.setText("");
        //Prevent user clicked on labels
        rfTestModeLabel.setMouseTransparent(true);
        rfTestMeasureLbl.setText(TEST_MEASUREMENT);

    }

    /**
     * Change the RF test current panel
     *
     * @param newStep
     */
    void setNextRfTestStep(String newStep) {

        // Updates the breadcrumb labels for the requested step; channel and PHY are only used if a
        // new panel has to be built.
        int channel = 0;
        int phy = 0;

        switch (newStep) {
            case "CONNECT_TESTER":
                rfTestModeLabel.setMouseTransparent(true);
                rfTestPERTesterLbl.setMouseTransparent(true);
                rfTestPERTesterLbl.setVisible(false);
                rfTestPERDutLbl.setMouseTransparent(true);
                rfTestPERDutLbl.setVisible(false);
                rfTestPERsettingLbl.setVisible(false);
                rfTestMeasureLbl.setText(TEST_MEASUREMENT);
                break;
            case "TX_PER_TEST":
                rfTestModeLabel.setMouseTransparent(false);
                rfTestPERTesterLbl.setMouseTransparent(true);
                rfTestPERTesterLbl.setText("> " + model.getTesterComPort());
                rfTestPERTesterLbl.setVisible(true);
                rfTestPERDutLbl.setMouseTransparent(true);
                rfTestPERDutLbl.setVisible(false);
                rfTestPERsettingLbl.setVisible(false);
                rfTestMeasureLbl.setText(TEST_MEASUREMENT);
                channel = 0;
                phy = 0;
                break;
            case "RX_PER_TEST":
                rfTestModeLabel.setMouseTransparent(false);
                rfTestPERTesterLbl.setMouseTransparent(false);
                rfTestPERTesterLbl.setVisible(true);
                rfTestPERDutLbl.setText("> " + model.getComPortSelected());
                rfTestPERDutLbl.setMouseTransparent(true);
                rfTestPERDutLbl.setVisible(true);
                rfTestPERsettingLbl.setVisible(false);
                channel = perTXChannel;
                // The stored PHY is one above the value the panel takes: perTXPhy 2 gives PHY 1.
                if (perTXPhy != EMPTY_VALUE) {
                    phy = perTXPhy - 1;
                }
                rfTestMeasureLbl.setText(TEST_MEASUREMENT);
                break;
            case "TESTS_SETTINGS":
                rfTestModeLabel.setMouseTransparent(false);
                rfTestPERTesterLbl.setMouseTransparent(false);
                rfTestPERTesterLbl.setVisible(true);
                rfTestPERDutLbl.setMouseTransparent(false);
                rfTestPERDutLbl.setVisible(true);
                rfTestPERsettingLbl.setText("> Settings");
                rfTestPERsettingLbl.setVisible(true);
                break;
            default:
                LOGGER.warn("Unknown step: " + newStep);
                break;
        }

        // Reuses a cached panel for this step; if several match, the last one in the deque is
        // used.
        currentRFPanelBox = null;
        for (BleRFTestJavaFX box : rfPanelBoxList) {
            if (box.step == newStep) {
                currentRFPanelBox = box;
            }
        }

        if (currentRFPanelBox == null) {

            // Panels built here get no device list, only the step, channel and PHY.
            currentRFPanelBox = new BleRFTestJavaFX(newStep, this
                    , model, null, channel
                    , model.isDutOpenned(), phy);
            rfPanelBoxList.addLast(currentRFPanelBox);
        }

        rfTestAnchor.getChildren().clear();
        rfTestAnchor.getChildren().add(currentRFPanelBox);
    }

    /**
     * Highlight the current script progress
     *
     * @param index
     */
    private void highlightProgressLine(Integer index) {

        // On the FX thread: removes the highlight from the previous row, highlights the new one
        // and scrolls proportionally, so row 10 of 40 gives 0.25.
        Platform.runLater(() -> {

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

    /**
     * Start the TX test
     *
     * @param stop
     * @param level
     * @param channel
     * @param dataLength
     * @param packetPayload
     * @param phy
     */
    public void startTransmitter(Boolean stop, int level, int channel, int dataLength, int packetPayload, int phy) {
        // Locks the pane until the start or stop completes; the start path also shows the channel
        // frequency.
        lockUi(true);
        if (stop) {
            controller.stopTx(model.getComPortSelected());
        } else {
            rfTestMeasureLbl.setText("Test measurement at " + new Frequency().get(channel));

            controller.startTx(model.getComPortSelected(), level, channel, dataLength, packetPayload, phy);
            //Just before receiving NumberOftxpacket and numberofrxpacket, turn flags to false
            rxReceived = false;
            // Both flags are cleared after the start, so a PER value is computed only once both
            // counts of this run have arrived.
            txReceived = false;
        }
    }

    /**
     * Start the RX test
     *
     * @param stop
     * @param frequency
     * @param rssiSelected
     * @param rssiDelay
     * @param phy
     * @param modulationIndex
     */
    public void startReceiver(boolean stop, int frequency, boolean rssiSelected, int rssiDelay, int phy, int modulationIndex) {
        // Starts or stops the RX test; with RSSI selected it builds a fresh line chart and polls
        // RSSI after rssiDelay ms, and the RSSI listener keeps rescheduling while iterationTimer
        // is set.
        lockUi(true);
        if (!stop) {
            rxReceived = false;
            txReceived = false;
            if (rssiSelected) {
                perRssiDelay = rssiDelay;

                rssiPerGraphPane.setContent(null);
                testIteration = 0;

                xAxisRssi.setLabel("time (sec)");
                rssiPerChart = new LineChart<>(xAxisRssi, yAxisRssi);
                rssiPerChart.setLegendSide(Side.RIGHT);
                rssiPerChart.setAnimated(false);

                rssiSerie = new XYChart.Series();
                rssiSerie.setName("RSSI (dBm)");

                rssiPerGraphPane.setContent(rssiPerChart);

                rssiPerGridPane.toBack();
                rssiPerGraphPane.toBack();
                rssiPerBigPane.toBack();

                // The display in use stays in front; if neither the grid nor the graph is visible
                // the big readout is shown.
                if (rssiPerGridPane.isVisible()) {
                    rssiPerGridPane.toFront();
                } else if (rssiPerGraphPane.isVisible()) {
                    rssiPerGraphPane.toFront();
                } else {
                    rssiPerBigPane.setVisible(true);
                    rssiPerBigPane.toFront();
                }

                bigLabel.setText("RSSI");
                arrowPer.setVisible(false);

                // "-1" makes the RSSI listener clear the field before the first reading.
                ModelFx.rssiValuePropty.setValue("-1"); // reset the RSSI display
                // Daemon timer so a pending poll does not keep the JVM alive; the task runs once.
                iterationTimer = new Timer(true);
                iterationTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        controller.getRssi();
                    }

                }, rssiDelay);

            }
            controller.startReceiverTest(frequency, phy, modulationIndex);

            rfTestMeasureLbl.setText("Test measurement at " + new Frequency().get(frequency));

        } else {

            //Stop getRSSI when TEST RSSI button (ON-OFF) is unclicked
            if (rssiSelected && (iterationTimer != null)) {
                // Cancelling and nulling the timer also stops the RSSI listener from scheduling
                // another poll.
                iterationTimer.cancel();
                iterationTimer = null;
            }

            controller.stopReceiverTest();
        }
    }

    /**
     * Start the TONE test
     *
     * @param stop
     * @param level
     * @param channel
     */
    public void startTone(Boolean stop, int level, int channel) {
        // Locks the pane and starts or stops the tone; the tone transitions unlock it.
        lockUi(true);
        if (stop) {
            controller.stopTone();
        } else {
            controller.startTone(level, channel);
        }
    }

    /**
     * Start the PER test
     *
     * @param start
     * @param rssi
     * @param rssiDelay
     * @param multipleChannel
     */
    public void startPer(Boolean start, boolean rssi, int rssiDelay, List<Integer> multipleChannel) {
        // Starts or stops a PER run; a start may first ask for a report file, stores the RSSI and
        // channel options, sends the first test and sets START_PER_TEST last.
        lockUi(true);
        if (start) {
            // If saving is requested but no report file is set yet, the user is prompted first.
            if (currentRFPanelBox.getSaveVerdictCB() && currentRFPanelBox.getFileEmptyWarnIsVisible()) {
                this.recordRFReport(true);
                currentRFPanelBox.setFileEmptyWarnVisible(false);
            }
            rxReceived = false;
            txReceived = false;
            perRssiIsSelected = rssi;
            perMultipleChannel = multipleChannel;

            // RSSI with no channel list is RSSI-only mode; the model is told so that report lines
            // are written per RSSI value.
            if (perRssiIsSelected && perMultipleChannel.isEmpty()) {
                rssiOnly = true;
                model.setValue(ModelAbstract.enumSetValue.MDL_SET_RSSI_ONLY, Boolean.toString(rssiOnly));
            } else {
                rssiOnly = false;
            }

            testIteration = 0;
            perSerie = null;
            model.setFlagSaveDelayedReport("false");
            // Multi-channel runs use the same channel for RX and TX at each step; single runs use
            // the stored RX and TX channels.
            controller.startPerTest(perLevel, !perMultipleChannel.isEmpty() ? perMultipleChannel.get(testIteration) : perRXChannel, !perMultipleChannel.isEmpty() ? perMultipleChannel.get(testIteration) : perTXChannel, perDataLength, perPacketPayload, perRXPhy, perRXModulationIndex, perTXPhy);
            // Counters are reset to "-1", which clears both fields.
            ModelFx.nbReceivedPacketPropty.setValue("-1");
            ModelFx.nbTransmitPacketPropty.setValue("-1");
            perValue.setText("");
            rssiValue.setText("");
            bigValue.setText("");
            bigValueType.setText("");

            // Keeps the current view: the graph or big view stays only if it was showing and RSSI
            // or multi-channel data is expected; otherwise the grid is shown.
            rssiPerGraphPane.setVisible(!rssiPerGridPane.isVisible() && !rssiPerBigPane.isVisible() && (perRssiIsSelected || !perMultipleChannel.isEmpty()));
            rssiPerBigPane.setVisible(!rssiPerGridPane.isVisible() && !rssiPerGraphPane.isVisible() && (perRssiIsSelected || !perMultipleChannel.isEmpty()));
            rssiPerGridPane.setVisible(!rssiPerGraphPane.isVisible() && !rssiPerBigPane.isVisible());

            if (!perMultipleChannel.isEmpty()) {
                rfTestMeasureLbl.setText(TEST_MEASUREMENT);
            } else {
                rfTestMeasureLbl.setText("Test measurement at " + new Frequency().get(perRXChannel));
            }

            rssiPerGridPane.toBack();
            rssiPerGraphPane.toBack();
            rssiPerBigPane.toBack();

            if (rssiPerGridPane.isVisible()) {
                rssiPerGridPane.toFront();
            } else if (rssiPerGraphPane.isVisible()) {
                rssiPerGraphPane.toFront();
            } else {
                rssiPerBigPane.toFront();
            }

            //Enable or disable graph based on the rssi Checkbox
            model.setRSSIMeasurement(Boolean.toString(perRssiIsSelected));

            // A chart is built only when there is something to plot: a bar chart of PER per
            // channel for multi-channel, a line chart over time otherwise.
            if ((perRssiIsSelected) || (!perMultipleChannel.isEmpty())) {
                xAxisRssi.setLabel(perMultipleChannel.isEmpty() ? "time (sec)" : "channel");
                perRssiDelay = rssiDelay;

                rssiPerGraphPane.setContent(null);

                if (!perMultipleChannel.isEmpty()) {
                    BarChart bc = new BarChart<>(xAxisRssi, yAxisRssi);
                    bc.setBarGap(0.0);
                    bc.setAlternativeColumnFillVisible(true);
                    rssiPerChart = bc;
                    perSerie = new XYChart.Series();
                    perSerie.setName("PER (%)");
                } else {
                    bigLabel.setText("RSSI");
                    rssiPerChart = new LineChart<>(xAxisRssi, yAxisRssi);
                    arrowRssi.setVisible(false);
                }

                // Without RSSI the big readout shows PER; with RSSI a fresh RSSI series is
                // created.
                if (!perRssiIsSelected) {
                    bigLabel.setText("PER");
                    arrowPer.setVisible(false);
                } else {
                    rssiSerie = new XYChart.Series();
                    rssiSerie.setName("RSSI (dBm)");
                }

                // Switch arrows appear only for multi-channel runs with RSSI; the RSSI arrow is
                // decided first from the current PER arrow state.
                arrowRssi.setVisible(perRssiIsSelected && !arrowPer.isVisible() && !perMultipleChannel.isEmpty());
                arrowPer.setVisible(perRssiIsSelected && !arrowRssi.isVisible() && !perMultipleChannel.isEmpty());

                rssiPerChart.setLegendSide(Side.RIGHT);
                rssiPerChart.setAnimated(false);

                rssiPerGraphPane.setContent(rssiPerChart);

                // One-shot task after the delay: read RSSI if selected, otherwise raise
                // NEXT_PER_CHANNEL to end the current channel.
                iterationTimer = new Timer(true);
                iterationTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (perRssiIsSelected) {
                            controller.getRssi();
                        } else {
                            ModelFx.transitionPropty.set(enumTransitions.NEXT_PER_CHANNEL.name());
                        }
                    }

                }, perRssiDelay);

            }

            // Raised last, so manageControls makes the counters read-only and shows progress once
            // the test has been started.
            ModelFx.transitionPropty.set(enumTransitions.START_PER_TEST.name());
        } else {
            // Stopping clears the caller's channel list, cancels any pending poll, and stops the
            // tester only if PER is still the current transition.
            perMultipleChannel.clear();
            //Stop getRSSI when TEST PER button (ON-OFF) is unclicked
            if (iterationTimer != null) {
                iterationTimer.cancel();
                iterationTimer = null;
            }

            if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name())) {
                controller.stopPerTest(model.getTesterComPort());
            }

        }

    }

    /////////////////////////
    // logs specific methods
    /**
     * Add the ACI log panel line corresponding to a command ID
     *
     * @param cmdNumber : is the ID of the command
     */
    public void addAciLogCommandLine(Integer cmdNumber) {

        // Adds one log row at grid row cmdNumber, only while log updates are enabled.
        SentReceivedCmd cmd = model.getCommand(cmdNumber);

        if ((cmd != null) && aciLogUpdateCB.isSelected()) {

            // Past 1000 rows the oldest child is removed; row indexes stay equal to command
            // numbers, so handleAciLog measures offsets from the first remaining row.
            if (sentReceivedCommandGrid.getChildren().size() > 1000) {
                sentReceivedCommandGrid.getChildren().remove(0);
            }

            clearLogBtn.setVisible(true);

            BorderPane bp = new BorderPane();

            HBox hbox = new HBox();

            Label lblNumber = new Label(Integer.toString(cmd.getNumber()));
            Label lblTime = new Label(cmd.getTime());
            Label lblType = new Label(cmd.getType());

            hbox.getChildren().add(0, lblNumber);
            hbox.getChildren().add(1, lblTime);
            hbox.getChildren().add(2, lblType);

            hbox.setSpacing(10);

            // Rows whose port matches the tester port are styled as tester traffic.
            if (null != model.getTesterComPort()
                    && (!"".equals(model.getTesterComPort())
                    && (!"".equals(cmd.getComPort())
                    && cmd.getComPort().equals(model.getTesterComPort())))) {
                hbox.getStyleClass().add("tester-line");
            }

            // Commands with a false status are shown in pink.
            if (!cmd.getStatus()) {
                lblNumber.getStyleClass().add(CSS_STYLE_PINK_TEXT);
                lblTime.getStyleClass().add(CSS_STYLE_PINK_TEXT);
                lblType.getStyleClass().add(CSS_STYLE_PINK_TEXT);

            }

            // The row index is the command number, which the click handlers pass back to
            // model.getCommand.
            GridPane.setConstraints(bp, 0, cmdNumber);

            bp.setTop(hbox);

            sentReceivedCommandGrid.getChildren().addAll(bp);

            hbox.setOnMouseClicked(handleAciLog);

            hbox.setOnMouseEntered(new EventHandler() {
                public void handle(Event ev) {
                    showHandCursor((MouseEvent) ev);
                }
            });

            hbox.setOnMouseExited(new EventHandler() {
                public void handle(Event ev) {
                    showDefaultCursor((MouseEvent) ev);
                }
            });

        } else {
            LOGGER.warn("Could not find command with Id " + cmdNumber + " in the list");
        }

    }

    /**
     * Highlight commands log line
     *
     * @param rowIndex
     * @param grid
     */
    private void highlightCmdLogLine(Integer rowIndex, GridPane grid) {
        //unhighlight all previous lines
        for (Node node : grid.getChildren()) {
            // Two passes: every row is unhighlighted, then only the row whose index equals
            // rowIndex is highlighted; Objects.equals accepts a null row index.
            if (node instanceof BorderPane) {
                RfUtils.unHighlightLine((HBox) ((BorderPane) node).getTop());
            }
        }

        for (Node node : grid.getChildren()) {
            if ((node instanceof BorderPane) && (Objects.equals(GridPane.getRowIndex(node), rowIndex))) {
                RfUtils.highlightLine((HBox) ((BorderPane) node).getTop());
            }
        }
    }

    /**
     * Show the details of a log line below it, or hide them if already shown
     *
     * @param cmdDetails
     * @param bp
     */
    private void showLogDetails(List<AciCmdParam> cmdDetails, BorderPane bp) {

        // Toggles details under a row: an expanded row is first collapsed, a click on the same row
        // stops there, and otherwise the shared grid is rebuilt and placed in the new row.
        int line = 0;
        packetLogDetailsGrid.getChildren().clear();

        if (((logDetailsBp != null) || (logDetailsBp == bp))) {

            if (logDetailsBp == null) {
                LOGGER.error(" Log details border is null! ");
                return;
            }
            logDetailsBp.setCenter(null);

            if (logDetailsBp == bp) {
                logDetailsBp = null;
                return;
            }

        }

        // Layout: header at row 0, a separator at row 1, one row per parameter from row 2, a
        // closing separator, then the More button.
        logDetailsBp = bp;

        // add title details
        Label lblTitleParam = new Label("Parameter");
        Label lblTitleValue = new Label("Value");
        Label lblTitleLiteral = new Label("Literal");

        lblTitleParam.getStyleClass().add(CSS_STYLE_MEDIUMBLUE_TEXT);
        lblTitleValue.getStyleClass().add(CSS_STYLE_MEDIUMBLUE_TEXT);
        lblTitleLiteral.getStyleClass().add(CSS_STYLE_MEDIUMBLUE_TEXT);

        GridPane.setConstraints(lblTitleParam, 0, line);
        GridPane.setConstraints(lblTitleValue, 1, line);
        GridPane.setConstraints(lblTitleLiteral, 2, line);

        packetLogDetailsGrid.getChildren().addAll(lblTitleParam, lblTitleValue, lblTitleLiteral);

        packetLogDetailsGrid.setPadding(new Insets(0, 0, 0, 10));

        line++;
        // add horizontal line
        for (int i = 0; i < 3; i++) {
            HBox hb = new HBox();
            hb.setId("background-lightgrey");
            hb.setMaxHeight(2);
            hb.setMinHeight(2);

            hb.setPadding(new Insets(5, 0, 0, 0));
            GridPane.setConstraints(hb, i, line);
            GridPane.setHgrow(hb, Priority.ALWAYS);

            packetLogDetailsGrid.getChildren().addAll(hb);

        }

        line++;

        // parse command list parameters
        for (AciCmdParam cmdDetail : cmdDetails) {

            // Each cell carries the parameter's info text as a popup anchored on the main pane.
            LabelWithPopup lblParam = new LabelWithPopup(cmdDetail.getParameter(), cmdDetail.getInfo());
            LabelWithPopup lblValue = new LabelWithPopup(cmdDetail.getValue(), cmdDetail.getInfo());
            LabelWithPopup lblLiteral = new LabelWithPopup(cmdDetail.getLiteral(), cmdDetail.getInfo());

            GridPane.setConstraints(lblParam, 0, line);
            GridPane.setConstraints(lblValue, 1, line);
            GridPane.setConstraints(lblLiteral, 2, line);
            lblParam.initInfoEvents(mainBorderPane);
            lblValue.initInfoEvents(mainBorderPane);
            lblLiteral.initInfoEvents(mainBorderPane);
            packetLogDetailsGrid.getChildren().addAll(lblParam, lblValue, lblLiteral);

            line++;
        }

        // add separation line
        for (int i = 0; i < 3; i++) {
            HBox hb = new HBox();
            hb.setId("background-lightgrey");
            hb.setMaxHeight(2);
            hb.setMinHeight(2);

            hb.setPadding(new Insets(5, 0, 5, 0));
            GridPane.setConstraints(hb, i, line);
            packetLogDetailsGrid.getChildren().addAll(hb);

        }

        line++;
        Group btn = new Group();

        HBox hbx = new HBox();
        hbx.setAlignment(Pos.CENTER_LEFT);

        ImageView icon = new ImageView();
        icon.setImage(PLUS_ICON);

        Label lbl = new Label("More");
        lbl.getStyleClass().add("label-small");
        HBox.setMargin(lbl, new Insets(10, 0, 0, -5));
        hbx.setSpacing(10);
        hbx.setId("hbox-button");
        hbx.getChildren().addAll(icon, lbl);

        btn.getChildren().add(hbx);
        btn.setOnMouseClicked(new EventHandler() {

            @Override
            public void handle(Event ev) {
                // The row is found from the details grid's parent, the row currently expanded, so
                // More always opens that row's command.
                Node bp = packetLogDetailsGrid.getParent();
                Integer rowIndex = GridPane.getRowIndex(bp);

                SentReceivedCmd cmd = model.getCommand(rowIndex);

                openLogPopup(cmd);
            }
        });

        btn.setOnMouseEntered(new EventHandler() {
            public void handle(Event ev) {
                showHandCursor((MouseEvent) ev);
            }
        });

        btn.setOnMouseExited(new EventHandler() {
            public void handle(Event ev) {
                showDefaultCursor((MouseEvent) ev);
            }
        });

        GridPane.setConstraints(btn, 2, line, 1, 1, HPos.RIGHT, VPos.BASELINE);
        packetLogDetailsGrid.getChildren().add(btn);

        // A node can have only one parent, so the shared grid is moved here after the previous
        // row's center was cleared above.
        logDetailsBp.setCenter(packetLogDetailsGrid);
        logDetailsBp.getCenter().getStyleClass().add(CSS_STYLE_LOG_DETAILS);
        // Clicking inside the details runs the row handler; its source's parent is this row, so a
        // single click collapses it and a double click opens the popup.
        logDetailsBp.getCenter().setOnMouseClicked(handleAciLog);

    } //end of showLogDetails

    /**
     * Method to display command log details in a popup
     *
     * @param cmd
     */
    public void openLogPopup(SentReceivedCmd cmd) {

        // Builds a non-modal popup from LogDetails.fxml on the FX thread; if loading fails it logs
        // and returns.
        Platform.runLater(() -> {

            // The first parameter row in the popup grid is 2.
            int line = 2;

            FXMLLoader loader = new FXMLLoader(getClass().
                    getResource("/fxml/LogDetails.fxml"));

            Scene logPopupScene;

            try {
                logPopupScene = new Scene((Parent) loader.load());
            } catch (IOException ex) {
                LOGGER.error("Initialization of Logdetails FXML controller fails with error: " + ex);
                return;
            }

            LogFXMLController logPopupController = (LogFXMLController) loader.getController();

            Stage logPopupStage = new Stage();
            logPopupStage.initModality(Modality.NONE);
            logPopupStage.initOwner(mainBorderPane.getScene().getWindow());
            logPopupStage.getIcons().add(RfUtils.getSTIcon());

            // add each parameter
            for (AciCmdParam cmdDetail : cmd.getCmdDetails()) {

                logPopupController.addLine(line, cmdDetail.getParameter(),
                        cmdDetail.getValue(),
                        cmdDetail.getLiteral(),
                        cmdDetail.getInfo());

                line++;
            }

            // set raw data
            logPopupController.setRaw(cmd.getRawData());

            logPopupStage.setScene(logPopupScene);

            logPopupStage.show();

            // keep the popup within the screen holding the main window
            ObservableList<Screen> myScreens = Screen.getScreensForRectangle(
                    mainBorderPane.getScene().getWindow().getX()
                    + mainBorderPane.getScene().getWindow().getWidth() - 50,
                    mainBorderPane.getScene().getWindow().getY()
                    + mainBorderPane.getScene().getWindow().getHeight() - 50,
                    1, 1);
            // Finds the screen under a point 50 px inside the main window's bottom-right corner
            // and, if the popup is wider than that screen, shrinks it and aligns it to the
            // screen's left edge.
            if (logPopupStage.getWidth() > myScreens.get(0).getVisualBounds().getWidth()) {
                logPopupStage.setWidth(myScreens.get(0).getVisualBounds().getWidth());
                logPopupStage.setX(myScreens.get(0).getVisualBounds().getMinX());
            }

        });
    }

    /////////////////////////
    // RF test PER method
    private void computePer(boolean rx, boolean tx) {
        // Computes PER once both counts have arrived: PER = (TX - RX) * 100 / TX, so TX 1500 and
        // RX 1485 give "1.00 %".
        final String perText;
        String perError = "";

        final String mdlTxValue = ModelFx.nbTransmitPacketPropty.get();
        final String mdlRxValue = ModelFx.nbReceivedPacketPropty.get();

        if (rx) {
            rxReceived = true;
        }

        if (tx) {
            txReceived = true;
        }

        if (rxReceived && txReceived) {

            if (mdlTxValue.isEmpty() || mdlRxValue.isEmpty()) {
                perText = "";
            } else {

                Double txVal = 0.0;
                Double rxVal = 0.0;

                try {
                    // Integer.decode also accepts hex such as "0x5DC"; on a parse error both
                    // values stay 0 and no PER is shown.
                    txVal = (double) Integer.decode(mdlTxValue);
                    rxVal = (double) Integer.decode(mdlRxValue);

                } catch (Exception e) {
                    LOGGER.warn("Invalid TX or RX value error: " + e);
                }

                Double per;
                // RX above TX gives no value but an error text; zero TX gives no value.
                if (txVal > 0 && rxVal >= 0 && txVal >= rxVal) {
                    per = ((txVal - rxVal) * 100) / txVal;
                    BigDecimal bd = new BigDecimal(per);
                    perText = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString() + " %";
                } else if (txVal > 0 && rxVal >= 0 && txVal < rxVal) {
                    perText = "";
                    perError = "TX packets number could not be less than RX one";
                } else {
                    perText = "";
                }

            }

            final String strError = perError;
            final String strPerText = perText;
            final int iterationValue = testIteration;

            // Send PER value to save PER report file
            if (!"".equals(strPerText)) {
                model.setValue(ModelAbstract.enumSetValue.MDL_SEND_PER_VALUE_IN_REPORT_FILE, strPerText);
            }

            Platform.runLater(() -> {
                // Same x value rule as for RSSI: channel label or elapsed seconds.
                final String xval = perMultipleChannel != null && !perMultipleChannel.isEmpty()
                        ? Frequency.getChannelAtIndex(perMultipleChannel.get(iterationValue)).toString()
                        : Double.toString((perRssiDelay / 1000.0) * (iterationValue + 1));

                if (testOngoing && perSerie != null) {
                    if (!"".equals(strPerText)) {
                        // The value is parsed after removing the 2-character " %" suffix; an empty
                        // result is plotted as 0.
                        perSerie.getData().add(new XYChart.Data(xval, Double.parseDouble(strPerText.substring(0, strPerText.length() - 2))));
                    } else {
                        perSerie.getData().add(new XYChart.Data(xval, 0.0));
                    }
                }

                perErrorText.setText(strError);
                perErrorText.getStyleClass().add(CSS_STYLE_PINK_TEXT);
                perValue.setText(strPerText);

                if (!arrowPer.isVisible() && bigLabel.getText().equals("PER")) {
                    bigValue.setText(strPerText.replaceAll(" %", ""));
                    bigValueType.setText("%");
                }

                // The PER series is added to the chart once, on the first iteration.
                if (iterationValue == 0 && perSerie != null && rssiPerChart != null) {
                    rssiPerChart.getData().add(perSerie);
                }
            });

            // Channel stepping: if more channels remain, the next one is started with flags
            // cleared and a new timer, and START_PER_TEST is raised; a 3-channel list runs
            // iterations 0, 1 and 2, then stops.
            if (ModelFx.transitionPropty.getValue().equals(enumTransitions.NEXT_PER_CHANNEL.name())) {
                if (testIteration < perMultipleChannel.size() - 1) {
                    testIteration++;
                    rxReceived = false;
                    txReceived = false;
                    controller.startPerTest(perLevel, !perMultipleChannel.isEmpty() ? perMultipleChannel.get(testIteration) : perRXChannel
                            , !perMultipleChannel.isEmpty() ? perMultipleChannel.get(testIteration) : perTXChannel
                            , perDataLength, perPacketPayload, perRXPhy, perRXModulationIndex, perTXPhy);

                    iterationTimer = new Timer(true);
                    iterationTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            if (perRssiIsSelected) {
                                controller.getRssi();
                            } else {
                                ModelFx.transitionPropty.set(enumTransitions.NEXT_PER_CHANNEL.name());
                            }
                        }

                    }, perRssiDelay);
                    ModelFx.transitionPropty.set(enumTransitions.START_PER_TEST.name());
                } else {
                    currentRFPanelBox.stopPER();
                    ModelFx.transitionPropty.set(enumTransitions.STOP_PER_TEST.name());
                }
            } else {
                // Any other transition means a single-step run, so the test stops after its first
                // result.
                currentRFPanelBox.stopPER();
                ModelFx.transitionPropty.set(enumTransitions.STOP_PER_TEST.name());
            }
        }

    }

    /////////////////////////
    // Initialize methods
    /**
     * Initialize beacon panel components
     */
    private void initializeBeaconPanel() {
        // initialize the beacon panel
        //Reference TX power field
        refTXPowerParamTxt.setText(String.valueOf(beacon.getReferenceTXPower()));
        // Each beacon field starts from the Beacon's value and pushes every later edit back into
        // it through a listener.
        refTXPowerParamTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            beacon.setReferenceTXPower(newValue);
        });

        //beacon powers
        beaconPowers = new Powers();
        // The power combo shows the levels in list order and starts on the first entry.
        beaconPaLevelParamCombo.getItems().addAll(beaconPowers);
        beaconPaLevelParamCombo.setPromptText(beaconPowers.get(0));
        beaconPaLevelParamCombo.setValue(beaconPowers.get(0));

        // beacon address
        beaconAddressTxt.setText(beacon.getAddress());
        beaconAddressTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            beacon.setAddress(newValue);
        });

        beaconPublicAddressCB.setSelected(true);
        // Public address, type "0", is the starting choice.
        beacon.setAddressType("0");

        // beacon type selection
        beaconTypeCombo.getItems().addAll(beacon.getBeaconList());
        beaconTypeCombo.setPromptText(beacon.getBeaconType());
        beaconTypeCombo.setValue(beacon.getBeaconType());
        beaconTypeCombo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {

            Platform.runLater(() -> {
                // iBeacon and Eddystone UID get their own grids; any other type shows the
                // Eddystone URL grid.
                if (newValue.matches("iBeacon")) {

                    iBeaconParamGrid.setVisible(true);
                    eddystoneUIDParamGrid.setVisible(false);
                    eddystoneURLParamGrid.setVisible(false);

                } else if (newValue.matches("Eddystone UID")) {

                    iBeaconParamGrid.setVisible(false);
                    eddystoneUIDParamGrid.setVisible(true);
                    eddystoneURLParamGrid.setVisible(false);

                } else {

                    iBeaconParamGrid.setVisible(false);
                    eddystoneUIDParamGrid.setVisible(false);
                    eddystoneURLParamGrid.setVisible(true);

                }
            });

            // The Beacon type is updated at once, while the pane switch runs later on the FX
            // thread.
            beacon.setBeaconType(newValue);
        });

        // iBeacon parameters
        iBeaconCompanyIdTxt.setText(beacon.getiBeaconCompanyId());
        iBeaconCompanyIdTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            beacon.setiBeaconCompanyId(newValue);
        });

        iBeaconUUIDTxt.setText(beacon.getiBeaconUUID());
        iBeaconUUIDTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            beacon.setiBeaconUUID(newValue);
        });
        beacon.setiBeaconUUID(beacon.getiBeaconUUID());

        iBeaconMajorTxt.setText(beacon.getiBeaconMajor());
        iBeaconMajorTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            beacon.setiBeaconMajor(newValue);
        });

        iBeaconMinorTxt.setText(beacon.getiBeaconMinor());
        iBeaconMinorTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            beacon.setiBeaconMinor(newValue);
        });

        // edystone UID parameters    
        eUIDTLMCB.setSelected(false);

        eUIDBeaconNameTxt.setText(beacon.getUidNameSpace());
        eUIDBeaconNameTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            beacon.setUidNameSpace(newValue);
        });

        eUIDBeaconInstanceTxt.setText(beacon.getUidInstance());
        eUIDBeaconInstanceTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            beacon.setUidInstance(newValue);
        });

        // eddystone URL parameters
        eURLTLMCB.setSelected(false);

        eURLTxt.setText(beacon.getUrl());
        eURLTxt.textProperty().addListener((observable, oldValue, newValue) -> {
            beacon.setUrl(newValue);
        });

        eURLPrefixCombo.getItems().addAll(beacon.getUrlPrefixList());
        eURLPrefixCombo.setValue(beacon.getUrlPrefix());
        eURLPrefixCombo.setPromptText(beacon.getUrlPrefix());
        // The chosen URL prefix is kept in the Beacon for the next raw data build.
        eURLPrefixCombo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            beacon.setUrlPrefix(newValue);
        });
    }

    /**
     * Clear the script progress
     */
    private void clearScriptProgress() {
        // Resets the highlight index with the rows, so highlightProgressLine does not touch a
        // removed row.
        currentScriptProgress = -1;
        scriptProgressGrid.getChildren().clear();
    }

    //
    // rf test 
    //
    /**
     * Save PER TX parameters
     *
     * @param level TX power value
     * @param txChannel TX frequency value
     * @param dataLengthCombo packet length value
     * @param packetPayload packet payload ID value
     * @param phy PHY value
     */
    void setPERTXParameters(int level, int txChannel, int dataLengthCombo, int packetPayload, int phy) {
        // Stored for startPer and the channel steps in computePer; the TX channel and PHY also
        // seed the RX step panel.
        perLevel = level;
        perTXChannel = txChannel;
        perDataLength = dataLengthCombo;
        perPacketPayload = packetPayload;
        perTXPhy = phy;
    }

    /**
     * Save PER RX parameters
     *
     * @param rxChannel RX frequency value
     * @param phy PHY value
     * @param modulationIndex Modulation index value
     */
    void setPERRXParameters(int rxChannel, int phy, int modulationIndex) {
        // Stores the RX settings and shows the RX channel frequency.
        perRXChannel = rxChannel;
        perRXPhy = phy;
        perRXModulationIndex = modulationIndex;
        rfTestMeasureLbl.setText("Test measurement at " + new Frequency().get(perRXChannel));
    }

    /**
     * Freeze the UI when operation is running
     *
     * @param transparency : true if UI is frozen
     */
    private void lockUi(boolean transparency) {

        // isLocked changes immediately so later checks see it, while the mouse transparency is
        // applied on the FX thread.
        isLocked = transparency;

        Platform.runLater(() -> {
            setMouseTransparent(transparency);
        });

    }

    /**
     * Start or stop the RF report recording
     *
     * @param startVerdict
     * @return boolean: true if record is successful, false otherwise
     */
    public boolean recordRFReport(boolean startVerdict) {

        // Starting asks for a file and returns true only when one is chosen; stopping hands any
        // chosen file to the model and ends recording, returning false.
        if (startVerdict) {

            if (rfReportFileChooser == null) {
                rfReportFileChooser = new FileChooser();
                rfReportFileChooser.setTitle("Save RF report");
                FileChooser.ExtensionFilter fileExtensions = new FileChooser.ExtensionFilter(RF_TEST_EXTENSION_DESC, RF_TEST_EXTENSION_VAL);
                rfReportFileChooser.getExtensionFilters().add(fileExtensions);
                rfReportFileChooser.setInitialDirectory(new File(System.getProperty(USER_HOME)));
                rfReportFileChooser.setInitialFileName("myRFReport.csv");
            }

            rfReportFile = rfReportFileChooser.showSaveDialog(null);

            if (rfReportFile != null) {
                model.setRFRecord(true); // Tell to Model the RF report file record is on going                

                return true;
            } else {

                LOGGER.warn("Report file is null");
            }

        } else {

            if (rfReportFile != null) {
                model.setStopTestReport(rfReportFile.getAbsoluteFile());
            }

            rfReportFile = null;
            model.setRFRecord(false);

        }

        return false;
    }

    /**
     * Handle transition status
     *
     * @param transition
     */
    private void manageControls(enumTransitions transition) {

        // Runs on the FX thread and sets the controls for each transition; unlisted values
        // re-initialise through INIT.
        Platform.runLater(() -> {

            LOGGER.info("manageControls execute transition : " + transition.name());

            switch (transition) {

                case OPEN_DUT:

                    lockUi(false);

                    for (BleRFTestJavaFX box : rfPanelBoxList) {
                        box.disableActions(false);
                        box.dutIsConnected(true);
                    }
                    // Send is enabled only if a command is selected, and start script only if a
                    // file name is set.
                    sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
                    startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
                    selectTestModeLbl.setVisible(false);
                    testModeBtn.setDisable(false);
                    sendCommandLbl.setVisible(false);
                    startscriptLbl.setVisible(false);
                    rfTestArianeLabel.setMouseTransparent(model.isTesterOpenned());

                    beaconModeBtn.setDisable(false);
                    selectBeaconModeLbl.setVisible(false);

                    ModelFx.advertisingPropty.setValue(enumTransitions.OPEN_DUT.name());

                    resetSearchCommand();

                    // When RF panels exist an RX step panel is pre-built for the open DUT with
                    // channel argument 37.
                    if (!rfPanelBoxList.isEmpty()) {
                        int phy = 0;
                        if (perTXPhy != EMPTY_VALUE) {
                            phy = perTXPhy - 1;
                        }
                        BleRFTestJavaFX currentBLEPane = new BleRFTestJavaFX("RX_PER_TEST"
                                , this, model, null, 37
                                , model.isDutOpenned(), phy);
                        rfPanelBoxList.addLast(currentBLEPane);
                    }
                    break;
                case CLOSE_DUT:
                    lockUi(false);

                    //disable test tab
                    for (BleRFTestJavaFX box : rfPanelBoxList) {
                        box.disableActions(true);
                        box.dutIsConnected(false);
                    }
                    // Closing the DUT drops cached DUT-side panels so they are rebuilt next time.
                    rfPanelBoxList.removeIf(box -> "RX_PER_TEST".equals(box.step));
                    sendBtn.setDisable(true);
                    startScriptBtn.setDisable(true);
                    model.setComPortSelected("");
                    selectTestModeLbl.setVisible(true);
                    testModeBtn.setDisable(true);
                    sendCommandLbl.setVisible(true);
                    startscriptLbl.setVisible(true);
                    rfTestArianeLabel.setMouseTransparent(!model.isTesterOpenned());
                    beaconModeBtn.setDisable(true);
                    selectBeaconModeLbl.setVisible(true);
                    model.setComPortSelected("");
                    //Remove transmitted and recebice packet labels and numbers
                    testProgressLbl.setText("");
                    testProgressIcon.setVisible(false);
                    ModelFx.advertisingPropty.setValue(enumTransitions.CLOSE_DUT.name());

                    resetSearchCommand();

                    break;
                case OPEN_TESTER:

                    // Opening the tester drops the cached tester panel; currentRFPanelBox must be
                    // set for the call below.
                    rfPanelBoxList.removeIf(box -> "TX_PER_TEST".equals(box.step));

                    LOGGER.debug("Entering OPEN TESTER transition");
                    lockUi(false);
                    currentRFPanelBox.setTesterInformation(true);
                    rfTestArianeLabel.setMouseTransparent(model.isDutOpenned());
                    break;
                case CLOSE_TESTER:
                    LOGGER.debug("Entering CLOSE TESTER transition");
                    lockUi(false);
                    currentRFPanelBox.setTesterInformation(false);
                    rfTestArianeLabel.setMouseTransparent(!model.isDutOpenned());
                    break;
                case START_PER_TEST:
                    LOGGER.debug("Entering START PER TEST transition");
                    lockUi(false);

                    sendBtn.setDisable(true);
                    startScriptBtn.setDisable(true);
                    testProgressIcon.setVisible(true);
                    testProgressLbl.setText("Testing...");
                    beaconModeBtn.setDisable(true);

                    txValue.setEditable(false);
                    rxValue.setEditable(false);

                    // The graph icon appears only when there is something to plot.
                    rssiPerGraphIcon.setVisible((perRssiIsSelected) || (!perMultipleChannel.isEmpty()));

                    break;
                case STOP_PER_TEST:
                    LOGGER.debug("Entering STOP PER TEST transition");
                    lockUi(false);
                    sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
                    startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
                    testProgressIcon.setVisible(false);
                    testProgressLbl.setText("");
                    beaconModeBtn.setDisable(false);

                    txValue.setEditable(true);
                    rxValue.setEditable(true);
                    break;
                case START_TX:
                    LOGGER.debug("Entering START TX transition");

                    lockUi(false);

                    sendBtn.setDisable(true);
                    startScriptBtn.setDisable(true);
                    testProgressIcon.setVisible(true);
                    testProgressLbl.setText("Transmitting...");
                    beaconModeBtn.setDisable(true);

                    txValue.setEditable(false);

                    perValue.setText("");
                    rssiValue.setText("");
                    bigValue.setText("");
                    bigValueType.setText("");

                    ModelFx.nbReceivedPacketPropty.setValue("-1");
                    ModelFx.nbTransmitPacketPropty.setValue("-1");

                    break;
                case STOP_TX:
                    LOGGER.debug("Entering STOP TX transition");
                    lockUi(false);
                    sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
                    startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
                    testProgressIcon.setVisible(false);
                    testProgressLbl.setText("");
                    beaconModeBtn.setDisable(false);

                    txValue.setEditable(true);

                    break;
                case START_TONE:
                    LOGGER.debug("Entering START TONE transition");

                    lockUi(false);

                    sendBtn.setDisable(true);
                    startScriptBtn.setDisable(true);
                    testProgressIcon.setVisible(true);
                    testProgressLbl.setText("Transmitting...");
                    beaconModeBtn.setDisable(true);

                    txValue.setEditable(false);

                    perValue.setText("");
                    rssiValue.setText("");
                    bigValue.setText("");
                    bigValueType.setText("");

                    ModelFx.nbReceivedPacketPropty.setValue("-1");
                    ModelFx.nbTransmitPacketPropty.setValue("-1");
                    break;
                case STOP_TONE:
                    LOGGER.debug("Entering STOP TONE transition");

                    lockUi(false);
                    sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
                    startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
                    testProgressIcon.setVisible(false);
                    testProgressLbl.setText("");
                    beaconModeBtn.setDisable(false);
                    break;
                case START_RX:
                    LOGGER.debug("Entering START RX transition");

                    lockUi(false);
                    sendBtn.setDisable(true);
                    startScriptBtn.setDisable(true);
                    testProgressIcon.setVisible(true);
                    testProgressLbl.setText("Receiving...");
                    beaconModeBtn.setDisable(true);

                    rxValue.setEditable(false);

                    perValue.setText("");
                    rssiValue.setText("");
                    bigValue.setText("");
                    bigValueType.setText("");

                    ModelFx.nbReceivedPacketPropty.setValue("-1");
                    ModelFx.nbTransmitPacketPropty.setValue("-1");
                    // The graph icon appears only when RSSI is measured in this RX test.
                    rssiPerGraphIcon.setVisible(currentRFPanelBox.isRssiSelected());
                    break;
                case STOP_RX:
                    LOGGER.debug("Entering STOP RX transition");

                    lockUi(false);
                    sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
                    startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
                    testProgressIcon.setVisible(false);

                    // With RSSI measured, the received-packet count is reported as not available.
                    if (currentRFPanelBox.isRssiSelected()) {
                        testProgressLbl.setText("Number of received packet not available");
                    } else {
                        testProgressLbl.setText("");
                    }

                    beaconModeBtn.setDisable(false);

                    rxValue.setEditable(true);

                    break;
                case START_SCRIPT:
                    LOGGER.debug("Entering START SCRIPT transition");

                    if (currentRFPanelBox != null) {
                        // While a script runs, RF test actions and all other tabs are disabled and
                        // the start button reads STOP SCRIPT.
                        currentRFPanelBox.disableActions(true);
                    }
                    sendBtn.setDisable(true);
                    startScriptBtn.setText("STOP SCRIPT");
                    //If script is running then disable beacon mode BT
                    beaconModeBtn.setDisable(true);
                    //Visible when script openned
                    scriptSeparatorBox.setVisible(true);
                    browseScriptButton.setDisable(true);

                    aciCmdTab.setDisable(true);
                    beaonTab.setDisable(true);
                    rfTestsTab.setDisable(true);
                    advertisingTab.setDisable(true);

                    break;
                case STOP_SCRIPT:
                    LOGGER.debug("Entering STOP SCRIPT transition");
                    if (currentRFPanelBox != null) {
                        currentRFPanelBox.disableActions(true);
                    }
                    sendBtn.setDisable(model.getSelectedAciCmdIndex() < 0);
                    startScriptBtn.setDisable("".equals(ModelFx.scriptFileNamePropty.get()));
                    startScriptBtn.setText("START SCRIPT");
                    beaconModeBtn.setDisable(false);
                    browseScriptButton.setDisable(false);
                    startscriptLbl.setText("Connect a device first");
                    startscriptLbl.setVisible(false);

                    aciCmdTab.setDisable(false);
                    beaonTab.setDisable(false);
                    rfTestsTab.setDisable(false);
                    advertisingTab.setDisable(false);

                    break;
                case INIT:
                    LOGGER.debug("Entering INIT transition");
                    // blocked
                    sendBtn.setDisable(true);
                    startScriptBtn.setDisable(true);
                    beaconModeBtn.setDisable(true);
                    aciCmdTab.setDisable(false);
                    beaonTab.setDisable(false);
                    rfTestsTab.setDisable(false);
                    advertisingTab.setDisable(false);
                    break;
                case NEXT_PER_CHANNEL:
                    LOGGER.debug("Entering NEXT PER CHANNEL transition");
                    // Stops the current PER step; the counts that follow go through computePer,
                    // which starts the next channel.
                    controller.stopPerTest(model.getTesterComPort());
                    break;
                case SCANNING_REMOTE:
                    LOGGER.debug("Entering SCANNING REMOTE transition");
                    aciUtilBreadScrumLbl1.setMouseTransparent(true);

                    break;
                case REMOTE_SCANNED:
                    LOGGER.debug("Entering REMOTE SCANNED transition");
                    aciUtilBreadScrumLbl1.setMouseTransparent(false);
                    break;
                case CONNECTING_REMOTE:
                    LOGGER.debug("Entering CONNECTING REMOTE transition");
                    aciUtilBreadScrumLbl1.setMouseTransparent(true);
                    break;
                case REMOTE_CONNECTED:
                    LOGGER.debug("Entering REMOTE CONNECTED transition");
                    aciUtilBreadScrumLbl1.setMouseTransparent(true);
                    linkIcon.setImage(LINK_ICON);

                    break;
                case REMOTE_DISCONNECTED:
                    LOGGER.debug("Entering REMOTE DISCONNECTED transition");
                    aciUtilBreadScrumLbl1.setMouseTransparent(false);
                    linkIcon.setImage(UNLINK_ICON);

                    break;
                default:
                    // Setting INIT fires the transition listener again, which handles INIT.
                    ModelFx.transitionPropty.setValue(enumTransitions.INIT.name());
                    LOGGER.warn("Unknow transition, will re-init: ");
            }

        });

    }

    /**
     * Writes the current PER or RSSI report if a report file is set.
     */
    void saveReport() {
        //Save current report: PER/RSSI report
        if (rfReportFile != null) {
            model.setStopTestReport(rfReportFile.getAbsoluteFile());
        }
    }

    /**
     * Passes the report path to the model only when a file is set and the current panel asks for a
     * saved verdict.
     */
    void setPathFile() {
        if (rfReportFile != null) {
            if (currentRFPanelBox.getSaveVerdictCB()) {
                model.setPathFile(rfReportFile.getAbsoluteFile());
            }
        }
    }

    /**
     * Locks the pane until the port list request completes.
     */
    public void getComPortsList() {
        lockUi(true);
        controller.getComPorts();
    }

    /**
     * Toggles the tester port; a null port does nothing.
     */
    public void testerOpenClose(String port) {
        if (port != null) {

            lockUi(true);

            if (model.isTesterOpenned()) {
                controller.closeComPort(model.getTesterComPort());
                if (!rfPanelBoxList.isEmpty()) {

                    boolean done = false;
                    Iterator<BleRFTestJavaFX> it = rfPanelBoxList.iterator();

                    // The loop stops right after removing from the deque, so the iterator is never
                    // advanced after the change.
                    while (it.hasNext() && !done) {
                        BleRFTestJavaFX box = it.next();

                        if ("TX_PER_TEST".equals(box.step)) {
                            rfPanelBoxList.remove(box);
                            done = true;
                        }
                    }

                }
            } else {

                model.setTesterComPort(port);
                controller.openComPort(model.getTesterComPort(), "MODE_BLE", "TESTER");

                if (!model.isDutOpenned()) {
                    // Only raised when no DUT is open; manageControls has no case for it, so its
                    // default branch sets INIT.
                    ModelFx.transitionPropty.set(enumTransitions.TESTER_CONNECTION.name());
                }

            }
        }
    }

    public void updatePanelList(String panel) {

        // Removes the first cached panel whose step equals the given name; the loop ends right
        // after the removal.
        if (!rfPanelBoxList.isEmpty()) {

            boolean done = false;
            Iterator<BleRFTestJavaFX> it = rfPanelBoxList.iterator();

            while (it.hasNext() && !done) {
                BleRFTestJavaFX box = it.next();

                if (panel.equals(box.step)) {
                    rfPanelBoxList.remove(box);
                    done = true;
                }
            }

        }
    }

    public BleRFTestJavaFX getCurrentRFPanelBox() {
        return currentRFPanelBox;
    }

    public String getScriptFileNameText() {
        return scriptFileNameTextField.getText();
    }

    @Override
    public void specificActionOnCommandDetails() {

        // Ignored while the pane is locked; otherwise locks it and asks the controller to check
        // the selected command's details.
        if (!isLocked) {
            lockUi(true);
            controller.checkCmdDetails(aciCommandGrid.getSelectedCmdName());
        }

    }

    @Override
    public void setCommandParam(int line, String newValue) {

        // Forwards an edited parameter value to the model by line.
        model.setAciCmdParam(line, newValue);
    }

    public void removeListeners() {

        // Detaches the four listeners held in fields from the static ModelFx properties; the
        // lambda listeners added in initialize are not held in fields and stay attached.
        LOGGER.info("remove listeners BlePane");

        ModelFx.scriptReadLinePropty.removeListener(scriptReadLineProptyListener);
        ModelFx.continueScriptBtnStatusProperty.removeListener(continueScriptBtnStatusPropertyListener);
        ModelFx.scriptFileNamePropty.removeListener(scriptFileNameProptyListener);
        ModelFx.transitionPropty.removeListener(transitionProptyListener);

    }

    public boolean isAvailableCommand(String cmd) {
        return controller.isAvailableCommand(cmd);
    }

    public boolean isAvailableTesterCommand(String cmd) {
        return controller.isAvailableTesterCommand(cmd);
    }

    /**
     * Gates whether computePer adds PER points to the chart.
     */
    public void setTestOngoing(boolean onGoing) {
        testOngoing = onGoing;
    }

    public void changeTxFreq(int channel) {
        controller.changeTxFreq(channel);
    }

    void changeRxFreq(int channel) {
        controller.changeRxFreq(channel);
    }

    void changeToneFreq(int channel) {
        controller.changeToneFreq(channel);
    }

    public void stopScript() {
        // The script timer is stopped first so no further line is processed, then the model
        // records the stop and an error, the verdict dialog may open, and STOP_SCRIPT restores the
        // tabs.
        script.stopTimer();        
        model.setScriptStopped();
        model.setScriptError("User stopped script");
        if (scriptVerdictCB.isSelected()) {
            openVerdictPopup();
        }
        ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
    }

    private void resetSearchCommand() {

        // Runs on the FX thread; writing the placeholder fires the text listener, which ignores
        // it, and the list is rebuilt unfiltered.
        Platform.runLater(
                () -> {
                    searchCommandIcon.setMouseTransparent(false);

                    searchTextField.setText(SEARCH_CMD);
                    searchCommandIcon.setVisible(true);
                    deleteSearchACICommandIcon.setVisible(false);
                    searchCommandIcon.toFront();
                    fromSearchCmd = false;
                    searchCommandIcon.setVisible(true);
                    clearAndRebuildCmdList();
                    searchTextField.setStyle("-fx-text-fill: rgb(185,196,202);-fx-background-color: white;-fx-border-radius: 5 5 5 5;-fx-border-color:rgb(57,169,220);-fx-background-radius: 5 5 5 5;");
                }
        );
    }

    public Deque<BleRFTestJavaFX> getRFPanelList() {
        return rfPanelBoxList;
    }

    ////////////////////////////////
    // Generic advertising methods
    /**
     * Display the advertising scan panel
     *
     * @param level
     * @param devName
     */
    void displayScanPane(int level, String devName) {
        aciUtilTitleLlbl.setText("Found devices");
        aciUtilBreadScrumLbl2.setText("> scanner");
        ModelFx.transitionPropty.setValue(enumTransitions.SCANNING_REMOTE.name());
        // Child 0 is the advertising pane and child 1 the scan pane: the scan pane is created when
        // missing, otherwise the two are swapped.
        if (advertisingAnchorPane.getChildren().size() <= 1) {
            advertisingAnchorPane.getChildren().add(new RemoteScanController(controller, this, level, devName));
        } else {
            Node aP = advertisingAnchorPane.getChildren().get(0);
            aP.setVisible(false);
            aP = advertisingAnchorPane.getChildren().get(1);
            aP.setVisible(true);
        }
    }

    /**
     * Display the advertising configuration panel
     */
    public void displayAdvertisingPane() {
        aciUtilTitleLlbl.setText("Initialization parameters");
        aciUtilBreadScrumLbl2.setText("");
        // Shows the advertising pane again and removes the scan pane, so the next scan builds a
        // fresh one.
        Node aP = advertisingAnchorPane.getChildren().get(0);
        aP.setVisible(true);
        if (advertisingAnchorPane.getChildren().size() > 1) {
            aP = advertisingAnchorPane.getChildren().get(1);
            aP.setVisible(false);
            advertisingAnchorPane.getChildren().remove(aP);
        }
    }

    //////////////////
    //listeners
    ChangeListener<String> beaconOTAdeviceListener = new ChangeListener<String>() {

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Each ordinary value is one device entry appended to the combo; "" means none found
            // and "-1" clears the list; any reply unlocks beacon navigation.
            Platform.runLater(() -> {
                changeBeaconParamBtn.setDisable(false);
                beaconParamLabel.setMouseTransparent(false);
                beaconModeLabel.setMouseTransparent(false);
                beaconConfigLabel.setMouseTransparent(false);

                if ("".equals(newValue)) {
                    otaBeaconDeviceListCombo.getItems().clear();
                    scanBeaconLbl.setText("No device found");
                    scanBeaconProgressIcon.setVisible(false);
                    otaBeaconDeviceListCombo.setDisable(true);

                } else if ("-1".equals(newValue)) {
                    otaBeaconDeviceListCombo.getItems().clear();
                } else {
                    otaBeaconDeviceListCombo.setDisable(false);
                    scanBeaconLbl.setText("");
                    scanBeaconProgressIcon.setVisible(false);
                    otaBeaconDeviceListCombo.getItems().add(newValue);
                    otaBeaconDeviceListCombo.setVisibleRowCount(0);
                    // Visible rows are set to 0 and then to the item count so the popup resizes to
                    // the new list.
                    otaBeaconDeviceListCombo.setVisibleRowCount(otaBeaconDeviceListCombo.getItems().size());
                }

                if (!otaBeaconDeviceListCombo.getItems().isEmpty()) {
                    otaBeaconDeviceListCombo.setDisable(false);
                }

            });

        }
    };

    /**
     * A row click selects the command at its grid row; if the list was filtered by a search, the
     * search is reset to the full list.
     */
    private final EventHandler<MouseEvent> aciMouseEvHandler = (MouseEvent event) -> {
        Node source = (Node) event.getSource();
        changeSelectedAciCommand(GridPane.getRowIndex(source));

        if (fromSearchCmd) {
            resetSearchCommand();
        }

    };

    /**
     * OTA progress: "Configured" triggers the flash, "Flashed" shows completion and detaches this
     * listener, "Aborted" clears the device list and resets both OTA properties for a new scan.
     */
    ChangeListener<String> beaconOTAconfigListener = new ChangeListener<String>() {

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            if ("Configured".equals(newValue)) {
                controller.flashOtaDevices(DEFAULT_OTA_BEACON_FILE, otaAddresTxt.getText());
            } else if ("Flashed".equals(newValue)) {
                Platform.runLater(() -> {
                    scanBeaconLbl.setText("");
                    scanBeaconProgressIcon.setVisible(false);
                    loadBeaconBtn.setDisable(true);
                    loadBeaconLbl.setText("Configuration done");
                    loadBeaconLbl.setVisible(true);
                });

                ModelFx.otaConfigStatusPropty.removeListener(this);
            } else if ("Aborted".equals(newValue)) {
                Platform.runLater(() -> {
                    otaBeaconDeviceListCombo.getItems().clear();
                    scanBeaconLbl.setText("");
                    loadBeaconLbl.setText("Transfer error");
                    loadBeaconLbl.setVisible(true);
                    scanBeaconProgressIcon.setVisible(false);
                    otaBeaconDeviceListCombo.setDisable(true);
                    ModelFx.otaConfigStatusPropty.setValue("Started");
                    ModelFx.otaDevicesPropty.setValue("-1");

                });
            }

        }
    };

    private final EventHandler<MouseEvent> handleAciLog = (MouseEvent event) -> {
        Node hb = (Node) event.getSource();
        Node bp = hb.getParent();
        // The row index is the command number; gridLine is its offset from the first remaining row
        // after old rows were trimmed.
        int rowIndex = GridPane.getRowIndex(bp);

        double gridLine = rowIndex - GridPane.getRowIndex(sentReceivedCommandGrid.getChildren().get(0));
        double curPos = aciLogScrollPane.vvalueProperty().getValue();

        // A bound vvalue would throw on setValue, so any binding is removed first.
        if (aciLogScrollPane.vvalueProperty().isBound()) {
            aciLogScrollPane.vvalueProperty().unbind();
        }

        // A single click highlights and toggles details, a double click opens the popup.
        if (event.getClickCount() == 1) {

            highlightCmdLogLine(rowIndex, sentReceivedCommandGrid);
            SentReceivedCmd cmd = model.getCommand(rowIndex);
            showLogDetails(cmd.getCmdDetails(), (BorderPane) bp);

        } else if (event.getClickCount() == 2) {

            SentReceivedCmd cmd = model.getCommand(rowIndex);
            openLogPopup(cmd);

        }
        // Restores the scroll position that the details change may have moved.
        aciLogScrollPane.vvalueProperty().setValue(curPos);

        Platform.runLater(() -> {

            int lastRow = sentReceivedCommandGrid.getChildren().size();

            Timeline timeline = new Timeline();

            double yScroll;
            // Animated scroll over 300 ms: rows within 12 of the start go to 0, within 12 of the
            // end go to 1, otherwise (gridLine - 12) / (lastRow - 24), so row 50 of 100 gives 0.5.
            if (gridLine < 12) {
                yScroll = 0;
            } else if (gridLine > lastRow - 12) {
                yScroll = 1;
            } else {
                yScroll = (gridLine - 12) / (lastRow - 24);
            }

            KeyValue kv2 = new KeyValue(aciLogScrollPane.vvalueProperty(), yScroll);

            KeyFrame kf = new KeyFrame(Duration.millis(300), kv2);

            timeline.getKeyFrames().add(kf);
            timeline.play();

        });

    };

    /**
     * Listener to the script next line synchronizer
     */
    private ChangeListener<Number> scriptReadLineProptyListener = new ChangeListener<Number>() {

        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // Acts only during a script run: each index up to the line count is highlighted and
            // processed, and reaching the end stops the run.
            if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {
                if (newValue.intValue() < model.getScriptLines().size()) {
                    // The stored pair holds the file line number (used for highlighting and error
                    // reporting) and the line text.
                    Pair<Integer, String> p = model.getScriptLines().get(newValue.intValue());
                    // current script line updates the model currentscript line to display error script management
                    model.setCurrentScriptLine(p);

                    // Update UI script progress
                    highlightProgressLine(p.getKey());
                    script.processNextLine(p);
                } else {
                    model.setScriptStopped();
                    // check if verdict ask for this script
                    if (scriptVerdictCB.isSelected()) {
                        // The verdict dialog is offered only when the checkbox is ticked.
                        openVerdictPopup();
                    }

                    // Unlocks the pane, raises STOP_SCRIPT to restore the tabs, and requests
                    // garbage collection.
                    lockUi(false);
                    ModelFx.transitionPropty.setValue(enumTransitions.STOP_SCRIPT.name());
                    LOGGER.info("End of script parsing");
                    System.gc();
                }
            }

        }
    };

    /**
     * Start script is disabled with no file name or when the model's version text is empty;
     * otherwise it follows the DUT state unless an RF test is running.
     */
    private ChangeListener<String> scriptFileNameProptyListener = new ChangeListener<String>() {

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            Platform.runLater(
                    () -> {
                        if (("".equals(newValue) || "".equals(model.getVersions()))) {
                            startScriptBtn.setDisable(true);
                        } else if (!ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TX.name())
                                && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_RX.name())
                                && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_TONE.name())
                                && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name())) {

                            startScriptBtn.setDisable(!model.isDutOpenned());
                        }
                    }
            );
        }

    };

    /**
     * A true value advances the script by one line; being a change listener, two advances in a row
     * need a false between them.
     */
    private ChangeListener<Boolean> continueScriptBtnStatusPropertyListener = new ChangeListener<Boolean>() {

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {
                if (newValue) {
                    ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
                }
            }

        }
    };

    /**
     * The transition text is turned into the enum with valueOf, which throws for a string that is
     * not one of its constant names.
     */
    private ChangeListener<String> transitionProptyListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            manageControls(enumTransitions.valueOf(newValue));
        }
    };
}
