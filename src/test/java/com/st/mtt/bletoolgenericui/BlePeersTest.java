/*
 * Runs a Controller against a Board opened on the same port, with a RecordingModel that logs every
 * value the controller sets, so each test starts an action and then awaits or reads back specific
 * model keys. The port is opened once in BLE mode for the whole class, and each test clears the
 * recording first. Scans go through scanOtaDevices and are collected from MDL_SET_OTA_DEVICES once
 * MDL_SCAN_CMD_DONE arrives. The tests cover filtered scans, peer connection, OTA configuration
 * and flashing, connection-event matching, advertising, and online and offline beacons.
 */
package com.st.mtt.bletoolgenericui;

import static com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.HCI;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletooljavafxui.Beacon;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerConnect;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf.ActionStatus;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceBuilder;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceConnect;
import com.st.mtt.uart.IOStreamResponse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Beacons, advertising, remote devices and OTA: a BLE board and the devices in its radio range, driven through the Controller. */
class BlePeersTest {

    /**
     * Board and controller must use the same port so that the controller talks to the board
     * created in start.
     */
    private static final String PORT = "/dev/ttyUSB66";
    private static RecordingModel model;
    private static Board board;
    private static Controller controller;

    /**
     * A fresh directory for each test holds the OTA images and beacon files it writes.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        board = new Board("ble", PORT);
        controller = new Controller();
        model = new RecordingModel();
        controller.init(model);
        controller.setMode(ModelAbstract.ToolMode.BLE);
        // The port is selected in the model before openComPort is called.
        controller.getModel().setValue(MDL_SELECT_PORT_COM, PORT);
        controller.openComPort(PORT, "MODE_BLE", "");
        // Tests run only after the board's version has been recorded, which shows the port
        // answers.
        model.await(MDL_SET_VERSION);
    }

    @AfterAll
    static void stop() {
        // The port is closed before the data treatment and the board are shut down.
        controller.closeComPort(PORT);
        controller.closeDataTreatment();
        board.close();
    }

    @BeforeEach
    void clear() {
        // Without this, an await could match a value recorded by an earlier test.
        model.clear();
    }

    @Test
    void scanWithEachFilterAndStop() throws InterruptedException {
        // Without filters three devices are expected, and the advertising filter keeps only the
        // two OTA-related ones.
        List<String> all = scan(false, false);
        assertEquals(3, all.size(), all.toString());
        List<String> adv = scan(true, false);
        assertEquals(2, adv.size(), adv.toString());
        assertTrue(adv.stream().anyMatch(d -> d.endsWith(" - STM_OTA - OTA loader")), adv.toString());
        assertTrue(adv.stream().anyMatch(d -> d.endsWith(" - P2PSRV1 - OTA enabled")), adv.toString());
        // The service filter must give the same devices as the advertising filter; both lists are
        // sorted because report order can differ.
        assertEquals(adv.stream().sorted().toList(), scan(false, true).stream().sorted().toList());
        long begin = System.nanoTime();
        // Clears the log directly instead of calling scan, because scan would wait for the end of
        // discovery before stopScan could run.
        model.log.clear();
        controller.scanOtaDevices(false, false);
        Thread.sleep(600);
        controller.stopScan();
        assertEquals(all.stream().sorted().toList(), devicesFound().stream().sorted().toList());
        // All devices must still be reported, and the elapsed time of under 1.5 s shows that
        // stopScan ended the discovery early.
        assertTrue(System.nanoTime() - begin < 1_500_000_000L, "stopped before the 2 s of the discovery");
    }

    @Test
    void connectPeerAndDisconnect() throws InterruptedException {
        String sensor = scan(false, false).stream().filter(d -> d.endsWith(" - HRSTM")).findFirst().orElseThrow();
        // Device entries read "address - name...", so the address is the text before the first
        // separator.
        String address = sensor.split(" - ")[0];
        controller.connectDevice(address);
        String profile = model.await(MDL_PEER_PROFILE);
        assertTrue(profile.contains("\"nameOfService\":\"Heart Rate\"") && profile.contains("Heart Rate Measurement")
                && profile.contains("Client Characteristic Configuration") && profile.contains("Generic Access"), profile);
        // The profile is awaited before the connected flag, in that order.
        assertEquals("true", model.await(MDL_PEER_CONNECTED));
        controller.disconnectRemote(address);
        assertEquals("false", model.await(MDL_PEER_CONNECTED));
    }

    @Test
    void configureAndFlashOtaImage() throws Exception {
        String app = scan(true, false).stream().filter(d -> d.contains(" - P2PSRV1 - ")).findFirst().orElseThrow();
        // A seed of 7 makes the 1234-byte image the same on every run.
        byte[] image = new byte[1234];
        new Random(7).nextBytes(image);
        Path file = Files.write(dir.resolve("app.bin"), image);
        Model generic = controller.getModel();
        generic.setValue(MDL_SET_OTA_FILE_PATH, file.toString());
        // The base address is hex text; it reappears as 007000, padded to six digits, in the
        // received file name.
        generic.setValue(MDL_SET_OTA_BASE_ADDRESS, "7000");
        generic.setValue(MDL_SET_OTA_DEVICE_NAME, app);
        controller.configureOtaDevices();
        model.await(MDL_OTA_DEVICE_CONFIGURED);
        String loader = generic.getOtaDeviceAddress();
        // substring(2, 14) takes the 12 hex digits after "0x"; the loader address must be the app
        // address plus one, so 0x112233445566 would give 0x112233445567.
        assertEquals(Long.parseLong(app.substring(2, 14), 16) + 1, Long.parseLong(loader.substring(2), 16));
        controller.flashOtaDevices();
        model.await(MDL_OTA_DEVICE_FLASHED);
        List<String> progress = model.values(MDL_SET_OTA_FLASH_PROGRESS);
        // Progress values arrive in order, and the last one must be 100.
        assertEquals("100", progress.get(progress.size() - 1), progress.toString());
        // The board stores the flashed image in the system temp directory, named after the loader
        // address and base address; the test compares it and then deletes it.
        Path received = Path.of(System.getProperty("java.io.tmpdir"), "rfboard-ota-" + loader.substring(2) + "-007000.bin");
        assertArrayEquals(image, Files.readAllBytes(received));
        Files.delete(received);
    }

    @Test
    void otaIsRefusedWithNoDeviceOrADeviceWithoutOta() throws Exception {
        Model generic = controller.getModel();
        generic.setValue(MDL_SET_OTA_FILE_PATH, Files.write(dir.resolve("app.bin"), new byte[100]).toString());
        generic.setValue(MDL_SET_OTA_BASE_ADDRESS, "7000");
        // With no device name, flashing aborts with "Device not detected".
        generic.setValue(MDL_SET_OTA_DEVICE_NAME, null);
        controller.flashOtaDevices();
        assertEquals("Device not detected", model.await(MDL_OTA_ABORTED));

        String sensor = scan(false, false).stream().filter(d -> d.endsWith(" - HRSTM")).findFirst().orElseThrow();
        generic.setValue(MDL_SET_OTA_DEVICE_NAME, sensor);
        // HRSTM has no OTA service, so configuring it aborts with "Error".
        controller.configureOtaDevices();
        assertEquals("Error", model.await(MDL_OTA_ABORTED));
    }

    @Test
    void aConnectionOfAnotherPeerLeavesTheDeviceConnecting() {
        PeerDevice device = new PeerDevice("0x112233445566", "0x00", "");
        PeerDeviceConnect connect = new PeerDeviceConnect(device, new DtCmdPeerConnect());
        connect.takeOver();
        // The first event carries peer 0xAA2233445566, not 0x112233445566, so the action keeps
        // waiting and the device stays CONNECTING.
        assertEquals(ActionStatus.WAIT_MORE_EVENT, connect.nextAction(connectionComplete(0x01, 0xAA)));
        assertEquals(PeerDevice.DeviceState.CONNECTING, device.getState());
        assertEquals(ActionStatus.ACTION_COMPLETED, connect.nextAction(connectionComplete(0x02, 0x11)));
        // The matching event completes the action and stores handle 2 as four hex digits.
        assertEquals("0x0002", device.getConnectionHandle());

        PeerDeviceBuilder builder = new PeerDeviceBuilder("0x112233445566", "0x00", "", new DtCmdPeerConnect());
        builder.takeOver();
        assertEquals(ActionStatus.WAIT_MORE_EVENT, builder.nextAction(connectionComplete(0x01, 0xAA)));
        // The builder filters peers the same way, but on the matching event it goes on to send its
        // next command instead of completing.
        assertEquals(ActionStatus.SEND_NEXT_CMD, builder.nextAction(connectionComplete(0x02, 0x11)));
    }

    @Test
    void advertisingConnectionAndDisconnection() throws InterruptedException {
        controller.advertisingInitDevice(25, "0x", 3, "0x0005", "0x0006", "0x00", "0x00", "");
        assertEquals("OK", model.await(MDL_ADVERTISING_INITIALIZED));
        // complete local name "RFTOOL", reversed as the advertising window writes it
        controller.advertisingSetup(0, "0x0080", "0x0100", "00", "0x00", "0x00", "", "0x00", "", "0x0018", "0x0028",
                "0x4C4F4F544652" + "09" + "07", 7, "0x01", "0x00");
        assertEquals("OK", model.await(MDL_ADVERTISING_SETUP));
        // MDL_ADVERTISING_RESPONSE must arrive twice, first true and then false, matching a
        // connection followed by a disconnection.
        assertEquals("true", model.await(MDL_ADVERTISING_RESPONSE));
        assertEquals("false", model.await(MDL_ADVERTISING_RESPONSE));
        controller.advertisingEnable(false);
        assertEquals("OK", model.await(MDL_ADVERTISING_ENABLE));
    }

    @Test
    void onlineBeaconsReachTheBoard() throws InterruptedException {
        // Each beacon type is sent to the board in turn with its default address and data.
        for (String type : List.of(Beacon.IBEACON, Beacon.EDDYSTONE_UID, Beacon.EDDYSTONE_URL)) {
            Beacon beacon = new Beacon();
            beacon.setBeaconType(type);
            model.log.clear();
            controller.configureOnLineBeacon(beacon.getAddress(), beacon.getAddressType(), 25, beacon.formatRawBeaconData());
            model.await(MDL_BEACON_DEVICE_CONFIGURED);
            List<String> statuses = model.values(MDL_SET_ACI_LOG_CMD_STATUS_VALUE);
            // Every configuration needs at least 8 command statuses, and none of them may be
            // false.
            assertTrue(statuses.size() >= 8 && !statuses.contains("false"), type + ": " + statuses);
        }
    }

    @Test
    void offlineBeaconFile() throws Exception {
        Beacon beacon = new Beacon();
        beacon.setBeaconType(Beacon.EDDYSTONE_URL);
        String data = beacon.formatRawBeaconData();
        Path file = dir.resolve("beacon.bea");
        // The offline variant writes a file instead of sending commands to the board.
        controller.configureOffLineBeacon(file.toString(), false, "", "0", 25, data);
        model.await(MDL_BEACON_DEVICE_CONFIGURED);
        // public address type, no address, PA level 25 on 4 bits, no extension, length, data in air order, 0xFF up to 32
        byte[] expected = new byte[42];
        expected[7] = 25 & 0x0F;
        // Byte 9 holds the data length in bytes, which is half the number of hex characters.
        expected[9] = (byte) (data.length() / 2);
        for (int i = 0; i < 32; i++) {
            // j walks the data from its last byte backwards; with 20 bytes, positions 10..29 hold
            // bytes 19..0 and positions 30..41 hold 0xFF.
            int j = data.length() / 2 - 1 - i;
            expected[10 + i] = (byte) (j >= 0 ? Integer.parseInt(data.substring(2 * j, 2 * j + 2), 16) : 0xFF);
        }
        assertArrayEquals(expected, Files.readAllBytes(file));
    }

    /** An LE Connection Complete event of the given handle for the peer 0x<first>2233445566 (sent least significant byte first), decoded as the board's events are. */
    private static AciResp connectionComplete(int handle, int first) {
        IOStreamResponse event = new IOStreamResponse(0);
        // Fields: HCI event packet 0x04, LE Meta 0x3E, parameter length 19, subevent 0x01, status
        // 0, 2-byte handle, role, address type, 6 address bytes, interval 0x0010, latency 0,
        // timeout 0x0064, clock accuracy 0.
        event.setRaw(new byte[] {0x04, 0x3E, 0x13, 0x01, 0x00, (byte) handle, 0x00, 0x00, 0x00,
                0x66, 0x55, 0x44, 0x33, 0x22, (byte) first, 0x10, 0x00, 0x00, 0x00, 0x64, 0x00, 0x00});
        HCI hci = new HCI(Version.BLE_STACK_V2_V3);
        hci.decodeResp(event);
        return hci.getRespDecoded();
    }

    /** Scans with the filters and returns the devices reported. */
    private static List<String> scan(boolean advertisingFilter, boolean serviceFilter) throws InterruptedException {
        // Clearing first ensures that only this scan's devices are returned.
        model.log.clear();
        controller.scanOtaDevices(advertisingFilter, serviceFilter);
        return devicesFound();
    }

    private static List<String> devicesFound() throws InterruptedException {
        model.await(MDL_SCAN_CMD_DONE);
        // The extra 200 ms leaves time for device values that reach the model after
        // MDL_SCAN_CMD_DONE.
        Thread.sleep(200);
        List<String> devices = model.values(MDL_SET_OTA_DEVICES);
        // Every scan must report at least one device.
        assertFalse(devices.isEmpty());
        return devices;
    }
}
