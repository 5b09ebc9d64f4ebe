/*
 * Bridges a generic back-end model and a JavaFX interface in two directions. The back end pushes
 * `(enumSetValue, String)` events into `setValue`, which turns them into changes on static JavaFX
 * properties for the UI to observe. Some events instead build lists piece by piece: a command log,
 * ACI parameter details and OpenThread command and parameter details. Each of these needs its
 * events in a fixed order. In the other direction, the UI calls the setter-style methods, and
 * these forward choices to the model given to `setModel`. That means `setModel` must run before
 * any of them. The constructor first sets the log paths and installs the Log4j configuration.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.util.Pair;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * Implements `ModelAbstract` so that it can be the receiver of back-end events; it also holds its
 * own `ModelAbstract` as the target for UI-initiated calls.
 */
public class ModelFx implements ModelAbstract {

  /**
   * Status strings written to `otaConfigStatusPropty` by the OTA events in `setValue`.
   */
  public static final String CONFIGURED = "Configured";
  public static final String FLASHED = "Flashed";
  public static final String STARTED = "Started";
  public static final String ABORTED = "Aborted";

  public static final int NO_RSSI = 0;
  public static final int RSSI = 1;
  public static final int MULTICHANNEL_PER = 2;
  private Logger logger;

  /**
   * Starts as "Done" and is replaced verbatim by `MDL_SET_STAT_OF_OT_COMMAND_LINE`.
   */
  private String statOfCommandLineResponse = "Done";

  /**
   * Target of every forwarding call. It stays null until `setModel`, so forwarding earlier, or
   * receiving `MDL_SET_MODE` or `MDL_SET_RSSI_ONLY`, would throw a `NullPointerException`.
   */
  private ModelAbstract modelGeneric;
  private String versions;
  private String testerVersions;

  /**
   * The properties are static, so every `ModelFx` instance and every UI listener share the same
   * values.
   */
  public static final SimpleStringProperty comPortsPropty = new SimpleStringProperty();

  //OTA
  public static final SimpleStringProperty otaDevicesPropty = new SimpleStringProperty("-1");
  /**
   * Moves from `STARTED` to `CONFIGURED`, `FLASHED` or `ABORTED` as OTA events arrive; nothing in
   * this class sets it back to `STARTED`.
   */
  public static final SimpleStringProperty otaConfigStatusPropty = new SimpleStringProperty(STARTED);

  private String comPortSelected;
  private String testerComPort;

  /**
   * Holds at most the 1000 newest log entries. Reads and writes lock on this list itself.
   */
  private final ArrayList<SentReceivedCmd> sentReceivedCmdList;

  /**
   * Set to the number of the current log entry each time one of its parameters arrives, so
   * listeners can look the entry up with `getCommand`.
   */
  public static final SimpleIntegerProperty logCmdNbPropty = new SimpleIntegerProperty(-1);
  /**
   * The entry that every `MDL_SET_ACI_LOG_*` field event writes into. It is null until the first
   * `MDL_SET_ACI_LOG_NUMBER`.
   */
  private SentReceivedCmd currentSentReceivedCmd;
  public static final SimpleStringProperty latestSupportedCmdPropty = new SimpleStringProperty("");

  /**
   * Index into `aciCommandList`; -1 means nothing is selected or the name was not found.
   */
  private Integer selectedAciCmd;
  /**
   * Rebuilt by the `MDL_SET_CMD_DETAILS_*` events. Those events lock on this list itself.
   */
  public final List<CommandParamItf> aciCmdParams;
  public final List<CommandParamItf> otCmdParams;
  /**
   * Starts at "-1", before any count has been received; "-FF" is a marker used to force a change
   * event (see `setValue`).
   */
  public static final SimpleStringProperty nbTransmitPacketPropty = new SimpleStringProperty("-1");
  public static final SimpleStringProperty nbReceivedPacketPropty = new SimpleStringProperty("-1");
  /**
   * Holds the ordinal of the last `enumErrId`, not the error text.
   */
  public static final SimpleIntegerProperty errorValuePropty = new SimpleIntegerProperty(ModelAbstract.enumErrId.MDL_ERROR_NONE.ordinal());
  /**
   * Position at which the next ACI parameter is inserted; after each complete parameter it equals
   * the list size.
   */
  public static final SimpleIntegerProperty aciCmdIndexPropty = new SimpleIntegerProperty(-1);
  public static final SimpleIntegerProperty otCmdParamIndexPropty = new SimpleIntegerProperty(-1);

  /**
   * The parameter that follow-up detail events fill in. It is set by each non-empty
   * `MDL_SET_CMD_DETAILS_PARAMETER`.
   */
  private AciCmdParam aciCmdDetail;
  private OtCmdParam otCmdDetail;

  /**
   * Appended once per `MDL_SET_ACI_CMD`. Duplicates are kept, so `indexOf` finds the first match.
   */
  public final List<String> aciCommandList;

  private File scriptFile;

