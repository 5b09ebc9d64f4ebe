package com.st.ob;

import com.st.api.Programmer;

/**
 * Value that a bit can take, with its meaning.
 */
public class BitValue {

    private int value;
    private String description;

    /**
     * Constructor of BitValue.
     *
     * @param value value
     * @param description detailed meaning
     */
    public BitValue(int value, byte[] description) {
        this.value = value;
        this.description = Programmer.byteArrayToString(description);
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

}
