package com.st.ob;

/**
 * Equation of a bit: displayed value = bit value * multiplier + offset.
 */
public class BitCoefficient {

    private int multiplier;
    private int offset;

    /**
     * Constructor of BitCoefficient.
     *
     * @param multiplier multiplier
     * @param offset offset
     */
    public BitCoefficient(int multiplier, int offset) {
        this.multiplier = multiplier;
        this.offset = offset;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public int getOffset() {
        return offset;
    }

}
