package com.st.mtt.uart;

/**
 * Holds the bytes of one frame delivered by IOStream.
 */
public class IOStreamResponse {

    protected byte[] rawBuffer = null;

    public IOStreamResponse(int maxBufferSize) {
        rawBuffer = new byte[maxBufferSize];
    }

    /**
     * Retrieve the specified raw.
     *
     * @param indexOfByte indice of data
     * @return the byte
     */
    public byte getRaw(int indexOfByte) {
        return rawBuffer[indexOfByte];
    }

    /**
     * Retrieve the raw.
     *
     * @return the raw
     */
    public byte[] getRaw() {
        return rawBuffer;
    }

    /**
     * Set the raw.
     *
     * @param value raw to set
     */
    public void setRaw(byte[] value) {
        // Stores the given array itself, replacing the one allocated by the constructor.
        // getLengthOfElement then follows the new array.
        rawBuffer = value;
    }

    /**
     * Get raw length.
     *
     * @return the length
     */
    public int getLengthOfElement() {
        return rawBuffer.length;
    }

    /**
     * serialize 
     * @return hexadecimal representation of raw
     */
    @Override
    public String toString() {
        byte[] hexCharList = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46};

        // Two characters per byte plus a "0x" prefix. Example: {0x01, 0xAB} gives 6 characters,
        // "0x01AB".
        byte[] formatedString = new byte[(int) rawBuffer.length * 2 + 2];
        formatedString[0] = 0x30;
        formatedString[1] = 0x78;

        for (int i = 0; i < rawBuffer.length; i++) {
            // Masking before the shift keeps the index in 0..15 for negative bytes.
            formatedString[i * 2 + 2] = hexCharList[(rawBuffer[i] & 0xF0) >> 4];
            formatedString[i * 2 + 3] = hexCharList[rawBuffer[i] & 0xF];
        }

        return (new String(formatedString));
    }

    /**
     * extract a string response to a CLI command
     * @return the string command response
     */
    public String getCliResponse() {
        String cliResponse = "";

        for (int i = 0; i < rawBuffer.length; i++) {
            // Only bytes 0..127 map to the matching ASCII character.
            cliResponse += ((char) rawBuffer[i]);
        }

        return (cliResponse);
    }
}
