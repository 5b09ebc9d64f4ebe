package com.st.mtt.uart;

import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listens for serial events on one UART, gathers received bytes in rawBuffer and passes each
 * extracted frame to the client. Subclasses set frame boundaries by overriding analyzeBuffer.
 */
public class IOStream implements SerialPortEventListener {

    private static final Logger logger = LogManager.getLogger(IOStream.class.getName());
    private UART deviceComPort;
    public final Object eventSerialPortListener = new Object();
    protected ITFIOStream ioStreamClient;
    protected byte[] rawBuffer = null;
    protected int lengthOfReceivedRaw;

    /**
     * IO_Stream.
     * one port serials used for one device
     */
    public IOStream(UART uart, int maxBufferSize) {

        deviceComPort = uart;

        rawBuffer = new byte[maxBufferSize];
        lengthOfReceivedRaw = 0;

        // The listener is registered only if the port is already open here. A port opened later
        // never delivers events to this stream.
        if (deviceComPort.isOpened()) {
            logger.info("IO_Stream: port com is opened");
            try {
                deviceComPort.serialPort().addEventListener(this);
            } catch (SerialPortException ex) {
                logger.error(ex);
            }
        }

    }

    @Override
    public void serialEvent(SerialPortEvent event) {

        // An RXCHAR event with a zero byte count and a TXEMPTY event are ignored without logging.
        // Every other event type is logged as unmanaged.
        if (event.isRXCHAR() && event.getEventValue() > 0) {
            try {
                byte[] rxData = deviceComPort.serialPort().readBytes();

                byte[] frame = manageFrame(rxData);
                // One read can hold several frames, so this loop drains every complete frame
                // already buffered. setIOStreamClient must have been called before data arrives,
                // because sendToClient is called without a null check.
                while (frame != null) {
                    IOStreamResponse responseFromSerialComPort = new IOStreamResponse(frame.length);
                    responseFromSerialComPort.setRaw(frame);
                    ioStreamClient.sendToClient(responseFromSerialComPort);

                    // Passing null only extracts from the buffer and appends nothing.
                    frame = manageFrame(null);
                }

            } catch (SerialPortException ex) {
                logger.error(ex);
            }
        } else if (!event.isTXEMPTY() && !(event.isRXCHAR() && (event.getEventValue() == 0))) {
            logger.warn("IO_Stream::serialEvent use case not managed");
        }
    }

    /**
     * Writes data to the serial port.
     *
     * @param inputStream the data
     * @throws InterruptedException .
     */
    public void inputStream(byte[] inputStream)
            throws InterruptedException {

        try {
            deviceComPort.serialPort().writeBytes(inputStream);
        } catch (SerialPortException ex) {
            logger.error(ex);
        }
    }

    /**
     * Writes a string to the serial port.
     *
     * @param inputStream the data
     * @throws InterruptedException .
     */
    public void inputStream(String inputStream) throws InterruptedException {
        try {
            deviceComPort.serialPort().writeString(inputStream);
        } catch (SerialPortException ex) {
            logger.error(ex);
        }

    }

    public boolean streamIsAvailable() {
        return deviceComPort.isOpened();
    }

    public void setIOStreamClient(ITFIOStream client) {
        ioStreamClient = client;
    }

    /**
     * Perform the frame manipulations: - Pull it into internal buffer - Extract
     * a frame from it
     *
     * @param frame received data, or null to only extract from the buffer
     * @return the extracted frame, or null if none is available
     */
    public byte[] manageFrame(byte[] frame) {
        byte[] data = null;

        if (frame != null) {
            // The buffer grows to exactly the size needed and never shrinks. Example: 10 bytes
            // buffered plus 8 new in a 16-byte buffer gives a new length of 18.
            if (lengthOfReceivedRaw + frame.length > rawBuffer.length) {
                rawBuffer = Arrays.copyOf(rawBuffer, lengthOfReceivedRaw + frame.length);
            }
            System.arraycopy(frame, 0, rawBuffer, lengthOfReceivedRaw, frame.length);
            lengthOfReceivedRaw += frame.length;
        }

        // A result of 0 means no complete frame yet. With the default analyzeBuffer all buffered
        // bytes form one frame, so the loop in serialEvent ends after a single frame.
        int dataLength = analyzeBuffer(rawBuffer);

        if (dataLength > 0) {
            data = new byte[dataLength];
            System.arraycopy(rawBuffer, 0, data, 0, dataLength);
            lengthOfReceivedRaw -= dataLength;
            // The unconsumed bytes move to the front, so the next frame always starts at index 0.
            // Example: 18 buffered minus a 5-byte frame leaves 13 bytes moved to index 0.
            System.arraycopy(rawBuffer, dataLength, rawBuffer, 0, lengthOfReceivedRaw);
        }

        return data;
    }

    /**
     * Length of the next frame in the buffer; by default all received data.
     *
     * @param buffer the internal buffer
     * @return the frame length
     */
    public int analyzeBuffer(byte[] buffer) {
        return lengthOfReceivedRaw;
    }

    /**
     * @return the deviceComPort
     */
    public UART getDeviceComPort() {
        return deviceComPort;
    }

    /**
     * @param lengthOfReceivedRaw the lengthOfReceivedRaw to set
     */
    public void setLengthOfReceivedRaw(int lengthOfReceivedRaw) {
        // Setting 0 discards the buffered bytes without clearing the array.
        this.lengthOfReceivedRaw = lengthOfReceivedRaw;
    }

}
