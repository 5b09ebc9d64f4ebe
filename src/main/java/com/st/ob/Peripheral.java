package com.st.ob;

import com.st.api.Programmer;

import java.util.ArrayList;
import java.util.List;

/**
 * Peripheral of the OB: the option bytes of the device.
 */
public class Peripheral {

    private String name;
    private String description;
    private List<Bank> banks;

    /**
     * Constructor of Peripheral.
     *
     * @param name name
     * @param description detailed meaning
     * @param banks list of banks
     */
    public Peripheral(byte[] name, byte[] description, ArrayList<Bank> banks) {
        this.name = Programmer.byteArrayToString(name);
        this.description = Programmer.byteArrayToString(description);
        this.banks = banks;
    }

    public List<Bank> getBanks() {
        return banks;
    }

}
