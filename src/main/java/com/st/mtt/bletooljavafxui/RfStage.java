/*
 * Starts the JavaFX application. It creates per-OS folders and a log4j2 configuration, then checks
 * the running JRE against a minimum read from the "about" bundle and a fixed upper bound. It then
 * loads either the main scene or a start page, depending on a mode stored in user Preferences.
 * Every stage shares the static model and controller, while static counters track open stages and
 * window offsets. On close it stops any test running on the DUT and closes the ports. When no
 * stage remains, it waits briefly for the ports to report closed before shutting down data
 * treatment.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.mttutils.MttExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

public class RfStage extends Application {

  /**
   * start rejects versions at or above this, so the accepted range runs from the minimum
   * (inclusive) up to this value (exclusive).
   */
  static final JavaVersion MAX_VERSION = new JavaVersion("18.0.0");

  public static final String CONFIGURATION_PATH = "configurationPath";
  public static final String LOGS_PATH = "logsPath";
  public static final String BACKUP_PATH = "BackupPath";
  public static final String APPLICATION_NAME = "STM32CubeMonitor-RF";
  public static final String OS_MAC_LIBRARY = "Library";
  public static final String OS_MAC_PREFERENCES = "Preferences";
  public static final String DIRECTORY_LOGS = "Logs";
  public static final String DIRECTORY_CONFIGURATION_LOGS = "LogsConfiguration";
  public static final String DIRECTORY_USER_BACKUP = "Backup";
  public static final String LOG4J2_FILE_NAME = "log4j2.xml";
  public static final String USER_HOME = "user.home";
  public static final String TMP_DIR = "java.io.tmpdir";

  /**
   * Fetched again in initializePathsAndLog once the path properties have been set.
   */
  private Logger logger = LogManager.getLogger(RfStage.class.getName());

  private static final int STEP = 50;
  /**
   * Screen position for stages. Only increasePosition changes it, by STEP on both axes: 100,0
   * becomes 150,50.
   */
  private static int posx = 100;
  private static int posy = 0;

  /**
   * Number of shown stages, incremented in start and decremented in onClose. Data treatment is
   * closed only when the count is at or below zero.
   */
  private static int opennedStage = 0;

  /**
   * Static, so every stage works on the same model and controller. controller.init(model) binds
   * them when the main scene is loaded.
   */
  public final static ModelFx model     = new ModelFx();
  public final static Controller controller = new Controller();

  @Override
  public void start(Stage primaryStage) {

    try {
      // Must come first: it sets the path properties and points log4j2 at the on-disk
      // configuration, which the log lines below rely on.
      initializePathsAndLog();
      // In log4j2 a lower intensity is more severe, and FATAL is 100. At 50 these banner lines
      // pass any threshold that lets FATAL through.
      Level criticalAppliLevel = Level.forName("APPLI", 50);
      logger.log(criticalAppliLevel, "New application starts : " + "\n\n\n\n\n\n");
      logger.log(criticalAppliLevel, "*****************************************************");
      logger.log(criticalAppliLevel, "*** " + APPLICATION_NAME + " Starting");
      logger.log(criticalAppliLevel, "*****************************************************");
      Date verdictDate = new Date();
      DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
      logger.log(criticalAppliLevel, "Date : " + dateFormat.format(verdictDate));
  
      // Covers every thread that has no uncaught-exception handler of its own.
      Thread.setDefaultUncaughtExceptionHandler(new MttExceptionHandler());
      
      // Load about informations
      ResourceBundle rb = ResourceBundle.getBundle("about");

      JavaVersion minVersion;
      try {
        // A missing key throws MissingResourceException. The catch then ends the JVM with status 1
        // rather than running without a lower bound.
        minVersion = new JavaVersion(rb.getString("tool.javaMinVersion"));
      } catch (Exception e) {
        minVersion = null;
        logger.fatal("Min JRE version not found (tool.javaMinVersion)" + e);
        System.exit(1);
      }
      JavaVersion javaVersion = new JavaVersion(System.getProperty("java.version"));
      // The too-old check runs first, then the too-new check; only a version inside the range
      // reaches scene loading.
      if (!javaVersion.isGreaterOrEqualThan(minVersion)) {
        logger.fatal("Wrong JRE version" + javaVersion.getVersion());
        Alert alert = new Alert(Alert.AlertType.ERROR);
        // Double.NEGATIVE_INFINITY is the Region.USE_PREF_SIZE value, so the dialog is never
        // shrunk below the height its text needs.
        alert.getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);
        alert.setResizable(false);
        alert.setHeaderText("Java version " + javaVersion.getVersion() + " is not compatible");
        alert.setContentText("Minimum version is " + minVersion.getVersion());
        alert.showAndWait();
        Platform.exit();

      } else if (javaVersion.isGreaterOrEqualThan(MAX_VERSION)) {
        logger.fatal("Wrong JRE version" + javaVersion.getVersion());
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);
        alert.setResizable(false);
        alert.setHeaderText("Java version " + javaVersion.getVersion() + " is not compatible");
        alert.setContentText("This version is too recent");
        alert.showAndWait();
        Platform.exit();

      } else {
        logger.info("JRE version " + javaVersion.getVersion());

        Parent root;
        // A stored mode skips the start page and opens the main scene in that mode. Without one,
        // StartPage.fxml is shown and no controller is initialised here.
        if (getModeSetting() != null) {
          FXMLLoader ld = new FXMLLoader(getClass().getResource("/fxml/Scene.fxml"));

          root = (Parent) ld.load();

          // FXMLLoader creates the controller during load, so it can only be fetched after load
          // returns.
          FXMLController myFXMLController = (FXMLController) ld.getController();

          // The shared controller is bound to the model before the FXML controller receives both,
          // together with the mode.
          controller.init(model);
          myFXMLController.init(model, controller, getModeSetting());
        } else {
          FXMLLoader ld = new FXMLLoader(getClass().getResource("/fxml/StartPage.fxml"));

          root = (Parent) ld.load();

        }

        Scene scene = new Scene(root);
        primaryStage.setTitle(APPLICATION_NAME);

        primaryStage.setMinHeight(720);
        primaryStage.setMinWidth(1024);

        primaryStage.setScene(scene);

        // Uses the current static offsets; start does not advance them itself.
        primaryStage.setX(posx);
        primaryStage.setY(posy);

        primaryStage.getIcons().add(RfUtils.getSTIcon());

        // Counted before the window is shown, and decremented again in onClose.
        increaseStage();

        primaryStage.show();

        // Closing the window runs the same cleanup that stop() runs.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
              onClose();
            }
          });

      }
    } catch (Exception ex) {
      // Catches failures from FXML loading, the cast, or init. The alert shows the cause when
      // there is one, so errors wrapped by the loader show their root.
      logger.error("Initialization of FXML controller fails with error: " + ex);


      Alert alert = new Alert(Alert.AlertType.ERROR);
      alert.getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);
      alert.setResizable(false);
      alert.setHeaderText("Initialization failed");
      alert.setContentText(ex.getCause() != null ? ex.getCause().toString() : ex.toString());
      alert.showAndWait();

      Platform.exit();
      System.exit(0);
    }
  }

  @Override
  public void stop() {
    /* user pressed gui close button */
    onClose();
  }

  /**
   * Picks the stop call by comparing the shared transition property with enum names.
   * NEXT_PER_CHANNEL stops both the receiver test and TX on the tester port. The DUT port is
   * closed afterwards.
   */
  private void onClose() {

    decreaseStage();

    if (model.isDutOpenned()) {

      if (ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_TX.name())) {
        controller.stopTx(model.getComPortSelected());
      }
      if (ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_RX.name())) {
        controller.stopReceiverTest();
      }
      if (ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_TONE.name())) {
        controller.stopTone();
      }
      if (ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_PER_TEST.name())) {
        controller.stopPerTest(model.getTesterComPort());
      }

      if (ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.NEXT_PER_CHANNEL.name())) {
        controller.stopReceiverTest();
        controller.stopTx(model.getTesterComPort());
      }

      controller.closeComPort(model.getComPortSelected());

    }

    if (model.isTesterOpenned()) {
      controller.closeComPort(model.getTesterComPort());
    }

    // Only the last stage closes data treatment. The loop checks every 100 ms, at most 20 times
    // (about 2 s), until both open flags clear, and then continues either way.
    if (opennedStage <= 0) {
      // let the data treatment close the ports before it ends
      for (int i = 0; i < 20 && (model.isDutOpenned() || model.isTesterOpenned()); i++) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          // Restoring the flag makes later sleeps throw at once, so the remaining checks run
          // without waiting.
          Thread.currentThread().interrupt();
        }
      }
      controller.closeDataTreatment();
    }
    
  }

  public static void increasePosition() {
    posx += STEP;
    posy += STEP;
  }

  public static void increaseStage() {
    opennedStage++;
  }

  public static void decreaseStage() {
    opennedStage--;
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) {
    launch(args);
  }

  /**
   * On macOS, configuration goes under ~/Library/Preferences/<app> and logs and backups under
   * ~/Library/<app>. Elsewhere, configuration goes under ~/<app>/LogsConfiguration and logs and
   * backups under the temp directory.
   */
  private void initializePathsAndLog() {

    if (SystemUtils.IS_OS_MAC) {
      System.setProperty(CONFIGURATION_PATH,
          Paths.get(System.getProperty(USER_HOME), OS_MAC_LIBRARY, OS_MAC_PREFERENCES, APPLICATION_NAME).toString());
      System.setProperty(LOGS_PATH, Paths.get(System.getProperty(USER_HOME), OS_MAC_LIBRARY, APPLICATION_NAME, DIRECTORY_LOGS)
          .toString());
      System.setProperty(BACKUP_PATH, Paths.get(System.getProperty(USER_HOME), OS_MAC_LIBRARY, APPLICATION_NAME, DIRECTORY_USER_BACKUP)
          .toString());
    } else {
      System.setProperty(CONFIGURATION_PATH, Paths.get(System.getProperty(USER_HOME), APPLICATION_NAME, DIRECTORY_CONFIGURATION_LOGS)
          .toString());
      System.setProperty(LOGS_PATH, Paths.get(System.getProperty(TMP_DIR), APPLICATION_NAME, DIRECTORY_LOGS)
          .toString());
      System.setProperty(BACKUP_PATH, Paths.get(System.getProperty(TMP_DIR), APPLICATION_NAME, DIRECTORY_USER_BACKUP)
          .toString());
    }

    // Create application folder 
    Path backupPath = Paths.get(System.getProperty(BACKUP_PATH));
    // mkdirs also creates missing parents. Its boolean result is not checked.
    new File(backupPath.toString()).mkdirs();

    // create a custom log4j2 file if there is none
    logger = LogManager.getLogger(RfStage.class.getName());
    
    // The classpath copy is written only when this file is absent, so user edits persist across
    // runs.
    Path configFilePath = Paths.get(System.getProperty(CONFIGURATION_PATH), LOG4J2_FILE_NAME);
    boolean fileExists = configFilePath.toFile().exists();
    File log4j2Destination = new File(configFilePath.toString());

    if (!fileExists) {
      InputStream log4j2Source = getClass().getClassLoader().getResourceAsStream(LOG4J2_FILE_NAME);

      try {
        // FileUtils creates the parent directories of the destination if needed.
        FileUtils.copyInputStreamToFile(log4j2Source, log4j2Destination);
      } catch (IOException ex) {
        logger.fatal(ex);
      }
    }
    
    LoggerContext context = (LoggerContext) LogManager.getContext(false);
    // Reconfigures the running log4j2 context from the on-disk file; this runs even if the copy
    // failed.
    context.setConfigLocation(log4j2Destination.toURI());
  }


  /**
   * "1", "2" and "3" map to IEEE_802_15_4, OPEN_THREAD and LORA, and any other stored string gives
   * BLE. A missing key returns null, which start treats as "show the start page".
   */
  private ModelAbstract.ToolMode getModeSetting() {
    Preferences prefs = Preferences.userNodeForPackage(RfStage.class);
   
    String mode = prefs.get("Mode", null);
    
    if (mode != null) {
      switch (mode) {
        case "1":
          return ModelAbstract.ToolMode.IEEE_802_15_4;
        case "2":
          return ModelAbstract.ToolMode.OPEN_THREAD;
        case "3":
          return ModelAbstract.ToolMode.LORA;
        default:
          return ModelAbstract.ToolMode.BLE;
      }
    } else {
      // Mode not set
      return null;
    }
  }

  /**
   * Inverse of getModeSetting: BLE and any mode not listed are stored as "0". Passing null removes
   * the key, so the next launch shows the start page.
   */
  public static void setModeSetting(ModelAbstract.ToolMode mode) {
    Preferences prefs = Preferences.userNodeForPackage(RfStage.class);
    
    if (mode != null) {
      String val;
      switch (mode) {
        case IEEE_802_15_4:
          val = "1";
          break;
        case OPEN_THREAD:
          val = "2";
          break;
        case LORA:
          val = "3";
          break;
        default:
          val = "0";
          break;
      }
      prefs.put("Mode", val);
    } else {
      prefs.remove("Mode");
    }
  }
}
