/*
 * Drives three side-menu windows against the library behind Programmer.getInstance(). Each test
 * connects, or lets automatic mode connect, and seeds flash with write(). It then drives the
 * window through the robot, waits for a line in the log view and reads memory back with read() to
 * see what changed. start() writes the settings file before the inherited start launches Main, so
 * every test opens with app.bin as the download file. The check-box and table-row helpers find
 * nodes inside the Erasing & programming pane, and the category helpers find them by ancestry.
 */
package com.st.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.api.Programmer;
import com.st.models.ExternalLoaderElement;
import com.st.models.Sector;
import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.service.query.NodeQuery;

/**
 * The side menu's Erasing & programming, Option bytes and External loaders windows and the full chip erase, on the
 * CubeProgrammer_API stand-in (ST-LINK SWD, target 0x495 unless said otherwise).
 */
class ProgrammingWindowsTest extends ProgrammerWindowTest {

    /**
     * Four marker bytes; read as a little-endian int they are 0x12345678.
     */
    private static final byte[] WORD = {0x78, 0x56, 0x34, 0x12};
    /**
     * What a read of erased flash returns: 0xFF in each byte, which is -1 as a Java byte.
     */
    private static final byte[] ERASED = {-1, -1, -1, -1};

    /** Starts as its user left it: ST-LINK, app.bin the last file programmed */
    @Override
    @BeforeEach
    void start() throws Exception {
        // Written before super.start() so Main finds these settings at startup; image() also
        // recreates app.bin so the path it names exists.
        Path config = Files.createDirectories(home.resolve(".STM32CubeProgrammer")).resolve("config.properties");
        Files.writeString(config, "interface=0\ndownloadFile=" + image() + "\ndownloadOptions=true\nobCommands=-ob \n");
        super.start();
    }

    /** A node of the Erasing & programming window */
    @SuppressWarnings("unchecked")
    private <T extends Node> T prog(String query) {
        return (T) this.<Node>node("#HboxProgram").lookup(query);
    }

    private void press(String text) {
        robot.clickOn((Node) button(text));
    }

    /** Sets a check box of the Erasing & programming window as its user would */
    private void tick(String id, boolean selected) {
        CheckBox box = prog(id);
        // Firing only when the state differs makes the call idempotent: tick(id, true) on a box
        // already ticked does nothing.
        if (box.isSelected() != selected) {
            robot.interact(box::fire);
        }
    }

    /** Clicks the check box of a table row */
    private void tickRow(TableView<?> table, int row) {
        // Column 0 holds the selection check box; the cell is matched by both row index and column
        // before its graphic is clicked.
        TableColumn<?, ?> select = table.getColumns().get(0);
        TableCell<?, ?> cell = robot.from(table).lookup(".table-cell")
                .match(n -> ((TableCell<?, ?>) n).getIndex() == row && ((TableCell<?, ?>) n).getTableColumn() == select).query();
        robot.clickOn(cell.getGraphic());
    }

    private void connect() throws Exception {
        robot.interact(() -> this.<ComboBox<String>>node("#targetInterface").getSelectionModel().select("ST-LINK"));
        robot.interact(() -> this.<ComboBox<String>>node("#stlinkPort").getSelectionModel().select("SWD"));
        robot.clickOn("#connection");
        waitFor(() -> "Disconnect".equals(this.<Button>node("#connection").getText()));
    }

    private static void write(int address, byte[] data) {
        // A native buffer of exactly data.length bytes, filled from the array and handed to
        // WriteMemory.
        Memory memory = new Memory(data.length);
        memory.write(0, data, 0, data.length);
        Programmer.getInstance().WriteMemory(address, memory, data.length);
    }

    /** A binary starting with a vector table (stack 0x20001000, reset handler 0x08004101) */
    private static Path image() throws Exception {
        byte[] data = new byte[0x400];
        // Bytes from 8 on hold i*3 cut to a byte, e.g. i = 100 gives 300 - 256 = 44 (0x2C); bytes
        // 0 to 7 are then overwritten with the two little-endian words.
        for (int i = 8; i < data.length; i++) {
            data[i] = (byte) (i * 3);
        }
        System.arraycopy(new byte[] {0, 0x10, 0, 0x20, 1, 0x41, 0, 8}, 0, data, 0, 8);
        return Files.write(home.resolve("app.bin"), data);
    }

