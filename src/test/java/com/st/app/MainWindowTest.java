/*
 * Runs the whole application window against the native programmer library and checks connecting,
 * reading and editing memory, downloading and saving files, logging, cancelling, and the settings
 * file, by driving the controls as a user would. Helpers look nodes up in the selected edition
 * tab, set control values on the FX thread through robot.interact, and use waitFor to wait for
 * each asynchronous outcome. JavaFX cannot drive native file dialogs, so chooseFile focuses the
 * top X11 window and types the path with an AWT robot. One serial pseudo-terminal serves all
 * tests, and after each test the tabs it opened are closed.
 */
package com.st.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.api.Programmer;
import com.st.controllers.ConfigController;
import com.st.edition.EditionWindow;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.text.Text;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * The programmer's main window, started as Main starts it, on the CubeProgrammer_API stand-in (target 0x495).
 * A pseudo-terminal at /dev/ttyUSB85 gives the serial-port list a port.
 */
class MainWindowTest extends ProgrammerWindowTest {

    /** Gives the keyboard to the native file dialog (the top window), so that a path can be typed into it */
    interface X11 extends Library {
        Pointer XOpenDisplay(String name);

        long XDefaultRootWindow(Pointer display);

        /**
         * XQueryTree fills children with a native array of window IDs and number with its length;
         * chooseFile reads the last entry.
         */
        int XQueryTree(Pointer display, long window, LongByReference root, LongByReference parent,
                PointerByReference children, IntByReference number);

        int XSetInputFocus(Pointer display, long focus, int revertTo, long time);

        int XFlush(Pointer display);
    }

    /**
     * The socat process is kept alive so that the port link exists for every test of the class.
     */
    private static Process uart;

    @BeforeAll
    static void port() throws Exception {
        uart = pty("/dev/ttyUSB85");
    }

    @AfterAll
    static void closePort() {
        uart.destroy();
    }

    /** Closes the tabs the test opened, as their close buttons do */
    @AfterEach
    void closeTabs() {
        EditionWindow edition = EditionWindow.getInstance();
        // toList copies the closable tabs first, because removing from the live tab list while
        // streaming it would fail; firing CLOSED_EVENT runs the tab's close handlers before
        // removal. Tabs that are not closable stay open.
        robot.interact(() -> edition.tabs.getTabs().stream().filter(Tab::isClosable).toList().forEach(tab -> {
            Event.fireEvent(tab, new Event(Tab.CLOSED_EVENT));
            edition.tabs.getTabs().remove(tab);
        }));
    }

    private static Process pty(String link) throws Exception {
        // socat joins two pseudo-terminals and makes link a symbolic link to the first one, so the
        // application lists it as a serial port.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0").start();
        // Polls up to 100 times at 50 ms, about 5 s, for the link to appear; the process is
        // returned even if the link never appears.
        for (int i = 0; i < 100 && !Files.exists(Path.of(link)); i++) {
            Thread.sleep(50);
        }
        return socat;
    }

    /** A node of the selected edition tab */
    @SuppressWarnings("unchecked")
    private <T extends Node> T tabNode(String query) {
        return (T) robot.from(EditionWindow.getInstance().tabs.getSelectionModel().getSelectedItem().getContent()).lookup(query).query();
    }

    private TableView<?> grid() {
        return tabNode(".table-view");
    }

    /** Text of a grid cell (column 0 is the address) */
    private String cell(int row, int column) {
        TableView<?> grid = grid();
        // getCellData reads the model value rather than a rendered cell, so rows scrolled out of
        // view still work; String.valueOf turns a null into the text null.
        return String.valueOf(grid.getColumns().get(column).getCellData(row));
    }

    private <T> void select(String combo, T item) {
        robot.interact(() -> this.<ComboBox<T>>node(combo).getSelectionModel().select(item));
    }

    /** Types text in a field of the selected tab and presses Enter (without waiting: it may open a popup) */
    private void enter(String field, String text) {
        TextField textField = tabNode(field);
        // The change and the Enter are queued on the FX thread without blocking, because a modal
        // dialog opened by the action would keep robot.interact from returning; waitForFxEvents
        // lets the queued work start.
        Platform.runLater(() -> {
            textField.setText(text);
            textField.fireEvent(new ActionEvent());
        });
        WaitForAsyncUtils.waitForFxEvents();
    }

    private void setAddress(String address) {
        robot.interact(() -> this.<ComboBox<String>>tabNode("#addressField").getEditor().setText(address));
    }

