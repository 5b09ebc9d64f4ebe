package com.st.ob;

import com.st.api.Programmer;

import java.util.ArrayList;
import java.util.List;

/**
 * Category of the OB: a group of bits.
 */
public class Category {

    private String name;
    private List<Bit> bits;

    /**
     * Constructor of Category.
     *
     * @param name name
     * @param bits list of bits
     */
    public Category(byte[] name, ArrayList<Bit> bits) {
        this.name = Programmer.byteArrayToString(name);
        this.bits = bits;
    }

    public String getName() {
        return name;
    }

    public List<Bit> getBits() {
        return bits;
    }

}
