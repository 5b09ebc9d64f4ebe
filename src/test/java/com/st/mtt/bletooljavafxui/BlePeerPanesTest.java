/*
 * Drives the JavaFX window through its controls with one BLE board. Before each test the tool
 * starts in BLE mode on a new stage, the board's port is chosen and opened, and the test waits for
 * the board revision to show. Tests load beacons in each mode, run advertising with a peer
 * connecting, and scan and browse a remote device's services. They also flash an image from the
 * OTA dialog and compare the files the board writes with those sent. Helpers pick combo items by
 * partial text, switch tabs by label and locate the board's files in the temp directory.
 */
package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.testfx.matcher.control.LabeledMatchers.hasText;

import com.st.mtt.bletoolgenericui.Board;
import com.st.mtt.bletoolgenericui.ModelAbstract.ToolMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.WaitForAsyncUtils;

/** The BLE pane's beacon, advertising and remote device screens and the OTA dialog on a BLE board stand-in. */
class BlePeerPanesTest extends RfWindowTest {

    private static final String PORT = "/dev/ttyUSB52";
    private static Board board;

    @BeforeAll
    static void startBoard() throws Exception {
        board = new Board("ble", PORT);
    }

    @AfterAll
    static void stopBoard() {
        // The mode setting each test set to BLE is reset to null once the class ends.
        RfStage.setModeSetting(null);
        board.close();
    }

    /** Starts the tool in BLE mode and connects the board. */
    @BeforeEach
    void startAndConnect() throws Exception {
        RfStage.setModeSetting(ToolMode.BLE);
        // The stage is built on the JavaFX thread, and get blocks until start has returned.
        WaitForAsyncUtils.asyncFx(() -> new RfStage().start(new Stage())).get();
        ComboBox<?> ports = lookup("#comPortsCombo").queryAs(ComboBox.class);
        clickOn(ports);
        // The port list fills asynchronously. The open button is clicked only once the board's
        // port is selected and the button is enabled.
        waitUntil(() -> ports.getItems().contains(PORT));
        clickOn(PORT);
        waitUntil(() -> PORT.equals(ports.getValue()) && !lookup("#openBtn").query().isDisabled());
        clickOn("#openBtn");
        // The board revision becoming visible marks the connection as done.
        waitUntil(() -> lookup("#boardRev").query().isVisible());
    }

    /** iBeacon, Eddystone UID and URL loaded directly, an Eddystone URL with TLM in a file, a beacon sent over the air. */
    @Test
    void beacons(@TempDir Path dir) throws Exception {
        tab("Beacon");
        for (String type : List.of(Beacon.IBEACON, Beacon.EDDYSTONE_UID, Beacon.EDDYSTONE_URL)) {
            beaconParameters("#directBeaconModeRadioBtn", type);
            clickOn("CONFIGURE").clickOn("#loadBeaconBtn");
            waitUntil(() -> lookup("#loadBeaconLbl").query().isVisible());
        }

        Path file = dir.resolve("beacon.bin");
        beaconParameters("#offLineBeaconRadioBtn", Beacon.EDDYSTONE_URL);
        // With the TLM box ticked, the beacon is written to the file named in the offline field.
        clickOn("#eURLTLMCB").clickOn("CONFIGURE").clickOn("#offLineFileNameTxt").write(file.toString());
        clickOn("#loadBeaconBtn");
        waitUntil(() -> lookup("#loadBeaconLbl").query().isVisible());
        byte[] beacon = Files.readAllBytes(file);
        assertEquals(42, beacon.length);
        // With TLM on, byte 8 of the 42-byte file holds 1.
        assertEquals(1, beacon[8], "TLM");

        beaconParameters("#otaBeaconRadioBtn", Beacon.EDDYSTONE_UID);
        clickOn("CONFIGURE");
        // The beacon goes to the device listed as STM_OTA. Its full list text is kept because it
        // starts with the address that names the file the board writes.
        String loader = choose("#otaBeaconDeviceListCombo", "STM_OTA");
        // END followed by four erasures replaces the last four characters of the address field
        // with 7000.
        clickOn("#otaAddresTxt").type(KeyCode.END).eraseText(4).write("7000");
        clickOn("#loadBeaconBtn");
        waitUntil(() -> "Configuration done".equals(text("#loadBeaconLbl")));
        loaderRestarts();
        // The beacon image sent is read from the user's home directory and must match what the
        // board received at base 007000; both files are then deleted.
        Path sent = Path.of(System.getProperty("user.home"), "beaconOta.bin");
        assertArrayEquals(Files.readAllBytes(sent), Files.readAllBytes(received(loader, "007000")));
        Files.delete(sent);
        Files.delete(received(loader, "007000"));
    }