    private static MenuItem item(MenuButton menu, String text) {
        return menu.getItems().stream().filter(i -> i.getText().startsWith(text)).findFirst().get();
    }

    /** Starts an action that opens a native file dialog, types the path into it and waits for the outcome */
    private void chooseFile(Runnable opensDialog, Path file, Callable<Boolean> done) throws Exception {
        // runLater returns at once, so the dialog can open on the FX thread while this thread
        // waits 1.5 s for it to appear.
        Platform.runLater(opensDialog);
        Thread.sleep(1500);
        X11 x11 = Native.load("X11", X11.class);
        Pointer display = x11.XOpenDisplay(null);
        PointerByReference children = new PointerByReference();
        IntByReference number = new IntByReference();
        x11.XQueryTree(display, x11.XDefaultRootWindow(display), new LongByReference(), new LongByReference(), children, number);
        // XQueryTree lists children from bottom to top, so the last child is the topmost window,
        // taken to be the dialog; its 64-bit ID lies at offset 8 * (n - 1). The value 2 makes
        // focus revert to the parent, and time 0 means the current time.
        x11.XSetInputFocus(display, children.getValue().getLong(8L * (number.getValue() - 1)), 2, 0);
        x11.XFlush(display);
        java.awt.Robot keyboard = new java.awt.Robot();
        keyboard.setAutoDelay(20);
        for (char c : file.toString().toCharArray()) {
            // Slash, period and minus get explicit key codes, and every other character uses the
            // code of its upper case; Shift is never pressed, so letters come out lower case. For
            // example, /tmp/a.hex types SLASH, T, M, P, SLASH, A, PERIOD, H, E, X.
            int key = c == '/' ? KeyEvent.VK_SLASH : c == '.' ? KeyEvent.VK_PERIOD : c == '-' ? KeyEvent.VK_MINUS
                    : KeyEvent.getExtendedKeyCodeForChar(Character.toUpperCase(c));
            keyboard.keyPress(key);
            keyboard.keyRelease(key);
        }
        // the first Enter may only close the dialog's completion popup
        for (int i = 0; i < 5 && !done.call(); i++) {
            keyboard.keyPress(KeyEvent.VK_ENTER);
            keyboard.keyRelease(KeyEvent.VK_ENTER);
            Thread.sleep(1000);
        }
        // This final wait covers an outcome that arrives after the fifth Enter.
        waitFor(done);
    }

    private void saveAs(Runnable opensDialog, Path file) throws Exception {
        // The save counts as done once the file exists on disk.
        chooseFile(opensDialog, file, () -> Files.exists(file));
    }

    /** Connects through the interface (and ST-LINK port) shown in the window, waits for the first memory read */
    private void connect(String targetInterface, String stlinkPort) throws Exception {
        setAddress("0x08000000");
        // 0x400 bytes make 64 rows of 16 bytes, which the connection test checks.
        robot.interact(() -> this.<TextField>tabNode("#sizeField").setText("0x400"));
        select("#targetInterface", targetInterface);
        if (stlinkPort != null) {
            select("#stlinkPort", stlinkPort);
        }
        robot.clickOn("#connection");
        // Waiting for a non-empty grid as well makes sure the first memory read after connecting
        // has finished.
        waitFor(() -> "Disconnect".equals(this.<Button>node("#connection").getText()) && !grid().getItems().isEmpty());
    }

    /** Clicks Read in the selected tab and waits for the end of the read */
    private void read() throws Exception {
        SplitMenuButton read = tabNode("#read");
        robot.interact(read::fire);
        // The button is disabled while the read runs, so it being enabled again marks the end of
        // the read.
        waitFor(() -> !read.isDisabled());
    }

    private void disconnect() throws Exception {
        robot.clickOn("#connection");
        waitFor(() -> "Connect".equals(this.<Button>node("#connection").getText()));
    }

    @Test
    void startsWithTheProbesPortsAndDfuDevicesListedAndRefreshesThem() throws Exception {
        assertTrue(this.<ComboBox<String>>node("#serialNumber").getItems().get(0).startsWith("0667FF3031454D3043124536"));
        assertEquals("V3J7M2", this.<Label>node("#firmwareVersion").getText());
        assertEquals("SWD", this.<ComboBox<String>>node("#stlinkPort").getValue());
        assertTrue(this.<ComboBox<String>>node("#port").getItems().contains("ttyUSB85"));
        assertEquals("USB1", this.<ComboBox<String>>node("#usbPort").getValue());

        // A port created after startup must show up once the refresh button is pressed; it is
        // destroyed in finally, so a failed assert does not leave it running.
        Process second = pty("/dev/ttyUSB86");
        try {
            select("#targetInterface", "UART");
            robot.clickOn("#uartRefresh");
            assertTrue(this.<ComboBox<String>>node("#port").getItems().contains("ttyUSB86"));
        } finally {
            second.destroy();
        }
        select("#targetInterface", "USB");
        robot.clickOn("#usbRefresh");
        assertEquals("206D32865332", this.<Label>node("#usbSN").getText());
    }

