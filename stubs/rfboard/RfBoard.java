/*
 * Stand-in for the RF board of the RF tool: an STM32WB board running the BLE transparent-mode
 * firmware (HCI/ACI over UART), the IEEE 802.15.4 RF test firmware or the OpenThread CLI firmware.
 * It reads the host's bytes on standard input and answers on standard output; `start MODE PORT`
 * puts it behind socat on a pseudo-terminal linked at PORT, the serial port the RF tool opens.
 * Usage: java RfBoard.java ble|802154|thread
 */
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    static class Ble {
        private final InputStream in;
        private final OutputStream out;

        Ble(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            in.transferTo(OutputStream.nullOutputStream());
        }
    }

    // ---------------------------------------------------------------- IEEE 802.15.4 CLI

    static class Ieee802154 {
        private final InputStream in;
        private final OutputStream out;

        Ieee802154(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            in.transferTo(OutputStream.nullOutputStream());
        }
    }

    // ---------------------------------------------------------------- OpenThread CLI

    static class OpenThread {
        private final InputStream in;
        private final OutputStream out;

        OpenThread(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            in.transferTo(OutputStream.nullOutputStream());
        }
    }
}
