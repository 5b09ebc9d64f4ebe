/*
 * Opens each side-menu window from the main window and drives it as a user would. Results are read
 * back from fields, labels, dialogs, the log view and target memory. Connecting waits until the
 * connection button reads Disconnect and the selected editor tab shows a table. Windows are opened
 * by unfolding the menu and firing the named button. File combos and text fields are then filled
 * directly. The target chosen through CUBEPROGRAMMER_STUB_DEVICE_ID is put back to 0x495 after
 * every test, since the SigFox test switches it to 0x497 and leaves it set.
 */
package com.st.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.api.Programmer;
import com.st.edition.EditionWindow;
import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The side-menu windows (Firmware Upgrade Services, Serial Wire Viewer, MCU core, Secure programming, SigFox), opened
 * from the programmer's main window on the CubeProgrammer_API stand-in.
 */
class SideWindowsTest extends ProgrammerWindowTest {

    /** The stand-in's default target for the next test */
    @AfterEach
    void defaultTarget() {
        // Done after each test rather than inside it, so the next connection uses 0x495 even when
        // a test ends early on a failed assertion.
        Native.load("c", LibC.class).setenv("CUBEPROGRAMMER_STUB_DEVICE_ID", "0x495", 1);
    }

    private void click(String text) {
        // The button is looked up by its text and fired on the FX thread, without moving the
        // mouse.
        robot.interact(() -> button(text).fire());
    }

    private void connect(String targetInterface) throws Exception {
        robot.interact(() -> this.<ComboBox<String>>node("#targetInterface").getSelectionModel().select(targetInterface));
        robot.clickOn("#connection");
        // Also waits for the selected editor tab to show its table, so the window has finished
        // loading after connecting.
        waitFor(() -> "Disconnect".equals(this.<Button>node("#connection").getText())
                && EditionWindow.getInstance().tabs.getSelectionModel().getSelectedItem().getContent().lookup(".table-view") != null);
    }

    /** Opens a window from the side menu, with the menu unfolded to show the buttons' names */
    private void open(String window) throws Exception {
        robot.clickOn("#hamburger");
        // Buttons are matched by text, so the wait lasts until the named one exists in the
        // unfolded menu.
        waitFor(() -> robot.lookup(".button").match(n -> window.equals(((ButtonBase) n).getText())).tryQuery().isPresent());
        click(window);
    }

    private void choose(String combo, Path file) {
        robot.interact(() -> {
            ComboBox<String> box = node(combo);
            // The path is added to the items and then selected, so it becomes the combo's value
            // without a file chooser.
            box.getItems().add(file.toString());
            box.getSelectionModel().select(file.toString());
        });
    }

    private void set(String field, String text) {
        robot.interact(() -> this.<TextField>node(field).setText(text));
    }

    @Test
    void firmwareUpgradeServicesInstallStartAndDeleteTheWirelessStackAndWriteKeys() throws Exception {
        byte[] stack = new byte[0x2000];
        // Fills 0x2000 = 8192 bytes with i*3+1 cut to a byte; the last, i = 0x1FFF, gives 24574 =
        // 95*256 + 254, byte 0xFE, which the read-back below compares.
        for (int i = 0; i < stack.length; i++) {
            stack[i] = (byte) (i * 3 + 1);
        }
        Files.write(home.resolve("stack.bin"), stack);
        // 64 and 16 zero bytes, the sizes the key messages later report.
        Files.write(home.resolve("auth.bin"), new byte[64]);
        Files.write(home.resolve("user.bin"), new byte[16]);
        connect("USB");
        open("Firmware Upgrade Services");

        // Firing before any file is chosen must raise the empty-path dialog; runLater leaves the
        // test thread free for closeDialog.
        Platform.runLater(() -> this.<Button>node("#firmwareUpgrade").fire());
        assertEquals("Empty file path, please select the file to be loaded", closeDialog());
        choose("#selectFirmFile", home.resolve("stack.bin"));
        set("#startAddressField", "0x080C0000");
        click("Firmware Upgrade");
        waitFor(() -> log().contains("Firmware Upgrade Success: 8192 bytes at 0x080C0000"));
        assertEquals(stack[0x1FFF], read(0x080C0000, 0x2000)[0x1FFF]);

        click("Read FUS infos");
        waitFor(() -> "v1.2.0.0".equals(this.<TextField>node("#fusVersionField").getText()));
        assertEquals("FUS_IDLE", this.<TextField>node("#fusStateField").getText());
        click("Start Wireless Stack");
        waitFor(() -> log().contains("Wireless stack started from 0x080C0000"));
        click("Read FUS infos");
        waitFor(() -> "FUS_NOT_RUNNING".equals(this.<TextField>node("#fusStatusField").getText()));
        click("Delete Firmware");
        waitFor(() -> log().contains("Firmware delete Success"));
        // After the delete, the first byte of the former stack area reads 0xFF.
        assertEquals((byte) 0xFF, read(0x080C0000, 4)[0]);

        choose("#selectAuthKeyFile", home.resolve("auth.bin"));
        click("Update auth key");
        waitFor(() -> log().contains("Authentication key updated (64 bytes)"));
        // Locking asks for confirmation; closeDialog presses its first button and the lock then
        // goes ahead.
        Platform.runLater(() -> button("Lock auth key").fire());
        assertTrue(closeDialog().startsWith("Locking the Authentication Key is irreversible"));
        waitFor(() -> log().contains("Authentication key locked"));
        choose("#selectUserKeyFile", home.resolve("user.bin"));
        click("Write user key");
        waitFor(() -> log().contains("User key written (type 1, 16 bytes)"));
    }