    @Test
    void programsABinaryAtAnAddressWithVerifySkipEraseAndRunAfter() throws Exception {
        connect();
        // The marker sits at 0x08004800, past the 0x400-byte image that ends at 0x08004400, so it
        // survives only if programming skips the erase.
        write(0x08004800, WORD);
        robot.clickOn("#prog");
        waitFor(() -> this.<TableView<?>>prog("#internalSectors").getItems().size() == 256);
        Path bin = image();
        assertEquals(bin.toString(), this.<ComboBox<String>>prog("#selectFile").getValue());
        robot.interact(() -> this.<TextField>prog("#addressField").setText("0x08004000"));
        tick("#skip", true);
        tick("#verifyProgramming", true);
        tick("#reset", true);
        robot.clickOn(this.<Node>prog("#startProgram"));
        // Running after programming logs the load address and the reset handler taken from the
        // image's vector table.
        waitFor(() -> log().contains("Start operation achieved successfully at 0x08004000, reset handler 0x08004101"));
        assertTrue(log().contains("Download verified successfully"));
        assertFalse(log().contains("Erasing memory"));
        assertArrayEquals(Files.readAllBytes(bin), read(0x08004000, 0x400));
        assertArrayEquals(WORD, read(0x08004800, 4));
        tick("#skip", false);
        tick("#verifyProgramming", false);
        tick("#reset", false);
    }

    @Test
    void erasesSelectedSectorsAndTheFullChipFromTheWindowAndTheSideMenu() throws Exception {
        // setenv in the C library changes the native process environment, which picks the target
        // for the next connection; System.getenv does not see it, and finally removes the variable
        // again.
        LibC c = Native.load("c", LibC.class);
        c.setenv("CUBEPROGRAMMER_STUB_DEVICE_ID", "0x497", 1);
        try {
            connect();
            write(0x08000800, WORD);
            write(0x08001000, WORD);
            robot.clickOn("#prog");
            TableView<Sector> sectors = prog("#internalSectors");
            // With 128 rows, row 1 starts at 0x08000800 and is 2K, so sector n starts at
            // 0x08000000 + n*0x800; erasing row 1 clears 0x08000800 to 0x08000FFF and must leave
            // the word at 0x08001000 in sector 2.
            waitFor(() -> sectors.getItems().size() == 128);
            assertEquals("0x08000800", sectors.getItems().get(1).getAddress());
            assertEquals("2K", sectors.getItems().get(1).getSize());
            tickRow(sectors, 1);
            robot.clickOn(this.<Node>prog("#eraseButton"));
            waitFor(() -> log().contains("Flash memory erased: 1 sector(s)"));
            assertArrayEquals(ERASED, read(0x08000800, 4));
            assertArrayEquals(WORD, read(0x08001000, 4));

            // Fired with runLater rather than interact so the test thread is free to find the
            // confirmation dialog; answer(0) presses its first button.
            Platform.runLater(() -> this.<Button>prog("#massEraseButton").fire());
            assertEquals("Are you sure you want to erase full chip flash memory?", answer(0));
            waitFor(() -> log().contains("Mass erase successfully achieved"));
            assertArrayEquals(ERASED, read(0x08001000, 4));

            write(0x08001000, WORD);
            // The same full erase from the side-menu button, after a fresh marker is written so
            // this erase is observable too.
            Platform.runLater(() -> this.<Button>node("#massErase").fire());
            assertEquals("Are you sure you want to erase full chip flash memory?", answer(0));
            // Splitting with limit -1 keeps trailing empty parts, so n occurrences give n + 1
            // parts; 3 means the second mass erase has logged.
            waitFor(() -> log().split("Mass erase successfully achieved", -1).length == 3);
            assertArrayEquals(ERASED, read(0x08001000, 4));
        } finally {
            c.unsetenv("CUBEPROGRAMMER_STUB_DEVICE_ID");
        }
    }

    @Test
    void automaticModeConnectsProgramsAndSetsOptionBytesForEachTargetUntilStopped() throws Exception {
        // No connect() first: automatic mode makes its own connections, as the later log checks
        // show.
        robot.clickOn("#prog");
        tick("#programmingOptionEnable", true);
        robot.interact(() -> this.<TextField>prog("#addressField").setText("0x08004000"));
        tick("#obEnable", true);
        robot.interact(() -> this.<TextField>prog("#obField").setText("-ob BOR_LEV=2"));
        Button start = prog("#startAutomaticMode");
        robot.clickOn(start);
        waitFor(() -> log().contains("Automatic mode: target 2 done"));
        assertTrue(log().contains("Connected through ST-LINK SWD"));
        assertTrue(log().contains("File download complete"));
        assertTrue(log().contains("Option Bytes successfully programmed"));
        // Clicking the same button again stops the loop; the window must then be back to
        // disconnected.
        robot.clickOn(start);
        waitFor(() -> log().contains("Automatic mode stopped") && "Start automatic mode".equals(start.getText()));
        assertEquals("Connect", this.<Button>node("#connection").getText());
        tick("#obEnable", false);
    }