    @Test
    void connectsThroughStLinkUartDfuAndTheBridgesAndReadsTheMemory() throws Exception {
        connect("ST-LINK", "SWD");
        assertEquals("STM32WB5x/35xx", this.<Label>node("#deviceName").getText());
        assertEquals("0x495", this.<Label>node("#deviceId").getText());
        assertEquals("1 MB", this.<Label>node("#flashSize").getText());
        assertEquals("P-NUCLEO-WB55", this.<Label>node("#boardRpn").getText());
        assertEquals("Rev Y", this.<Label>node("#revisionId").getText());
        assertEquals("0x08000000", cell(0, 0));
        assertEquals(64, grid().getItems().size());
        // Setting read protection before disconnecting makes the next UART connection need the
        // read unprotect option, and the log then confirms it.
        Programmer.getInstance().WriteOptionBytes("-ob RDP=0xBB");
        disconnect();
        assertEquals("_", this.<Label>node("#deviceName").getText());
        assertTrue(grid().getItems().isEmpty());

        select("#targetInterface", "UART");
        select("#port", "ttyUSB85");
        select("#baudrate", 57600);
        select("#parity", "None");
        robot.clickOn("#readUnprotect");
        connect("UART", null);
        assertTrue(log().contains("Read out protection removed"));
        // With no parity each byte takes 10 bits (start, 8 data, stop), so 57600 baud matches
        // 57600 / 10 = 5760 bytes/s.
        assertTrue(log().contains("Link speed: 5760 bytes/s"));
        assertEquals("0x495", this.<Label>node("#deviceId").getText());
        robot.interact(() -> this.<CheckBox>node("#readUnprotect").setSelected(false));
        disconnect();

        for (String bridge : new String[] {"SPI", "I2C", "CAN"}) {
            // The I2C bridge needs a target address, so its port and address are set before
            // connecting.
            if (bridge.equals("I2C")) {
                select("#stlinkPort", "I2C");
                robot.interact(() -> this.<TextField>node("#i2cAddress").setText("0x38"));
            }
            connect("ST-LINK", bridge);
            assertTrue(log().contains("Connected through ST-LINK bridge " + bridge));
            assertEquals("0x08000000", cell(0, 0));
            disconnect();
        }
        connect("USB", null);
        assertTrue(log().contains("Connected through USB DFU"));
        assertEquals("STM32WB5x/35xx", this.<Label>node("#deviceName").getText());
    }

    @Test
    void readsFindsEditsAndOpensAnotherMemoryTab() throws Exception {
        connect("ST-LINK", "SWD");
        // After the mass erase the first word reads FFFFFFFF, so the edit that follows is visible.
        Programmer.getInstance().MassErase();
        read();
        waitFor(() -> "FFFFFFFF".equals(cell(0, 1)));
        TableColumn<?, ?> first = grid().getColumns().get(1);
        // Double-clicks row 0 of the first data column to edit it; matching on both index and
        // column picks one cell out of the reused table cells.
        robot.doubleClickOn(robot.from(grid()).lookup(".table-cell")
                .match(n -> ((TableCell<?, ?>) n).getIndex() == 0 && ((TableCell<?, ?>) n).getTableColumn() == first).<Node>query());
        robot.write("12345678").type(KeyCode.ENTER);
        waitFor(() -> "12345678".equals(cell(0, 1)));
        read();
        waitFor(() -> "12345678".equals(cell(0, 1)) && !this.<Node>tabNode("#read").isDisabled());

        // 0x12345678 occurs once in the 0x400 bytes read from 0x08000000, and a value that is
        // absent opens the not-found dialog.
        enter("#findField", "0x12345678");
        assertEquals("1 data matches [from 0x8000000 to 0x8000400]", closeDialog());
        enter("#findField", "0xDEADBEEF");
        assertEquals("No Data Found", closeDialog());

        setAddress("0x20000100");
        enter("#sizeField", "0x40");
        // 0x40 bytes give 4 rows of 16 bytes at the new address.
        waitFor(() -> grid().getItems().size() == 4 && "0x20000100".equals(cell(0, 0)));
        select("#dataWidth", "8-bit");
        // At 8-bit width each row still covers 16 bytes, so the column count rises to 18 while the
        // grid keeps 4 rows, and each cell holds two hex digits.
        waitFor(() -> grid().getColumns().size() == 18 && grid().getItems().size() == 4);
        assertEquals(2, cell(0, 1).length());
        select("#dataWidth", "32-bit");

        int tabs = EditionWindow.getInstance().tabs.getTabs().size();
        robot.interact(item(robot.lookup("#Plus").query(), "Open memory tab")::fire);
        // The new tab reads the device again, so it shows the edited word.
        waitFor(() -> EditionWindow.getInstance().tabs.getTabs().size() == tabs + 1 && !grid().getItems().isEmpty());
        assertEquals("Device memory", EditionWindow.getInstance().tabs.getSelectionModel().getSelectedItem().getText());
        assertEquals("12345678", cell(0, 1));
    }

