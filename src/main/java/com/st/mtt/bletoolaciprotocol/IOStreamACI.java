package com.st.mtt.bletoolaciprotocol;

import com.st.mtt.uart.IOStream;
import com.st.mtt.uart.UART;

/**
 * 
 * IO Stream ACI class
 *
 */
public class IOStreamACI extends IOStream
{
    /**
     * Marker for an expected length not yet known
     */
    private static final int VAR_UNDEFINED = 9999;

    /**
     * Lentgh Of Expected Raw
     */
    private int lengthOfExpectedRaw = VAR_UNDEFINED;

    /**
     * Length Of Header
     */
    private static final int LENGTH_OF_HEADER = 3;

    /**
     * Index of the length on the packet
     */
    private static final int INDEX_OF_LENGTH = 2;

    /**
     * Constructor of IOStream ACI
     * 
     * @param uart
     *            UART Interface
     * @param iBufferSize
     *            Buffer Size
     */
    public IOStreamACI(UART uart, int iBufferSize)
    {
        super(uart, iBufferSize);
    }

    /**
     * analyzeBuffer
     * 
     * @param buffer
     *            Buffer to analyze
     *
     * @return int Value of data
     */
    @Override
    public int analyzeBuffer(byte[] buffer)
    {
        int ret = 0;

        // The expected length is known once byte 2 has arrived. Until then, the 9999 marker
        // exceeds any packet, so the check below fails.
        if (lengthOfExpectedRaw == VAR_UNDEFINED)
        {
            if (lengthOfReceivedRaw > INDEX_OF_LENGTH)
            {
                // The 3-byte header plus the unsigned length byte: 0x05 gives 8, and the maximum
                // is 258.
                lengthOfExpectedRaw = LENGTH_OF_HEADER + (buffer[INDEX_OF_LENGTH] & 0xFF);
            }
        }
        // Returns 0 until the whole packet is in, then returns its length and resets for the next
        // packet.
        if (lengthOfReceivedRaw >= lengthOfExpectedRaw)
        {
            ret = lengthOfExpectedRaw;
            /** Variable reinitialized */
            lengthOfExpectedRaw = VAR_UNDEFINED;
        }
        return ret;
    }
}