    @Test
    void showsOptionBytesByCategoryAppliesAChangeReadsItAgainAndAsksBeforeLevel2() throws Exception {
        connect();
        robot.clickOn("#ob");
        List<String> categories = robot.lookup(".titled-pane").queryAllAs(TitledPane.class).stream().map(TitledPane::getText).toList();
        assertEquals(Arrays.asList("Read Out Protection", "BOR Level", "User Configuration", "Write Protection"), categories);
        TitledPane bor = robot.lookup(".titled-pane").match(p -> "BOR Level".equals(((TitledPane) p).getText())).query();
        robot.interact(() -> bor.setExpanded(true));
        ComboBox<String> level = firstValue(bor);
        // Picks a value that differs from the current one (3 becomes 1, anything else becomes 3),
        // so Read has a visible change to bring back.
        String next = "3".equals(level.getValue()) ? "1" : "3";
        robot.interact(() -> level.getSelectionModel().select(next));
        press("Apply");
        waitFor(() -> log().contains("Option Bytes successfully programmed"));
        press("Read");
        // firstValue is queried again on each check instead of reusing level, so the check holds
        // whether Read updates that combo box or replaces it.
        waitFor(() -> next.equals(firstValue(bor).getValue()));

        TitledPane rdp = robot.lookup(".titled-pane").match(p -> "Read Out Protection".equals(((TitledPane) p).getText())).query();
        robot.interact(() -> rdp.setExpanded(true));
        ComboBox<String> protection = firstValue(rdp);
        robot.interact(() -> protection.getSelectionModel().select("CC"));
        // Apply is fired with runLater so answer can reach the level 2 warning; answer(1) presses
        // its second button, and the log must then show no RDP=204 write.
        Platform.runLater(() -> robot.lookup(".button").match(n -> "Apply".equals(((ButtonBase) n).getText())).<Button>query().fire());
        assertTrue(answer(1).startsWith("When enabling read protection level 2"));
        assertFalse(log().contains("RDP=204"));
    }

    /** Visible with all its parents (a table keeps hidden cells for measuring) */
    private static boolean shown(Node node) {
        // A null node means the walk passed the root with every node visible, giving true; any
        // hidden ancestor makes the result false.
        return node == null || node.isVisible() && shown(node.getParent());
    }

    private static boolean inside(Node node, TitledPane category) {
        // Walks up the parents and matches a titled pane by its text rather than by identity;
        // reaching null without a match gives false.
        return node != null && (node instanceof TitledPane && ((TitledPane) node).getText().equals(category.getText()) || inside(node.getParent(), category));
    }

    /** The value of the first option byte shown in a category */
    @SuppressWarnings("unchecked")
    private ComboBox<String> firstValue(TitledPane category) throws Exception {
        // A Callable so each call builds a new query over the current scene; waitFor retries it
        // for up to 15 seconds until a visible combo box appears.
        Callable<NodeQuery> combo = () -> robot.lookup(".combo-box").match(n -> shown(n) && inside(n, category));
        waitFor(() -> combo.call().tryQuery().isPresent());
        return (ComboBox<String>) combo.call().query();
    }

    @Test
    void listsFiltersSelectsAndDeselectsAnExternalLoader() throws Exception {
        connect();
        robot.clickOn("#el");
        TableView<ExternalLoaderElement> loaders = node("#loadersTable");
        robot.interact(() -> this.<TextField>node("#filter").setText(""));
        assertEquals(3, loaders.getItems().size());
        robot.interact(() -> this.<TextField>node("#filter").setText("wb55"));
        assertEquals(1, loaders.getItems().size());
        assertEquals("P-NUCLEO-WB55", loaders.getItems().get(0).getBoardName());
        tickRow(loaders, 0);
        assertEquals("MX25R6435F_P-NUCLEO-WB55", this.<Label>node("#selectedLoader").getText());

        robot.clickOn("#prog");
        TableView<Sector> external = prog("#externalSectors");
        // Row 1 at 0x90010000 with 64K means sectors of 0x10000 from 0x90000000; erasing that row
        // must turn the marker written there to 0xFF.
        assertEquals(128, external.getItems().size());
        assertEquals("0x90010000", external.getItems().get(1).getAddress());
        assertEquals("64K", external.getItems().get(1).getSize());
        write(0x90010000, WORD);
        tickRow(external, 1);
        robot.clickOn(this.<Node>prog("#eraseButton2"));
        waitFor(() -> log().contains("External memory erased: 1 sector(s)"));
        assertArrayEquals(ERASED, read(0x90010000, 4));

        robot.clickOn("#el");
        TableView<ExternalLoaderElement> again = node("#loadersTable");
        // The filter text and the selection persist when the window is reopened: still one row,
        // still ticked; unticking it resets the label to _ and leaves the programming window with
        // no external sector list.
        assertEquals(1, again.getItems().size());
        assertTrue(again.getItems().get(0).getSelect());
        tickRow(again, 0);
        assertEquals("_", this.<Label>node("#selectedLoader").getText());
        robot.interact(() -> this.<TextField>node("#filter").setText(""));
        robot.clickOn("#prog");
        assertTrue(this.<TableView<Sector>>prog("#externalSectors").getItems() == null);
    }
}