  public static final SimpleStringProperty scriptFileNamePropty = new SimpleStringProperty("");
  public static final SimpleIntegerProperty scriptReadLinePropty = new SimpleIntegerProperty(-1);
  public static final SimpleStringProperty scriptErrorPropty = new SimpleStringProperty("");

  /**
   * Static, so all instances share one list; `getScriptLines` hands out this same list, not a
   * copy.
   */
  private final static List<Pair<Integer, String>> scriptLines = new ArrayList<Pair<Integer, String>>();
  private Pair<Integer, String> currentScriptLine;
  /**
   * Reset to 0 by a "0" result or at script start, and incremented by every other save result.
   */
  public static final SimpleIntegerProperty verdictSaveErrorCountPropty = new SimpleIntegerProperty(
          0);
  /**
   * True while the last version string received was non-empty.
   */
  private boolean isDutOpenned = false;
  private boolean isTesterOpenned = false;


  /**
   * Stores a timestamp in milliseconds so that each completion normally gives a new value, and
   * change listeners fire even for back-to-back completions.
   */
  public static final SimpleLongProperty cmdDonePropty = new SimpleLongProperty(0L);
  /**
   * Holds the `name()` of an `enumTransitions` constant rather than the enum itself.
   */
  public static final SimpleStringProperty transitionPropty = new SimpleStringProperty(
          ModelAbstract.enumTransitions.INIT.name());

  /**
   * Parsed with `Integer.parseInt`, so a non-numeric progress value throws.
   */
  public static final SimpleIntegerProperty otaFlashProgressPropty = new SimpleIntegerProperty(0);


  /**
   * This class only ever sets it to true.
   */
  public static final SimpleBooleanProperty beaconConfiguredStatusProperty =
          new SimpleBooleanProperty(false);

  public static final SimpleBooleanProperty continueScriptBtnStatusProperty = new SimpleBooleanProperty(
          false);

  /**
   * Stored as received and exposed through `getScriptIsEMPTY`.
   */
  private String scriptIsEmpty;
  private String scriptVerdict;

  /**
   * Uses the same "-FF" alternation as the packet counters.
   */
  public static final SimpleStringProperty rssiValuePropty = new SimpleStringProperty("-1");
  public static final SimpleDoubleProperty positionOfScrollPanePropty = new SimpleDoubleProperty(
          0);

  public static final SimpleStringProperty nameOfReportFile = new SimpleStringProperty(
          ModelAbstract.enumTransitions.NAME_OF_REPORT.name());
  public static final SimpleStringProperty newRXValue = new SimpleStringProperty(
          ModelAbstract.enumTransitions.RX_VALUE.name());
  public static final SimpleIntegerProperty verdictSaveRFReportErrorCountPropty = new SimpleIntegerProperty(
          0);

  // Thread / 802.15.4
  public static final SimpleStringProperty threadCmdLinePropty = new SimpleStringProperty("");
  /**
   * Receives the list of OpenThread commands as a single string.
   */
  public static final SimpleStringProperty threadCmdListPropty = new SimpleStringProperty("");
  public static final SimpleStringProperty nb802154ReceivedPacketPropty = new SimpleStringProperty(
          "");
  public static final SimpleStringProperty last802154ReceivedPacketPropty = new SimpleStringProperty(
          "");

  public static final SimpleStringProperty rssi802154ValuePropty = new SimpleStringProperty("");
  public static final SimpleStringProperty lqi802154ValuePropty = new SimpleStringProperty("");
  public static final SimpleStringProperty nb802154SentPacketPropty = new SimpleStringProperty("");
  private File rfReportFile;
  public static final SimpleBooleanProperty resetCmdSelectAllCBPropty = new SimpleBooleanProperty(
          false);

  // Advertising
  public static final SimpleStringProperty advertisingPropty = new SimpleStringProperty("");
  public static final SimpleBooleanProperty advDeviceConnectedPropty = new SimpleBooleanProperty(
          false);
  public static final SimpleStringProperty peerProfilePropty = new SimpleStringProperty("");

  /*command name, command info, hasGetter*/
  private OtCmd otc;
  /**
   * Non-static inner class: one instance per OpenThread command, filled across several `setValue`
   * calls.
   */
  public class OtCmd {

    String cmdName;
    String cmdInfo;
    boolean hasGetter;
  }

  /**
   * Static deque, appended to on every `MDL_SET_OT_CMD_NAME` and not cleared anywhere in this
   * class.
   */
  protected static final Deque<OtCmd> otCmdList = new LinkedList<>();

  /**
   * Logging is set up first so that `logger` exists before anything can log; `modelGeneric` stays
   * null until `setModel`.
   */
  public ModelFx() {
    versions = "";
    testerVersions = "";
    initializePathsAndLog();
    aciCmdParams = new ArrayList<>();
    otCmdParams = new ArrayList<>();
    sentReceivedCmdList = new ArrayList<>();
    aciCmdDetail = null;
    aciCommandList = new ArrayList<>();
    selectedAciCmd = -1;
    scriptFile = null;
  }

