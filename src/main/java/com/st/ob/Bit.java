package com.st.ob;

import com.st.api.Programmer;

import java.util.ArrayList;

/**
 * BIT Partition of the OB.
 */
public class Bit {

    private String name;
    private String description;

    /**
     * Enum class for the different type of bit that can implemented.
     */
    public enum DisplayNode {

        CHECKBOX,
        COMBOBOX,
        TEXTFIELDS,
        TEXTFIELD
    };
    private ArrayList<BitValue> values = null;
    private BitCoefficient equation = null;

    private int bitValue;
    private DisplayNode display;

    /**
     * Constructor of Bit.
     *
     * @param name name
     * @param description detailed meaning
     * @param bitWidth size of the bit
     * @param values list of values
     * @param equation equation definition
     * @param bitValue value of the bit
     */
    public Bit(byte[] name, byte[] description, int bitWidth, ArrayList<BitValue> values, BitCoefficient equation, int bitValue) {
        this.name = Programmer.byteArrayToString(name);
        this.description = Programmer.byteArrayToString(description);
        // Display priority: width 1 is a checkbox even if values exist. Otherwise a non-empty
        // values list is a combobox. Otherwise an equation with multiplier above 1 and offset at
        // least 0 gives textfields, else a single textfield. values must be non-null when bitWidth
        // is not 1.
        if (bitWidth == 1) {
            display = DisplayNode.CHECKBOX;
        } else if (!values.isEmpty()) {
            display = DisplayNode.COMBOBOX;
        } else {
            if ((equation != null) && (equation.getMultiplier() > 1) && (equation.getOffset() >= 0)) {
                display = DisplayNode.TEXTFIELDS;
                // The equation is kept only for TEXTFIELDS. getEquation returns null for every
                // other display type even if one was passed.
                this.equation = equation;
            } else {
                display = DisplayNode.TEXTFIELD;
            }
        }
        this.values = values;
        this.bitValue = bitValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<BitValue> getValues() {
        return values;
    }

    public BitCoefficient getEquation() {
        return equation;
    }

    public int getBitValue() {
        return bitValue;
    }

    public void setBitValue(int bitValue) {
        this.bitValue = bitValue;
    }

    public DisplayNode getDisplay() {
        return display;
    }

}