    /** Non-connectable advertising started and stopped; connectable advertising, a central connects and leaves. */
    @Test
    void advertising() throws Exception {
        tab("Advertising");
        clickOn("#advertisingEnableCB");
        choose("#advTypeCombo", "ADV_NONCONN_IND");
        clickOn("#startAdvertisingBtn");
        // Waits for both the STOP label and the button being enabled before clicking it again to
        // stop.
        waitUntil(() -> "STOP ADVERTISING".equals(text("#startAdvertisingBtn")) && !lookup("#startAdvertisingBtn").query().isDisabled());
        assertTrue(icon("#broadcastIcon").endsWith("/broadcast-tower-solid.png"));
        clickOn("#startAdvertisingBtn");
        // Stopping turns the broadcast icon to its gray image.
        waitUntil(() -> "START ADVERTISING".equals(text("#startAdvertisingBtn")) && icon("#broadcastIcon").endsWith("-gray.png"));

        choose("#advTypeCombo", "ADV_IND");
        clickOn("#startAdvertisingBtn");
        // With connectable advertising, a peer connects and leaves with no click. The link icon
        // shows the solid link, then the unlink image, and the button is back to START.
        waitUntil(() -> icon("#linkIcon").endsWith("/link-solid.png"));
        waitUntil(() -> icon("#linkIcon").endsWith("/unlink-solid.png"));
        assertEquals("START ADVERTISING", text("#startAdvertisingBtn"));
    }

    /** Scan, stop, connect the heart-rate sensor, browse a service and a characteristic, disconnect, back. */
    @Test
    void remoteDevices() throws Exception {
        tab("Advertising");
        clickOn("#scanEnableCB").clickOn("#scanBtn");
        // The discovery command appearing in the window shows the scan started before it is
        // stopped.
        waitUntil(() -> lookup("ACI_GAP_START_GENERAL_DISCOVERY_PROC").tryQuery().isPresent());
        clickOn("#stopScanBtn");
        // The same button shows CONNECT once the scan ends; with a device chosen, the next click
        // connects it.
        waitUntil(() -> "CONNECT".equals(text("#stopScanBtn")));
        assertEquals(3, lookup("#remoteDevicesCombo").queryAs(ComboBox.class).getItems().size());
        choose("#remoteDevicesCombo", "HRSTM");
        clickOn("#stopScanBtn");
        waitUntil(() -> lookup("Heart Rate").tryQuery().isPresent());

        doubleClickOn("Heart Rate");
        waitUntil(() -> "Heart Rate Service".equals(text("#servParamLbl")));
        assertTrue(lookup("#servAndCharacGrid").lookup("180D").tryQuery().isPresent());
        clickOn("Heart Rate Measurement");
        waitUntil(() -> "Heart Rate Measurement Characteristic".equals(text("#servParamLbl")));
        assertTrue(lookup("#servAndCharacGrid").lookup("Notify").tryQuery().isPresent());

        // Clicked again, the button disconnects: the services pane hides and the label returns to
        // CONNECT.
        clickOn("#stopScanBtn");
        waitUntil(() -> "CONNECT".equals(text("#stopScanBtn")) && !lookup("#servicesandCharVB").query().isVisible());
        clickOn("< BACK");
        waitUntil(() -> lookup("#startAdvertisingBtn").query().isVisible());
        assertEquals("Initialization parameters", text("#aciUtilTitleLlbl"));
    }

