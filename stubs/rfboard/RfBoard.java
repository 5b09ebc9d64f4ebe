/*
 * Stand-in for the RF board of the RF tool: an STM32WB board running the BLE transparent-mode
 * firmware (HCI/ACI over UART), the IEEE 802.15.4 RF test firmware or the OpenThread CLI firmware.
 * It reads the host's bytes on standard input and answers on standard output; `start MODE PORT`
 * puts it behind socat on a pseudo-terminal linked at PORT, the serial port the RF tool opens.
 * Usage: java RfBoard.java ble|802154|thread
 * In ble mode, the OTA loaders in radio range write each image they receive to
 * ${java.io.tmpdir}/rfboard-ota-<address, 12 hex digits>-<flash base address, 6 hex digits>.bin,
 * where a test reads it back.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RfBoard {

    public static void main(String[] args) throws IOException {
        InputStream in = System.in;
        OutputStream out = new FileOutputStream(FileDescriptor.out);
        switch (args.length > 0 ? args[0] : "") {
            case "ble":
                new Ble(in, out).run();
                break;
            case "802154":
                new Ieee802154(in, out).run();
                break;
            case "thread":
                new OpenThread(in, out).run();
                break;
            default:
                System.err.println("usage: java RfBoard.java ble|802154|thread");
                System.exit(2);
        }
    }

    // ---------------------------------------------------------------- BLE (HCI/ACI)

    /**
     * BLE transparent mode: HCI command packets in (packet type 0x01, or 0x20 for the M4 vendor
     * commands), HCI events out. The board reports itself as a BLE stack v3 (HCI version 0x09,
     * revision 0x001B, manufacturer 0x0030) on an STM32WB55, runs the direct test mode (tone, TX
     * and RX tests with their packet counters, raw RSSI) and rejects bad parameters with status
     * 0x12 and commands that clash with a running test with status 0x0C.
     * <p>
     * Its radio neighbours are three peers that advertise (name and ST manufacturer data) while not
     * connected: an OTA loader (device id 0x86, OTA service), an application with the OTA reboot
     * characteristic (group B bit 0x2000) and a heart-rate sensor. A central role (GAP init) scans
     * them (general discovery for 2 s, or connection establishment until a connection), connects
     * them and discovers their attribute tables (ATT_MTU 23). Writes without response are kept by
     * the peer: a reboot request restarts the application in its loader, at its address + 1, when
     * the link drops; the loader takes an image (start 0x02 with the base address, raw data, end
     * 0x07), indicates the end and, once confirmed, restarts. A peripheral role that advertises in
     * a connectable mode is connected by a central after 1 s, which leaves 1.5 s later.
     */
    static class Ble {
        private static final int SUCCESS = 0x00;
        private static final int UNKNOWN_CONNECTION = 0x02;
        private static final int DISALLOWED = 0x0C;
        private static final int INVALID_PARAMETERS = 0x12;
        private static final int INVALID_HANDLE = 0x60;
        /** Command groups (OGF) of the HCI commands the host sends; other opcodes get no answer. */
        private static final Set<Integer> KNOWN_OGF = Set.of(0x01, 0x03, 0x04, 0x05, 0x08, 0x3F);
        /** Wireless firmware version 1.17.3, also in the LMP subversion. */
        private static final int FW_VERSION = 0x01110300;
        /** GAP roles of ACI_GAP_INIT. */
        private static final int PERIPHERAL = 0x01;
        private static final int BROADCASTER = 0x02;
        private static final int CENTRAL = 0x04;
        /** GAP procedure codes. */
        private static final int GENERAL_DISCOVERY = 0x02;
        private static final int GENERAL_CONNECTION = 0x10;
        private static final long DISCOVERY_MS = 2000;
        private static final int ATT_MTU = 23;
        private static final String OTA_SERVICE = "0000FE20CC7A482A984A7F2ED5B3E58F";
        private static final String OTA_BASE_ADDRESS = "0000FE228E2245419D4C21EDAE82ED19";
        private static final String OTA_CONFIRMATION = "0000FE238E2245419D4C21EDAE82ED19";
        private static final String OTA_RAW_DATA = "0000FE248E2245419D4C21EDAE82ED19";
        private static final String OTA_REBOOT = "0000FE118E2245419D4C21EDAE82ED19";
        private static final String P2P_SERVICE = "0000FE40CC7A482A984A7F2ED5B3E58F";
        private static final String P2P_WRITE = "0000FE418E2245419D4C21EDAE82ED19";
        private static final String P2P_NOTIFY = "0000FE428E2245419D4C21EDAE82ED19";

        private final InputStream in;
        private final OutputStream out;
        /** Runs the commands and the radio's timed events, one at a time. */
        private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
        private final List<Future<?>> pending = new ArrayList<>();
        private final List<Future<?>> procedureEvents = new ArrayList<>();
        private final List<Peer> peers = new ArrayList<>();
        private final Map<Integer, Peer> links = new HashMap<>();
        /** Running test: none, 'T'one, 't'ransmitter or 'r'eceiver. */
        private char test;
        private int channel;
        private long testStart;
        /** Packet interval of the running test in microseconds. */
        private long interval;
        /** Packets sent by the last transmitter test. */
        private long txPackets;
        private int paLevel = 25;
        private int gapRole;
        private int procedure;
        private int nextHandle = 0x0801;
        private boolean advertising;
        private int advType;
        private byte[] advData = new byte[0];
        private Future<?> central;

        Ble(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
            long base = 0x0280E1000000L | (ProcessHandle.current().pid() & 0xFFFF) << 8;
            peers.add(new Peer(base | 0x10, "STM_OTA", false, true, -48));
            peers.add(new Peer(base | 0x20, "P2PSRV1", true, false, -55));
            peers.add(new Peer(base | 0x30, "HRSTM", false, false, -67));
        }

        void run() throws IOException {
            DataInputStream data = new DataInputStream(in);
            while (true) {
                int type = data.read();
                if (type < 0) {
                    radio.shutdownNow();
                    return;
                }
                if (type != 0x01 && type != 0x20) {
                    continue;
                }
                int opcode = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                byte[] p = new byte[data.readUnsignedByte()];
                data.readFully(p);
                if (KNOWN_OGF.contains(opcode >> 10)) {
                    radio.execute(guard(() -> command(opcode, p)));
                }
            }
        }

        private interface Task {
            void run() throws IOException;
        }

        /** The task, ending the board when the host is gone. */
        private static Runnable guard(Task task) {
            return () -> {
                try {
                    task.run();
                } catch (IOException e) {
                    System.exit(0);
                }
            };
        }

        /** Runs the task on the radio after ms milliseconds, unless a reset comes first. */
        private Future<?> later(long ms, Task task) {
            pending.removeIf(Future::isDone);
            Future<?> f = radio.schedule(guard(task), ms, TimeUnit.MILLISECONDS);
            pending.add(f);
            return f;
        }

        private void command(int opcode, byte[] p) throws IOException {
            Peer peer = p.length >= 2 ? links.get(u16(p, 0)) : null;
            switch (opcode) {
                case 0x0C03: // HCI_RESET
                    reset();
                    complete(opcode, SUCCESS);
                    break;
                case 0x1001: // HCI_READ_LOCAL_VERSION_INFORMATION
                    complete(opcode, SUCCESS, 0x09, 0x1B, 0x00, 0x09, 0x30, 0x00, FW_VERSION >> 16 & 0xFF,
                            FW_VERSION >> 24);
                    break;
                case 0xFD62: // VS_HCI_C1_DEVICE_INFORMATION (v3)
                    deviceInformation(opcode);
                    break;
                case 0xFC00: // ACI_HAL_GET_FW_BUILD_NUMBER
                    complete(opcode, SUCCESS, FW_VERSION >> 8 & 0xFF, FW_VERSION >> 16 & 0xFF);
                    break;
                case 0xFC0F: // ACI_HAL_SET_TX_POWER_LEVEL: En_High_Power, PA_Level
                    boolean valid = p.length == 2 && (p[0] & 0xFF) <= 1 && (p[1] & 0xFF) <= 31;
                    paLevel = valid ? p[1] : paLevel;
                    complete(opcode, valid ? SUCCESS : INVALID_PARAMETERS);
                    break;
                case 0xFC15: // ACI_HAL_TONE_START: RF_Channel [, Freq_Offset]
                    complete(opcode, start('T', p, 1, 0, 37, 1));
                    break;
                case 0xFC16: // ACI_HAL_TONE_STOP
                    complete(opcode, stop('T'));
                    break;
                case 0x201E: // HCI_LE_TRANSMITTER_TEST: TX_Channel, Length_Of_Test_Data, Packet_Payload
                case 0x2034: // HCI_LE_ENHANCED_TRANSMITTER_TEST: ... , PHY
                    complete(opcode, start('t', p, 3, 7, p.length > 1 ? p[1] & 0xFF : 0, p.length > 3 ? p[3] : 1));
                    break;
                case 0x201D: // HCI_LE_RECEIVER_TEST: RX_Channel
                case 0x2033: // HCI_LE_ENHANCED_RECEIVER_TEST: RX_Channel, PHY, Modulation_Index
                    complete(opcode, start('r', p.length > 2 ? new byte[] {p[0], 0, p[2]} : p, 1, 1, 37,
                            p.length > 2 ? p[1] : 1));
                    break;
                case 0x201F: // HCI_LE_TEST_END: Status, Number_Of_Packets
                    long received = test == 'r' ? received() : 0;
                    if (test == 't') {
                        txPackets = sent();
                    }
                    int status = test == 't' || test == 'r' ? stop(test) : DISALLOWED;
                    complete(opcode, status, (int) received & 0xFF, (int) (received >> 8) & 0xFF);
                    break;
                case 0xFC14: // ACI_HAL_LE_TX_TEST_PACKET_NUMBER: Status, Packet_Counter
                    long n = test == 't' ? sent() : txPackets;
                    complete(opcode, SUCCESS, (int) n & 0xFF, (int) (n >> 8) & 0xFF, (int) (n >> 16) & 0xFF,
                            (int) (n >> 24) & 0xFF);
                    break;
                case 0xFC32: // ACI_HAL_READ_RAW_RSSI: Status, AGC and raw RSSI
                    int raw = rawRssi(test == 'r' ? -45 - channel / 2 : -95);
                    complete(opcode, SUCCESS, raw & 0xFF, raw >> 8 & 0xFF, 0);
                    break;
                case 0xFC0C: // ACI_HAL_WRITE_CONFIG_DATA: Offset, Length, Value (offset 0: public address)
                    valid = p.length >= 2 && p.length == 2 + (p[1] & 0xFF) && (p[0] != 0 || p[1] == 6);
                    complete(opcode, valid ? SUCCESS : INVALID_PARAMETERS);
                    break;
                case 0x2007: // HCI_LE_READ_ADVERTISING_CHANNEL_TX_POWER: Status, TX power (dBm)
                    complete(opcode, SUCCESS, paLevel * 46 / 31 - 40);
                    break;
                case 0xFC8A: // ACI_GAP_INIT: Role, Privacy, Device_Name_Char_Len; handles of the GAP service
                    valid = p.length == 3 && (p[0] & 0xFF) > 0 && (p[0] & 0xFF) <= 0x0F;
                    gapRole = valid ? p[0] : gapRole;
                    complete(opcode, valid ? SUCCESS : INVALID_PARAMETERS, 0x05, 0x00, 0x06, 0x00, 0x08, 0x00);
                    break;
                case 0xFD06: // ACI_GATT_UPDATE_CHAR_VALUE: Service_Handle, Char_Handle, Offset, Length, Value
                    valid = p.length >= 6 && p.length == 6 + (p[5] & 0xFF);
                    complete(opcode, !valid ? INVALID_PARAMETERS : gapRole == 0 ? DISALLOWED
                            : u16(p, 0) == 0x05 && (u16(p, 2) == 0x06 || u16(p, 2) == 0x08) ? SUCCESS : INVALID_HANDLE);
                    break;
                case 0x2006: // HCI_LE_SET_ADVERTISING_PARAMETERS: Min, Max, Type, Own/Peer address, Map, Filter
                    valid = p.length == 15 && u16(p, 0) >= 0x20 && u16(p, 0) <= u16(p, 2) && p[4] >= 0 && p[4] <= 4
                            && p[13] >= 1 && p[13] <= 7;
                    advType = valid ? p[4] : advType;
                    complete(opcode, advertising ? DISALLOWED : valid ? SUCCESS : INVALID_PARAMETERS);
                    break;
                case 0x200A: // HCI_LE_SET_ADVERTISE_ENABLE
                    complete(opcode, p.length == 1 && (p[0] & 0xFF) <= 1 ? SUCCESS : INVALID_PARAMETERS);
                    advertise(p.length == 1 && p[0] == 1);
                    break;
                case 0xFC83: // ACI_GAP_SET_DISCOVERABLE
                    complete(opcode, discoverable(p));
                    break;
                case 0xFC8F: // ACI_GAP_DELETE_AD_TYPE
                    advData = replaceAd(advData, new byte[] {1, p.length == 1 ? p[0] : 0}, true);
                    complete(opcode, p.length == 1 ? SUCCESS : INVALID_PARAMETERS);
                    break;
                case 0xFC8E: // ACI_GAP_UPDATE_ADV_DATA: AdvDataLen, AdvData (AD structures added or replaced)
                    byte[] update = Arrays.copyOfRange(p, 1, p.length);
                    byte[] merged = p.length == 1 + (p[0] & 0xFF) && wellFormed(update) ? replaceAd(advData, update, false) : null;
                    advData = merged != null && merged.length <= 31 ? merged : advData;
                    complete(opcode, advData == merged ? SUCCESS : INVALID_PARAMETERS);
                    break;
                case 0xFC97: // ACI_GAP_START_GENERAL_DISCOVERY_PROC
                case 0xFC9A: // ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC
                    status(opcode, (gapRole & CENTRAL) == 0 || procedure != 0 ? DISALLOWED : SUCCESS);
                    if ((gapRole & CENTRAL) != 0 && procedure == 0) {
                        scan(opcode == 0xFC97 ? GENERAL_DISCOVERY : GENERAL_CONNECTION);
                    }
                    break;
                case 0xFC9D: // ACI_GAP_TERMINATE_GAP_PROCEDURE: Procedure_Code
                    int code = procedure;
                    complete(opcode, p.length == 1 && p[0] == code && code != 0 ? SUCCESS : DISALLOWED);
                    if (p.length == 1 && p[0] == code && code != 0) {
                        endProcedure();
                        vendor(0x0407, code, SUCCESS);
                    }
                    break;
                case 0xFC9C: // ACI_GAP_CREATE_CONNECTION: scan parameters, peer address type and address, ...
                    Peer target = p.length == 24 ? peerAt(p, 5) : null;
                    status(opcode, (gapRole & CENTRAL) == 0 ? DISALLOWED : p.length == 24 ? SUCCESS : INVALID_PARAMETERS);
                    if ((gapRole & CENTRAL) != 0 && target != null) {
                        endProcedure();
                        later(30, () -> connect(target, 0x00, u16(p, 14)));
                    }
                    break;
                case 0xFC93: // ACI_GAP_TERMINATE: Connection_Handle, Reason
                    status(opcode, peer == null ? UNKNOWN_CONNECTION : SUCCESS);
                    if (peer != null) {
                        later(20, () -> drop(peer, 0x16));
                    }
                    break;
                case 0xFD12: // ACI_GATT_DISC_ALL_PRIM_SERVICES: Connection_Handle
                case 0xFD15: // ACI_GATT_DISC_ALL_CHAR_OF_SERVICE: Connection_Handle, Start_Handle, End_Handle
                case 0xFD17: // ACI_GATT_DISC_ALL_CHAR_DESC: Connection_Handle, Start_Handle, End_Handle
                    status(opcode, peer == null ? UNKNOWN_CONNECTION : SUCCESS);
                    if (peer != null) {
                        int first = p.length >= 6 ? u16(p, 2) : 1;
                        int last = p.length >= 6 ? u16(p, 4) : 0xFFFF;
                        later(10, () -> peer.discover(opcode, first, last));
                    }
                    break;
                case 0xFD23: // ACI_GATT_WRITE_WITHOUT_RESPONSE: Connection_Handle, Attr_Handle, Length, Value
                    valid = p.length >= 5 && p.length == 5 + (p[4] & 0xFF);
                    complete(opcode, peer == null ? UNKNOWN_CONNECTION : valid ? SUCCESS : INVALID_PARAMETERS);
                    if (peer != null && valid) {
                        peer.write(u16(p, 2), Arrays.copyOfRange(p, 5, p.length));
                    }
                    break;
                case 0xFD25: // ACI_GATT_CONFIRM_INDICATION: Connection_Handle
                    complete(opcode, peer == null ? UNKNOWN_CONNECTION : peer.indicated ? SUCCESS : DISALLOWED);
                    if (peer != null && peer.indicated) {
                        peer.uploaded = true;
                        later(100, () -> drop(peer, 0x08));
                    }
                    break;
                default: // any other command of the tables is accepted
                    complete(opcode, SUCCESS);
                    break;
            }
        }

        private void reset() {
            test = 0;
            gapRole = 0;
            advertising = false;
            advData = new byte[0];
            pending.forEach(f -> f.cancel(false));
            endProcedure();
            links.values().forEach(Peer::lost);
            links.clear();
        }

        /** Discoverable mode: advertising type, intervals, own address type, filter, local name, UUIDs, slave intervals. */
        private int discoverable(byte[] p) throws IOException {
            int name = p.length > 7 ? p[7] & 0xFF : 0;
            int uuids = p.length > 8 + name ? p[8 + name] & 0xFF : 0;
            if (p.length != 13 + name + uuids || (p[0] & 0xFF) > 3 || u16(p, 1) > u16(p, 3)) {
                return INVALID_PARAMETERS;
            }
            if ((gapRole & (p[0] < 2 ? PERIPHERAL : BROADCASTER | PERIPHERAL)) == 0 || advertising) {
                return DISALLOWED;
            }
            ByteArrayOutputStream ad = new ByteArrayOutputStream();
            ad.write(new byte[] {2, 0x01, 0x06}, 0, 3);
            if (name > 0) {
                ad.write(name);
                ad.write(p, 8, name);
            }
            if (uuids > 0) {
                ad.write(p, 9 + name, uuids);
            }
            advData = ad.toByteArray();
            advType = p[0];
            advertise(true);
            return SUCCESS;
        }

        /** Starts or stops advertising; a central connects to a connectable advertiser after 1 s. */
        private void advertise(boolean on) {
            advertising = on;
            if (central != null) {
                central.cancel(false);
            }
            if (on && advType <= 1) {
                central = later(1000, () -> {
                    advertising = false;
                    Peer phone = new Peer(0xC0FFEE123456L, "", false, false, -60);
                    connect(phone, 0x01, 0x0018);
                    later(1500, () -> drop(phone, 0x13));
                });
            }
        }

        private static boolean wellFormed(byte[] ad) {
            int i = 0;
            while (i < ad.length && ad[i] != 0 && i + 1 + (ad[i] & 0xFF) <= ad.length) {
                i += 1 + (ad[i] & 0xFF);
            }
            return i == ad.length;
        }

        /** The AD structures of data with those of update added, replacing those of the same AD type, or removed. */
        private static byte[] replaceAd(byte[] data, byte[] update, boolean remove) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 1 + (data[i] & 0xFF)) {
                boolean replaced = false;
                for (int j = 0; j < update.length; j += 1 + (update[j] & 0xFF)) {
                    replaced |= update[j + 1] == data[i + 1];
                }
                if (!replaced) {
                    result.write(data, i, 1 + (data[i] & 0xFF));
                }
            }
            if (!remove) {
                result.write(update, 0, update.length);
            }
            return result.toByteArray();
        }

        /** A GAP procedure that reports each advertising peer once, then completes (discovery) or runs on. */
        private void scan(int code) {
            procedure = code;
            for (int i = 0; i < peers.size(); i++) {
                Peer peer = peers.get(i);
                procedureEvents.add(later(100 * (i + 1), () -> {
                    if (peer.handle < 0) {
                        peer.report();
                    }
                }));
            }
            if (code == GENERAL_DISCOVERY) {
                procedureEvents.add(later(DISCOVERY_MS, () -> {
                    procedure = 0;
                    vendor(0x0407, code, SUCCESS);
                }));
            }
        }

        private void endProcedure() {
            procedureEvents.forEach(f -> f.cancel(false));
            procedureEvents.clear();
            procedure = 0;
        }

        private Peer peerAt(byte[] p, int offset) {
            for (Peer peer : peers) {
                if (peer.handle < 0 && peer.address() == le(p, offset, 6)) {
                    return peer;
                }
            }
            return null;
        }

        /** LE Connection Complete with the board as master (0) or slave (1). */
        private void connect(Peer peer, int role, int connInterval) throws IOException {
            peer.handle = nextHandle++;
            links.put(peer.handle, peer);
            ByteArrayOutputStream e = new ByteArrayOutputStream();
            e.write(new byte[] {0x01, SUCCESS, (byte) peer.handle, (byte) (peer.handle >> 8), (byte) role,
                    (byte) (peer.address() >>> 46 == 3 ? 1 : 0)}, 0, 6);
            le(e, peer.address(), 6);
            le(e, connInterval, 2);
            le(e, 0, 2);
            le(e, 0x64, 2);
            e.write(0);
            event(0x3E, e.toByteArray());
        }

        /** Disconnection Complete: the link is gone. */
        private void drop(Peer peer, int reason) throws IOException {
            if (links.remove(peer.handle) != null) {
                event(0x05, new byte[] {SUCCESS, (byte) peer.handle, (byte) (peer.handle >> 8), (byte) reason});
                peer.lost();
            }
        }

        private void status(int opcode, int status) throws IOException {
            event(0x0F, new byte[] {(byte) status, 0x01, (byte) opcode, (byte) (opcode >> 8)});
        }

        private void vendor(int ecode, int... fields) throws IOException {
            byte[] b = new byte[fields.length];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) fields[i];
            }
            vendor(ecode, b);
        }

        /** Vendor specific event: 04 FF len ecode(LE) parameters. */
        private void vendor(int ecode, byte[] params) throws IOException {
            byte[] e = new byte[2 + params.length];
            e[0] = (byte) ecode;
            e[1] = (byte) (ecode >> 8);
            System.arraycopy(params, 0, e, 2, params.length);
            event(0xFF, e);
        }

        private void event(int code, byte[] params) throws IOException {
            byte[] e = new byte[3 + params.length];
            e[0] = 0x04;
            e[1] = (byte) code;
            e[2] = (byte) params.length;
            System.arraycopy(params, 0, e, 3, params.length);
            out.write(e);
            out.flush();
        }

        private static int u16(byte[] p, int i) {
            return p[i] & 0xFF | (p[i + 1] & 0xFF) << 8;
        }

        private static long le(byte[] p, int offset, int size) {
            long v = 0;
            for (int i = size - 1; i >= 0; i--) {
                v = v << 8 | p[offset + i] & 0xFF;
            }
            return v;
        }

        /** A 16-bit or 128-bit UUID written most significant byte first, in the little-endian order of the air. */
        private static byte[] uuid(String hex) {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[b.length - 1 - i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return b;
        }

        /** A device in radio range: its advertising data and, in the mode it runs, its attribute table. */
        private final class Peer {
            private final long home;
            private final String name;
            private final boolean app;
            private final int rssi;
            private boolean loader;
            private boolean rebootRequested;
            private boolean indicated;
            private boolean uploaded;
            private ByteArrayOutputStream image;
            private int imageBase;
            private int handle = -1;
            /** Attributes in handle order: handle, type (UUID, little endian) and value. */
            private final List<byte[][]> table = new ArrayList<>();

            Peer(long home, String name, boolean app, boolean loader, int rssi) {
                this.home = home;
                this.name = name;
                this.app = app;
                this.loader = loader;
                this.rssi = rssi;
                build();
            }

            /** The loader of an application runs at the application's address + 1. */
            long address() {
                return app && loader ? home + 1 : home;
            }

            private void build() {
                table.clear();
                service("1801");
                characteristic("2A05", 0x20, new byte[4]);
                service("1800");
                characteristic("2A00", 0x02, name().getBytes(StandardCharsets.ISO_8859_1));
                characteristic("2A01", 0x02, new byte[2]);
                if (loader) {
                    service(OTA_SERVICE);
                    characteristic(OTA_BASE_ADDRESS, 0x04, new byte[4]);
                    characteristic(OTA_CONFIRMATION, 0x20, new byte[1]);
                    characteristic(OTA_RAW_DATA, 0x04, new byte[0]);
                } else if (app) {
                    service(P2P_SERVICE);
                    characteristic(P2P_WRITE, 0x06, new byte[2]);
                    characteristic(P2P_NOTIFY, 0x10, new byte[2]);
                    characteristic(OTA_REBOOT, 0x04, new byte[3]);
                } else {
                    service("180D");
                    characteristic("2A37", 0x10, new byte[2]);
                    characteristic("2A38", 0x02, new byte[] {1});
                }
            }

            private String name() {
                return loader ? "STM_OTA" : name;
            }

            private void service(String uuid) {
                table.add(new byte[][] {{(byte) (table.size() + 1)}, uuid("2800"), uuid(uuid)});
            }

            /** Declaration, value and, for notify or indicate, the client configuration descriptor. */
            private void characteristic(String uuid, int properties, byte[] value) {
                int decl = table.size() + 1;
                ByteArrayOutputStream v = new ByteArrayOutputStream();
                v.write(properties);
                le(v, decl + 1, 2);
                v.write(uuid(uuid), 0, uuid(uuid).length);
                table.add(new byte[][] {{(byte) decl}, uuid("2803"), v.toByteArray()});
                table.add(new byte[][] {{(byte) (decl + 1)}, uuid(uuid), value});
                if ((properties & 0x30) != 0) {
                    table.add(new byte[][] {{(byte) (decl + 2)}, uuid("2902"), new byte[2]});
                }
            }

            /** Flags, complete local name and ST manufacturer data: version 1, device id, group A and B features. */
            void report() throws IOException {
                byte[] n = name().getBytes(StandardCharsets.ISO_8859_1);
                ByteArrayOutputStream ad = new ByteArrayOutputStream();
                ad.write(new byte[] {2, 0x01, 0x06, (byte) (n.length + 1), 0x09}, 0, 5);
                ad.write(n, 0, n.length);
                ad.write(new byte[] {7, (byte) 0xFF, 0x01, (byte) (loader ? 0x86 : app ? 0x83 : 0x80), 0, 0,
                        (byte) (app && !loader ? 0x20 : 0), 0}, 0, 8);
                ByteArrayOutputStream e = new ByteArrayOutputStream();
                e.write(new byte[] {0x02, 0x01, 0x00, 0x00}, 0, 4);
                le(e, address(), 6);
                e.write(ad.size());
                ad.writeTo(e);
                e.write(rssi);
                event(0x3E, e.toByteArray());
            }

            /** ATT responses of at most ATT_MTU bytes, a new one when the entry length changes, then the end. */
            void discover(int opcode, int first, int last) throws IOException {
                List<byte[]> entries = new ArrayList<>();
                for (byte[][] a : table) {
                    int h = a[0][0];
                    ByteArrayOutputStream entry = new ByteArrayOutputStream();
                    le(entry, h, 2);
                    if (opcode == 0xFD12 && Arrays.equals(a[1], uuid("2800"))) {
                        le(entry, end(h), 2);
                        entry.write(a[2], 0, a[2].length);
                    } else if (opcode == 0xFD15 && Arrays.equals(a[1], uuid("2803")) && h >= first && h <= last) {
                        entry.write(a[2], 0, a[2].length);
                    } else if (opcode == 0xFD17 && h >= first && h <= last) {
                        entry.write(a[1], 0, a[1].length);
                    } else {
                        continue;
                    }
                    entries.add(entry.toByteArray());
                }
                int ecode = opcode == 0xFD12 ? 0x0C0A : opcode == 0xFD15 ? 0x0C06 : 0x0C04;
                for (int i = 0; i < entries.size(); ) {
                    int size = entries.get(i).length;
                    ByteArrayOutputStream list = new ByteArrayOutputStream();
                    for (; i < entries.size() && entries.get(i).length == size && list.size() + size <= ATT_MTU - 2; i++) {
                        list.write(entries.get(i), 0, size);
                    }
                    int header = opcode == 0xFD17 ? (size == 4 ? 1 : 2) : size;
                    ByteArrayOutputStream e = new ByteArrayOutputStream();
                    le(e, handle, 2);
                    e.write(header);
                    e.write(list.size());
                    list.writeTo(e);
                    vendor(ecode, e.toByteArray());
                }
                vendor(0x0C10, handle & 0xFF, handle >> 8, SUCCESS);
            }

            /** Last handle of the service declared at h. */
            private int end(int h) {
                for (byte[][] a : table) {
                    if (a[0][0] > h && Arrays.equals(a[1], uuid("2800"))) {
                        return a[0][0] - 1;
                    }
                }
                return table.size();
            }

            /** Write command: values of characteristics that permit it, and of client configuration descriptors. */
            void write(int h, byte[] value) throws IOException {
                if (h < 2 || h > table.size()) {
                    return;
                }
                byte[][] a = table.get(h - 1);
                boolean writable = Arrays.equals(a[1], uuid("2902"))
                        || Arrays.equals(table.get(h - 2)[1], uuid("2803")) && (table.get(h - 2)[2][0] & 0x04) != 0;
                if (!writable) {
                    return;
                }
                a[2] = value;
                if (Arrays.equals(a[1], uuid(OTA_REBOOT)) && value.length == 3 && value[0] == 0x01) {
                    rebootRequested = true;
                } else if (Arrays.equals(a[1], uuid(OTA_RAW_DATA)) && image != null) {
                    image.write(value, 0, value.length);
                } else if (Arrays.equals(a[1], uuid(OTA_BASE_ADDRESS)) && value.length == 4 && value[0] == 0x02) {
                    image = new ByteArrayOutputStream();
                    imageBase = (value[3] & 0xFF) << 16 | (value[2] & 0xFF) << 8 | value[1] & 0xFF;
                } else if (Arrays.equals(a[1], uuid(OTA_BASE_ADDRESS)) && value.length == 4 && value[0] == 0x07
                        && image != null) {
                    Files.write(Path.of(System.getProperty("java.io.tmpdir"),
                            String.format("rfboard-ota-%012X-%06X.bin", address(), imageBase)), image.toByteArray());
                    image = null;
                    int confirmation = valueHandle(OTA_CONFIRMATION);
                    // indications enabled in its client configuration descriptor, the next attribute
                    if ((table.get(confirmation)[2][0] & 0x02) != 0) {
                        indicated = true;
                        vendor(0x0C0E, handle & 0xFF, handle >> 8, 3, confirmation & 0xFF, confirmation >> 8, 0x01);
                    }
                }
            }

            private int valueHandle(String uuid) {
                for (byte[][] a : table) {
                    if (Arrays.equals(a[1], uuid(uuid))) {
                        return a[0][0];
                    }
                }
                return 0;
            }

            /** The link is gone: a requested reboot starts the loader; a loader that took an image starts the application. */
            void lost() {
                handle = -1;
                loader = rebootRequested || loader && !(uploaded && app);
                rebootRequested = false;
                uploaded = false;
                indicated = false;
                image = null;
                build();
            }
        }

        /**
         * Starts a test: p[0] is the channel (0..39), p[2] (when present) a value up to maxLast (test
         * payload type or modulation index); length and PHY give the packet interval.
         */
        private int start(char kind, byte[] p, int minParams, int maxLast, int length, int phy) {
            if (p.length < minParams || (p[0] & 0xFF) > 39 || (p.length > 2 && (p[2] & 0xFF) > maxLast)
                    || phy < 1 || phy > 4 || kind == 'r' && phy > 3) {
                return INVALID_PARAMETERS;
            }
            if (test != 0) {
                return DISALLOWED;
            }
            test = kind;
            channel = p[0];
            testStart = System.nanoTime();
            long air = (length + 10) * new int[] {8, 4, 64, 16}[phy - 1];
            interval = (air + 249 + 624) / 625 * 625;
            return SUCCESS;
        }

        private int stop(char kind) {
            if (test != kind) {
                return DISALLOWED;
            }
            test = 0;
            return SUCCESS;
        }

        private long sent() {
            return (System.nanoTime() - testStart) / 1000 / interval;
        }

        /**
         * Packets received from a tester sending on the same channel: one per interval, less a loss of
         * 5 to 9 % that depends on the channel.
         */
        private long received() {
            return sent() * (95 - channel % 5) / 100;
        }

        /** Raw RSSI register value (AGC 0) that the host turns into the given level in dBm, give or take 2 dB. */
        private static int rawRssi(int dbm) {
            int level = dbm - (int) (System.nanoTime() / 1000 % 3);
            int best = 1;
            for (int raw = 1; raw <= 0xFFFF; raw++) {
                if (Math.abs(rssi(raw) - level) < Math.abs(rssi(best) - level)) {
                    best = raw;
                }
            }
            return best;
        }

        private static int rssi(int raw) {
            int dbm = -127;
            for (; raw > 30; raw >>= 1) {
                dbm += 6;
            }
            return dbm + ((417 * raw + 18080) >> 10);
        }

        private void deviceInformation(int opcode) throws IOException {
            long uid = ProcessHandle.current().pid();
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(SUCCESS);
            le(f, 0x2001, 2); // Revision_ID
            le(f, 0x0495, 2); // Device_Code_ID: STM32WB55
            le(f, 0x0A, 1); // Package_Type
            le(f, 0x01, 1); // Device_Type_ID
            le(f, 0x0080E1, 4); // ST_Company_ID
            le(f, 0x0080E1_0000000000L | uid, 8); // UID64
            le(f, uid, 12); // UID96
            le(f, 0x01010000, 4); // SafeBoot_Info 1.1.0
            le(f, 0x01020000, 4); // RSS_Info 1.2.0
            le(f, FW_VERSION, 4); // Wireless_FW_Version
            le(f, 0x00022000, 4); // Wireless_FW_Memory_Size
            le(f, 0, 4); // Wireless_FW_Thread_Info
            le(f, 0x00000001, 4); // Wireless_FW_BLE_Info
            le(f, 0x01110000, 4); // CM4_FW_Info 1.17.0
            complete(opcode, f.toByteArray());
        }

        private static void le(ByteArrayOutputStream f, long value, int size) {
            for (int i = 0; i < size; i++) {
                f.write(i < 8 ? (int) (value >> 8 * i) & 0xFF : 0);
            }
        }

        private void complete(int opcode, int... fields) throws IOException {
            byte[] b = new byte[fields.length];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) fields[i];
            }
            complete(opcode, b);
        }

        /** Command Complete event: 04 0E len 01 opcode(LE) return parameters. */
        private void complete(int opcode, byte[] fields) throws IOException {
            byte[] e = new byte[3 + fields.length];
            e[0] = 0x01;
            e[1] = (byte) opcode;
            e[2] = (byte) (opcode >> 8);
            System.arraycopy(fields, 0, e, 3, fields.length);
            event(0x0E, e);
        }
    }

    // ---------------------------------------------------------------- IEEE 802.15.4 CLI

    static class Ieee802154 {
        /** Air time of one continuous-TX frame: 127-byte PSDU plus 6 bytes of SHR/PHR at 32 us a byte. */
        private static final long TX_FRAME_US = 133 * 32;
        /** The simulated peer sends a frame every PEER_PERIOD_MS at 0 dBm from PEER_DISTANCE_M away. */
        private static final long PEER_PERIOD_MS = 10;
        private static final double PEER_DISTANCE_M = 5;

        private final InputStream in;
        private final OutputStream out;
        private int channel = 11;
        private long txStart = -1;
        private long rxStart = -1;

        Ieee802154(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            for (String line; (line = readLine(in)) != null; ) {
                List<String> reply = new ArrayList<>(List.of(line));
                String[] words = line.trim().split(" +");
                reply.addAll(answer(words[0], words.length == 2 ? words[1] : null));
                reply.add("Done");
                send(out, reply);
            }
        }

        /** The lines between the echo and `Done`, as API802154 maps them through 802-15-4-RFAPI.xml. */
        private List<String> answer(String cmd, String arg) {
            switch (cmd) {
                case "SetChannel":
                    int ch = arg != null && arg.matches("\\d{1,2}") ? Integer.parseInt(arg) : 0;
                    if (ch < 11 || ch > 26) {
                        return List.of("Result:[-1]");
                    }
                    channel = ch;
                    return List.of("Result:[0]");
                case "SetPower":
                    // 0 to 255 carries a signed dBm value; the radio gives -21 to +6 dBm
                    int dbm = arg != null && arg.matches("\\d{1,3}") && Integer.parseInt(arg) < 256 ? (byte) Integer.parseInt(arg) : 127;
                    return List.of(dbm >= -21 && dbm <= 6 ? "Result:[0]" : "Result:[-1]");
                case "TX_start_continuous":
                case "RX_start":
                    if (txStart >= 0 || rxStart >= 0) {
                        return List.of("Result:[-2]");
                    }
                    if (cmd.startsWith("TX")) {
                        txStart = System.nanoTime();
                    } else {
                        rxStart = System.nanoTime();
                    }
                    return List.of("Result:[0]");
                case "TX_stop":
                    if (txStart < 0) {
                        return List.of("Result:[-3]");
                    }
                    long sent = (System.nanoTime() - txStart) / 1000 / TX_FRAME_US;
                    txStart = -1;
                    return List.of("Result:[" + sent + "]");
                case "RX_stop":
                    if (rxStart < 0) {
                        return List.of("Result:[-3]");
                    }
                    long received = (System.nanoTime() - rxStart) / 1_000_000 / PEER_PERIOD_MS;
                    rxStart = -1;
                    if (received == 0) {
                        return List.of("Result:[-4]");
                    }
                    // free-space path loss in dB for the distance (m) and the channel's frequency (MHz)
                    double loss = 20 * Math.log10(PEER_DISTANCE_M) + 20 * Math.log10(2405 + 5 * (channel - 11)) - 27.55;
                    long rssi = Math.round(-loss);
                    long lqi = Math.max(0, Math.min(255, (rssi + 100) * 255 / 80));
                    // data frame (FCF 0x8841), sequence number, PAN 0xface, to broadcast from 0x0001, payload: the channel
                    String frame = String.format("4188%02xcefaffff0100%02x", (received - 1) & 0xff, channel);
                    return List.of("Result:[0]", "nb packet:[" + received + "]", "Last frame:[" + frame + "]",
                            "RSSI:[" + rssi + "]", "LQI:[" + lqi + "]");
                default:
                    return List.of("Invalid command");
            }
        }

        /** Reads one command line (ended by CR or LF; empty lines skipped), or null at the end of input. */
        static String readLine(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) >= 0; ) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    return line.toString();
                }
            }
            return null;
        }

        /** Writes the lines in one go, each ended by CR LF as the firmware prints them. */
        static void send(OutputStream out, List<String> lines) throws IOException {
            StringBuilder text = new StringBuilder();
            lines.forEach(l -> text.append(l).append("\r\n"));
            out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    // ---------------------------------------------------------------- OpenThread CLI

    static class OpenThread {
        private static final String VERSION = "OPENTHREAD/ReleaseV1.1.0; NONE; Jan  1 2024 00:00:00";
        private static final List<String> COMMANDS = List.of("channel", "extpanid", "factoryreset", "help", "ifconfig",
                "ipaddr", "networkname", "panid", "reset", "state", "thread", "version");
        private static final List<String> INVALID_ARGS = List.of("Error 7: InvalidArgs");
        private static final List<String> INVALID_STATE = List.of("Error 13: InvalidState");
        /** A node alone on its network stays detached this long after `thread start`, then becomes leader. */
        private static final long ATTACH_MS = 2000;
        private static final String MESH_LOCAL_PREFIX = "fdde:ad00:beef:0:";

        private final InputStream in;
        private final OutputStream out;
        private final Random random = new Random();
        private final long extAddress = random.nextLong();
        private final long meshLocalIid = random.nextLong();
        private final int routerId = random.nextInt(63);
        private boolean ifUp;
        private long threadStart = -1;
        private int channel;
        private int panId;
        private String extPanId;
        private String networkName;

        OpenThread(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
            factoryReset();
        }

        void run() throws IOException {
            for (String line; (line = Ieee802154.readLine(in)) != null; ) {
                List<String> reply = new ArrayList<>(List.of(line));
                String[] words = line.trim().split(" +");
                reply.addAll(answer(words[0], words.length > 1 ? words[1] : null, words.length));
                Ieee802154.send(out, reply);
            }
        }

        /** The lines after the echo: the output, then `Done` or `Error N: ...`; nothing after a reset. */
        private List<String> answer(String cmd, String arg, int words) {
            if (words > 2) {
                return INVALID_ARGS;
            }
            boolean get = arg == null;
            switch (cmd) {
                case "help":
                    return done(COMMANDS);
                case "version":
                    return done(List.of(VERSION));
                case "reset":
                    ifUp = false;
                    threadStart = -1;
                    return List.of();
                case "factoryreset":
                    factoryReset();
                    return List.of();
                case "state":
                    return get ? done(List.of(state())) : INVALID_ARGS;
                case "ifconfig":
                    if (get) {
                        return done(List.of(ifUp ? "up" : "down"));
                    }
                    if (!arg.matches("up|down")) {
                        return INVALID_ARGS;
                    }
                    if ("down".equals(arg)) {
                        threadStart = -1;
                    }
                    ifUp = "up".equals(arg);
                    return done(List.of());
                case "thread":
                    if (get || !arg.matches("start|stop")) {
                        return INVALID_ARGS;
                    }
                    if ("stop".equals(arg)) {
                        threadStart = -1;
                    } else if (!ifUp) {
                        return INVALID_STATE;
                    } else if (threadStart < 0) {
                        threadStart = System.currentTimeMillis();
                    }
                    return done(List.of());
                case "ipaddr":
                    return get ? done(addresses()) : INVALID_ARGS;
                case "channel":
                    if (get) {
                        return done(List.of(Integer.toString(channel)));
                    }
                    int ch = arg.matches("\\d{1,2}") ? Integer.parseInt(arg) : 0;
                    if (ch < 11 || ch > 26) {
                        return INVALID_ARGS;
                    }
                    return set(() -> channel = ch);
                case "panid":
                    if (get) {
                        return done(List.of(String.format("0x%04x", panId)));
                    }
                    int id = arg.matches("0x[0-9a-fA-F]{1,4}|\\d{1,5}") ? Integer.decode(arg) : 0xffff;
                    return id < 0xffff ? set(() -> panId = id) : INVALID_ARGS;
                case "extpanid":
                    if (get) {
                        return done(List.of(extPanId));
                    }
                    return arg.matches("[0-9a-fA-F]{16}") ? set(() -> extPanId = arg.toLowerCase()) : INVALID_ARGS;
                case "networkname":
                    if (get) {
                        return done(List.of(networkName));
                    }
                    return arg.length() <= 16 ? set(() -> networkName = arg) : INVALID_ARGS;
                default:
                    return List.of("Error 35: InvalidCommand");
            }
        }

        /** Network parameters change only while Thread is disabled. */
        private List<String> set(Runnable change) {
            if (threadStart >= 0) {
                return INVALID_STATE;
            }
            change.run();
            return done(List.of());
        }

        private static List<String> done(List<String> lines) {
            List<String> reply = new ArrayList<>(lines);
            reply.add("Done");
            return reply;
        }

        private void factoryReset() {
            ifUp = false;
            threadStart = -1;
            channel = 11;
            panId = 0xface;
            extPanId = "dead00beef00cafe";
            networkName = "OpenThread";
        }

        private String state() {
            if (threadStart < 0) {
                return "disabled";
            }
            return System.currentTimeMillis() - threadStart < ATTACH_MS ? "detached" : "leader";
        }

        /** Leader ALOC and RLOC once attached, then the mesh-local EID and the link-local address while the interface is up. */
        private List<String> addresses() {
            List<String> addresses = new ArrayList<>();
            if ("leader".equals(state())) {
                addresses.add(MESH_LOCAL_PREFIX + "0:ff:fe00:fc00");
                addresses.add(MESH_LOCAL_PREFIX + "0:ff:fe00:" + Integer.toHexString(routerId << 10));
            }
            if (ifUp) {
                addresses.add(MESH_LOCAL_PREFIX + groups(meshLocalIid));
                // the link-local interface identifier is the extended address with the universal/local bit flipped
                addresses.add("fe80:0:0:0:" + groups(extAddress ^ (0x02L << 56)));
            }
            return addresses;
        }

        /** The 64-bit value as four 16-bit groups, as OpenThread prints addresses. */
        private static String groups(long value) {
            return String.format("%x:%x:%x:%x", value >>> 48, (value >>> 32) & 0xffff, (value >>> 16) & 0xffff, value & 0xffff);
        }
    }
}