    @Test
    void savesDeviceMemoryThenDownloadsVerifiesAndSavesAnOpenedFile() throws Exception {
        connect("ST-LINK", "SWD");
        byte[] pattern = new byte[0x400];
        for (int i = 0; i < pattern.length; i++) {
            // Byte i holds i * 7 mod 256, so the first word holds the bytes 00 07 0E 15, which the
            // 32-bit grid shows in little-endian order as 150E0700.
            pattern[i] = (byte) (i * 7);
        }
        Memory memory = new Memory(pattern.length);
        memory.write(0, pattern, 0, pattern.length);
        Programmer.getInstance().WriteMemory(0x08000000, memory, pattern.length);
        read();
        waitFor(() -> "150E0700".equals(cell(0, 1)));

        SplitMenuButton read = tabNode("#read");
        for (String type : new String[] {"bin", "hex", "srec"}) {
            // The same memory is saved three times, once for each file extension.
            saveAs(() -> read.getItems().get(0).fire(), home.resolve("memory." + type));
        }
        assertArrayEquals(pattern, Files.readAllBytes(home.resolve("memory.bin")));
        assertTrue(Files.readString(home.resolve("memory.hex")).startsWith(":020000040800F2"));
        assertTrue(Files.readString(home.resolve("memory.srec")).startsWith("S3150800000000070E15"));

        // The erase removes the pattern from the device, so the later read shows that the download
        // wrote it back.
        Programmer.getInstance().MassErase();
        Button open = node("#Open");
        chooseFile(open::fire, home.resolve("memory.hex"),
                () -> "memory.hex".equals(EditionWindow.getInstance().tabs.getSelectionModel().getSelectedItem().getText()));
        assertEquals("memory.hex", EditionWindow.getInstance().tabs.getSelectionModel().getSelectedItem().getText());
        assertEquals("150E0700", cell(0, 1));

        SplitMenuButton download = tabNode("#read");
        // In a file tab the same #read button downloads instead of reading.
        assertEquals("Download", download.getText());
        robot.interact(download::fire);
        waitFor(() -> log().contains("File download complete"));
        robot.interact(item(download, "_Verify")::fire);
        waitFor(() -> log().contains("Download verified successfully"));
        assertEquals(1.0, this.<ProgressBar>node("#progressBar").getProgress());
        saveAs(item(download, "_Save As")::fire, home.resolve("copy.bin"));
        assertArrayEquals(pattern, Files.readAllBytes(home.resolve("copy.bin")));

        Tab tab = EditionWindow.getInstance().tabs.getSelectionModel().getSelectedItem();
        // The tab is closed through its context menu item; selecting the first tab and reading it
        // then shows that the device kept the downloaded data.
        robot.interact(() -> tab.getContextMenu().getItems().stream().filter(i -> "_Close tab".equals(i.getText())).findFirst().get().fire());
        assertFalse(EditionWindow.getInstance().tabs.getTabs().contains(tab));
        robot.interact(() -> EditionWindow.getInstance().tabs.getSelectionModel().select(0));
        read();
        waitFor(() -> "150E0700".equals(cell(0, 1)));
    }

