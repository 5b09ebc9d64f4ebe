package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.Board;
import com.st.mtt.bletoolgenericui.ModelAbstract.ToolMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.NodeQueryUtils;
import org.testfx.util.WaitForAsyncUtils;

/** The IEEE 802.15.4 and OpenThread panes driven through the RF tool's window on board stand-ins. */
class CliPanesTest extends RfWindowTest {

    private static final String PORT_THREAD = "/dev/ttyUSB60";
    private static final String PORT_802154 = "/dev/ttyUSB61";
    private static final Preferences PREFS = Preferences.userNodeForPackage(RfStage.class);
    private static String savedMode;
    private static Board boardThread;
    private static Board board802154;

    /** Where RfStage puts its Backup, Logs and LogsConfiguration folders. */
    @TempDir
    static Path tmp;

    @BeforeAll
    static void startBoards() throws Exception {
        savedMode = PREFS.get("Mode", null);
        boardThread = new Board("thread", PORT_THREAD);
        board802154 = new Board("802154", PORT_802154);
    }

    @AfterAll
    static void stopBoards() {
        if (savedMode == null) {
            PREFS.remove("Mode");
        } else {
            PREFS.put("Mode", savedMode);
        }
        boardThread.close();
        board802154.close();
    }

    /** Continuous TX on a chosen channel and power, started and stopped; the board reports the count. */
    @Test
    void transmits() throws Exception {
        start(ToolMode.IEEE_802_15_4, PORT_802154);
        clickOn("#txRadioBtn").clickOn("#testModeBtn");
        clickOn("#txFrequencyCombo").clickOn("2425 MHz (Channel 15)");
        clickOn("#powerCombo").clickOn("-3 dBm");
        ModelFx.nb802154SentPacketPropty.set("");
        clickOn("#startTestBtn");
        waitUntil(() -> "-1".equals(ModelFx.nb802154SentPacketPropty.get()) && "STOP TX".equals(text("#startTestBtn")));
        Thread.sleep(300);
        clickOn("#startTestBtn");
        waitUntil(() -> ModelFx.nb802154SentPacketPropty.get().matches("[1-9]\\d*"));
        assertEquals("START TX", text("#startTestBtn"));
    }

    /** RX started and stopped; packets, RSSI and LQI shown. */
    @Test
    void receives() throws Exception {
        start(ToolMode.IEEE_802_15_4, PORT_802154);
        clickOn("#rxRadioBtn").clickOn("#testModeBtn").clickOn("#startTestBtn");
        waitUntil(() -> "STOP RX".equals(text("#startTestBtn")));
        Thread.sleep(300);
        clickOn("#startTestBtn");
        waitUntil(() -> text("#nbPacket").matches("[1-9]\\d*"));
        waitUntil(() -> text("#rssiValue").matches("-\\d+") && text("#lqiValue").matches("\\d+"));
    }

    /** The command tree, a command's parameters, the command line following an edit, the answer in the history. */
    @Test
    void sendsACommandWithItsParameter() throws Exception {
        start(ToolMode.OPEN_THREAD, PORT_THREAD);
        clickOn("channel");
        waitUntil(() -> "channel - Parameters Details".equals(text("#cmdParamLbl")));
        clickOn("#paramGrid .text-field").press(KeyCode.CONTROL, KeyCode.A).release(KeyCode.A, KeyCode.CONTROL);
        write("15").type(KeyCode.ENTER);
        waitUntil(() -> "channel 15".equals(text("#cliCmdTxt")));
        clickOn("#sendBtn");
        waitUntil(() -> text("#cliHistoryTxt").contains("channel 15\nDone"));
    }

    /** GET reads a parameter. */
    @Test
    void getsAParameter() throws Exception {
        start(ToolMode.OPEN_THREAD, PORT_THREAD);
        clickOn("panid");
        waitUntil(() -> lookup("#getBtn").query().isVisible());
        clickOn("#getBtn");
        waitUntil(() -> text("#cliHistoryTxt").matches("(?s).*panid\n0x[0-9a-f]{4}\nDone.*"));
    }

    /** An unknown command typed on the command line shows the board's error. */
    @Test
    void showsTheErrorOfAnUnknownCommand() throws Exception {
        start(ToolMode.OPEN_THREAD, PORT_THREAD);
        clickOn("#cliCmdTxt").write("foo").type(KeyCode.ENTER);
        waitUntil(() -> text("#cliHistoryTxt").contains("foo\nError 35: InvalidCommand"));
    }

