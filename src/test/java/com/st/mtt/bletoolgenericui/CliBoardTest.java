/*
 * Runs a fresh Controller and ModelFx for each test against one of two Boards, one started in
 * 802.15.4 mode and one in thread mode, each on its own port. open picks the port for the mode,
 * opens it and waits for versions to appear in the model. close shuts it down and waits for the
 * versions to clear before ending data treatment. Results are read from ModelFx's static
 * properties, either by polling with await or by collecting every change with listen. Each test is
 * capped at 60 s, and each await at about 10 s.
 */
package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletooljavafxui.CommandParamItf;
import com.st.mtt.bletooljavafxui.ModelFx;
import com.st.mtt.rfthreadstandard.apiopenthread.APIOpenThread;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javafx.beans.property.StringProperty;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Connection, TX, RX, commands and command lines in the IEEE 802.15.4 and OpenThread modes, through the Controller and ModelFx, on board stand-ins. */
@Timeout(60)
class CliBoardTest {

    private static final String PORT_802154 = "/dev/ttyUSB75";
    private static final String PORT_THREAD = "/dev/ttyUSB76";
    private static Board board802154;
    private static Board boardThread;
    private Controller controller;
    private ModelFx model;
    /**
     * open sets this port, and close uses it to close the same one.
     */
    private String port;

    @BeforeAll
    static void startBoards() throws Exception {
        // the OpenThread API reads and writes its XML there, as RfStage sets it
        System.setProperty("BackupPath", Files.createTempDirectory("backup").toString());
        board802154 = new Board("802154", PORT_802154);
        boardThread = new Board("thread", PORT_THREAD);
        // Both boards must answer before any test opens a port.
        awaitAnswer(PORT_802154, "TX_stop");
        awaitAnswer(PORT_THREAD, "state");
    }

    @AfterAll
    static void stopBoards() {
        board802154.close();
        boardThread.close();
    }

    @BeforeEach
    void init() {
        controller = new Controller();
        model = new ModelFx();
        controller.init(model);
    }

    @AfterEach
    void close() {
        controller.closeComPort(port);
        // Empty versions show that the port has closed before data treatment ends.
        await(() -> model.getVersions().isEmpty());
        controller.closeDataTreatment();
    }

    @ParameterizedTest
    @EnumSource(value = ModelAbstract.ToolMode.class, names = {"IEEE_802_15_4", "OPEN_THREAD"})
    void opensShowsTheVersionAndCloses(ModelAbstract.ToolMode mode) {
        open(mode);
        assertEquals(mode == ModelAbstract.ToolMode.OPEN_THREAD ? "V1.1.0; NONE; Jan  1 2024 00:00:00" : "V1 RF802154",
                model.getVersions());
    }

    @ParameterizedTest
    @EnumSource(value = ModelAbstract.ToolMode.class, names = {"IEEE_802_15_4", "OPEN_THREAD"})
    void resetLeavesThePluginRunning(ModelAbstract.ToolMode mode) {
        open(mode);
        // Versions are cleared, so the non-empty check below can only pass if the board answers
        // again after the reset.
        model.setVersions("");
        controller.resetHwAction();
        controller.getVersions(port);
        await(() -> !model.getVersions().isEmpty());
    }

    @Test
    void transmitsOnAChannelAndPowerAndCountsTheFrames() throws InterruptedException {
        open(ModelAbstract.ToolMode.IEEE_802_15_4);
        ModelFx.nb802154SentPacketPropty.set("");
        // 0xff & -3 gives 253, the unsigned byte form of -3.
        controller.start802154Tx(0xff & -3, 15);
        // The count reads "-1" while transmission runs, and the frame total replaces it after
        // stop.
        await(() -> "-1".equals(ModelFx.nb802154SentPacketPropty.get()));
        Thread.sleep(300);
        controller.stop802154Tx();
        await(() -> !"-1".equals(ModelFx.nb802154SentPacketPropty.get()));
        assertTrue(Integer.parseInt(ModelFx.nb802154SentPacketPropty.get()) > 0, ModelFx.nb802154SentPacketPropty.get());
    }

