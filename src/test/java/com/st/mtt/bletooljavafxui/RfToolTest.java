package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.Board;
import com.st.mtt.bletoolgenericui.ModelAbstract.ToolMode;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.WaitForAsyncUtils;

/** The RF tool driven through its windows on a BLE board stand-in. */
class RfToolTest extends RfWindowTest {

    private static final String PORT = "/dev/ttyUSB80";
    private static final Preferences PREFS = Preferences.userNodeForPackage(RfStage.class);
    private static Board board;

    @BeforeAll
    static void startBoard() throws Exception {
        board = new Board("ble", PORT);
    }

    @AfterAll
    static void stopBoard() {
        RfStage.setModeSetting(null);
        board.close();
    }

    /** The start page, the remembered mode, the mode menu. */
    @Test
    void startPageAndModes() throws Exception {
        RfStage.setModeSetting(null);
        start();
        clickOn("#rememberModeCB").clickOn("BLE");
        waitUntil(() -> lookup("#aciCommandGrid").tryQuery().isPresent());
        assertEquals("0", PREFS.get("Mode", null));

        menu("Settings", "Change mode", "LoRa");
        waitUntil(() -> lookup("Mode not yet implemented").tryQuery().isPresent());
        menu("Settings", "Change mode", "BLE");
        waitUntil(() -> lookup("#aciCommandGrid").tryQuery().isPresent());

        menu("Settings", "Reset start mode choice");
        waitUntil(() -> PREFS.get("Mode", null) == null);
    }

    /** Ports, connect, versions, device information, About, hardware reset, disconnect. */
    @Test
    void connectAndDisconnect() throws Exception {
        startInBle();
        connect();
        assertTrue(lookup("#boardRev").queryAs(TextArea.class).getText().contains("STM32WB"));

        menu("Tools", "Device information");
        waitUntil(() -> text("#popupText").contains("STM32WB"));
        clickOn("OK");
        menu("Help", "About");
        waitUntil(() -> text("#popupTitle").equals("STM32CubeMonitor-RF"));
        clickOn("OK");

        int logLines = logGrid().getChildren().size();
        clickOn("#resetBtn");
        waitUntil(() -> logGrid().getChildren().size() > logLines);

        clickOn("#openBtn");
        waitUntil(() -> !lookup("#boardRev").query().isVisible() && text("#openBtn").equals("CONNECT"));
    }

    /** Filter, search and select an ACI command, edit it, send it, read the log. */
    @Test
    void aciCommandAndLog() throws Exception {
        startInBle();
        connect();
        clickOn("#clearLogBtn");
        assertTrue(logGrid().getChildren().isEmpty());
        clickOn("#cmdSelectAllCB").clickOn("#cmdSelectHciTestCB");
        assertTrue(commands().stream().allMatch(c -> c.startsWith("HCI_") && c.contains("TEST")), commands()::toString);
        clickOn("#searchTextField").write("RECEIVER");
        waitUntil(() -> commands().stream().allMatch(c -> c.contains("RECEIVER")));
        clickOn(lookup("#aciCommandGrid").lookup("HCI_LE_RECEIVER_TEST").queryLabeled());
        waitUntil(() -> lookup("RX_Channel").tryQuery().isPresent());

        TextField channel = lookup("#commandPacketGrid .text-field").queryAs(TextField.class);
        edit(channel, "0x50");
        waitUntil(() -> "0x00".equals(channel.getText()));
        edit(channel, "0x05");
        clickOn("#sendBtn");
        waitUntil(() -> logGrid().getChildren().size() >= 2);

        clickOn(((BorderPane) logGrid().getChildren().get(0)).getTop());
        waitUntil(() -> lookup(".log-details").tryQuery().isPresent());
        assertTrue(lookup(".log-details").lookup("0x05").tryQuery().isPresent());
        clickOn("More");
        waitUntil(() -> !text("#rawDataTextArea").isEmpty());
        assertTrue(lookup("#logDetailsGrid").lookup("RX_Channel").tryQuery().isPresent());
    }

