/*
 * Static helpers and constants for the JavaFX UI: button labels, CSS class names, the application
 * icon, highlighting of HBox rows, GridPane row counting, and checks on text typed into command
 * parameters. onTextEdition validates input through checkNumberValue and sends a normalised value
 * to the model through the callback. It returns the value the field should display, which can
 * differ from what was sent to the model.
 */
package com.st.mtt.bletooljavafxui;

import java.math.BigInteger;
import java.util.logging.Level;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RfUtils {

   static final String CSS_STYLE_HIGLIGHT_BOX = "selected-line";
   static final String CSS_STYLE_WHITE_TEXT = "label-white";
   static final String OPEN_LABEL = "CONNECT";
   static final String CLOSE_LABEL = "DISCONNECT";

   static final String START_TX = "START TX";
   static final String STOP_TX = "STOP TX";
   static final String START_TONE = "START TONE";
   static final String STOP_TONE = "STOP TONE";
   static final String START_RX = "START RX";
   static final String STOP_RX = "STOP RX";
   static final String START_TEST = "START TEST";
   static final String STOP_TEST = "STOP TEST";
   static final String START_SCRIPT = "START SCRIPT";
   static final String STOP_SCRIPT = "STOP SCRIPT";
   static final String START_RECORD = "Start script recording";
   static final String STOP_RECORD = "Stop script recording";
   static final String SELECT_RF_REPORT_FILE = "Select report file";
   static final String SAVE_RF_REPORT_FILE = "Save report in file";
       
   static final String CONFIGURE_RX = "CONFIGURE DUT";
   static final String CONFIGURE_PARAM = "CONFIGURE PARAM";

   static final Level DEFAULT_LOG = Level.WARNING;

   private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());

   public final static int WIDTH = 800;
   public final static int HEIGHT = 600;

   static final String WARNING = "WARNING";
   static final String ERROR = "ERROR";
 
   static final String LOWER_CASE_WARN = "Warning";
   static final String LOWER_CASE_ERR = "Error";
   
   static final String TESTER_INTERRUPTION = "TESTER INTERRUPTION";
   static final String LOWER_CASE_TESTER_INTERRUPTIO = "Tester interruption";
   static final String DUT_INTERRUPTION = "DUT INTERRUPTION";
   static final String LOWER_CASE_DUT_INTERRUPTIO = "dut interruption";


   static final String TX_TEST = "TX_TEST";
   static final String TX_PER_TEST = "TX_PER_TEST";
   static final String RX_TEST = "RX_TEST";
   static final String RX_PER_TEST = "RX_PER_TEST";
   static final String TESTS_SETTINGS = "TESTS_SETTINGS";
   static final String CONNECT_PER_TESTER = "CONNECT_TESTER";

   static final String TITLE_ABOUT = "About";
   
   static final int MAX_BLE_LOG_LINE = 1000;
   
  /**
   * VERSION_LAST_ELEMENT is the final constant, so its ordinal equals the number of entries before
   * it.
   */
  enum revisionStringInfo {
    DEVICE_NAME,
    DEVICE_ID,
    DEVICE_REVISION_IDENTIFICATION,
    DEVICE_PACKAGE,
    MANUFACTURER_INFO,
    VERSION_CM4_FW_INFO,
    CM0_WIRELESS_VERSION,
    SAFE_BOOT_INFO_VERSION,
    RSS_INFORMATION_VERSION,
    THREAD_VERSION,
    THREAD_INFO,
    BLE_VERSION,
    BLE_INFO,
    VERSION_LAST_ELEMENT
  }

  private RfUtils() {
  }

  public static Image getSTIcon() {
    return new Image("styles/STM32_Cube_Monitor_RF_icon_64px.png");
  }

  /**
   * remove takes out a single occurrence, and highlightLine adds classes without checking for
   * them. A row highlighted twice therefore needs two calls to lose its highlight.
   */
  public static void unHighlightLine(HBox hbox) {

    if (hbox.getStyleClass().contains(CSS_STYLE_HIGLIGHT_BOX)) {
      hbox.getStyleClass().remove(CSS_STYLE_HIGLIGHT_BOX);
    }

    for (Node nd : hbox.getChildren()) {
      if ((nd instanceof Label) && ((Label) nd).getStyleClass().contains(CSS_STYLE_WHITE_TEXT)) {
        ((Label) nd).getStyleClass().remove(CSS_STYLE_WHITE_TEXT);
      }
    }
  }

  public static void highlightLine(HBox hbox) {
    hbox.getStyleClass().add(CSS_STYLE_HIGLIGHT_BOX);

    for (Node nd : hbox.getChildren()) {
      if ((nd instanceof Label)) {
        ((Label) nd).getStyleClass().add(CSS_STYLE_WHITE_TEXT);
      }
    }

  }

  /**
   * Takes the larger of the declared row constraints and the highest row index of a managed child
   * plus one. Children without an explicit row index are ignored. Example: 2 constraints and a
   * child at row 4 give 5.
   */
  public static int getGridRowCount(GridPane pane) {
    int numRows = pane.getRowConstraints().size();
    for (int i = 0; i < pane.getChildren().size(); i++) {
      Node child = pane.getChildren().get(i);
      if (child.isManaged()) {
        Integer rowIndex = GridPane.getRowIndex(child);
        if (rowIndex != null) {
          numRows = Math.max(numRows, rowIndex + 1);
        }
      }
    }
    return numRows;
  }

  /**
   * Contains the code that makes sure the text inserted by the user is correct
   * 
   * @param oldValue   The previous value
   * @param newValue The value to check
   * @param line the associated line
   * @param length The maximum length
   * @param cb The callback to communicate with model
   * @param paramType The type of the parameter
   * @return checked value 
   */
  public static String onTextEdition(String oldValue, String newValue, int line, int length, CommandDetailParamCallback cb, String paramType) {

    // String-like types and any unknown type are passed to the model unchanged. Only "hex" and
    // "int" are checked.
    switch (paramType) {
      case "hexstring":
      case "ipv6":
      case "string":
      default:
        cb.setCommandParam(line, newValue);
        return newValue;
      case "hex":
        // Trace for length 6 and input "255": the digits pass, BigInteger gives "ff", and the
        // value becomes "0xff" (4 characters). Two pad steps yield "0x00ff" for the model, while
        // the field keeps "255".
        String value = checkNumberValue(oldValue, newValue);
        // An empty input becomes "0x", so padding gives all zeros: length 4 yields "0x00".
        if (value.isEmpty()) {
          value = "0x";
        }

        if (!value.startsWith("0x")) {
          // value given as int
          BigInteger b = new BigInteger(value);
          value = b.toString(16);
          
          value = "0x" + value;
        }
        int lg = value.length();
        if (length >= lg) {
          
          for (int i = 0; i < (length - lg); i++) {
            value = value.replaceFirst("0x", "0x0");
          }
        } else {
          // A length of 0 means no limit, and the value is sent unpadded. Otherwise an overlong
          // value is rejected: the model is not updated and the field reverts to oldValue.
          if (!(length == 0)) {
            LOGGER.warn("Param is too long");
            return oldValue;
          }
        }
        cb.setCommandParam(line, value);
        // The field shows what the user typed, and the model receives the padded hex form.
        return checkNumberValue(oldValue, newValue); // put the first checked version to the gui and modify it later if necessary

        case "int":
          // No length limit is applied to int parameters.
          String value2 = checkNumberValue(oldValue, newValue);
          cb.setCommandParam(line, value2);
          return checkNumberValue(oldValue, newValue); // put the first checked version to the gui and modify it later if necessary

      }

  }

  /**
   * Check if the number value is correct
   * 
   * @param oldValue The previous value
   * @param newValue The value to check
   * @return The new value if it is valid, otherwise the previous value
   */
  public static String checkNumberValue(String oldValue, String newValue) {

    // Empty value is okay
    boolean isHex = false;

    // An empty field and a bare "0x" are accepted so the user can clear the field or start typing
    // a hex value.
    if (newValue.isEmpty() || "0x".equals(newValue)) {
       return newValue;
    } 

    if (newValue.startsWith("0x")) {
        isHex = true;
    } 
    
    // Decimal input must be digits only, with no sign. Hex input needs a lowercase "0x" followed
    // by hex digits of either case, so "0X1F" and "12a" both return oldValue.
    if ((!isHex && newValue.matches("\\d+")) ||
        (isHex && newValue.substring(2).matches("[0-9a-fA-F]+")) ) {
      return newValue;
    }
    LOGGER.warn("Invalid value not taken into account");
    return oldValue;
  }

}
