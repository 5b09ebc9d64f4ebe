package com.st.mtt.bletoolrfplugin;

import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the settings of one beacon and writes them to a .bea file of fixed layout: address type (1
 * byte), address (6), tx power (1), extension (1), data length (1), then a 32-byte data block. A
 * full write is 42 bytes.
 */
public class BeaconDataBuilder {

    //==============================================================================================
    public static final int ADV_RAW_DATA_SIZE= 32;
    //==============================================================================================
    private static final Logger LOGGER = LogManager.getLogger(BeaconDataBuilder.class.getName());     // Logger

    //==============================================================================================
    private int addressType = 0;
    private String address = "000000000000";
    private int txPower = 7;
    private boolean hiPaEn = true;
    private int beaconExtension = 0;
    private int advRawDataLength = 0;
    private byte [] advRawData = new byte[ADV_RAW_DATA_SIZE];
    //==============================================================================================

    /**
     * Default constructor
     */
    public BeaconDataBuilder(){}

    /**
     * Setting function of addressType field
     * @param addressType address type to configure
     */
    public void setAddressType( int addressType ){
        this.addressType = addressType;
    }

    /**
     * Setting function of address field
     * @param address address to configure
     */
    public void setAddress(String address) {
        this.address = address;
    }

     /**
     * Setting function of txPower field
     * @param txPower bluetooth transmit power to configure
     */
    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

     /**
     * Setting function of hiPaEn field
     * @param hiPaEn transmit power hi pa enable flag to configure
     */
    public void setHiPaEn(boolean hiPaEn) {
        this.hiPaEn = hiPaEn;
    }

    /**
     * Setting function of beaconExtension field
     * @param beaconExtension extension field to configure
     */
    public void setBeaconExtension(int beaconExtension) {
        this.beaconExtension = beaconExtension;
    }

    /**
     * Function for setting beacon raw data to configure
     * @param advRawData beacon raw data to configure
     */
    public void setAdvRawData(byte[] advRawData) {
        if (advRawData.length > ADV_RAW_DATA_SIZE){
            // Longer payloads keep only their first 32 bytes, so the length byte never exceeds the
            // data block size.
            this.advRawData = ArrayUtils.subarray(advRawData, 0, 32);
        }else{
            // A payload of 32 bytes or fewer is stored by reference, so later changes to the
            // caller's array show up in the next writeFile.
            this.advRawData = advRawData;
        }
        // This length is used for both the size byte and the amount of padding. An empty array
        // sets it to 0, and writeFile then writes nothing.
        this.advRawDataLength = this.advRawData.length;
    }

    /**
     * Function that write a beacon configuration file .bea
     * @param fileName service file name to generate
     * @return operation status
     */
    public boolean writeFile(String fileName) {
        FileOutputStream outStream = null;
        boolean status = false;

        // Until setAdvRawData has been given a non-empty array, no file is created and false is
        // returned.
        if (advRawDataLength > 0) {
            try {
                File myfile = new File(fileName);
                outStream = new FileOutputStream(myfile);

                // write address type
                outStream.write((byte) addressType);

                // write address
                outStream.write(GenericFunctions.getBytesFromHexadecimalString(address, 6));

                // write tx power
                int txBytePower = (txPower & 0x0F);
                // Only the low 4 bits of txPower are kept, so 18 becomes 2. Bit 4 (0x10) carries
                // hiPaEn, so the defaults 7 and true give 0x17.
                if(hiPaEn == true){
                    txBytePower |= 0x10;
                }
                outStream.write((byte) txBytePower);

                // write beaconExtension
                outStream.write((byte) beaconExtension);

                // write service size
                outStream.write(advRawDataLength);

                // write service
                outStream.write(advRawData);

                // write ff for offset
                for (int i = advRawDataLength; i < ADV_RAW_DATA_SIZE; i++) {
                    // Pads the data block to exactly 32 bytes. For example, 20 data bytes get 12
                    // bytes of 0xFF, so the file size does not depend on the payload.
                    outStream.write(0xFF);
                }

                // Reached only after every write succeeded. An IO failure is only logged, returns
                // false, and can leave a partly written file behind.
                status = true;
            } catch (FileNotFoundException ex) {
                LOGGER.warn("File not found error", ex);
            } catch (IOException ex) {
                LOGGER.warn("File IO error", ex);
            } finally {
                // Closing in finally releases the file even when a write threw.
                try {
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (IOException ex) {
                    LOGGER.error(ex);
                }
            }
        }
        return status;
    }
}