    /** The OTA dialog scans with each filter, refuses an update with no image, then updates an application. */
    @Test
    void otaDialog(@TempDir Path dir) throws Exception {
        clickOn("Tools").clickOn("OTA updater");
        assertEquals(2, otaScan());
        clickOn("#otaServiceFilterCB");
        assertEquals(2, otaScan());
        clickOn("#otaServiceFilterCB");
        assertEquals(3, otaScan());

        String app = choose("#otaDeviceListCombo", "P2PSRV1");
        Button update = lookup("#otaUpdateButton").queryButton();
        // Update stays disabled until an image is chosen.
        assertTrue(update.isDisabled(), "no image chosen");

        byte[] image = new byte[2000];
        new Random(3).nextBytes(image);
        Path file = Files.write(dir.resolve("app.bin"), image);
        TextField imageField = lookup("#otaImageFileTextField").queryAs(TextField.class);
        // The image path is set on the FX thread through interact rather than typed.
        interact(() -> imageField.setText(file.toString()));
        clickOn("#otaImageAddressTextField").type(KeyCode.END).eraseText(4).write("8000");
        // Keeps the highest progress seen, so a later drop of the bar does not change the value
        // checked at the end.
        AtomicReference<Double> progress = new AtomicReference<>(0.0);
        lookup("#otaProgressBar").queryAs(ProgressBar.class).progressProperty()
                .addListener((o, old, value) -> progress.accumulateAndGet(value.doubleValue(), Math::max));
        waitUntil(() -> !update.isDisabled());
        clickOn(update);
        // The update button reads CLOSE once flashing ends. The second click below closes the
        // dialog, after which the button is no longer found.
        waitUntil(() -> "CLOSE".equals(update.getText()));
        loaderRestarts();
        assertEquals("Done", text("#flashingLbl"));
        assertEquals(1.0, progress.get());
        // The loader address is the application address plus one, formatted as 0x and 12
        // upper-case hex digits: 0x1122334455FF gives 0x112233445600.
        String loader = String.format("0x%012X", Long.parseLong(app.substring(2, 14), 16) + 1);
        assertArrayEquals(image, Files.readAllBytes(received(loader, "008000")));
        Files.delete(received(loader, "008000"));
        clickOn(update);
        waitUntil(() -> lookup("#otaUpdateButton").tryQuery().isEmpty());
    }

    /** Scans in the OTA dialog and returns the number of devices found. */
    private int otaScan() throws Exception {
        ComboBox<?> devices = lookup("#otaDeviceListCombo").queryAs(ComboBox.class);
        clickOn("#otaScanBtn");
        waitUntil(() -> !lookup("#otaScanProgressIndicator").query().isVisible() && !devices.getItems().isEmpty());
        // The wait ends when the first device is listed; the extra 300 ms lets the others arrive
        // before counting.
        Thread.sleep(300);
        return devices.getItems().size();
    }

    private void tab(String name) {
        // Picks the tab header whose label text equals the name.
        clickOn(lookup(".tab-label").match(hasText(name)).queryLabeled());
    }

    /** Goes back to the beacon mode choice, selects the mode and the beacon type. */
    private void beaconParameters(String mode, String type) throws Exception {
        clickOn("#beaconConfigLabel").clickOn(mode).clickOn("#beaconModeBtn");
        // The type combo is left alone when it already shows the type.
        if (!type.equals(lookup("#beaconTypeCombo").queryAs(ComboBox.class).getValue())) {
            choose("#beaconTypeCombo", type);
        }
    }

    /** Opens the combo box and clicks the first item that contains the text, once listed; returns the item. */
    private String choose(String combo, String part) throws Exception {
        ComboBox<?> box = lookup(combo).queryAs(ComboBox.class);
        // Waits for the item to be listed before opening the popup. It then clicks the popup cell
        // containing the text and waits until the box holds that item.
        waitUntil(() -> box.getItems().stream().anyMatch(i -> String.valueOf(i).contains(part)));
        clickOn(box);
        Node cell = lookup(".combo-box-popup .list-cell").match((Labeled l) -> l.getText() != null && l.getText().contains(part)).query();
        String item = ((Labeled) cell).getText();
        clickOn(cell);
        waitUntil(() -> item.equals(box.getValue()));
        return item;
    }

    /** Lets the loader restart after its image and the board report it before the port may close. */
    private static void loaderRestarts() throws InterruptedException {
        Thread.sleep(1000);
    }

    private static Path received(String address, String base) {
        // Characters 2 to 13 are the 12 hex digits after 0x, so both a loader address and a device
        // list line that starts with an address give the file name.
        return Path.of(System.getProperty("java.io.tmpdir"), "rfboard-ota-" + address.substring(2, 14) + "-" + base + ".bin");
    }

    private String icon(String query) {
        Image image = lookup(query).queryAs(ImageView.class).getImage();
        // Returns an empty text when no image is set, so endsWith checks fail instead of throwing.
        return image == null ? "" : image.getUrl();
    }
}