    @Test
    void receivesAsFirstCommandAndGivesPacketsRssiAndLqi() throws InterruptedException {
        open(ModelAbstract.ToolMode.IEEE_802_15_4);
        // Properties are emptied so that the waits below see only values from this reception.
        ModelFx.nb802154ReceivedPacketPropty.set("");
        ModelFx.rssi802154ValuePropty.set("");
        controller.start802154Rx(20);
        await(() -> "-1".equals(ModelFx.nb802154ReceivedPacketPropty.get()));
        Thread.sleep(300);
        controller.stop802154Rx();
        await(() -> !ModelFx.rssi802154ValuePropty.get().isEmpty());
        assertTrue(Integer.parseInt(ModelFx.nb802154ReceivedPacketPropty.get()) > 0);
        // The last packet is hex text that starts with 4188.
        assertTrue(ModelFx.last802154ReceivedPacketPropty.get().matches("4188[0-9a-f]+"));
        assertTrue(ModelFx.rssi802154ValuePropty.get().matches("-\\d+"));
        assertTrue(ModelFx.lqi802154ValuePropty.get().matches("\\d+"));
    }

    @Test
    void listsTheCommandsAndTheParametersOfTheXml() {
        open(ModelAbstract.ToolMode.OPEN_THREAD);
        // The listener is attached before the request so that no published value is missed.
        List<String> subCommands = listen(ModelFx.threadCmdListPropty);
        controller.getOtCmdList("thread");
        await(() -> subCommands.contains("Last command sent"));
        assertEquals(List.of("", "start", "stop", "Last command sent"), subCommands);

        // Setting -1 first means the index reaching 1 must come from this request.
        ModelFx.otCmdParamIndexPropty.set(-1);
        controller.getOtCmdParam("channel");
        await(() -> ModelFx.otCmdParamIndexPropty.get() == 1);
        CommandParamItf channel = model.otCmdParams.get(0);
        assertEquals(List.of("channel", "11", "26"), List.of(channel.getParameter(), channel.getMinValue(), channel.getMaxValue()));

        APIOpenThread api = new APIOpenThread("V1.1.0");
        assertEquals("version", api.getAPIRaw("version"));
        // A known command returns its raw text, and an unknown one returns null.
        assertNull(api.getAPIRaw("foo"));
    }

    @Test
    void streamsTheLinesOfACommandLine() {
        open(ModelAbstract.ToolMode.OPEN_THREAD);
        List<String> lines = listen(ModelFx.threadCmdLinePropty);
        controller.sendThreadCommandLine("channel 15");
        await(() -> lines.contains("Done"));
        controller.sendThreadCommandLine("channel");
        await(() -> lines.size() == 5);
        // Each command line is echoed first, followed by the board's answer lines.
        assertEquals(List.of("channel 15", "Done", "channel", "15", "Done"), lines);
    }

    @Test
    void reportsTheErrorOfAnUnknownCommand() {
        open(ModelAbstract.ToolMode.OPEN_THREAD);
        List<String> lines = listen(ModelFx.threadCmdLinePropty);
        controller.sendThreadCommandLine("foo");
        await(() -> lines.size() == 2);
        assertEquals(List.of("foo", "Error 35: InvalidCommand"), lines);
    }

    private void open(ModelAbstract.ToolMode mode) {
        boolean thread = mode == ModelAbstract.ToolMode.OPEN_THREAD;
        port = thread ? PORT_THREAD : PORT_802154;
        controller.setMode(mode);
        controller.getModel().setValue(ModelAbstract.enumSetValue.MDL_SELECT_PORT_COM, port);
        // The RF mode parameter follows the tool mode, and the role is always DUT.
        controller.openComPort(port, thread ? ModelAbstract.CMD_PARAM_RF_MODE_THREAD : ModelAbstract.CMD_PARAM_RF_MODE_802154,
                ModelAbstract.CMD_PARAM_DEVICE_ROLE_DUT);
        await(() -> !model.getVersions().isEmpty());
    }

    private static List<String> listen(StringProperty property) {
        List<String> values = new CopyOnWriteArrayList<>();
        // Setting null forces a change event even when the next value equals the previous one,
        // because JavaFX properties notify only on change; the list is thread-safe because
        // listeners may run on another thread.
        property.set(null);
        property.addListener((observable, oldValue, newValue) -> values.add(newValue));
        return values;
    }

    private static void await(BooleanSupplier condition) {
        // The condition is polled up to 100 times at 100 ms, about 10 s; an interrupt is restored
        // and polling continues, and then the condition is asserted.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the board answers a command, so that the jobs' 3 s timeouts do not run while its program starts. */
    private static void awaitAnswer(String port, String command) throws Exception {
        // The port is opened directly as a file, and the command is sent with a carriage return.
        try (RandomAccessFile tty = new RandomAccessFile(port, "rw")) {
            tty.write((command + "\r").getBytes());
            StringBuilder answer = new StringBuilder();
            // Characters are read one at a time until the reply contains "Done\r\n".
            while (answer.indexOf("Done\r\n") < 0) {
                answer.append((char) tty.read());
            }
        }
    }
}
