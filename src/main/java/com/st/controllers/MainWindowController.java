/*
 * Runs the main window of a JavaFX desktop tool that drives a device programmer. At startup,
 * initialize reads saved settings from a properties file under the user's home folder into static
 * fields of the other controllers. It also registers callbacks through which the native programmer
 * reports log lines, popups and progress, and shows those log lines in a WebView. The main
 * splitPane keeps the current view at index 0 and the log at index 1; each show or display method
 * swaps index 0 for a view loaded from FXML and records the open view in static flags. A side menu
 * animates open and closed, and mass erase runs on a background task.
 */
package com.st.controllers;

import com.st.api.IProgrammer;
import com.st.api.Programmer;
import com.st.edition.EditionWindow;
import com.st.ob.OptionBytesWindow;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Optional;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.animation.RotateTransition;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.apache.commons.lang3.SystemUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class MainWindowController implements Initializable{

    /**
     * Footer links wired in initialize. On Linux or macOS each opens its page through
     * openHyperLinkLinux; on other systems it uses the static services field, which must be set
     * before a link is clicked.
     */
    @FXML
    public Hyperlink LgHypLink;

    @FXML
    public Hyperlink FbHypLink;

    @FXML
    public Hyperlink YtHypLink;

    @FXML
    public Hyperlink TwHypLink;

    @FXML
    public Hyperlink CmHypLink;
    
    /**
     * Built in createMenuButtons rather than by FXML, so they stay null until initialize runs;
     * they are shown or hidden together with their buttons.
     */
    private Separator securitySeparator;
    private Separator wbSeparator;
    private Separator sigfoxSeparator;


    @FXML private Button hamburger;

    @FXML private Canvas color;

    @FXML private Label connectionState;

    @FXML private Label windowName;

    @FXML public StackPane stackPane;

    @FXML public SplitPane splitPane;

    @FXML public SplitPane configSplitPane;

    @FXML public VBox sideMenu;

    @FXML private CheckMenuItem betaServices;

    @FXML private RadioButton verbo1;

    @FXML private RadioButton verbo2;

    @FXML private RadioButton verbo3;

    @FXML public HBox mainPane;

    @FXML private WebView WebText;

    @FXML public ProgressBar progressBar;

    @FXML public Label percent;

    @FXML private Button programButton;

    @FXML private VBox newMenu;

    @FXML private VBox SubMenu;

    @FXML public Button memEdit;
    @FXML public Button prog;
    @FXML public Button ob;
    @FXML public Button core;
    /**
     * Built in code by createMenuButtons, not injected; it only appears in SubMenu once activateWB
     * or setWbVisibility adds it.
     */
    public Button wb;
    @FXML public Button swv;
    @FXML public Button el;
    /**
     * Built by createMenuButtons like wb. Security is added to SubMenu there, while sigfox waits
     * for setSigfoxVisibility.
     */
    public Button security;
    public Button sigfox;
    
    @FXML public Button massErase;
    @FXML private MenuButton help;
    @FXML private Button cancel;

    @FXML private Hyperlink STHypLink;

    /**
     * Drawing context of the color canvas; a filled 19x19 circle on it acts as the connection
     * indicator.
     */
    private GraphicsContext graph;

    /**
     * Views swapped into index 0 of splitPane. program, Core, WB, SWV and SigFOX are loaded once
     * and reused; extern and secure are reloaded on every visit.
     */
    public Parent editionTabs;
    private Parent config;
    private Parent program;
    public Parent Core;
    public Parent WB;
    public Parent SWV;
    public Parent SigFOX;
    
    private Parent extern;

    private Parent secure;

    private ToggleGroup togo;

    /**
     * Loaders are kept after loading so that later visits to an already loaded view can fetch its
     * controller again with getController.
     */
    private FXMLLoader configLoader;

    private FXMLLoader programmingWindowLoader;

    private FXMLLoader MCUCoreWindowLoader;
    
    private FXMLLoader WBWindowLoader;
    
    private FXMLLoader SWVWindowLoader;

    private FXMLLoader externalWindowLoader;
    
    private FXMLLoader securityWindowLoader;
    
    private FXMLLoader sigfoxWindowLoader;

    private ConfigController configLayout;

    private ProgrammingWindowController progController;

    public MCUCoreWindowController MCUCoreController;
    
    public WBWindowController WBController;
    
    public SWVWindowController SWVController;

    private ExternalWindowController externController;

    private SecurityWindowController securityController;
    
    private SigFoxWindowController sigfoxController;

    private Programmer programmer;

    /**
     * Singleton from EditionWindow.getInstance; the default view at index 0 and the target of
     * memory reads after a mass erase.
     */
    public EditionWindow editWindow;
    
    public IProgrammer.debugConnectParameters dbg = new IProgrammer.debugConnectParameters();

    /**
     * Stays null until it is assigned from outside; displayOptionBytesWindow refuses to switch
     * views while it is null.
     */
    public OptionBytesWindow optionBytes = null;

    /**
     * True while the side menu is expanded. Each view-switching handler fires hamburger first so
     * the menu collapses before the view changes.
     */
    private boolean hamburgerOn = false;

    /**
     * Ensures the scene-wide mouse filter in showSideMenu is registered only on the first toggle.
     */
    private boolean eventFiltered = false;

    /**
     * Static flags naming the view now shown; each show method sets its own flag and clears the
     * others, so other controllers can read them without a reference to this one.
     */
    public static boolean isMcuCoreWinOpen = false;

    public static boolean isWBWinOpen = false;

    public static boolean isSigFoxWinOpen = false;
    
    public static boolean isOBWinOpen = false;
    
    public static boolean isSWVWinOpen = false;

    public static boolean isAddServicesSelect = false;

    /**
     * Status returned by programmer.MassErase, written on the erase thread and read in succeeded
     * on the FX thread; 0 leads to a memory read, and any other value leads to setProgress(2).
     */
    int eraseStatus = 0;

    /**
     * Incremented once for each message that append writes into the log page.
     */
    private int msgCounter = 0;

    /**
     * Last used folders and files, static so that every window shares them; initialize fills them
     * from the properties file when the matching keys exist.
     */
    public static File lastDir = null;
    public static File lastOpenFileDir = null;
    public static File lastBinOpenFileDir = null;

    public static String lastFile = null;
    public static String lastWbStack = null;
    public static String lastWbStackLoadAddress = null;
    public static ArrayList<String> filesList = new ArrayList<>();
    /**
     * Divider positions kept as strings. They start from the properties file (defaults "0.83" and
     * "0.65") and are kept current by the divider listeners added in initialize.
     */
    public static String logSize,configSize;
    public Properties prop;

    /**
     * Reference width used to turn the config panel's width into a divider fraction; for example a
     * 197.2-pixel panel gives 1 - 197.2/1160 = 0.83.
     */
    public double normalMainWindowSize = 1160;

    final static int MAXfirstGlicherepeat = 100;
    /**
     * Counts down once per appended message. While it is positive, append toggles the WebText zoom
     * between 1.0 and 1.01; clearLog and refreshGlitchesMonitor reset it to 100.
     */
    public static int firstGlicherepeat = MAXfirstGlicherepeat;

    public static HostServices services;

    private WebEngine engine;
    /**
     * Plain-text copy of every appended message, one per line and without colors; saveLog writes
     * it to disk and clearLog empties it.
     */
    private String logString = "";
    /**
     * Cached body node of the log page; both it and doc are cleared by clearLog so that append
     * fetches them again from the reloaded page.
     */
    private Node webElement;
    private Document doc;
    Text textElement;

    /**
     * Holds append runnables that arrived while the WebEngine was still loading. The load-state
     * listener in initialize runs them in order once loading succeeds, so no message is written
     * into a document that is being replaced.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    private String HTMLHead = "<!DOCTYPE html>"+

            "<HTML>"+		
            "<body>"+
            "<script language=\"javascript\" type=\"text/javascript\">"+
            "       function toBottom(){"+
            "window.scrollTo(0, document.body.scrollHeight); "+
            "}"+
            "</script>"+
            "</head>"+
            "<body onload='toBottom()'>"+
            "<p>";

    /**
     * Empty page loaded into the log at startup and on every clearLog; append writes its messages
     * into this page's body element.
     */
    private String HTMLBody = "<!DOCTYPE html>"+
            "<html>"+
            "<head>"+
            " </head>"+
            "<body>"+ 			
            "</body>"+
            "</html>";
    /**
     * Forwards only once the WB view has been displayed, because WBController is only assigned in
     * displayWBWindow.
     */
    public void mainEnableWbForBootloader(){
        if (WBController!=null)
            WBController.enableWbForBootloader();
    }
    
    /**
     * Opens the URL in the desktop browser on a new thread, so the FX thread does not wait on the
     * browser. It does nothing when browsing is unsupported, and parse or browse errors are caught
     * and ignored.
     */
    public void openHyperLinkLinux(String urlString) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            new Thread(() -> {
                try {
                    Desktop.getDesktop().browse(new URL(urlString).toURI());
                } catch (IOException | URISyntaxException ex) {
                }
            }).start();
        }
    }

    /**
     * Posts the work to the FX thread because callers include native callbacks. If the page is
     * still loading, the runnable parks itself in queue and is rerun after loading succeeds.
     * Otherwise it adds one div holding a font element with the given color attribute and the
     * text.
     */
    private void append(String msg,String textColor) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // SCHEDULED or RUNNING means loadContent has not finished, for example just after
                // clearLog; touching the DOM now would write into the page that is about to be
                // replaced.
                Worker.State loadState = engine.getLoadWorker().getState();
                if (loadState == Worker.State.SCHEDULED || loadState == Worker.State.RUNNING) {
                    queue.add(this);
                    return;
                }
                String id = "id" + Integer.toString(msgCounter++);
                String newId = "id" + Integer.toString(msgCounter);
                // doc is fetched lazily on the first message after startup or after clearLog, when
                // the new page is guaranteed to have finished loading.
                if(doc == null) {
                    doc = engine.getDocument();

                    if (doc.getElementsByTagName("body").getLength() == 0)
                    {
                        doc.createElement("br");
                    }
                }
                // The first body element is cached; every later message is appended under this
                // same node until clearLog resets it.
                if(webElement == null) {
                    webElement = doc.getElementsByTagName("body").item(0);
                }

                Node colorNode = doc.createElement("font");
                ((Element) colorNode).setAttribute("color", textColor);

                // changing color to give information according to type of message

                textElement = doc.createTextNode(msg);

                colorNode.appendChild(textElement);
                Node newLineNode = doc.createElement("div");

                newLineNode.appendChild(colorNode);

                // Scrolls to the bottom before the new line is added, so the view follows the log
                // as it grows.
                engine.executeScript("window.scrollTo(0, document.body.scrollHeight,'smooth')");
                // toggle the zoom of WebText slightly while the counter is positive
                if (firstGlicherepeat>0){
                    if (WebText.getZoom() == 1.01){
                        WebText.setZoom(1.0);
                    }else
                        WebText.setZoom(1.01);
                }
                // Decrements on every message, including after it reaches zero, so the value goes
                // negative once 100 messages pass without a reset.
                firstGlicherepeat--;

                // The visible line and the plain-text copy in logString are updated together,
                // keeping the saved log in step with what is displayed.
                webElement.appendChild(newLineNode);
                // store log data to save to file
                logString+=msg+"\n";
            }
        });
    }
    
    /**
     * Restores the full zoom-toggle count and scrolls to the bottom; the log callback calls this
     * after every Title message.
     */
    public void refreshGlitchesMonitor(){
        firstGlicherepeat = MAXfirstGlicherepeat;
        Platform.runLater(() -> {
            engine.executeScript("window.scrollTo(0, document.body.scrollHeight,'smooth')");
        });
    }
    
    /**
     * Creates the three image buttons that are not in the FXML, all sharing one transparent bold
     * style. Only security and its separator are added to SubMenu here; wb and sigfox join SubMenu
     * later through activateWB, setWbVisibility or setSigfoxVisibility.
     */
    private void createMenuButtons(){
        final String sStyle = "-fx-background-color: transparent; "+
                "-fx-border-color: transparent;"+
                "-fx-text-fill: white;"+
                "-fx-font-weight: bold;"+
                "-fx-font-size: 15;"+
                "-fx-cursor:hand;"+
                "-fx-padding: 5 5;";

        // Images are read from classpath resources, so each PNG must be packaged under /images.
        Image sigfoxImage = new Image(getClass().getResourceAsStream("/images/sigfox.png"));
        sigfox =new javafx.scene.control.Button("",new ImageView(sigfoxImage));
        sigfox.setStyle(sStyle);
        sigfoxSeparator = new Separator();
        sigfoxSeparator.getStylesheets().add("/styles/MainWindow.css");
        sigfox.setOnAction(new EventHandler<ActionEvent>() { // called when mouse clicked on sigFox button
            @Override
            public void handle(ActionEvent e) {
                showSigFoxWindow(e); // display SigFox window
            }
        });

        Image wbImage = new Image(getClass().getResourceAsStream("/images/wb.png"));
        wb =new javafx.scene.control.Button("",new ImageView(wbImage));
        wb.setStyle(sStyle);
        wbSeparator = new Separator();
        wbSeparator.getStylesheets().add("/styles/MainWindow.css");
        wb.setOnAction(new EventHandler<ActionEvent>() { // called when mouse clicked on WB button
            @Override
            public void handle(ActionEvent e) {
                showWBWindow(e); // display WB window
            }
        });

        Image securityImage = new Image(getClass().getResourceAsStream("/images/security.png"));
        security =new javafx.scene.control.Button("",new ImageView(securityImage));
        security.setStyle(sStyle);
        securitySeparator = new Separator();
        securitySeparator.getStylesheets().add("/styles/MainWindow.css");
        security.setOnAction(new EventHandler<ActionEvent>() { // called when mouse clicked on security button
            @Override
            public void handle(ActionEvent e) {
                showSecurityWindow(e); // display security window
            }
        });
        // Separator first, then button, so the separator sits above the security entry in the
        // menu.
        SubMenu.getChildren().addAll(securitySeparator, security);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Must run before anything else, because later steps and other controllers touch the wb,
        // security and sigfox buttons and their separators.
        createMenuButtons();
        
        engine = WebText.getEngine();
        // When a page load succeeds, this drains queue, running each append that was deferred
        // while the load was in progress.
        engine.getLoadWorker().stateProperty().addListener((obs, oldState, newState) -> {
            if (newState == Worker.State.SUCCEEDED) {
                Runnable pending;
                while ((pending = queue.poll()) != null) {
                    pending.run();
                }
            }
        });

        // configure log file

        engine.setUserStyleSheetLocation("data:,body { font: 12px Lucida Console; }");
        WebText.setStyle("-fx-border-width:2;-fx-border-style: solid inside;");		
        // Starts the asynchronous load of the empty log page; any message arriving before it
        // finishes goes through queue.
        engine.loadContent(HTMLBody);
        newMenu.toFront();

        // create an instance of programmer API
        programmer = Programmer.getInstance();

        // External loaders are looked up relative to the process working directory.
        programmer.setLoadersPath(System.getProperty("user.dir"));

        // load saved configuration
        prop = new Properties();
        InputStream input = null;
        // The settings file lives in a different folder under user.home on Windows than on other
        // systems. If it is missing, the resulting IOException skips all the assignments below, so
        // the static fields keep their earlier values.
        try {
            if (SystemUtils.IS_OS_WINDOWS){
                input = new FileInputStream(System.getProperty("user.home")+"/STMicroelectronics/STM32CubeProgrammer/config.properties");

            }else {
                input = new FileInputStream(System.getProperty("user.home")+"/.STM32CubeProgrammer/config.properties");
            }
            prop.load(input);
            String lastInterface = prop.getProperty("interface");
            if (lastInterface!=null){
                ConfigController.lastInterface = Integer.valueOf(lastInterface);
            }
            String savedFilter = prop.getProperty("LoadersFilter");
            if (savedFilter!=null){
                ExternalWindowController.filterSearch = savedFilter;
            }
            // Comma-separated list. Each piece is appended to EditionController.addresses;
            // String.split drops trailing empty pieces but keeps inner ones, so "a,,b" adds an
            // empty entry.
            String iniAddresses=prop.getProperty("addresses");
            if (iniAddresses!=null){
                String[] addresses = iniAddresses.split(",");
                for (String address : addresses) {
                    EditionController.addresses.add(address);
                }
            }
            // Same comma-splitting as addresses, filling the programming window's file history.
            String iniDownloadFile=prop.getProperty("downloadFile");
            if (iniDownloadFile!=null){
                String[] files = iniDownloadFile.split(",");
                for (String file : files) {
                    ProgrammingWindowController.filesList.add(file);
                }
            }
            String iniReadPath=prop.getProperty("readFileLastPath");
            String iniBinReadPath=prop.getProperty("readBinDirLastPath");
            String iniLastOpenFile=prop.getProperty("readLastOpenFile");
            String iniLastCOM=prop.getProperty("lastCOM");
            String iniLastWbStack=prop.getProperty("lastWbStack");
            // Empty pieces are skipped here, unlike the address and download lists above.
            if (iniLastWbStack!=null){
                String[] files = iniLastWbStack.split(",");
                for (String file : files) {
                    if (!file.isEmpty()) WBWindowController.filesList.add(file);
                }
            }
            String iniLastWbStackLoadAddress=prop.getProperty("lastWbStackLoadAddress");
            if (iniLastWbStackLoadAddress!=null){
                WBWindowController.wbStartAddressField = iniLastWbStackLoadAddress;
            }
            if (iniReadPath!=null){
                lastOpenFileDir=new File(iniReadPath);
            }
            if (iniBinReadPath!=null){
                lastBinOpenFileDir=new File(iniBinReadPath);
            }
            if (iniLastOpenFile!=null){
                lastFile=iniLastOpenFile;
            }
            if (iniLastCOM!=null){
                ConfigController.lastCOM=iniLastCOM;
            }
            if (iniLastWbStack!=null){
                lastWbStack=iniLastWbStack;
            }
            if (iniLastWbStackLoadAddress!=null){
                lastWbStackLoadAddress=iniLastWbStackLoadAddress;
            }
            String iniLogPath=prop.getProperty("logLastPath");
            if (iniLogPath!=null){
                lastDir=new File(iniLogPath);
            }
            // Both modes default to 0. Integer.decode accepts decimal, "0x" hex and leading-zero
            // octal, so "0x2" gives 2; unparsable text prints a note and keeps 0.
            int cmode=0, rmode=0;
            String connectionMode = prop.getProperty("connectionMode");
            if (connectionMode!=null){
                try{
                    cmode= Integer.decode(connectionMode);
                }catch (NumberFormatException e){
                    System.out.println("No connection mode");
                }
            }
            String resetMode = prop.getProperty("resetMode");
            if (resetMode!=null){
                try{
                    rmode= Integer.decode(resetMode);
                }catch (NumberFormatException e){
                    System.out.println("No reset mode");
                }
            }
            ConfigController.cMode=cmode;
            ConfigController.rMode=rmode;
            // A missing key gives 115200, but a key that is present and unparsable leaves bRate at
            // 0.
            int bRate=0;
            String baudrate = prop.getProperty("baudrate");
            if (baudrate!=null){
                try{
                    bRate= Integer.decode(baudrate);
                }catch (NumberFormatException e){
                    System.out.println("No baudrate");
                }
            }else{
                bRate=115200;
            }
            ConfigController.bRate=bRate;
            // Boolean.valueOf yields true only for "true" in any letter case; a missing key (null)
            // or any other text gives false.
            ProgrammingWindowController.verifyCheck = Boolean.valueOf(prop.getProperty("verify"));
            ProgrammingWindowController.skipCheck = Boolean.valueOf(prop.getProperty("skip"));
            ProgrammingWindowController.resetCheck = Boolean.valueOf(prop.getProperty("reset"));
            ProgrammingWindowController.fullChipEraseCheck = Boolean.valueOf(prop.getProperty("fullChipErase"));
            ProgrammingWindowController.programmingOptionEnableCheck = Boolean.valueOf(prop.getProperty("downloadOptions"));
            ProgrammingWindowController.obEnableCheck = Boolean.valueOf(prop.getProperty("obEnable"));
            // May be null when the key is absent.
            ProgrammingWindowController.obCommand = prop.getProperty("obCommands");
            String nbLoadersSelected = prop.getProperty("nbLoadersSelected");
            String loaderIndex = prop.getProperty("loaderIndex");

        }catch (IOException ex) {
            System.out.println("No properties file found");

            ex.printStackTrace();
        } finally{
            if(input!=null){
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The edition view instance shared with other code; it is wired to configLayout and this
        // controller after Config.fxml loads.
        editWindow = EditionWindow.getInstance();

        // This callback resets the progress bar
        programmer.callbacks.initProgressBar  = new IProgrammer.displayCallBacks.InitPB (){

            @Override
            public void invoke(){
                // The native code may call back off the FX thread, so every callback posts its UI
                // changes through Platform.runLater.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(0);

                    }
                });
            }

        };

        // This callback is called to display Log messages.
        // The message type is passed as msgType parameter
        // The call back returns the message to be displayed as
        // as the str parameter.
        // msgType =2: information popup
        // msgType =4: warning popup
        // msgType =5: error popup, unless the operation was canceled
        programmer.callbacks.logMessage = new IProgrammer.displayCallBacks.logM(){
            @Override
            public void invoke(int msgType , WString str){
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Verbosity 1 stamps messages to the second; levels 2 and 3 add
                        // milliseconds.
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf;
                        if(verbo1.isSelected())
                            sdf = new SimpleDateFormat("HH:mm:ss");
                        else
                            sdf = new SimpleDateFormat("HH:mm:ss:SSS");

                        // str2 keeps the raw text, which the popups below use when the verbosity
                        // filter rejects the message. The filter always passes types other than 6,
                        // 7 and 8; with verbo1 it also passes 6, with verbo2 6 and 7, and with
                        // verbo3 all three.
                        String str2 = str.toString();

                        // display in Log message window according to verbosity level selected
                        if((msgType != 6 && msgType != 7 && msgType != 8) ||
                                (msgType <= 6 && verbo1.isSelected()) || (msgType <= 7 && verbo2.isSelected()) || (msgType <= 8 && verbo3.isSelected())){
                            // Newlines are stripped so each message stays on one log line; text
                            // that is empty after stripping is not logged, though it can still
                            // open a popup.
                            str2 = str.toString().replace("\n", "");
                            if(!str2.isEmpty()){

                                // Colors are chosen by comparing msgType with MSGTYPE ordinals, so
                                // the enum order on the Java side must match the integers the
                                // native code sends.
                                if(msgType == IProgrammer.MSGTYPE.Error.ordinal()|| msgType == IProgrammer.MSGTYPE.ErrorNoPopup.ordinal()){

                                    //Log error messages in red
                                    append(sdf.format(cal.getTime()) + " : " + str2, "#AE0158");

                                }else if(msgType == IProgrammer.MSGTYPE.GreenInfo.ordinal() || msgType == IProgrammer.MSGTYPE.GreenInfoNoPopup.ordinal()){
                                    // Log information messages in green
                                    append(sdf.format(cal.getTime()) + " : " + str2, "#BACB16");

                                }else if(msgType == IProgrammer.MSGTYPE.Warning.ordinal() || msgType == IProgrammer.MSGTYPE.WarningNoPopup.ordinal()){
                                    // Log warning messages in orange
                                    append(sdf.format(cal.getTime()) + " : " + str2, "orange");

                                }else if(msgType == IProgrammer.MSGTYPE.Verbosity_3.ordinal()){
                                    // Log verbosity level 3 messages in gray
                                    append(sdf.format(cal.getTime()) + " : " + str2, "#506987");

                                }else if(msgType == IProgrammer.MSGTYPE.Verbosity_2.ordinal()){
                                    // Log verbosity level 2 messages in blue
                                    append(sdf.format(cal.getTime()) + " : " + str2, "#1E90FF");

                                }else if(msgType == IProgrammer.MSGTYPE.Title.ordinal()){
                                    // Log title messages in pink
                                    append(sdf.format(cal.getTime()) + " : " + str2, "#e20dcd");
                                    // A Title message resets the zoom-toggle count and rescrolls
                                    // the log.
                                    refreshGlitchesMonitor();
                                }else if (msgType == IProgrammer.MSGTYPE.LogGuiNoDisplay.ordinal()){
                                    // not displayed in the log window
                                }else{
                                    // Log other messages in blue
                                    append(sdf.format(cal.getTime()) + " : " + str2, "blue");

                                }
                            }
                        }
                        // Popups depend only on msgType (2, 4 or 5), not on the verbosity filter.
                        // Each is owned by the prog button's window, restores that window if it is
                        // minimised, and blocks in showAndWait.
                        Alert message = null;

                        if (msgType == 2) // display information messages
                        {
                            message = new Alert(Alert.AlertType.INFORMATION,str2 ,
                                    new ButtonType[0]);

                            message.initOwner(prog.getScene().getWindow());
                            ((Stage)message.getOwner()).setIconified(false);
                            message.setHeaderText(null);
                            message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
                            message.showAndWait();

                        }
                        if (msgType == 4)// display warning messages
                        {
                            message = new Alert(Alert.AlertType.WARNING,str2 ,
                                    new ButtonType[0]);

                            message.initOwner(prog.getScene().getWindow());
                            ((Stage)message.getOwner()).setIconified(false);
                            message.setHeaderText(null);
                            message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
                            message.showAndWait();

                        }
                        if (msgType == 5) // display error messages if user did not cancel operation
                        {
                            // Error popups are suppressed once programmer.isCanceled reports a
                            // user cancel; the error is still logged above.
                            if(!programmer.isCanceled())
                            {
                                message = new Alert(Alert.AlertType.ERROR,str2 ,
                                        new ButtonType[0]);

                                message.initOwner(prog.getScene().getWindow());
                                ((Stage)message.getOwner()).setIconified(false);
                                message.setHeaderText(null);
                                message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
                                message.showAndWait();
                            }
                        }
                    }
                });
            }
        };

        // This callback is called each time there is a progress during a flash programming operation
        // x is the value of the progress and y is the maximum value
        programmer.callbacks.loadBar  = new IProgrammer.displayCallBacks.loadB (){
            // x is the progress and y the maximum; z is not read.
            @Override
            public void invoke(int x , int y, int z){

                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {

                        progressBar.setStyle("-fx-accent: #BACB16");
                        // The fraction drives the bar, and the percentage is cut to a whole number
                        // and clamped to 0–100. For example x=50, y=200 gives 25%, and x=210,
                        // y=200 gives 105, which is shown as 100%.
                        progressBar.setProgress((double)x/y);
                        
                        double percentValue = (double)x/y;
                        percentValue  = 100 * percentValue;
                        int per = (int)(percentValue);
                        if (per > 100){
                            per = 100;
                        }
                        if (per < 0){
                            per = 0;
                        }
                        percent.setText(per + "%");

                    }
                });
            }
        };
        // register callbacks functions to be called by the native code of the programmer
        programmer.setDisplayCallbacks();

        // The side menu node from FXML is taken off the stack pane at startup; newMenu is the menu
        // that is animated.
        stackPane.getChildren().remove(sideMenu);

        graph = color.getGraphicsContext2D();

        // Starts in the same color setConnectedLed uses for the disconnected state.
        graph.setFill(Color.valueOf("#AE0158"));
        graph.fillOval(0, 0, 19, 19);

        // The edition view is added last and then swapped to index 0, so the log ends up at index
        // 1. Every view switch later keeps this layout.
        splitPane.getItems().add(editWindow);

        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);

        // group radio buttons to have only one selected
        togo = new ToggleGroup();
        verbo1.setToggleGroup(togo);
        verbo2.setToggleGroup(togo);
        verbo3.setToggleGroup(togo);
        // Firing the button selects it within togo, making verbosity 1 the startup level.
        verbo1.fire();

        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(1);

        // load configuration window
        configLoader = new FXMLLoader(getClass().getResource("/fxml/Config.fxml"));

        // If the load fails, config stays null and the print is the only sign of it; the lines
        // below then use a null controller.
        try {
            System.out.println(configLoader.getLocation());
            config = configLoader.<Parent>load();
        } catch (IOException e) {
            System.out.println("Could not load Config.fxml");
            e.printStackTrace();
        }

        configSplitPane.getItems().addAll(splitPane,config);

        // Links the config controller and the edition window back to this controller, so they can
        // call its public methods such as addLogMessage.
        configLayout = configLoader.getController();

        configLayout.setMainController(this);

        editWindow.setConfigController(configLayout);

        editWindow.setMainController(this);

        // Restores the saved divider positions. The listeners added below keep logSize equal to
        // the log divider, while configSize is computed from the config panel width against
        // normalMainWindowSize.
        configSize = prop.getProperty("ConfigSize","0.83");
        logSize = prop.getProperty("LogSize","0.65");
        configSplitPane.setDividerPosition(0, Double.valueOf(configSize));
        splitPane.setDividerPosition(0, Double.valueOf(logSize));
        
        // Stays disabled until disableCancel(false) is called, typically when an operation starts.
        cancel.setDisable(true);

        ((SplitPane.Divider)splitPane.getDividers().get(0)).positionProperty().addListener(o -> logSize = Double.toString(splitPane.getDividerPositions()[0]));
        ((SplitPane.Divider)configSplitPane.getDividers().get(0)).positionProperty().addListener(o -> configSize = Double.toString(1-configLayout.configPanel.getWidth()/normalMainWindowSize));

        // Each link follows the same rule: openHyperLinkLinux on Linux or macOS, the application
        // HostServices elsewhere.
        STHypLink.setTooltip(new Tooltip("Go to ST home page"));
        STHypLink.setOnAction(event -> {
            if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC){
                openHyperLinkLinux("www.st.com");
            } else{
                services.showDocument("www.st.com");
            }
        });
        CmHypLink.setTooltip(new Tooltip("Go to ST Community Forum"));
        CmHypLink.setOnAction(event -> {
            if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC){
                openHyperLinkLinux("https://community.st.com");
            } else{
                services.showDocument("https://community.st.com");
            }
        });
        TwHypLink.setTooltip(new Tooltip("Go to ST Twitter profile"));
        TwHypLink.setOnAction(event -> {
            if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC){
                openHyperLinkLinux("https://twitter.com/st_world");
            } else{
                services.showDocument("https://twitter.com/st_world");
            }
        });
        YtHypLink.setTooltip(new Tooltip("Go to ST Youtube channel"));
        YtHypLink.setOnAction(event -> {
            if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC){
                openHyperLinkLinux("https://www.youtube.com/c/STMicroelectronics");
            } else{
                services.showDocument("https://www.youtube.com/c/STMicroelectronics");
            }            
        });
        FbHypLink.setTooltip(new Tooltip("Go to ST Facebook profile"));
        FbHypLink.setOnAction(event -> {
            if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC){
                openHyperLinkLinux("www.facebook.com/STMicroelectronics.NV");
            } else{
                services.showDocument("www.facebook.com/STMicroelectronics.NV");
            }
        });
        LgHypLink.setTooltip(new Tooltip("Go to ST Product Longevity Commitment page"));
        LgHypLink.setOnAction(event -> {
            if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC){
                openHyperLinkLinux("www.st.com/content/st_com/en/support/resources/product-longevity.html");
            } else{
                services.showDocument("www.st.com/content/st_com/en/support/resources/product-longevity.html");
            }
        });

    }

    /**
     * Set fields in programming Window Controller.
     * @param prgCtrl Programming Window Controller
     */
    void setProgrammingController(ProgrammingWindowController prgCtrl) {
        // Lets the programming controller register itself; cancelProgress, mass erase and the
        // external view use this reference, and each may find it null.
        progController = prgCtrl;
    }

    /**
     * Turn on or off connection LED.
     * @param isConnected Connection state.
     */
    void setConnectedLed(boolean isConnected) {
        // Repaints the 19x19 indicator in one of two colors and sets the status text; the
        // connected branch also prints the current view title to standard output.
        if (isConnected) {
            connectionState.setText("Connected");
            graph.setFill(Color.valueOf("#BACB16"));
            graph.fillOval(0, 0, 19, 19);
            String windowTitle = windowName.getText();
            System.out.println("window name = " + windowTitle);
        } else {
            connectionState.setText("Not connected");
            graph.setFill(Color.valueOf("#AE0158"));
            graph.fillOval(0, 0, 19, 19);
        }
    }

    /**
     * Clean up Log message windows
     * @param event Clear log button event.
     */
    @FXML
    private void clearLog(ActionEvent event) {

        // Reloading the empty page discards the visible log. Nulling doc and webElement makes the
        // next append fetch the new page's body, and messages arriving during the reload wait in
        // queue.
        firstGlicherepeat = MAXfirstGlicherepeat;
        engine.loadContent(HTMLBody);
        doc = null;
        webElement = null;
        logString = "";
    }

    /**
     * Save text in log text area to right place in .log file.
     * @param event Save log button event.
     */
    @FXML
    private void saveLog(ActionEvent event) {
        // Filters to .log files and opens in the last save folder, if it still exists.
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Log files (*.log)", "*.log");
        fileChooser.getExtensionFilters().add(extFilter);
        if(lastDir != null && lastDir.exists()) {
            fileChooser.setInitialDirectory(lastDir);
        }
        File file = fileChooser.showSaveDialog(WebText.getScene().getWindow());

        // A null file means the user closed the dialog, so nothing is written and lastDir keeps
        // its value.
        if(file == null) { 
            return; 
        }

        // Writes the plain-text logString, so colors and markup are not saved.
        SaveFile(logString, file);
        lastDir = file.getParentFile();
    }

    /**
     * Save a text in a file.
     * @param content The text to save in file.
     * @param file The file to save the text in.
     */

    private void SaveFile(String content, File file) {
        // Overwrites the whole file with content using the platform default encoding. A write
        // failure shows an error popup owned by the prog window, and the writer is closed in every
        // case.
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(content);
        } catch (IOException ex) {
            Alert message = new Alert(Alert.AlertType.ERROR,"Could not save log file!" ,
                    new ButtonType[0]);

            message.initOwner(prog.getScene().getWindow());
            ((Stage)message.getOwner()).setIconified(false);
            message.setHeaderText(null);
            message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
            message.showAndWait();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stop the current operation.
     * @param event Cancelling event.
     */
    @FXML
    public void cancelProgress(ActionEvent event) {
        // Asks the native side to stop, then notes it in the log. If the programming controller's
        // isAutoMode is false, it sets it to true, resets the automatic-mode button's label and
        // style, re-enables the config controls and disconnects.
        programmer.cancel();
        addLogMessage("aborting on going operation...");
        if(progController != null && !progController.isAutoMode){
            progController.isAutoMode = true;
            progController.startAutomaticMode.setText("Start automatic mode");
            progController.startAutomaticMode.setStyle("-fx-background-color: #3AA8DB;");
            
            if(configLayout != null){
                configLayout.disableAllConfigComponents(false);
                configLayout.disconnect();
            }
        }
    }

    /**
     * Show a confirmation alert to user in order to mass erase the memory.
     * @param event Activate mass erase.
     */
    @FXML
    private void massErase(ActionEvent event) {
        // Collapses the side menu first, then runs the internal-only confirmation and erase.
        if (hamburgerOn) {
            hamburger.fire();
        }
        massErase(false);
    }

    /**
     * Add side menu to main window.
     * @param event Hamburger button event.
     */
    @FXML
    private void showSideMenu(ActionEvent event) {
        // With the purpose of animation the hamburger button
        RotateTransition rot = new RotateTransition(Duration.millis(250), hamburger);
        // With the purpose of Extending the side menu
        Timer animTimer = new Timer();

        // The button's rotation records the menu state: 0 means collapsed, 90 means expanded. A
        // click during the 250 ms turn, when the angle is neither, matches no branch and only
        // reaches the filter setup below.
        if (hamburger.getRotate() == 0) {
            rot.setByAngle(90);
            rot.setCycleCount(1);
            rot.play();

            // A timer ticks every 10 ms; each tick posts a 15-pixel widening to the FX thread
            // until the width reaches 240. It then sets all the button labels and stops both the
            // task and the timer.
            animTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (newMenu.getWidth() < 240) {
                        Platform.runLater(() -> newMenu.setMaxWidth(newMenu.getWidth() + 15));
                    } else {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                memEdit.setText("Memory & file edition");
                                prog.setText("Erasing & programming");
                                ob.setText("Option bytes");
                                core.setText("MCU core");
                                sigfox.setText("SigFox Credentials");
                                wb.setText("Firmware Upgrade Services");
                                swv.setText("Serial Wire Viewer");
                                el.setText("External loaders");
                                security.setText("Secure programming");
                                massErase.setText("Full chip erase");
                                help.setText("Help");
                            }
                        });
                        this.cancel();
                        animTimer.cancel();
                    }
                }
            }, 0L, 10L);
            // Set as soon as the animation starts, not when it ends, so other handlers treat the
            // menu as open straight away.
            hamburgerOn = true;

        } else if (hamburger.getRotate() == 90) {
            rot.setByAngle(-90);
            rot.setCycleCount(1);
            rot.play();

            // Labels are cleared first so that text does not spill out while the menu narrows.
            memEdit.setText(null);
            prog.setText(null);
            ob.setText(null);
            el.setText(null);
            core.setText(null);
            wb.setText(null);
            swv.setText(null);
            security.setText(null);
            massErase.setText(null);
            help.setText(null);
            sigfox.setText(null);

            // Shrinks by 15 pixels per tick until the width is 50 or less, then cancels the task
            // and its timer.
            animTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (newMenu.getWidth() > 50) {
                        Platform.runLater(() -> newMenu.setMaxWidth(newMenu.getWidth() - 15));
                    } else {

                        this.cancel();
                        animTimer.cancel();
                    }
                }
            }, 0L, 10L);

            hamburgerOn = false;
        }
        if (!eventFiltered) {
            // Scene-level filter: while the menu is open, a press right of x=245 or above y=50 in
            // scene coordinates fires hamburger, which collapses the menu.
            newMenu.getScene().addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent mouseEvent) {
                    if (hamburgerOn && (mouseEvent.getX() > 245 || mouseEvent.getY() < 50)) {
                        hamburger.fire();
                    }
                }
            });
            eventFiltered = true;
        }
    }

    /**
     * Show memory & File edition window.
     * @param event Memory & edition edition button event.
     */
    @FXML
    public void showMemoryEditionTab(ActionEvent event) {
        // Clears every open-view flag, then swaps the edition view into index 0.
        if (hamburgerOn) {
            hamburger.fire();
        }
        isMcuCoreWinOpen = false;
        isWBWinOpen = false;
        isOBWinOpen = false;
        isSigFoxWinOpen = false;
        isSWVWinOpen = false;
        windowName.setText("Memory & File edition");

        // Changing the items rebuilds the SplitPane dividers, so the position is saved first and
        // set again after the swap. For example [A, log] becomes [log], then [log, B], then [B,
        // log].
        double pos = ((SplitPane.Divider)splitPane.getDividers().get(0)).getPosition();
        splitPane.getItems().remove(0);
        splitPane.getItems().add(editWindow);
        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);
        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(pos);
    }
    
    /**
     * Same switch as showMemoryEditionTab, for callers without an event; it clears the same flags
     * except isSigFoxWinOpen.
     */
    public void goToMemoryEditionTab(){
        if (hamburgerOn) {
            hamburger.fire();
        }
        isMcuCoreWinOpen = false;
        isWBWinOpen = false;
        isOBWinOpen = false;
        isSWVWinOpen = false;
        windowName.setText("Memory & File edition");

        double pos = ((SplitPane.Divider)splitPane.getDividers().get(0)).getPosition();
        splitPane.getItems().remove(0);
        splitPane.getItems().add(editWindow);
        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);
        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(pos);
    }

    /**
     * Display programming window.
     */
    private void displayProgrammingWindow(){
        // The first visit loads the FXML with the connection monitor stopped. Every visit then
        // fetches and rewires the controller, refreshes its external sectors and restarts the
        // monitor before swapping the view in.
        windowName.setText("Erasing & Programming");

        if (program == null) {
            configLayout.stopConnectionMonitor();
            programmingWindowLoader = new FXMLLoader(getClass().getResource("/fxml/ProgrammingWindow.fxml"));

            try {
                program = programmingWindowLoader.<Parent>load();
            } catch (IOException e) {
                System.out.println("Unable to load ProgrammingWindow.fxml");
            }
        }

        progController = programmingWindowLoader.<ProgrammingWindowController>getController();
        progController.setMainController(this);
        progController.setConfigController(configLayout);
        progController.setEditionWindow(editWindow);
        progController.initExternalSectors();
        configLayout.setProgrammingController(progController);
        
        // For the WB family the programming view's mass-erase buttons are disabled.
        if(configLayout.isWBfamily(programmer))
            progController.setMassEraseButtonsDisable(true);
        
        configLayout.startConnectionMonitor();

        double pos = ((SplitPane.Divider)splitPane.getDividers().get(0)).getPosition();
        splitPane.getItems().remove(0);
        splitPane.getItems().add(program);
        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);
        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(pos);
    }

    /**
     * Show programming window.
     * @param event Programming button event.
     */
    @FXML
    private void showProgrammingWindow(ActionEvent event) {
        if (hamburgerOn) {
            hamburger.fire();
        }
        isMcuCoreWinOpen = false;
        isWBWinOpen = false;
        isOBWinOpen = false;
        isSigFoxWinOpen = false;
        isSWVWinOpen = false;
        // On a repeat visit to a connected, non-MPU target, the sector table is refreshed before
        // the view is shown.
        if(!programmer.isMPU && progController != null) {
            if(configLayout.isConnected)
                progController.fillSectorTable();
        }
        displayProgrammingWindow();
    }

    /**
     * Display option bytes window.
     */
    public void displayOptionBytesWindow(){
        // The title changes even when optionBytes is null, in which case the method returns
        // without swapping the view.
        windowName.setText("Option bytes");
        if(optionBytes == null) {
            System.out.println("OB null");
            return;
        }
        
        double pos = ((SplitPane.Divider)splitPane.getDividers().get(0)).getPosition();
        splitPane.getItems().remove(0);
        splitPane.getItems().add(optionBytes);
        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);
        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(pos);

        
    }

    /**
     * Show option bytes window.
     * @param event Option bytes button event.
     */
    @FXML
    private void showOptionBytesWindow(ActionEvent event) {
        if (hamburgerOn) {
            hamburger.fire();
        }
        isMcuCoreWinOpen = false;
        isWBWinOpen = false;
        isSigFoxWinOpen = false;
        isOBWinOpen = true;
        isSWVWinOpen = false;        

        // When no connection exists, it starts one and defers the display to a one-shot listener.
        // On the next change of waitForConnection, success or failure, the listener shows the
        // view, resets the flag to false and unregisters itself.
        if(!configLayout.isConnected) {

            configLayout.connect();

            ConfigController.waitForConnection.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    displayOptionBytesWindow();
                    ConfigController.waitForConnection.set(false);
                    //remove the listener after success or fail
                    ConfigController.waitForConnection.removeListener(this);
                }
            });
        }else {
            displayOptionBytesWindow();
        }
    }

    /**
     * Show option bytes window without a button event.
     */
    @FXML
    public void showOptionBytesWindowNoEvent() {
        // Same flow as showOptionBytesWindow, callable without an event; it leaves isSigFoxWinOpen
        // unchanged.
        if (hamburgerOn) {
            hamburger.fire();
        }
        isMcuCoreWinOpen = false;
        isWBWinOpen = false;
        isOBWinOpen = true;
        isSWVWinOpen = false;

        if(!configLayout.isConnected) {

            configLayout.connect();

            ConfigController.waitForConnection.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    displayOptionBytesWindow();
                    ConfigController.waitForConnection.set(false);
                    //remove the listener after success or fail
                    ConfigController.waitForConnection.removeListener(this);
                }
            });
        }else {
            displayOptionBytesWindow();
        }
    }

    /**
     * Display MCU core Controller
     */
    public void displayMCUCoreWindow() {
        // Loads the FXML on the first visit only; if the load fails it returns before any wiring
        // or swap. Each visit hands the controller to configLayout and restarts the connection
        // monitor.
        windowName.setText("MCU core");
        if (Core == null) {
            configLayout.stopConnectionMonitor();
            MCUCoreWindowLoader = new FXMLLoader(getClass().getResource("/fxml/MCUCoreWindow.fxml"));
            try {
                Core = MCUCoreWindowLoader.<Parent>load();
            } catch (IOException e) {
                System.out.println("Unable to load MCUCore Window");
                return;
            }
        }

        MCUCoreController = MCUCoreWindowLoader.<MCUCoreWindowController>getController();
        configLayout.setInstance(MCUCoreController);
        configLayout.setMainController(this);
        MCUCoreController.getInstance(configLayout);
        configLayout.startConnectionMonitor();
        
        double pos = ((SplitPane.Divider)splitPane.getDividers().get(0)).getPosition();
        splitPane.getItems().remove(0);
        splitPane.getItems().add(Core);
        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);
        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(pos);
        
    }

    /**
     * Show MCU Core Window.
     * @param event MCU core button event.
     */
    @FXML
    private void showMCUCoreWindow(ActionEvent event) {
        // Raising and catching an exception sends two cases to the same error popup: neither
        // isStlinkTarget nor isStlinkPort is true, or either check itself throws.
        try {
            if(!configLayout.isStlinkTarget() && !configLayout.isStlinkPort()){
                throw new Exception();
            }
        } catch (Exception e) {
            Alert message = new Alert(Alert.AlertType.ERROR,"MCU core window requires ST-LINK connection" ,
                    new ButtonType[0]);
            message.setHeaderText(null);
            message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
            message.showAndWait();
            return;
        }
        if (hamburgerOn) {
            hamburger.fire();
        }

        isMcuCoreWinOpen = true;
        isWBWinOpen = false;
        isOBWinOpen = false;

        // A running SWV capture is stopped before the core view takes over.
        if(SWVController != null && SWVController.swvRunning)
        {
            SWVController.stopReception(null);
            isSWVWinOpen = false;
        }

        // For an MPU target only the flags change; nothing is displayed. Otherwise the view is
        // shown right after connect, without waiting for the connection, and core registers are
        // read only if configLayout reports a connection by then.
        if ((!programmer.isMPU)){
            if (!configLayout.isConnected) {
                configLayout.connect();
                displayMCUCoreWindow();
            } else {
                displayMCUCoreWindow();
            }

            MCUCoreController.disableAll(false);
            MCUCoreController.disableAllButtons(false);

            if (configLayout.isConnected) {
                MCUCoreController.ReadCoreReg();
            }
        }

    }
    
    /**
     * Display Wb Controller
     */
    public void displayWBWindow() {
        // Loads and wires the view the same way as the MCU core view. It then calls
        // disableWbForStlink or NotdisableWbForStlink, depending on
        // ConfigController.isSTLINKInterface, on every visit.
        windowName.setText("Firmware Upgrade Services");
        if (WB == null) {
            configLayout.stopConnectionMonitor();
            WBWindowLoader = new FXMLLoader(getClass().getResource("/fxml/WBWindow.fxml"));
            try {
                WB = WBWindowLoader.<Parent>load();
            } catch (IOException e) {
                System.out.println("Unable to load WB Window");
                return;
            }
        }
        WBController = WBWindowLoader.<WBWindowController>getController();
        WBController.setMainController(this);
        configLayout.setInstanceWB(WBController);
        configLayout.setMainController(this);
        WBController.getInstance(configLayout);
        configLayout.startConnectionMonitor();
        if(ConfigController.isSTLINKInterface ){
            WBController.disableWbForStlink();
        }else{
            WBController.NotdisableWbForStlink();
        }

        double pos = ((SplitPane.Divider)splitPane.getDividers().get(0)).getPosition();
        splitPane.getItems().remove(0);
        splitPane.getItems().add(WB);
        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);
        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(pos);
    }
    
    /**
     * Show SigFox Window
     */
    public void displaySigFoxWindow(){

        // The title and isSigFoxWinOpen are set only on the first successful load; later visits
        // swap the cached view without touching either.
        if (SigFOX == null) {
            configLayout.stopConnectionMonitor();
            sigfoxWindowLoader = new FXMLLoader(getClass().getResource("/fxml/SigFoxWindow.fxml"));
            try {
                SigFOX = sigfoxWindowLoader.load();
                windowName.setText("SigFox Credentials");

                isSigFoxWinOpen = true;

            } catch (IOException e) {
                System.out.println("Unable to load SigFox Window");
                return;
            }
        }

        sigfoxController = sigfoxWindowLoader.<SigFoxWindowController>getController();
        sigfoxController.setMainController(this);
        configLayout.setInstanceSigFox(sigfoxController);
        configLayout.setMainController(this);
        sigfoxController.getInstance(configLayout);        
        double pos = ((SplitPane.Divider)splitPane.getDividers().get(0)).getPosition();
        splitPane.getItems().remove(0);
        splitPane.getItems().add(SigFOX);
        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);
        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(pos);
    }

    @FXML
    private void showSigFoxWindow(ActionEvent event) {
        // Connects first when needed; both branches then display straight away without waiting for
        // the connection.
        if(!configLayout.isConnected) {
            configLayout.connect();

            displaySigFoxWindow();
        }else {
            displaySigFoxWindow();
        }
    }

    /**
     * Show WB Window.
     * @param event WB button event.
     */
    @FXML
    private void showWBWindow(ActionEvent event) {
        if (hamburgerOn) {
            hamburger.fire();
        }

        isMcuCoreWinOpen = false;
        isWBWinOpen = true;
        isOBWinOpen = false;
        isSWVWinOpen = false;

        // MPU targets are skipped; otherwise the view is shown immediately after connect starts.
        if (!programmer.isMPU){
            if (!configLayout.isConnected) {
                configLayout.connect();
                displayWBWindow();
            } else {
                displayWBWindow();
            }
        }
    }
    
    /**
     * Display SWV Controller
     */
    public void displaySWVWindow() {
        // Same lazy load and wiring as the MCU core view, with the SWV controller registered in
        // configLayout.
        windowName.setText("Serial Wire Viewer");
        if (SWV == null) {
            configLayout.stopConnectionMonitor();
            SWVWindowLoader = new FXMLLoader(getClass().getResource("/fxml/SWVWindow.fxml"));
            try {
                SWV = SWVWindowLoader.<Parent>load();
            } catch (IOException e) {
                System.out.println("Unable to load SWV Window");
                return;
            }
        }
        SWVController = SWVWindowLoader.<SWVWindowController>getController();
        SWVController.setMainController(this);
        configLayout.setInstanceSWV(SWVController);
        configLayout.setMainController(this);
        SWVController.getInstance(configLayout);
        configLayout.startConnectionMonitor();

        double pos = ((SplitPane.Divider)splitPane.getDividers().get(0)).getPosition();
        splitPane.getItems().remove(0);
        splitPane.getItems().add(SWV);
        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);
        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(pos);
    }
    
    /**
     * Show SWV Window.
     * @param event SWV button event.
     */
    @FXML
    private void showSWVWindow(ActionEvent event) {
        // Same guard as showMCUCoreWindow, using isStlinkTarget and isStlinkPort with the SWV
        // error text.
        try {
            if(!configLayout.isStlinkTarget() && !configLayout.isStlinkPort()){
                throw new Exception();
            }
        } catch (Exception e) {
            Alert message = new Alert(Alert.AlertType.ERROR,"Serial Wire Viewer window requires ST-LINK connection" ,
                    new ButtonType[0]);
            message.setHeaderText(null);
            message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
            message.showAndWait();
            return;
        }
        if (hamburgerOn) {
            hamburger.fire();
        }

        if (!configLayout.isConnected) {
            configLayout.connect();
            // One-shot listener: after the connection attempt it checks swvIsSupported; only a
            // result of 1 shows the view and sets the flags, and any other value leaves everything
            // as it was.
            ConfigController.waitForConnection.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    ConfigController.waitForConnection.set(false);
                    //remove the listener after success or fail
                    ConfigController.waitForConnection.removeListener(this);

                    if(programmer.swvIsSupported() == 1){
                        displaySWVWindow();
                        isMcuCoreWinOpen = false;
                        isWBWinOpen = false;
                        isOBWinOpen = false;
                        isSWVWinOpen = true;
                    }
                }
            });

        }else {
            // Already connected: the view and flags change only when swvIsSupported returns 1.
            if(programmer.swvIsSupported() == 1){
                isMcuCoreWinOpen = false;
                isWBWinOpen = false;
                isOBWinOpen = false;
                isSWVWinOpen = true;
                displaySWVWindow();
            }
        }
    }


    /**
     * Update the progress bar.
     * @param progress the value of the progress, if progress = -1 then progress bar remains in indeterminate mode,
     *                 if progress is above 1 then the progress bar is filled in red
     */
    public void setProgress(double progress){

        // Values up to 1 go straight to the bar, so -1 puts it into the JavaFX indeterminate
        // state. Values above 1 fill the bar in the error accent, as massErase does with
        // setProgress(2) after a nonzero status.
        if(progress <= 1){

            progressBar.setStyle("-fx-accent: #BACB16");
            progressBar.setProgress(progress);
            percent.setText("0%");
        }else {
            progressBar.setProgress(1);
            if(programmer.isCanceled()){

                progressBar.setStyle("-fx-accent: #AE0158");
                percent.setText("0%");
            }else {
                progressBar.setStyle("-fx-accent: #AE0158");
                percent.setText("0%");
            }
        }
    }

    /**
     * Add a log message to the main Log window
     * @param message message to add
     */
    public void addLogMessage(String message){
        // Uses the same timestamp rule as the log callback and logs in blue, with no verbosity
        // filtering.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf;
        if(verbo1.isSelected())
            sdf = new SimpleDateFormat("HH:mm:ss");
        else
            sdf = new SimpleDateFormat("HH:mm:ss:SSS");

        append(sdf.format(cal.getTime()) + " : " + message+"\n", "blue");
    }

    public void massErase(boolean isExternalLoaderConsiedered){
        String message ;

        // The external-loader variant warns that erasing external memory can be slow.
        if(isExternalLoaderConsiedered) {
            message = "Are you sure you want to erase full chip flash memory?\nExternal memory full erase may take few minutes";
        } else {
            message = "Are you sure you want to erase full chip flash memory?";
        }

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, message, new ButtonType[0]);

        alert.setHeaderText(null);
        alert.initOwner(massErase.getScene().getWindow());
        alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
        // Only an explicit CANCEL result aborts; any other outcome goes on to the erase.
        Optional<ButtonType> result = alert.showAndWait();
        if(result.isPresent() && result.get() == ButtonType.CANCEL){
            return;
        }

        // Puts the bar in indeterminate mode and locks connection, memory reads and the connection
        // monitor until succeeded restores them.
        setProgress(-1);
        configLayout.disableConnection(true);
        editWindow.disableRead(true);
        configLayout.stopConnectionMonitor();

        Task massEraseTask;
        massEraseTask = new Task<Void>() {

            @Override
            protected Void call() throws Exception {
                if(progController != null){
                    progController.setDisableFunctionalComponents(true);
                }
                // With no external loader chosen, only an error popup is posted and MassErase is
                // not called, so eraseStatus keeps its previous value for succeeded to read.
                if(isExternalLoaderConsiedered){
                    if(ExternalWindowController.externalLoaderPath == null){
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                Alert message = new Alert(Alert.AlertType.ERROR, "Please select external loader before performing external full chip erase",
                                        new ButtonType[0]);
                                message.setHeaderText(null);
                                message.initOwner(massErase.getScene().getWindow());
                                message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
                                message.showAndWait();
                            }
                        });
                    }else{
                        eraseStatus = programmer.MassErase();
                    }
                }else {
                    // For an internal-only erase, the selected external loader is detached during
                    // MassErase and then set again with the same path.
                    if(ExternalWindowController.externalLoaderPath != null){
                        programmer.removeExternalLoader(ExternalWindowController.externalLoaderPath);
                        eraseStatus = programmer.MassErase();
                        programmer.setExternalLoaderPath(ExternalWindowController.externalLoaderPath, new PointerByReference() );
                    }else{
                        eraseStatus = programmer.MassErase();
                    }
                }

                if(progController != null){
                    progController.setDisableFunctionalComponents(false);
                }
                return null;
            }
            // Runs on the FX thread after call returns normally; it restarts monitoring and either
            // rereads main memory or marks the bar with setProgress(2).
            @Override protected void succeeded() {
                configLayout.startConnectionMonitor();

                if(eraseStatus == 0) {
                    editWindow.readMainMemory();
                } else {
                    setProgress(2);
                }
                configLayout.disableConnection(false);
                editWindow.disableRead(false);
            }
        };

        // Daemon thread, so an erase in progress does not keep the JVM alive when the application
        // exits.
        Thread massEraseThread = new Thread(massEraseTask,"Mass erase");
        massEraseThread.setDaemon(true);
        massEraseThread.start();
    }
    
    /**
     * Only toggles disable and visibility; the button and its separator stay in SubMenu.
     */
    public void activateSecurity(boolean activate) {
        if(activate){
            security.setDisable(false);
            security.setVisible(true);
            securitySeparator.setVisible(true);
        }else{
            security.setDisable(true); 
            security.setVisible(false);
            securitySeparator.setVisible(false);
        }
    }
    
    /**
     * Adds or removes the nodes instead of hiding them. The contains checks avoid adding the same
     * child twice, which JavaFX rejects, and avoid needless removals.
     */
    public void activateWB(boolean activate) {
        if(activate){
            wb.setDisable(false);
            if(!SubMenu.getChildren().contains(wb))
                SubMenu.getChildren().add(wb);
            if(!SubMenu.getChildren().contains(wbSeparator))
                SubMenu.getChildren().add(wbSeparator);
        }else{
            wb.setDisable(true); 
            if(SubMenu.getChildren().contains(wb))
                SubMenu.getChildren().remove(wb);
            if(SubMenu.getChildren().contains(wbSeparator))
                SubMenu.getChildren().remove(wbSeparator);
        }
    }
    
    /**
     * Only the enabled state changes; the swv button always stays in the menu.
     */
    public void activateSWV(boolean activate) {
        if(activate){
            swv.setDisable(false);
        }else{
            swv.setDisable(true); 
        }
    }

    /**
     * Help menu documents open in the browser with the same Linux/macOS rule as the footer links.
     */
    @FXML
    private void showAN2606(ActionEvent event) {
        if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC){
            openHyperLinkLinux("https://www.st.com/content/ccc/resource/technical/document/application_note/b9/9b/16/3a/12/1e/40/0c/CD00167594.pdf/files/CD00167594.pdf/jcr:content/translations/en.CD00167594.pdf");
        } else{
            services.showDocument("https://www.st.com/content/ccc/resource/technical/document/application_note/b9/9b/16/3a/12/1e/40/0c/CD00167594.pdf/files/CD00167594.pdf/jcr:content/translations/en.CD00167594.pdf");
        }
    }

    @FXML
    private void showReleaseNote(ActionEvent event) {
        if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC){
            openHyperLinkLinux("https://www.st.com/content/ccc/resource/technical/document/release_note/group0/0e/66/57/b4/f9/ee/4f/73/DM00441049/files/DM00441049.pdf/jcr:content/translations/en.DM00441049.pdf");
        } else {
            services.showDocument("https://www.st.com/content/ccc/resource/technical/document/release_note/group0/0e/66/57/b4/f9/ee/4f/73/DM00441049/files/DM00441049.pdf/jcr:content/translations/en.DM00441049.pdf");
        }
    }

    @FXML
    private void showUserManual(ActionEvent event){
        if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC){
            openHyperLinkLinux("https://www.st.com/content/ccc/resource/technical/document/user_manual/group0/76/3e/bd/0d/cf/4d/45/25/DM00403500/files/DM00403500.pdf/jcr:content/translations/en.DM00403500.pdf");
        } else {
            services.showDocument("https://www.st.com/content/ccc/resource/technical/document/user_manual/group0/76/3e/bd/0d/cf/4d/45/25/DM00403500/files/DM00403500.pdf/jcr:content/translations/en.DM00403500.pdf");
        }
    }

    @FXML
    private void showAbout(ActionEvent event) {

        // A custom dialog, modal for the whole application and owned by the config view's window.
        Dialog<ButtonType> dialog = new Dialog<ButtonType>();
        // Create the custom dialog pane.
        HBox stBox = new HBox();
        stBox.setId("about");
        ImageView stImage = new ImageView(new Image(getClass().getResource("/images/ProgrammerAbout.png").toString()));
        javafx.scene.text.Text stLabel = new javafx.scene.text.Text("STM32CubeProgrammer v2.5.0\n       STMicroelectronics\n");
        stLabel.setId("aboutLabel");
        Label dummy = new Label("     ");
        stBox.getChildren().addAll(stImage,dummy,stLabel);
        dialog.getDialogPane().setContent(stBox);
        // The single button uses CANCEL_CLOSE, which also lets the window's close control dismiss
        // the dialog; the result is not used.
        dialog.getDialogPane().getButtonTypes().add(new ButtonType("OK", ButtonBar.ButtonData.CANCEL_CLOSE));
        dialog.initOwner(config.getScene().getWindow());
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.setTitle("About");

        Optional<ButtonType> result = dialog.showAndWait();
    }

    /**
     * Called from outside to enable or disable the cancel button, which starts disabled.
     */
    public void disableCancel(boolean isDisabled){
        cancel.setDisable(isDisabled);
    }

    @FXML
    private void showExternalWindow(ActionEvent actionEvent) {
        if(hamburgerOn){
            hamburger.fire();
        }

        // Only the core, WB and OB flags are cleared here, while the SWV and SigFox flags are left
        // as they are.
        isMcuCoreWinOpen = false;
        isWBWinOpen = false;
        isOBWinOpen = false;

        windowName.setText("External loaders");
        // Reloaded on every visit, so each visit builds a fresh controller that is handed the
        // current progController, which may still be null.
        externalWindowLoader = new FXMLLoader(getClass().getResource("/fxml/ExternalWindow.fxml"));
        try {
            extern = externalWindowLoader.load();

        } catch (IOException e) {
            System.out.println("Unable to load ExternalWindow.fxml");
        }
        externController = externalWindowLoader.getController();
        externController.setProgrammingController(progController);
        externController.setConfigController(configLayout);
        double pos = ((SplitPane.Divider)splitPane.getDividers().get(0)).getPosition();
        splitPane.getItems().remove(0);
        splitPane.getItems().add(extern);
        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);
        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(pos);
        

    }

    @FXML
    private void showSecurityWindow(ActionEvent actionEvent) {
        if (hamburgerOn) {
            hamburger.fire();
        }

        isMcuCoreWinOpen = false;
        isWBWinOpen = false;
        isOBWinOpen = false;

        windowName.setText("Secure programming");

        // Reloaded on every visit, like the external loaders view, so settings entered there are
        // not kept between visits.
        securityWindowLoader = new FXMLLoader(getClass().getResource("/fxml/SecurityWindow.fxml"));
        try {
            secure = securityWindowLoader.load();
        } catch (IOException e) {
            System.out.println("Unable to load SecurityWindow.fxml");
        }

        securityController = securityWindowLoader.getController();
        securityController.setConfigController(configLayout);
        securityController.setMainWindowController(this);

        double pos = ((SplitPane.Divider)splitPane.getDividers().get(0)).getPosition();
        splitPane.getItems().remove(0);
        splitPane.getItems().add(secure);
        ObservableList<javafx.scene.Node> nodes = splitPane.getItems();
        Collections.swap(nodes, 0, 1);
        ((SplitPane.Divider)splitPane.getDividers().get(0)).setPosition(pos);
    }
    
    /**
     * Shows the wb entry only for a WB-family target when state is true, adding the separator
     * before the button. Otherwise both are removed from SubMenu and hidden.
     */
    public void setWbVisibility(boolean state){
        boolean isWbFamily = configLayout.isWBfamily(programmer);
        if(isWbFamily && state)
        {
            wb.setDisable(false);
            if(!SubMenu.getChildren().contains(wbSeparator))
                SubMenu.getChildren().add(wbSeparator);
            if(!SubMenu.getChildren().contains(wb))
                SubMenu.getChildren().add(wb);
        }else
        {
            wb.setDisable(true);
            if(SubMenu.getChildren().contains(wbSeparator))
                SubMenu.getChildren().remove(wbSeparator);
            if(SubMenu.getChildren().contains(wb))
                SubMenu.getChildren().remove(wb);
        }
        
        wbSeparator.setVisible(isWbFamily && state);
        wb.setVisible(isWbFamily && state);
    }
    
    public void setSigfoxVisibility(boolean bState){

        // Shown only for a device isBeeDevice accepts and when bState is true; otherwise the entry
        // and its separator leave SubMenu.
        boolean bIsBeeDevice = configLayout.isBeeDevice(programmer);//detect if sigfox target is detected
        if(bIsBeeDevice && bState){
            if(!SubMenu.getChildren().contains(sigfoxSeparator))
                SubMenu.getChildren().add(sigfoxSeparator);
            if(!SubMenu.getChildren().contains(sigfox))
                SubMenu.getChildren().add(sigfox);
        } else {
            if(SubMenu.getChildren().contains(sigfoxSeparator))
                SubMenu.getChildren().remove(sigfoxSeparator);
            if(SubMenu.getChildren().contains(sigfox))
                SubMenu.getChildren().remove(sigfox);
        }

        sigfox.setVisible(bIsBeeDevice && bState);
    }
    
    /**
     * The argument is a disable flag: passing true disables the button. The same holds for the
     * setters below.
     */
    public void setObVisibility(boolean state){
        ob.setDisable(state);
    }
    
    public void setProgVisibility(boolean state){
        prog.setDisable(state);
    }
    
    public void setElVisibility(boolean state){
        el.setDisable(state);
    }
    
    public void setMassEraseVisibility(boolean state){
        massErase.setDisable(state);
    }
    
    public void setMCUCoreVisibility(boolean state){
        core.setDisable(state);
    }
    
    /**
     * Besides the swv button, this also hides wbSeparator when state is true and shows it when
     * false.
     */
    public void setSwvVisibility(boolean state){
        swv.setDisable(state);
        wbSeparator.setVisible(!state);
    }

    @FXML
    private void showAddBetaServices(ActionEvent event) {
        // When the check item is selected, the wb entry is shown and enabled whatever the target
        // family. When it is unselected, the entry is hidden only for targets outside the WB
        // family.
        isAddServicesSelect = betaServices.isSelected();
        
        boolean isWbFamily = configLayout.isWBfamily(programmer);

        if (isAddServicesSelect){
           //add firmware services menu
            betaServices.setText("Additional Beta services (Enable)");            
            wbSeparator.setVisible(true);
            wb.setVisible(true);
            wb.setDisable(false);
            help.getItems().removeAll();
        } else {
            betaServices.setText("Additional Beta services (Disable)");
            //remove firmware services menu
            if(!isWbFamily){
                wbSeparator.setVisible(false);
                wb.setVisible(false);
                wb.setDisable(true);
            }
        }
    }
}