    /** The command history is kept on disk and recalled with the arrow keys after a restart. */
    @Test
    void recallsTheHistoryAfterARestart() throws Exception {
        Stage stage = start(ToolMode.OPEN_THREAD, PORT_THREAD);
        clickOn("#cliCmdTxt").write("channel 20").type(KeyCode.ENTER).write("state").type(KeyCode.ENTER);
        waitUntil(() -> text("#cliHistoryTxt").contains("state\ndisabled\nDone"));
        close(stage);

        startWindow(ToolMode.OPEN_THREAD);
        clickOn("#cliCmdTxt").type(KeyCode.UP);
        waitUntil(() -> "state".equals(text("#cliCmdTxt")));
        type(KeyCode.UP);
        waitUntil(() -> "channel 20".equals(text("#cliCmdTxt")));
    }

    /** Searching the tree keeps the matching commands; choosing one brings the whole tree back. */
    @Test
    void searchesTheTree() throws Exception {
        start(ToolMode.OPEN_THREAD, PORT_THREAD);
        clickOn("#searchTextFieldOT").write("ipad");
        waitUntil(() -> List.of("ipaddr").equals(topCommands()));
        clickOn("ipaddr");
        waitUntil(() -> topCommands().size() > 1 && "ipaddr - Parameters Details".equals(text("#cmdParamLbl")));
    }

    /** A script recorded from the window; a missing script warned of; the script played back, its verdict saved. */
    @Test
    void recordsAndPlaysAScript(@TempDir Path dir) throws Exception {
        start(ToolMode.OPEN_THREAD, PORT_THREAD);
        Path script = dir.resolve("ot.txt");
        clickOn("#recordScriptBtn");
        clickOn("#cliCmdTxt").write("state").type(KeyCode.ENTER);
        waitUntil(() -> text("#cliHistoryTxt").contains("Done"));
        clickOn("#pauseValueTextField").write("100").clickOn("#addPauseScriptBtn");
        waitUntil(() -> "100 ms".equals(text("#popupText")));
        clickOn("OK");
        waitUntil(() -> lookup("#popupText").tryQuery().isEmpty());
        // what the save dialog does with the chosen file
        RfStage.model.setDefaultFolder(script.toFile());
        RfStage.model.setScriptRecord(false);
        List<String> lines = Files.readAllLines(script);
        assertTrue(lines.contains("Send(state)") && lines.contains("Wait(100)"), lines::toString);

        startMissingScript(dir.resolve("missing.txt"));
        clickOn("Scripts").clickOn("#scriptFileNameTextField").write(script.toString());
        waitUntil(() -> lookup("#startScriptBtn").query().isVisible());
        clickOn("#scriptVerdictCB").clickOn("#startScriptBtn");
        waitUntil(() -> lookup("Script finished successfully").tryQuery().isPresent()
                && lookup("YES").match(NodeQueryUtils.isVisible()).tryQuery().isPresent());
        clickOn("YES");
        waitUntil(() -> verdicts(dir).size() == 1);
        assertTrue(Files.readString(verdicts(dir).get(0)).contains("SUCCESS"));
    }

    /** Opens the window in a mode as RfStage does when the mode is remembered, and connects the board. */
    private Stage start(ToolMode mode, String port) throws Exception {
        Stage stage = startWindow(mode);
        clickOn("#comPortsCombo");
        ComboBox<?> ports = lookup("#comPortsCombo").queryAs(ComboBox.class);
        waitUntil(() -> ports.getItems().contains(port));
        clickOn(port).clickOn("#openBtn");
        waitUntil(() -> lookup("#boardRev").query().isVisible());
        if (mode == ToolMode.OPEN_THREAD) {
            // the whole tree, fetched command by command
            waitUntil(() -> {
                int items = WaitForAsyncUtils.asyncFx(() -> count(tree().getRoot())).get();
                Thread.sleep(500);
                return items > 1 && items == WaitForAsyncUtils.asyncFx(() -> count(tree().getRoot())).get();
            });
        }
        return stage;
    }

    private Stage startWindow(ToolMode mode) throws Exception {
        RfStage.setModeSetting(mode);
        return WaitForAsyncUtils.asyncFx(() -> {
            String tmpdir = System.getProperty("java.io.tmpdir");
            System.setProperty("java.io.tmpdir", tmp.toString());
            try {
                Stage stage = new Stage();
                new RfStage().start(stage);
                return stage;
            } finally {
                System.setProperty("java.io.tmpdir", tmpdir);
            }
        }).get();
    }

    private TreeView<?> tree() {
        return lookup("#otCmdTree").queryAs(TreeView.class);
    }

    private static int count(TreeItem<?> item) {
        return 1 + item.getChildren().stream().mapToInt(CliPanesTest::count).sum();
    }

    private List<String> topCommands() throws Exception {
        return WaitForAsyncUtils.asyncFx(() -> tree().getRoot().getChildren().stream()
                .map(i -> String.valueOf(i.getValue())).collect(Collectors.toList())).get();
    }

    private static List<Path> verdicts(Path dir) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().startsWith("verdict_")).collect(Collectors.toList());
        }
    }
}