  public String getVersions() {
    return versions;
  }

  public void setVersions(String version) {
    versions = version;
  }

  public String getTesterVersions() {
    return testerVersions;
  }

  public void setTesterVersions(String version) {
    testerVersions = version;
  }


  @Override
  public void setModel(ModelAbstract model) {
    modelGeneric = model;
  }

  /**
   * Updates properties on the calling thread. Only the failed-ACI-command branch posts its update
   * through `Platform.runLater`.
   */
  @Override
  public void setValue(enumSetValue id, String value) {
    switch (id) {
      case MDL_SET_VERSION:
        setVersions(value);
        // An empty version string means the DUT is closed; any other value means it is open.
        isDutOpenned = !"".equals(value);
        if (isDutOpenned) {
          transitionPropty.set(enumTransitions.OPEN_DUT.name());
        } else {
          transitionPropty.set(enumTransitions.CLOSE_DUT.name());
        }
        break;

      case MDL_SET_PORT_COM:
        comPortsPropty.set(value);
        break;
      //Log of ACI command
      case MDL_SET_ACI_LOG_COM_PORT:
        // Each write to the current entry locks the list so that it stays consistent with the
        // lookup in `getCommand`.
        synchronized (sentReceivedCmdList) {
          currentSentReceivedCmd.setComPort(value);
        }
        break;
      case MDL_SET_ACI_LOG_NUMBER:
        // Starts a new entry, so `MDL_SET_ACI_LOG_NUMBER` must come before that entry's other
        // fields. Any later field event writes to this entry. `Integer.parseInt` throws on a
        // non-numeric number.
        currentSentReceivedCmd = new SentReceivedCmd();
        currentSentReceivedCmd.setNumber(Integer.parseInt(value));
        synchronized (sentReceivedCmdList) {
          sentReceivedCmdList.add(currentSentReceivedCmd);
          // Keeps the list capped: adding the 1001st entry removes the oldest one at index 0.
          if (sentReceivedCmdList.size() > 1000) {
            sentReceivedCmdList.remove(0);
          }
        }
        break;
      case MDL_SET_ACI_LOG_TIME:
        synchronized (sentReceivedCmdList) {
          currentSentReceivedCmd.setTime(value);
        }
        break;
      case MDL_SET_ACI_LOG_TYPE:
        synchronized (sentReceivedCmdList) {
          currentSentReceivedCmd.setType(value);
        }
        break;
      case MDL_SET_ACI_LOG_RAW:
        synchronized (sentReceivedCmdList) {
          currentSentReceivedCmd.setRawData(value);
        }
        break;
      case MDL_SET_ACI_LOG_PARAMETER:
        // The number is published outside the lock, before this parameter is stored on the entry.
        logCmdNbPropty.set(currentSentReceivedCmd.getNumber());
        synchronized (sentReceivedCmdList) {
          // `addCmdDetail` runs before `setParameter` on each parameter event.
          currentSentReceivedCmd.addCmdDetail();
          currentSentReceivedCmd.setParameter(value);
        }
        break;
      case MDL_SET_ACI_LOG_CMD_STATUS_VALUE:
        synchronized (sentReceivedCmdList) {
          currentSentReceivedCmd.setStatus(value);
        }
        break;
      case MDL_SET_ACI_LOG_VALUE:
        synchronized (sentReceivedCmdList) {
          currentSentReceivedCmd.setValue(value);
        }
        break;
      case MDL_SET_ACI_LOG_LITERAL:
        synchronized (sentReceivedCmdList) {
          currentSentReceivedCmd.setLiteral(value);
        }
        break;
      case MDL_SET_ACI_LOG_INFO:
        synchronized (sentReceivedCmdList) {
          currentSentReceivedCmd.setInfo(value);
        }
        break;
      case MDL_SET_START_TONE_STATUS:
        transitionPropty.set(
                Boolean.valueOf(value) ? enumTransitions.START_TONE.name()
                        : enumTransitions.STOP_TONE.name());
        break;
      // Both stores the name and announces it. Listeners see each newly supported command as it
      // arrives.
      case MDL_SET_ACI_CMD:
        aciCommandList.add(value);
        latestSupportedCmdPropty.setValue(value);
        break;


      case MDL_SET_TX_STATUS:
        // While the PER channel is stepping, TX and RX status changes do not overwrite
        // `NEXT_PER_CHANNEL`.
        if (!enumTransitions.NEXT_PER_CHANNEL.name().equals(transitionPropty.get())) {
          transitionPropty.set(
                  Boolean.valueOf(value) ? enumTransitions.START_TX.name()
                          : enumTransitions.STOP_TX.name());
        }
        break;
      case MDL_SET_RX_STATUS:
        if (!enumTransitions.NEXT_PER_CHANNEL.name().equals(transitionPropty.get())) {
          transitionPropty.set(
                  Boolean.valueOf(value) ? enumTransitions.START_RX.name()
                          : enumTransitions.STOP_RX.name());
        }
        break;
      case MDL_SET_NB_TX_PACKET:
        // Positive counts are raised by one and zero or negative counts are kept, so "41" becomes
        // "42" and "0" stays "0". A non-numeric value throws.
        Integer txval = Integer.parseInt(value);
        if (txval > 0) {
          txval += 1;
        }
        // A `StringProperty` does not notify when it is set to the same value. Repeated equal
        // readings are therefore sent as "-FF" and then the number again: 42, 42, 42 gives "42",
        // "-FF", "42".
        if (txval.toString().equals(nbTransmitPacketPropty.getValue())) {
          nbTransmitPacketPropty.setValue("-FF");
        } else {
          nbTransmitPacketPropty.setValue(txval.toString());
        }
        break;
      case MDL_SET_NB_RX_PACKET:
        // Same alternation as the TX count, with no increment.
        if (value.equals(nbReceivedPacketPropty.getValue())) {
          nbReceivedPacketPropty.setValue("-FF");
        } else {
          nbReceivedPacketPropty.setValue(value);
        }
        break;
      case MDL_SET_CMD_DETAILS_PARAMETER:
        // An empty parameter starts a new command: the list is cleared and the index returns to 0.
        // Each parameter is then inserted at the index, and `MDL_SET_CMD_DETAILS_ESCAPE_VALUE`
        // advances the index. For example, "" then "a" goes to position 0, ESCAPE sets the index
        // to 1, and "b" goes to position 1.
        if ("".equals(value)) {
          synchronized (aciCmdParams) {
            aciCmdParams.clear();
          }
          aciCmdIndexPropty.setValue(aciCmdParams.size());
        } else {
          synchronized (aciCmdParams) {
            // `List.add(index, …)` throws if the index is greater than the size. If ESCAPE is
            // skipped, the next parameter is inserted at the same index and pushes the earlier one
            // back.
            aciCmdParams.add(aciCmdIndexPropty.getValue(), new AciCmdParam());
            aciCmdDetail = (AciCmdParam) aciCmdParams.get(aciCmdIndexPropty.getValue());
            aciCmdDetail.setParameter(value);
          }
        }
        break;
      case MDL_SET_CMD_DETAILS_VALUE:
        // The detail events assume a non-empty PARAMETER has already set `aciCmdDetail`; before
        // that, they fail on null.
        synchronized (aciCmdParams) {
          aciCmdDetail.setValue(value);
        }
        break;
      case MDL_SET_CMD_DETAILS_LITERAL:
        synchronized (aciCmdParams) {
          aciCmdDetail.setLiteral(value);
        }
        break;
      case MDL_SET_CMD_DETAILS_INFO:
        synchronized (aciCmdParams) {
          aciCmdDetail.setInfo(value);
        }
        break;
      case MDL_SET_CMD_DETAILS_MIN_VALUE:
        synchronized (aciCmdParams) {
          aciCmdDetail.setMinValue(value);
        }
        break;
      case MDL_SET_CMD_DETAILS_MAX_VALUE:
        synchronized (aciCmdParams) {
          aciCmdDetail.setMaxValue(value);
        }
        break;
      case MDL_SET_CMD_DETAILS_DEFAULT_VALUE:
        synchronized (aciCmdParams) {
          aciCmdDetail.setDefaultValue(value);
        }
        break;
      case MDL_SET_CMD_DETAILS_PICKLIST:
        synchronized (aciCmdParams) {
          aciCmdDetail.setPicklist(value);
        }
        break;
      case MDL_SET_CMD_DETAILS_IS_EDITABLE:
        synchronized (aciCmdParams) {
          aciCmdDetail.setIsEditable(Boolean.valueOf(value));
        }
        break;
      case MDL_SET_CMD_DETAILS_IS_ENUMERABLE:
        synchronized (aciCmdParams) {
          aciCmdDetail.setIsEnumerable(Boolean.valueOf(value));
        }
        break;
      case MDL_SET_CMD_DETAILS_NEED_CHECK:
        synchronized (aciCmdParams) {
          aciCmdDetail.setNeedAction(Boolean.valueOf(value));
        }
        break;
      case MDL_SET_CMD_DETAILS_ESCAPE_VALUE:
        synchronized (aciCmdParams) {
          aciCmdDetail.setEscapeValue(value);
        }
        // ESCAPE_VALUE is treated as the last field of a parameter. Setting the index to the size
        // points the next insert at the end of the list.
        aciCmdIndexPropty.setValue(aciCmdParams.size());
        break;
      case MDL_SET_ACI_CMD_EXECUTED:
        // An "OK" moves the script line counter forward by one. Any other value is shown as the
        // script error, posted to the FX thread on this path.
        if ("OK".equals(value)) {
          scriptReadLinePropty.setValue(scriptReadLinePropty.getValue() + 1);
        } else {
          Platform.runLater(() -> scriptErrorPropty.setValue(value));
        }
        break;
      case MDL_SET_CMD_LINE_EXECUTED:
        // Same rule as for ACI commands, but the error is set directly on the calling thread.
        if ("OK".equals(value)) {
          scriptReadLinePropty.setValue(scriptReadLinePropty.getValue() + 1);
        } else {
          scriptErrorPropty.setValue(value);
        }
        break;
      case MDL_SET_TESTER_VERSION:
        setTesterVersions(value);
        isTesterOpenned = !"".equals(value);
        if (isTesterOpenned) {
          transitionPropty.set(enumTransitions.OPEN_TESTER.name());
        } else {
          transitionPropty.set(enumTransitions.CLOSE_TESTER.name());
        }
        break;
      case MDL_CMD_DONE:
        // `System.currentTimeMillis` gives each completion a fresh value, so change listeners fire
        // for each one.
        cmdDonePropty.set(System.currentTimeMillis());
        break;
      case MDL_SCAN_CMD_DONE:
        // Only replaces the initial "-1" with "", so a scan that reported no devices still changes
        // the property. A device list that was already received is left as it is.
        if ("-1".equals(otaDevicesPropty.getValue())) {
          otaDevicesPropty.set("");
        }
        break;
      case MDL_SET_OTA_DEVICES:
        otaDevicesPropty.set(value);
        break;
      case MDL_OTA_DEVICE_CONFIGURED:
        otaConfigStatusPropty.set(CONFIGURED);
        break;
      case MDL_SET_OTA_FLASH_PROGRESS:
        otaFlashProgressPropty.set(Integer.parseInt(value));
        break;
      case MDL_OTA_DEVICE_FLASHED:
        otaConfigStatusPropty.set(FLASHED);
        break;
      case MDL_OTA_ABORTED:
        otaDevicesPropty.set(value);
        otaConfigStatusPropty.set(ABORTED);
        break;
      case MDL_BEACON_DEVICE_CONFIGURED:
        beaconConfiguredStatusProperty.set(true);
        break;
      case MDL_SCRIPT_RECORDING_IS_EMPTY:
        scriptIsEmpty = value;
        break;
      case MDL_SET_SCRIPT_VERDICT_RESULT:
        scriptVerdict = value;
        break;
      case MDL_SET_SCRIPT_SAVE_ERROR:
        // A "0" result clears the count; any other result adds one.
        if ("0".equals(value)) {
          verdictSaveErrorCountPropty.set(0);
        } else {
          verdictSaveErrorCountPropty.set(verdictSaveErrorCountPropty.get() + 1);
        }
        break;
      case MDL_RSSI_VALUE:
        if (value.equals(rssiValuePropty.getValue())) {
          rssiValuePropty.setValue("-FF");
        } else {
          rssiValuePropty.setValue(value);
        }
        break;
      case MDL_SEND_PER_VALUE_IN_REPORT_FILE:
        setTestReport(value);
        break;
      case MDL_SEND_RSSI_VALUE_IN_REPORT_FILE:
        setRSSIValue(value);
        break;
      case MDL_SET_RF_REPORT_SAVE_ERROR:
        if ("0".equals(value)) {
          verdictSaveRFReportErrorCountPropty.set(0);
        } else {
          verdictSaveRFReportErrorCountPropty.set(verdictSaveRFReportErrorCountPropty.get() + 1);
        }
        break;
      case MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING:
        setFlagSaveDelayedReport(value);
        break;
      case MDL_SET_THREAD_CMD_RESULT:
        threadCmdLinePropty.setValue(value);
        break;
      case MDL_SET_NB_802154_RX_PACKETS:
        nb802154ReceivedPacketPropty.setValue(value);
        break;
      case MDL_SET_NB_802154_TX_PACKETS:
        nb802154SentPacketPropty.setValue(value);
        break;
      case MDL_SET_LQI_802154:
        lqi802154ValuePropty.setValue(value);
        break;
      case MDL_SET_RSSI_802154:
        rssi802154ValuePropty.setValue(value);
        break;
      case MDL_SET_LAST_802154_RX_PACKET:
        last802154ReceivedPacketPropty.setValue(value);
        break;
      case MDL_SET_OT_CMD: //listed $ot commands
        threadCmdListPropty.setValue(value);
        break;
      case MDL_SET_OT_CMD_NAME: //command name
        // A name event starts a new command and appends it. The getter and info events then modify
        // this same object through `otc`, so they must come after its name event.
        otc = new OtCmd();
        otc.cmdName = value;
        otCmdList.addLast(otc);
        break;
      case MDL_SET_OT_CMD_HAS_GETTER:
        // `otc` is null until the first name event, so a getter or info event arriving earlier
        // throws.
        otc.hasGetter = Boolean.valueOf(value);
        break;
      case MDL_SET_OT_CMD_INFO: // command info
        otc.cmdInfo = value;
        break;
      case MDL_SET_OT_PARAM_NAME:
        // Same build pattern as the ACI parameters. An empty name clears the list and resets the
        // index to 0, and `MDL_SET_OT_PARAM_PICKLIST` closes each parameter by moving the index to
        // the list size.
        if ("".equals(value)) {
          synchronized (otCmdParams) {
            otCmdParams.clear();
          }
          otCmdParamIndexPropty.setValue(0);
        } else {
          synchronized (otCmdParams) {
            // The insert position must lie within 0 and the list size, or `add` throws.
            otCmdParams.add(otCmdParamIndexPropty.getValue(), new OtCmdParam());
            otCmdDetail = (OtCmdParam) otCmdParams.get(otCmdParamIndexPropty.getValue());
            otCmdDetail.setParameter(value);
          }
        }
        break;
      case MDL_SET_OT_PARAM_TYPE:
        synchronized (otCmdParams) {
          otCmdDetail.setType(value);
        }
        break;
      case MDL_SET_OT_PARAM_MIN: //min value
        synchronized (otCmdParams) {
          otCmdDetail.setMinValue(value);
        }
        break;
      case MDL_SET_OT_PARAM_MAX: //max value
        synchronized (otCmdParams) {
          otCmdDetail.setMaxValue(value);
        }
        break;
      case MDL_SET_OT_PARAM_DEFAULT: //default value
        synchronized (otCmdParams) {
          otCmdDetail.setDefaultValue(value);
        }
        break;
      case MDL_SET_OT_PARAM_OPTIONAL: //optional / mandatory
        synchronized (otCmdParams) {
          otCmdDetail.setIsOptional(Boolean.valueOf(value));
        }
        break;
      case MDL_SET_OT_PARAM_VALUE:
        synchronized (otCmdParams) {
          otCmdDetail.setValue(value);
        }
        break;
      case MDL_SET_OT_PARAM_INFO:
        synchronized (otCmdParams) {
          otCmdDetail.setInfo(value);
        }
        break;
      case MDL_SET_OT_PARAM_PICKLIST: //list of values
        synchronized (otCmdParams) {
          otCmdDetail.setPicklist(value);
        }
        // The picklist is the last field of a parameter, so the next parameter is appended after
        // this one.
        otCmdParamIndexPropty.setValue(otCmdParams.size());
        break;
      case MDL_SET_MODE:
        // Mode and RSSI-only events are passed straight on to the generic model, not turned into
        // properties.
        modelGeneric
                .setValue(enumSetValue.MDL_SET_MODE, value);
        break;
      case MDL_SET_STAT_OF_OT_COMMAND_LINE:
        statOfCommandLineResponse = value;
        break;
      case MDL_SET_RSSI_ONLY:
        modelGeneric.setValue(enumSetValue.MDL_SET_RSSI_ONLY, value);
        break;

      case MDL_ADVERTISING_INITIALIZED:
        advertisingPropty.setValue(enumTransitions.ADVERTISING_SETUP.name());
        break;

      case MDL_ADVERTISING_SETUP:
        advertisingPropty.setValue(enumTransitions.ADVERTISING_ENABLE.name());
        break;

      case MDL_ADVERTISING_ENABLE:
        // Toggles the label: if it reads `ADVERTISING_ENABLE` it becomes `ADVERTISING_DISABLE`,
        // and otherwise it becomes `ADVERTISING_ENABLE`. For example, after setup it reads ENABLE,
        // the first enable event turns it to DISABLE and the next one back to ENABLE.
        if (advertisingPropty.getValue().equals(enumTransitions.ADVERTISING_ENABLE.name())) {
          advertisingPropty.setValue(enumTransitions.ADVERTISING_DISABLE.name());
        } else {
          advertisingPropty.setValue(enumTransitions.ADVERTISING_ENABLE.name());
        }
        break;

      case MDL_ADVERTISING_RESPONSE:
        advDeviceConnectedPropty.setValue(Boolean.valueOf(value));
        break;

      case MDL_PEER_CONNECTED:
        transitionPropty.set(
                Boolean.valueOf(value) ? enumTransitions.REMOTE_CONNECTED.name()
                        : enumTransitions.REMOTE_DISCONNECTED.name());
        break;

      case MDL_PEER_PROFILE:
        peerProfilePropty.setValue(value);
        break;

      // Unhandled ids only log a warning; no property changes.
      default:
        logger.warn("Unsupported Setter Id: " + id);
    }
  }