    /** Record a command and a pause; a missing script warned of; the script played in a loop, its verdict saved. */
    @Test
    void scriptRecordPlayVerdict(@TempDir Path dir) throws Exception {
        startInBle();
        connect();
        Path script = dir.resolve("recorded.txt");
        RfStage.model.setScriptRecord(true);
        clickOn("#searchTextField").write("READ_LOCAL_VERSION");
        clickOn(lookup("#aciCommandGrid").lookup("HCI_READ_LOCAL_VERSION_INFORMATION").queryLabeled());
        int sent = logGrid().getChildren().size();
        clickOn("#sendBtn");
        waitUntil(() -> logGrid().getChildren().size() >= sent + 2);
        RfStage.model.setRegisterPause("100");
        RfStage.model.setDefaultFolder(script.toFile());
        RfStage.model.setScriptRecord(false);
        List<String> lines = Files.readAllLines(script);
        assertTrue(lines.contains("Send(HCI_READ_LOCAL_VERSION_INFORMATION)") && lines.contains("Wait(100)"), lines::toString);

        lines.add(1, "Loop(i;1;2)");
        lines.add(lines.size() - 1, "EndLoop");
        Files.write(script, lines);
        startMissingScript(dir.resolve("missing.txt"));
        clickOn("Scripts").clickOn("#scriptFileNameTextField").write(script.toString());
        clickOn("#scriptVerdictCB").clickOn("#startScriptBtn");
        waitUntil(() -> lookup("YES").tryQuery().isPresent());
        clickOn("YES");
        waitUntil(() -> verdicts(dir).size() == 1);
        assertTrue(Files.readString(verdicts(dir).get(0)).contains("HCI_READ_LOCAL_VERSION_INFORMATION"));
    }

    /** Closing with TX running stops it and closes the port; another window. */
    @Test
    void popupCloseAndNewWindow() throws Exception {
        Stage stage = startInBle();
        connect();
        RfStage.controller.startTx(PORT, 0, 0, 37, 0, 99);
        waitUntil(() -> enumTransitions.START_TX.name().equals(ModelFx.transitionPropty.get()));
        close(stage);
        waitUntil(() -> !RfStage.model.isDutOpenned());
        assertFalse(enumTransitions.START_TX.name().equals(ModelFx.transitionPropty.get()));

        startInBle();
        menu("File", "New window");
        waitUntil(() -> Window.getWindows().size() == 2);
    }

    private Stage start() throws Exception {
        return WaitForAsyncUtils.asyncFx(() -> {
            Stage stage = new Stage();
            new RfStage().start(stage);
            return stage;
        }).get();
    }

    private Stage startInBle() throws Exception {
        RfStage.setModeSetting(ToolMode.BLE);
        return start();
    }

    private void connect() throws Exception {
        clickOn("#comPortsCombo");
        ComboBox<?> ports = lookup("#comPortsCombo").queryAs(ComboBox.class);
        waitUntil(() -> ports.getItems().contains(PORT));
        clickOn(PORT).clickOn("#openBtn");
        waitUntil(() -> lookup("#boardRev").query().isVisible() && !commands().isEmpty());
    }

    /** Opens the menus and clicks the item of the path, each once it is shown, moving as a user to a submenu. */
    private void menu(String... path) throws Exception {
        for (int i = 0; i < path.length; i++) {
            String item = path[i];
            waitUntil(() -> lookup(item).match(n -> n.getScene() != null && n.isVisible()).tryQuery().isPresent());
            Point2D target = point((Node) lookup(item).match(n -> n.getScene() != null).query()).query();
            if (i > 1) {
                moveTo(new Point2D(target.getX(), robotContext().getBaseRobot().retrieveMouse().getY()));
            }
            moveTo(target).clickOn(MouseButton.PRIMARY);
        }
    }

    private void edit(TextField field, String value) {
        clickOn(field).press(KeyCode.CONTROL, KeyCode.A).release(KeyCode.A, KeyCode.CONTROL);
        write(value).type(KeyCode.ENTER);
    }

    private List<String> commands() {
        return lookup("#aciCommandGrid .label").queryAllAs(Labeled.class).stream().map(Labeled::getText)
                .collect(Collectors.toList());
    }

    private GridPane logGrid() {
        return lookup("#sentReceivedCommandGrid").queryAs(GridPane.class);
    }

    private static List<Path> verdicts(Path dir) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().startsWith("verdict_")).collect(Collectors.toList());
        }
    }
}
