/*
 * Drives two BLE boards on pseudo-terminals through one Controller whose model is a
 * RecordingModel, and checks the values that model receives. The boards and both ports are opened
 * once for the class. The DUT is opened first and awaited on its version before the tester is
 * opened and awaited the same way. The recorded queue and log are emptied before each test, so
 * every await sees only that test's values. Tests cover version reporting across a reset and a
 * reopen, tone and transmitter runs, a receiver run with RSSI, a packet error rate run with the
 * tester, and ACI commands by name.
 */
package com.st.mtt.bletoolgenericui;

import static com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Connection, ACI commands and RF tests: a BLE board (DUT) and a second one (tester) driven through the Controller. */
class BleBoardTest {

    private static final String DUT = "/dev/ttyUSB71";
    private static final String TESTER = "/dev/ttyUSB72";
    private static RecordingModel model;
    private static Board dut;
    private static Board tester;
    private static Controller controller;
    /**
     * Version text the DUT reported when the class opened it, kept so the reconnect test can
     * compare the reopened text with it.
     */
    private static String versions;

    /**
     * Port names go into the model before any open. Each open is awaited on its version value, so
     * the tester is opened only after the DUT has answered.
     */
    @BeforeAll
    static void start() throws Exception {
        dut = new Board("ble", DUT);
        tester = new Board("ble", TESTER);
        controller = new Controller();
        model = new RecordingModel();
        controller.init(model);
        controller.setMode(ModelAbstract.ToolMode.BLE);
        controller.getModel().setValue(MDL_SELECT_PORT_COM, DUT);
        controller.getModel().setValue(MDL_TESTER_PORT_COM, TESTER);
        controller.openComPort(DUT, "MODE_BLE", "");
        versions = model.await(MDL_SET_VERSION);
        controller.openComPort(TESTER, "MODE_BLE", "");
        model.await(MDL_SET_TESTER_VERSION);
    }

    /**
     * Both ports and the Controller's data processing are closed before the board processes are
     * ended.
     */
    @AfterAll
    static void stop() {
        controller.closeComPort(DUT);
        controller.closeComPort(TESTER);
        controller.closeDataTreatment();
        dut.close();
        tester.close();
    }

    /**
     * Empties both the awaited queue and the log, so an await or a values call cannot return a
     * value left by an earlier test.
     */
    @BeforeEach
    void clear() {
        model.clear();
    }

    @Test
    void versionsResetAndReconnect() throws InterruptedException {
        assertTrue(versions.startsWith("Device : STM32WB55;") && versions.contains("CM0 version : 1.17.3"), versions);
        controller.resetHwAction();
        assertEquals("HCI_RESET", model.await(MDL_CMD_DONE));
        controller.closeComPort(DUT);
        // Closing the port reports an empty version text.
        assertEquals("", model.await(MDL_SET_VERSION));
        controller.openComPort(DUT, "MODE_BLE", "");
        String reopened;
        // Empty version values can still be queued before the reopened board reports, so they are
        // skipped until a non-empty one arrives. That text must equal the one read at class start.
        do {
            reopened = model.await(MDL_SET_VERSION);
        } while (reopened.isEmpty());
        assertEquals(versions, reopened);
    }

    @Test
    void toneAndTransmitterTest() throws InterruptedException {
        controller.startTone(31, 19);
        assertEquals("true", model.await(MDL_SET_START_TONE_STATUS));
        controller.stopTone();
        assertEquals("false", model.await(MDL_SET_START_TONE_STATUS));
        controller.startTx(DUT, 31, 19, 0xFF, 0, 2);
        assertEquals("true", model.await(MDL_SET_TX_STATUS));
        // Values queued so far, including the TX status, are dropped, so the next await reads the
        // packet count reported after stopTx.
        model.sent.clear();
        Thread.sleep(1000);
        controller.stopTx(DUT);
        int sent = Integer.parseInt(model.await(MDL_SET_NB_TX_PACKET));
        // The lower bound comes from one packet every 1875 us for 1 s: 1 000 000 / 1875 ≈ 533
        // packets.
        assertTrue(sent >= 533 && sent < 1600, "255 bytes on LE 2M, one packet every 1875 us for 1 s: " + sent);
    }

    @Test
    void receiverTestAndRssi() throws InterruptedException {
        controller.startReceiverTest(10, 1, 0);
        assertEquals("true", model.await(MDL_SET_RX_STATUS));
        controller.getRssi();
        double rssi = Double.parseDouble(model.await(MDL_RSSI_VALUE));
        assertTrue(rssi > -56 && rssi < -46, "RSSI " + rssi);
        // As in the transmitter test, the queue is emptied so the count awaited is the one sent
        // after stopReceiverTest.
        model.sent.clear();
        Thread.sleep(1000);
        controller.stopReceiverTest();
        int received = Integer.parseInt(model.await(MDL_SET_NB_RX_PACKET));
        // At one packet every 625 us, 1 s holds 1600 packets, and 95 % of 1600 gives the lower
        // bound of 1520.
        assertTrue(received >= 1520 && received < 4800, "95 % of a packet every 625 us for 1 s: " + received);
    }

    @Test
    void perTestWithTester() throws InterruptedException {
        controller.startPerTest(31, 9, 9, 0x25, 0, 1, 0, 1);
        Thread.sleep(2000);
        controller.stopPerTest(TESTER);
        // await drops every non-matching value it passes, so the TX count must be queued before
        // the RX count or the second await would fail.
        int sent = Integer.parseInt(model.await(MDL_SET_NB_TX_PACKET));
        int received = Integer.parseInt(model.await(MDL_SET_NB_RX_PACKET));
        // For example, 2500 sent and 2400 received give 100 × 100 / 2500 = 4 %. The assertion
        // needs some loss but under 10 %, with at least 2400 packets sent in the 2 s.
        double per = 100.0 * (sent - received) / sent;
        assertTrue(sent >= 2400 && per > 0 && per < 10, sent + " sent, " + received + " received, PER " + per + " %");
    }

    @Test
    void aciCommandByNameAndErrorStatus() throws InterruptedException {
        String name = "ACI_HAL_SET_TX_POWER_LEVEL";
        // The details request and the check are each confirmed by their own command-done name. The
        // parameter list is read from the log because await has already consumed the queued
        // values.
        controller.getCmdDetails(name);
        assertEquals("GET_ACICMD_DETAILS", model.await(MDL_CMD_DONE));
        assertTrue(model.values(MDL_SET_CMD_DETAILS_PARAMETER).contains("PA_Level"));
        controller.checkCmdDetails(name);
        assertEquals("CHECK_ACICMD_DETAILS", model.await(MDL_CMD_DONE));
        // Two sends of the same command whose parameter strings differ only in their last two
        // fields. The first is reported with a true status, the second with false and an error
        // literal in the log.
        controller.sendAciCmd(name, "0x01;0xFC0F;0x02;0x01;0x19");
        assertEquals("true", model.await(MDL_SET_ACI_LOG_CMD_STATUS_VALUE));
        assertEquals("ACI_CMD", model.await(MDL_CMD_DONE));
        controller.sendAciCmd(name, "0x01;0xFC0F;0x02;0x00;0x3F");
        assertEquals("false", model.await(MDL_SET_ACI_LOG_CMD_STATUS_VALUE));
        assertEquals("ACI_CMD", model.await(MDL_CMD_DONE));
        assertTrue(model.values(MDL_SET_ACI_LOG_LITERAL).contains("INVALID_HCI_COMMAND_PARAMETERS"));
    }
}