  public String getComPortSelected() {
    return comPortSelected;
  }

  public String getTesterComPort() {
    return testerComPort;
  }

  /**
   * Keeps a local copy for the getter and informs the generic model of the port.
   */
  void setComPortSelected(String port) {
    comPortSelected = port;
    modelGeneric.setValue(enumSetValue.MDL_SELECT_PORT_COM, port);
  }

  void setTesterComPort(String port) {
    testerComPort = port;
    modelGeneric.setValue(enumSetValue.MDL_TESTER_PORT_COM, port);
  }

  /**
   * Linear search under the list lock. It returns null when no entry has that number, for example
   * after the entry was dropped by the 1000-entry cap. A null argument throws when unboxed.
   */
  SentReceivedCmd getCommand(Integer cmdNumber) {
    synchronized (sentReceivedCmdList) {
      for (SentReceivedCmd cmd : sentReceivedCmdList) {
        if (cmd.getNumber() == cmdNumber.intValue()) {
          return cmd;
        }
      }
    }
    return null;
  }

  /**
   * Only the error id's ordinal is kept; the port and the message text are discarded. Reporting
   * the same id twice in a row gives no change event.
   */
  @Override
  public void setError(enumErrId errId, String comPort, String error) {
    errorValuePropty.set(errId.ordinal());
  }

