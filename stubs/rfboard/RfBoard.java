/*
 * Stand-in for the RF board of the RF tool: an STM32WB board running the BLE transparent-mode
 * firmware (HCI/ACI over UART), the IEEE 802.15.4 RF test firmware or the OpenThread CLI firmware.
 * It reads the host's bytes on standard input and answers on standard output; `start MODE PORT`
 * puts it behind socat on a pseudo-terminal linked at PORT, the serial port the RF tool opens.
 * Usage: java RfBoard.java ble|802154|thread
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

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
     */
    static class Ble {
        private static final int SUCCESS = 0x00;
        private static final int DISALLOWED = 0x0C;
        private static final int INVALID_PARAMETERS = 0x12;
        /** Command groups (OGF) of the HCI commands the host sends; other opcodes get no answer. */
        private static final Set<Integer> KNOWN_OGF = Set.of(0x01, 0x03, 0x04, 0x05, 0x08, 0x3F);
        /** Wireless firmware version 1.17.3, also in the LMP subversion. */
        private static final int FW_VERSION = 0x01110300;

        private final InputStream in;
        private final OutputStream out;
        /** Running test: none, 'T'one, 't'ransmitter or 'r'eceiver. */
        private char test;
        private int channel;
        private long testStart;
        /** Packet interval of the running test in microseconds. */
        private long interval;
        /** Packets sent by the last transmitter test. */
        private long txPackets;

        Ble(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            DataInputStream data = new DataInputStream(in);
            while (true) {
                int type = data.read();
                if (type < 0) {
                    return;
                }
                if (type != 0x01 && type != 0x20) {
                    continue;
                }
                int opcode = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                byte[] p = new byte[data.readUnsignedByte()];
                data.readFully(p);
                if (KNOWN_OGF.contains(opcode >> 10)) {
                    command(opcode, p);
                }
            }
        }

        private void command(int opcode, byte[] p) throws IOException {
            switch (opcode) {
                case 0x0C03: // HCI_RESET
                    test = 0;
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
                    complete(opcode, p.length == 2 && (p[0] & 0xFF) <= 1 && (p[1] & 0xFF) <= 31
                            ? SUCCESS : INVALID_PARAMETERS);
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
                default: // any other command of the tables is accepted
                    complete(opcode, SUCCESS);
                    break;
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
            byte[] e = new byte[6 + fields.length];
            e[0] = 0x04;
            e[1] = 0x0E;
            e[2] = (byte) (3 + fields.length);
            e[3] = 0x01;
            e[4] = (byte) opcode;
            e[5] = (byte) (opcode >> 8);
            System.arraycopy(fields, 0, e, 6, fields.length);
            out.write(e);
            out.flush();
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
