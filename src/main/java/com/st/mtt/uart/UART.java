package com.st.mtt.uart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * UART.
 *
 */
public class UART {

    private static final Logger logger = LogManager.getLogger(UART.class.getName());

    private boolean isOpened = false;
    private boolean isAvailable = false;
    private String nameOfPortComOpened;
    private SerialPort serialPort;
    private String[] comPortAvailable;
    private String error = "";
    /**
     * Shared by all instances, mapping each port name to whether it is open. Only the no-arg
     * constructor adds or removes entries. Opening and closing only change the flag of an existing
     * entry.
     */
    private static HashMap<String, Boolean> listOfComPortOpened = new HashMap();

    /**
     * Constructor dedicated to user. 
     * Optional comName value could be given
     * Create a new interface com port
     * 
     * @param comPortExpected expected com port name
     */
    public UART(String comPortExpected) {
        comPortAvailable = SerialPortList.getPortNames();

        /* Get the list of available COM port */
        if (comPortAvailable.length > 0) {
            /* Check if expected COM port exists by checking if it matches in the list of available COM ports */
            for (int j = 0; j < comPortAvailable.length; j++) {

                // The match ignores case, but SerialPort is created with comPortExpected as given.
                // The !isAvailable test stops logging after the first match.
                if ((comPortExpected.equalsIgnoreCase(comPortAvailable[j])) && (!isAvailable)) {
                    isAvailable = true;
                    logger.info("UART: Com port " + comPortAvailable[j] + " is found and match ");
                }
            }
        } else {
            logger.warn("UART: No com port available ");
        }

        if (isAvailable) {
            /* Initialize serial port object and check if this port is opened or not */
            serialPort = new SerialPort(comPortExpected);
            // The name must be set before updateListOfComPortOpened, which finds the entry by
            // name.
            nameOfPortComOpened = serialPort.getPortName();

            try {
                // If openPort throws, isOpened stays false and the exception type is kept in
                // error.
                isOpened = serialPort.openPort();
                updateListOfComPortOpened();

                if (isOpened) {
                    // Clearing isAvailable is what makes isOpened() return true for this port.
                    isAvailable = false;
                    logger.info("UART: Com port " + comPortExpected + " is opened ");
                    // Fixed line settings: 115200 baud, 8 data bits, 1 stop bit, no parity, no
                    // flow control, with DTR and RTS low. Pending input and output are purged
                    // before events are enabled.
                    serialPort.setParams(SerialPort.BAUDRATE_115200,
                            SerialPort.DATABITS_8,
                            SerialPort.STOPBITS_1,
                            SerialPort.PARITY_NONE);
                    serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
                    serialPort.setDTR(false);
                    serialPort.setRTS(false);
                    serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                    serialPort.purgePort(SerialPort.PURGE_TXCLEAR);

                    // Only RXCHAR events are delivered, which IOStream.serialEvent handles.
                    int mask = SerialPort.MASK_RXCHAR;
                    serialPort.setEventsMask(mask);
                }
            } catch (SerialPortException ex) {
                error = ex.getExceptionType();
                logger.error(ex);
            }
        }
    }

    /**
     * Constructor
     * Updating list of available com when a same com already is opened
     * 
     */
    public UART() {
        // This constructor only refreshes the shared list. serialPort stays null, so closeComPort
        // and serialPort() need an instance built with a port name.
        comPortAvailable = SerialPortList.getPortNames();

        initListOfComPortOpened();
    }

    /**
     * Closing a com port
     * 
     * @return success or not
     */
    public boolean closeComPort() {
        boolean portComClosed;

        try {
            portComClosed = serialPort.closePort();

            if (portComClosed) {
                isOpened = false;
                isAvailable = true;
                // This update runs before the name is cleared, because it matches the entry by
                // name.
                updateListOfComPortOpened();
                nameOfPortComOpened = "";
            }
            return portComClosed;
        } catch (SerialPortException ex) {
            logger.error(ex);
            return false;
        }
    }

    /**
     * 
     * @return name of the opened com port
     */
    public String getComPortName() {
        return nameOfPortComOpened;
    }

    /**
     * 
     * @return is the current com port is opened
     */
    public boolean isOpened() {
        // True only when the port is open and isAvailable is false.
        if (!isAvailable) {
            return isOpened;
        }
        return false;
    }

    /**
     * 
     * @return is current com port is available
     */
    public boolean isAvailable() {
        return isAvailable;
    }
    /**
     * Getter of the class serialPort object
     * 
     * @return the serialport java class interface
     */
    public SerialPort serialPort() {
        return serialPort;
    }
    /**
     * Search for virtual com port available
     * @return list of all available virtual com port
     */
    public String[] getPortComAvailable() {
        // Returns ports listed by the system when this instance was built and marked not opened in
        // the shared list, in that listing order.
        String comPortAvailableList = "";
        ArrayList arrayOfComPortAvailable = new ArrayList<String>();

        int i = 0;
        for (int j = 0; j < comPortAvailable.length; j++) {
            for (Map.Entry<String, Boolean> entry : listOfComPortOpened.entrySet()) {
                if ((!entry.getValue()) && (comPortAvailable[j].equals(entry.getKey()))) {
                    arrayOfComPortAvailable.add(entry.getKey());
                    comPortAvailableList = comPortAvailableList + " " + entry.getKey();
                }
                i++;
            }
        }
        logger.info("ComPort available from UART:" + comPortAvailableList + "----------------");

        // toArray yields Object[], so copyOf with String[].class produces the typed array.
        return Arrays.copyOf(arrayOfComPortAvailable.toArray(), arrayOfComPortAvailable.size(), String[].class);
    }

    /**
     * Getter of global class attribute error
     * @return the error return by SerialPort interface 
     */
    public String getError() {
        return error;
    }

    /**
     * Utils private function
     * Set the list of all virtual com port available
     */
    private void initListOfComPortOpened() {
        int i = 0;

        /* If list of com is empty then init it */
        if (listOfComPortOpened.isEmpty()) {
            for (i = 0; i < comPortAvailable.length; i++) {

                listOfComPortOpened.put(comPortAvailable[i], false);
            }
        } else /* Otherwise, check if available com is already into list if not add it */ {
            for (i = 0; i < comPortAvailable.length; i++) {

                if (!listOfComPortOpened.containsKey(comPortAvailable[i])) {
                    listOfComPortOpened.put(comPortAvailable[i], false);
                }
            }

            /* Check if old opened com port (stored in existing list) is still existing */
            Iterator<Map.Entry<String, Boolean>> iterator = listOfComPortOpened.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Boolean> entry = iterator.next();

                Boolean found = false;

                for (String comPort : comPortAvailable) {
                    if (comPort.equals(entry.getKey())) {
                        found = true;
                    }
                }
                /* If current com port was not found just delete it */
                if (!found) {
                    // Removal goes through the iterator because removing through the map while
                    // iterating would throw ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }
    /**
     * Util function to update port com opened into list of general if
     */
    private void updateListOfComPortOpened() {
        for (Map.Entry<String, Boolean> entry : listOfComPortOpened.entrySet()) {
            // Needs an exact name match. A port opened with a differently cased name updates no
            // entry.
            if (nameOfPortComOpened.equals(entry.getKey())) {
                entry.setValue(isOpened);
            }
        }
    }
}
