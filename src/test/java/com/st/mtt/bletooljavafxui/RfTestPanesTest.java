package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.Board;
import com.st.mtt.bletoolgenericui.ModelAbstract.ToolMode;

import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.testfx.util.WaitForAsyncUtils;

/**
 * The BLE RF test panes driven through the windows on a DUT and a tester board stand-in.
 * The pane of a closed window keeps listening to the shared model, and one left by a PER run would keep polling
 * the RSSI of a later RX test, so the RX test runs first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RfTestPanesTest extends RfWindowTest {

    private static final String DUT = "/dev/ttyUSB55";
    private static final String TESTER = "/dev/ttyUSB56";
    private static Board dut;
    private static Board tester;

    @BeforeAll
    static void startBoards() throws Exception {
        dut = new Board("ble", DUT);
        tester = new Board("ble", TESTER);
    }

    @AfterAll
    static void stopBoards() {
        RfStage.setModeSetting(null);
        dut.close();
        tester.close();
    }

    /** TX with the chosen settings, a channel change while running, the packet count; tone start and stop. */
    @Test
    @Order(3)
    void transmitterAndTone() throws Exception {
        open("Transmitter (TX)");
        choose("#powerCombo", 3);
        choose("#dataLengthCombo", -5);
        choose("#packetPayloadCombo", 1);
        choose("#txPHYCombo", 1);
        clickOn("#startTestBtn");
        waitUntil(() -> "STOP TX".equals(text("#startTestBtn")) && text("#testProgressLbl").startsWith("Transmitting"));
        choose("#txFrequencyCombo", 5);
        Thread.sleep(500);
        clickOn("#startTestBtn");
        waitUntil(() -> !text("#txValue").isEmpty());
        assertTrue(Integer.parseInt(text("#txValue")) > 0);

        clickOn("#startToneBtn");
        waitUntil(() -> "STOP TONE".equals(text("#startToneBtn")) && text("#testProgressLbl").startsWith("Transmitting"));
        assertTrue(lookup("#startTestBtn").query().isDisabled());
        clickOn("#startToneBtn");
        waitUntil(() -> "START TONE".equals(text("#startToneBtn")) && !lookup("#startTestBtn").query().isDisabled());
    }

    /** RX with the RSSI graph, then RX with the received packet count. */
    @Test
    @Order(1)
    void receiverRssiAndCount() throws Exception {
        open("Receiver (RX)");
        clickOn("#rssiMeasurementCB");
        edit("#rssiDelay", "1");
        clickOn("#startTestBtn");
        waitUntil(() -> text("#rssiValue").endsWith("dBm") && points() >= 2);
        clickOn("#startTestBtn");
        waitUntil(() -> "START RX".equals(text("#startTestBtn")));

        clickOn("#rssiMeasurementCB").clickOn("#startTestBtn");
        waitUntil(() -> "STOP RX".equals(text("#startTestBtn")));
        Thread.sleep(500);
        clickOn("#startTestBtn");
        waitUntil(() -> !text("#rxValue").isEmpty());
        assertTrue(Integer.parseInt(text("#rxValue")) > 0);
    }

    /** Tester connection, PER on one channel, then on a channel list (refused when bad) with its graph. */
    @Test
    @Order(2)
    void perOneChannelAndList() throws Exception {
        open("Packet Error Rate (PER)");
        clickOn("#testerComPortsCombo");
        waitUntil(() -> lookup("#testerComPortsCombo").queryAs(ComboBox.class).getItems().contains(TESTER));
        clickOn(TESTER).clickOn("#openTesterBtn");
        waitUntil(() -> lookup("#testerBoardRev").query().isVisible() && !lookup("#startTestBtn").query().isDisabled());
        clickOn("#startTestBtn");
        waitUntil(() -> "CONFIGURE DUT".equals(text("#startTestBtn")));
        clickOn("#startTestBtn");
        waitUntil(() -> "CONFIGURE PARAM".equals(text("#startTestBtn")));
        clickOn("#startTestBtn");
        waitUntil(() -> "START TEST".equals(text("#startTestBtn")));

        clickOn("#startTestBtn");
        Thread.sleep(2000);
        clickOn("#startTestBtn");
        waitUntil(() -> text("#perValue").endsWith(" %"));

        clickOn("#multipleChannelPERCB");
        edit("#channelList", "2-4,9,45");
        assertEquals("2-4,9,4", text("#channelList"));
        edit("#channelList", "");
        clickOn("#startTestBtn");
        assertEquals("START TEST", text("#startTestBtn"));
        edit("#channelList", "2-3,9");
        edit("#rssiDelay", "2");
        clickOn("#startTestBtn");
        waitUntil(() -> "STOP TEST".equals(text("#startTestBtn")));
        waitUntil(() -> "START TEST".equals(text("#startTestBtn")));
        assertEquals(3, points());
    }

    /** Starts the tool in BLE mode, connects the DUT and selects the RF test of the given mode. */
    private void open(String mode) throws Exception {
        RfStage.setModeSetting(ToolMode.BLE);
        WaitForAsyncUtils.asyncFx(() -> new RfStage().start(new Stage())).get();
        clickOn("#comPortsCombo");
        waitUntil(() -> lookup("#comPortsCombo").queryAs(ComboBox.class).getItems().contains(DUT));
        clickOn(DUT).clickOn("#openBtn");
        waitUntil(() -> lookup("#boardRev").query().isVisible() && !lookup("#testModeBtn").query().isDisabled());
        clickOn("RF Tests").clickOn(mode).clickOn("#testModeBtn");
        waitUntil(() -> lookup("#startTestBtn").tryQuery().isPresent());
    }

    /** Opens the combo box and moves the given number of items down (up when negative), as with the keyboard. */
    private void choose(String combo, int moves) {
        clickOn(combo);
        for (int i = 0; i < Math.abs(moves); i++) {
            type(moves > 0 ? KeyCode.DOWN : KeyCode.UP);
        }
        type(KeyCode.ENTER);
    }

    private void edit(String field, String value) {
        clickOn(field).press(KeyCode.CONTROL, KeyCode.A).release(KeyCode.A, KeyCode.CONTROL).type(KeyCode.BACK_SPACE);
        write(value);
    }

    /** Number of points of the first series of the chart shown in the RSSI/PER graph pane. */
    private int points() {
        Object chart = lookup("#rssiPerGraphPane").queryAs(ScrollPane.class).getContent();
        return chart instanceof XYChart && !((XYChart<?, ?>) chart).getData().isEmpty()
                ? ((XYChart<?, ?>) chart).getData().get(0).getData().size() : 0;
    }
}
