package com.st.mtt.clitoolprotocol;

import com.st.mtt.uart.IOStream;
import com.st.mtt.uart.UART;

/**
 *
 * Class for managing cli streams.
 *
 */
public class CliIOStream extends IOStream {

    private static final char crCode = 0x0D;   ///< return character
    private final char lfCode = 0x0A; ///< new line character
    private char returnLineCode = crCode; ///< selected as CR

    /**
     * Constructor for cli IOstreams.
     *
     * @param uart UART object
     * @param maxBufferSize size of buffer
     */
    public CliIOStream(UART uart, int maxBufferSize) {
        super(uart, maxBufferSize);
    }

    /**
     * Analyze the buffer to detect the end of the message.
     *
     * @param 	buffer current buffer
     *
     * @return 	- positive value - buffer is ready, this is the full message
     * length (up to and including the return line character) 0 - buffer not
     * ready, message length unknown
     */
    @Override
    public int analyzeBuffer(byte[] buffer) {
        int ret = 0;

        // lengthOfReceivedRaw bounds the search, so bytes in buffer beyond the received data are
        // ignored. With nothing received, the result is 0.
        if (lengthOfReceivedRaw >= 1) {
            for (int index = 0; index < lengthOfReceivedRaw; index++) {
                // Masking with 0xFF maps the signed byte to 0..255 before comparing it with CR.
                // The first CR ends the message: for "OK\r" the CR is at index 2, so 3 is
                // returned.
                if (returnLineCode == (char) (buffer[index] & 0xFF)) {
                    return index + 1;
                }
            }
        }
        return ret;
    }

}
