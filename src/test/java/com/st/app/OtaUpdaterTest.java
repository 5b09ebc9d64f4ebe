/*
 * Runs the window's OTA path twice in one test: first against the board object on /dev/ttyUSB89,
 * then against /dev/ttyUSB88, a socat pseudo-terminal that nothing answers. The first run scans,
 * picks the device whose name holds P2PSRV1 and sends a random 2000-byte image to address 8000. It
 * then checks the progress bar and the file that must appear in the temp directory. The second run
 * connects to ttyUSB88 and checks the error dialog. The finally block restores the settings home
 * and the chosen interface.
 */
package com.st.app;

import static com.st.app.ProgrammerWindowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.FxThreadRobot;
import com.st.controllers.ConfigController;
import com.st.mtt.bletoolgenericui.Board;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Application;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxToolkit;

/** The programmer's OTA interface: a BLE board stand-in on /dev/ttyUSB89, a port with no board on /dev/ttyUSB88. */
class OtaUpdaterTest extends FxThreadRobot {

    @Test
    void updatesAnApplicationOverTheAirAndRefusesAPortWithNoBoard(@TempDir Path home) throws Exception {
        FxToolkit.registerPrimaryStage();
        String userHome = System.getProperty("user.home");
        // Points user.home at the temporary directory before Main starts, so the application keeps
        // its settings there; the old value is kept for the finally block.
        System.setProperty("user.home", home.toString());
        // socat links /dev/ttyUSB88 to one end of a raw pseudo-terminal pair whose other end
        // nothing reads, giving a port that exists but never replies.
        Process none = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyUSB88", "pty,raw,echo=0").start();
        Application app = null;
        try (Board board = new Board("ble", "/dev/ttyUSB89")) {
            // ProcessBuilder.start returns before socat has made the link, so this waits for it
            // before Main is started.
            waitFor(() -> Files.exists(Path.of("/dev/ttyUSB88")));
            app = FxToolkit.setupApplication(Main::new);
            connect("ttyUSB89");
            waitFor(() -> lookup("#otaScanBtn").tryQuery().isPresent());

            ComboBox<String> devices = lookup("#otaDeviceListCombo").queryAs(ComboBox.class);
            clickOn("#otaScanBtn");
            waitFor(() -> devices.getItems().stream().anyMatch(d -> d.contains("P2PSRV1")));
            String device = devices.getItems().stream().filter(d -> d.contains("P2PSRV1")).findFirst().get();
            interact(() -> devices.getSelectionModel().select(device));
            byte[] image = new byte[2000];
            new Random(5).nextBytes(image);
            Path file = Files.write(home.resolve("app.bin"), image);
            interact(() -> lookup("#otaImageFileTextField").queryAs(TextField.class).setText(file.toString()));
            // Replaces the last four characters of the address field with 8000; the expected file
            // name below ends in 008000 to match.
            clickOn("#otaImageAddressTextField").type(KeyCode.END).eraseText(4).write("8000");
            AtomicReference<Double> progress = new AtomicReference<>(0.0);
            // Keeps the highest progress value seen, so reaching 1.0 is recorded even if the bar
            // changes again afterwards.
            lookup("#otaProgressBar").queryAs(ProgressBar.class).progressProperty()
                    .addListener((o, old, value) -> progress.accumulateAndGet(value.doubleValue(), Math::max));
            Button update = lookup("#otaUpdateButton").queryButton();
            waitFor(() -> !update.isDisabled());
            clickOn(update);
            waitFor(() -> "CLOSE".equals(update.getText()));
            Thread.sleep(1000);
            assertEquals(1.0, progress.get());
            // The expected name takes the 12 hex digits at positions 2 to 13 of the device entry,
            // adds one and prints them as 12 upper-case hex digits: digits 00000000000F give
            // rfboard-ota-000000000010-008000.bin.
            Path received = Path.of(System.getProperty("java.io.tmpdir"),
                    String.format("rfboard-ota-%012X-008000.bin", Long.parseLong(device.substring(2, 14), 16) + 1));
            assertArrayEquals(image, Files.readAllBytes(received));
            Files.delete(received);
            clickOn(update);
            waitFor(() -> lookup("#otaUpdateButton").tryQuery().isEmpty());
            clickOn("#connection");
            waitFor(() -> "Connect".equals(lookup("#connection").queryButton().getText()));

            // The same OTA connection on the silent port must end in an error dialog and leave the
            // button reading Connect.
            connect("ttyUSB88");
            waitFor(() -> lookup(".dialog-pane").tryQuery().isPresent());
            DialogPane alert = lookup(".dialog-pane").query();
            assertEquals("Error: No BLE board in transparent mode on ttyUSB88", alert.getContentText());
            interact(() -> ((Button) alert.lookupButton(alert.getButtonTypes().get(0))).fire());
            assertEquals("Connect", lookup("#connection").queryButton().getText());
        } finally {
            if (app != null) {
                FxToolkit.cleanupApplication(app);
            }
            none.destroy();
            // lastInterface is static, so it is reset here for the tests that run later in the
            // same JVM.
            ConfigController.lastInterface = 0;
            System.setProperty("user.home", userHome);
        }
    }

    private void connect(String port) throws Exception {
        interact(() -> {
            lookup("#targetInterface").queryAs(ComboBox.class).getSelectionModel().select("OTA");
            lookup("#port").queryAs(ComboBox.class).getSelectionModel().select(port);
        });
        clickOn("#connection");
    }
}