    @Test
    void serialWireViewerShowsAndLogsTheTargetsPrintfLines() throws Exception {
        Path logFile = home.resolve("swv.log");
        connect("ST-LINK");
        open("Serial Wire Viewer");
        set("#clockField", "64");
        choose("#selectLogFile", logFile);
        click("Start");
        TextArea printf = node("#printfArea");
        // Waits until the printf pane has received the loop 3 line before stopping the viewer.
        waitFor(() -> printf.getText().contains("STM32WB5x/35xx: loop 3,"));
        assertEquals("2000 KHz", this.<TextField>node("#swvFreqField").getText());
        click("Stop");
        assertEquals("Stopped", this.<TextField>node("#swvStatusField").getText());
        // The same lines must also have gone to the log file chosen before Start.
        assertTrue(Files.readString(logFile).contains("STM32WB5x/35xx: loop 3,"));
        click("Clear");
        assertEquals("", printf.getText());
    }

    @Test
    void mcuCoreShowsDrivesAndWritesTheCoreRegisters() throws Exception {
        connect("ST-LINK");
        Memory vectors = new Memory(8);
        vectors.setInt(0, 0x20010000);
        vectors.setInt(4, 0x08000101);
        // Vector table at 0x08000000: stack 0x20010000 and reset handler 0x08000101; System reset
        // must then show that SP.
        Programmer.getInstance().WriteMemory(0x08000000, vectors, 8);
        open("MCU core");
        ListView<String> registers = node("#registers");
        click("System reset");
        assertEquals(19, registers.getItems().size());
        assertEquals("SP = 0x20010000", registers.getItems().get(13));
        click("Halt");
        // Index 15 is PC; substring(5) drops the "PC = " prefix and Integer.decode reads the 0x
        // number.
        int pc = Integer.decode(registers.getItems().get(15).substring(5));
        click("Step");
        // Step moves PC by 2 within a 128-byte window from 0x08000100: PC 0x08000110 gives
        // 0x08000112, and 0x0800017E wraps to 0x08000100.
        assertEquals(String.format("PC = 0x%08X", 0x08000100 + (pc - 0x08000100 + 2) % 128), registers.getItems().get(15));

        robot.interact(() -> registers.getSelectionModel().select(0));
        set("#registerValue", "0x1234");
        click("Write");
        assertEquals("R0 = 0x00001234", registers.getItems().get(0));
        // After Run and a short pause, Refresh must show that the running core has changed R0.
        click("Run");
        Thread.sleep(50);
        click("Refresh");
        assertFalse(registers.getItems().get(0).equals("R0 = 0x00001234"));
        for (String reset : new String[] {"Core reset", "Hardware reset"}) {
            click(reset);
            // Each reset must log a restart at 0x08000100, the reset vector written above with its
            // lowest bit cleared.
            waitFor(() -> log().contains(reset + " done: core restarted at 0x08000100"));
        }
    }

    @Test
    void secureProgrammingRefusesLicensedActionsAndSavesTheChipCertificate() throws Exception {
        connect("ST-LINK");
        open("Secure programming");
        set("#sfiFile", home.resolve("image.sfi").toString());
        set("#licenseFile", home.resolve("licence.bin").toString());
        Platform.runLater(() -> button("Program SFI").fire());
        // With no licence, Program SFI must fail with an error dialog and a failed status.
        assertEquals("Error: SFI programming refused: no HSM licence available (slot 1)", closeDialog());
        assertEquals("SFI programming failed", this.<Label>node("#status").getText());

        Path certificate = home.resolve("chip.crt");
        set("#certificateFile", certificate.toString());
        click("Get certificate");
        assertEquals("Chip certificate succeeded", this.<Label>node("#status").getText());
        // The certificate file must start with the device ID, the device name and a UID line.
        assertTrue(Files.readString(certificate).startsWith("Device ID: 0x495\nDevice: STM32WB5x/35xx\nUID: "));
    }

    @Test
    void sigFoxExtractsTheCertificateAndProgramsTheCredentialsOfAnStm32wl() throws Exception {
        // Switched to 0x497 before connecting and left set; defaultTarget restores 0x495.
        Native.load("c", LibC.class).setenv("CUBEPROGRAMMER_STUB_DEVICE_ID", "0x497", 1);
        byte[] credentials = "SIGFOX-ID-0042".getBytes();
        Files.write(home.resolve("credentials.bin"), credentials);
        connect("ST-LINK");
        open("SigFox Credentials");
        Path certificate = home.resolve("wl.crt");
        set("#certificateFile", certificate.toString());
        click("Extract certificate");
        assertTrue(Files.readString(certificate).startsWith("Device ID: 0x497"));
        set("#credentialsFile", home.resolve("credentials.bin").toString());
        click("Program credentials");
        assertEquals("Credentials programmed at 0x0803E000", this.<Label>node("#status").getText());
        // The 14 credential bytes must read back from the address the status reports.
        assertEquals(new String(credentials), new String(read(0x0803E000, credentials.length)));
    }
}
