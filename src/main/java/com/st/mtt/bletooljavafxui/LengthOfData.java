package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

/**
 * Lengths of the test packet payload: the entry at index i is a length of i bytes
 */
class LengthOfData extends ArrayList<String> {

    /** Longest payload of the LE transmitter test */
    private static final int MAX_LENGTH = 0x25;

    public LengthOfData() {
        for (int length = 0; length <= MAX_LENGTH; length++) {
            this.add(String.format("0x%02X - %d bytes", length, length));
        }
    }
}