    @Test
    void logsAtEachVerbosityShowsErrorsAndCancelsALongRead() throws Exception {
        select("#targetInterface", "ST-LINK");
        select("#stlinkPort", "SWD");
        select("#frequency", 5);
        connect("ST-LINK", null);
        robot.clickOn("#verbo1");
        robot.interact(() -> this.<Button>button("Clear log").fire());
        // At verbosity 1 only the summary line is logged; at verbosity 3 the transfer details are
        // logged as well.
        read();
        waitFor(() -> log().contains("Reading memory at 0x08000000, size 1024"));
        assertFalse(log().contains("Memory read through"));
        robot.clickOn("#verbo3");
        read();
        waitFor(() -> log().contains("Memory read through ST-LINK SWD in 1 chunk(s)") && log().contains("Read done: 1024 bytes"));
        saveAs(() -> this.<Button>button("Save log").fire(), home.resolve("session.log"));
        assertTrue(Files.readString(home.resolve("session.log")).contains("Read done: 1024 bytes"));
        robot.interact(() -> this.<Button>button("Clear log").fire());
        assertEquals("", log());

        setAddress("0x30000000");
        enter("#sizeField", "0x400");
        // An unreadable address opens an error dialog, and the progress bar then takes an error
        // colour style.
        assertEquals("Error: Data read failed at 0x30000000, size 1024", closeDialog());
        waitFor(() -> this.<ProgressBar>node("#progressBar").getStyle().contains("#AE0158"));

        setAddress("0x08000000");
        // 0x10000 bytes is 64 times the earlier 0x400, long enough to catch the progress between 0
        // and 1 and cancel it.
        enter("#sizeField", "0x10000");
        ProgressBar progress = node("#progressBar");
        waitFor(() -> progress.getProgress() > 0 && progress.getProgress() < 1 && !this.<Button>node("#cancel").isDisabled());
        robot.clickOn("#cancel");
        waitFor(() -> log().contains("Operation aborted") && !this.<Node>tabNode("#read").isDisabled());
        assertTrue(log().contains("aborting on going operation..."));
        // After the abort no dialog is left open and the grid stays empty.
        assertTrue(robot.lookup(".dialog-pane").tryQuery().isEmpty());
        assertTrue(grid().getItems().isEmpty());
        // Verbosity goes back to 1 so that later tests log at that level.
        robot.clickOn("#verbo1");
    }

    @Test
    void showsAboutAndTheSideMenu() throws Exception {
        MenuButton help = node("#help");
        assertEquals(5, help.getItems().size());
        // runLater is used because About opens a modal dialog that would block a waiting call;
        // closeDialog then reads it.
        Platform.runLater(item(help, "About")::fire);
        assertTrue(closeDialog().contains("STM32CubeProgrammer v2.5.0"));

        // The first click expands the side menu, rotating the button 90 degrees and giving the
        // menu buttons their labels; the second click collapses it and the labels become null
        // again.
        robot.clickOn("#hamburger");
        waitFor(() -> "Memory & file edition".equals(this.<Button>node("#memEdit").getText())
                && this.<Button>node("#hamburger").getRotate() == 90);
        assertTrue(robot.lookup(".button").match(n -> "Secure programming".equals(((Button) n).getText())).tryQuery().isPresent());
        robot.clickOn("#hamburger");
        waitFor(() -> this.<Button>node("#memEdit").getText() == null);
    }

    @Test
    void savesTheSettingsOnCloseAndRestoresThemAtTheNextStart() throws Exception {
        Path config = home.resolve(".STM32CubeProgrammer/config.properties");
        select("#targetInterface", "UART");
        select("#port", "ttyUSB85");
        select("#baudrate", 57600);
        connect("UART", null);
        disconnect();
        // Firing the close request runs the window's close handler, which writes the settings
        // file.
        robot.interact(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        Properties saved = new Properties();
        saved.load(Files.newBufferedReader(config));
        assertEquals("1", saved.getProperty("interface"));
        assertEquals("ttyUSB85", saved.getProperty("lastCOM"));
        assertEquals("57600", saved.getProperty("baudrate"));
        assertTrue(saved.getProperty("addresses").startsWith("0x08000000"));

        FxToolkit.cleanupApplication(app);
        // This static field outlives the application restart within the same JVM, so it is reset;
        // UART shown after the restart must then come from the file.
        ConfigController.lastInterface = 0;
        // The baud rate in the file is changed to 230400, a value the test never selected, so
        // finding it after the restart shows that the settings were read back.
        saved.setProperty("baudrate", "230400");
        saved.store(Files.newBufferedWriter(config), null);
        app = FxToolkit.setupApplication(Main::new);
        WaitForAsyncUtils.waitForFxEvents();
        // The file is deleted once it has been loaded, so later tests start without these
        // settings.
        Files.delete(config);
        assertEquals("UART", this.<ComboBox<String>>node("#targetInterface").getValue());
        assertEquals("ttyUSB85", this.<ComboBox<String>>node("#port").getValue());
        assertEquals(230400, this.<ComboBox<Integer>>node("#baudrate").getValue());
    }
}