  /**
   * `indexOf` returns -1 for an unknown name, and -1 is both stored and forwarded.
   */
  void setSelectedCmdIndex(String name) {
    Integer index = aciCommandList.indexOf(name);
    selectedAciCmd = index;
    modelGeneric.setValue(enumSetValue.MDL_SELECTED_ACI_CMD, index.toString());
  }

  /**
   * Clears only the local selection and does not notify the generic model; `resetAciCmdIndex` does
   * the reverse.
   */
  public void resedCmdIndex() {
    selectedAciCmd = -1;
  }

  public Integer getSelectedAciCmdIndex() {
    return selectedAciCmd;
  }

  /**
   * Changes the value of the parameter at position `line`, then sends the whole parameter list to
   * the generic model again. First it sends an empty PARAMETER, then parameter, value, literal and
   * info for each entry in order. A `line` outside the list changes nothing but still sends the
   * list.
   */
  void setAciCmdParam(int line, String newValue) {
    modelGeneric.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER, "");
    int currentLine = 0;
    // The lock on `aciCmdParams` is held for the whole replay, including the forwarding calls.
    synchronized (aciCmdParams) {
      for (CommandParamItf cmd : aciCmdParams) {
        if (line == currentLine) {
          cmd.setValue(newValue);
        }
        modelGeneric.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER, cmd.getParameter());
        modelGeneric.setValue(enumSetValue.MDL_SET_CMD_DETAILS_VALUE, cmd.getValue());
        modelGeneric.setValue(enumSetValue.MDL_SET_CMD_DETAILS_LITERAL, cmd.getLiteral());
        modelGeneric.setValue(enumSetValue.MDL_SET_CMD_DETAILS_INFO, cmd.getInfo());
        currentLine++;
      }
    }
  }

  public void setScriptFile(File scriptFile) {
    this.scriptFile = scriptFile;
  }

  public File getScriptFile() {
    return scriptFile;
  }

  public String getScriptIsEMPTY() {
    return scriptIsEmpty;
  }

  /**
   * Clears the entries; `currentSentReceivedCmd` keeps pointing at the last entry.
   */
  public void resetAciLogCmdList() {
    sentReceivedCmdList.clear();
  }

  /**
   * Returns the shared static list itself, so any change a caller makes is seen by all instances.
   */
  public List<Pair<Integer, String>> getScriptLines() {
    return scriptLines;
  }

  public Pair<Integer, String> getCurrentScriptLine() {
    return currentScriptLine;
  }

  public void setCurrentScriptLine(Pair<Integer, String> line) {
    currentScriptLine = line;
  }

  public String getScriptVerdict() {
    return scriptVerdict;
  }

  public boolean isDutOpenned() {
    return isDutOpenned;
  }

  public boolean isTesterOpenned() {
    return isTesterOpenned;
  }

  public void setScriptRecord(boolean value) {
    modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_REGISTERING, Boolean.toString(value));
  }

  public void setRFRecord(boolean value) {
    modelGeneric.setValue(enumSetValue.MDL_SEND_PER_VALUE_IN_REPORT_FILE, Boolean.toString(value));
  }

  public void setRFStopped() {
    modelGeneric.setValue(enumSetValue.MDL_SET_RF_TEST_STOPPED, "");
  }

  /**
   * Clears the save-error count before the new script starts, so errors from earlier runs are not
   * carried over.
   */
  public void setScriptStarted(String scriptPath) {
    verdictSaveErrorCountPropty.set(0);
    modelGeneric
            .setValue(enumSetValue.MDL_SET_SCRIPT_STARTED, scriptPath);
  }

  public void setScriptStopped() {
    modelGeneric
            .setValue(enumSetValue.MDL_SET_SCRIPT_STOPPED, "");
  }

  /**
   * A null file is forwarded as an empty path rather than being rejected.
   */
  public void setSaveScriptVerdict(File file) {
    if (file != null) {
      modelGeneric
              .setValue(enumSetValue.MDL_SET_SCRIPT_SAVE_VERDICT, file.getAbsolutePath());
    } else {
      modelGeneric
              .setValue(enumSetValue.MDL_SET_SCRIPT_SAVE_VERDICT, "");
    }
  }

  public void setScriptNextLine(String command) {
    modelGeneric
            .setValue(enumSetValue.MDL_SET_SCRIPT_NEXT_LINE, command);
  }

  public void setScriptError(String error) {
    modelGeneric
            .setValue(enumSetValue.MDL_SET_SCRIPT_ERROR, error);
  }

  public void setScriptComment(String comment) {
    modelGeneric
            .setValue(enumSetValue.MDL_SET_SCRIPT_COMMENT, comment);
  }


  public void setScriptVerdictEnabled(Boolean verdictEnabled) {
    modelGeneric
            .setValue(enumSetValue.MDL_SET_SCRIPT_VERDICT_ENABLED, verdictEnabled.toString());
  }

  /**
   * Requires a non-null file; `getAbsolutePath` is called on it directly.
   */
  void setDefaultFolder(File file) {
    modelGeneric
            .setValue(enumSetValue.MDL_SET_SCRIPT_PATH, file.getAbsolutePath());
  }

  void setRegisterPause(String pauseValue) {
    modelGeneric.setValue(enumSetValue.MDL_SET_SCRIPT_PAUSE_VALUE, pauseValue);

  }

  void setOtaImageFile(String filePath) {
    modelGeneric
            .setValue(enumSetValue.MDL_SET_OTA_FILE_PATH, filePath);
  }

  void setOtaBaseAddress(String address) {
    modelGeneric
            .setValue(enumSetValue.MDL_SET_OTA_BASE_ADDRESS, address);
  }

  void setOtaSelectedDevice(String device) {
    modelGeneric.setValue(enumSetValue.MDL_SET_OTA_DEVICE_NAME, device);
  }

  public void setTestReport(String value) {
    modelGeneric
            .setValue(enumSetValue.MDL_SEND_PER_VALUE_IN_REPORT_FILE, value);
  }

  public void setFlagSaveDelayedReport(String value) {
    modelGeneric
            .setValue(enumSetValue.MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING, value);
  }

  /**
   * Unlike `setSaveScriptVerdict`, this has no null check, so a null file throws.
   */
  public void setStopTestReport(File file) {
    modelGeneric.setValue(enumSetValue.MDL_SET_RF_TEST_STOPPED, file.getAbsolutePath());
  }

  public void setPathFile(File file) {
    modelGeneric.setValue(enumSetValue.MDL_SET_RF_TEST_PATH_FILE, file.getAbsolutePath());
  }

  public File getRfReportFile() {
    return this.rfReportFile;
  }

  public void setRSSIMeasurement(String rssiIsActivated) {
    modelGeneric.setValue(enumSetValue.MDL_SET_RSSI_IS_ACTIVATED, rssiIsActivated);
  }

  public void setRSSIValue(String value) {
    modelGeneric.setValue(enumSetValue.MDL_SEND_RSSI_VALUE_IN_REPORT_FILE, value);
  }

  /**
   * Sets the system properties `configurationPath` and `logsPath` before the logger is created. On
   * macOS both live under `~/Library`. On other systems the configuration goes under the home
   * folder and the logs under the temp directory.
   */
  private void initializePathsAndLog() {
    if (SystemUtils.IS_OS_MAC) {
      System
              .setProperty("configurationPath",
                      Paths.get(System.getProperty("user.home"), "Library",
                              "Preferences",
                              "STM32CubeMonitor-RF").toString());
      System
              .setProperty("logsPath",
                      Paths.get(System.getProperty("user.home"), "Library",
                              "STM32CubeMonitor-RF", "Logs").toString());
    } else {
      System.setProperty("configurationPath", Paths
              .get(System.getProperty("user.home"), "STM32CubeMonitor-RF", "LogsConfiguration").toString());
      System
              .setProperty("logsPath",
                      Paths.get(System.getProperty("java.io.tmpdir"), "STM32CubeMonitor-RF",
                              "Logs").toString());
    }

    logger = LogManager.getLogger(ModelFx.class.getName());

    // The bundled `log4j2.xml` is copied out only when no file exists yet, so an existing copy in
    // the configuration folder is kept.
    Path configFilePath = Paths.get(System.getProperty("configurationPath"), "log4j2.xml");
    boolean fileExists = configFilePath.toFile().exists();

    File log4j2Destination = new File(configFilePath.toString());
    if (!fileExists) {
      InputStream log4j2Source;
      log4j2Source = this.getClass().getClassLoader().getResourceAsStream("log4j2.xml");
      try {
        // A copy failure is logged and ignored. The context is still pointed at the destination
        // path afterwards.
        FileUtils.copyInputStreamToFile(log4j2Source, log4j2Destination);
      } catch (IOException ex) {
        logger.fatal(ex);
      }
    }
    // Points the current Log4j context at the copied file, which reconfigures logging from it.
    LoggerContext context = (LoggerContext) LogManager.getContext(false);
    context.setConfigLocation(log4j2Destination.toURI());
  }

  /**
   * Sends -1 to the generic model without touching the local `selectedAciCmd`.
   */
  public void resetAciCmdIndex() {
    modelGeneric.setValue(enumSetValue.MDL_SELECTED_ACI_CMD, "-1");
  }

  /**
   * Holds the last status string received for an OpenThread command line, or "Done" before any.
   */
  public String getStatOfCommandLineResponse() {
    return statOfCommandLineResponse;
  }
}
