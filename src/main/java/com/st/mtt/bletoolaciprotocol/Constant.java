/*
 * Groups package-private string constants: all-zero and all-ones hex-text values of several
 * widths, plus a few fixed labels and device name values.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * Static constant
 */
public final class Constant {
    
    /**
     * Values are text in 0x form, not numbers; in VAL_00_2X and similar the number is the width in
     * bytes, e.g. "0x0000" is two bytes of four hex digits.
     */
    static final String VAL_0X00 = "0x00";
    static final String VAL_0XFF = "0xFF";
    static final String VAL_00_2X = "0x0000";
    static final String VAL_01_2X = "0x0001";
    static final String VAL_FF_2X = "0xFFFF";
    static final String VAL_00_4X = "0x00000000";
    static final String VAL_FF_4X = "0xFFFFFFFF";
    static final String VAL_00_6X = "0x000000000000";
    static final String VAL_FF_6X = "0xFFFFFFFFFFFF";
    static final String VAL_00_8X = "0x0000000000000000";
    static final String VAL_FF_8X = "0xFFFFFFFFFFFFFFFF";
    static final String VAL_00_16X = "0x00000000000000000000000000000000";
    static final String VAL_FF_16X = "0xFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
    static final String VAL_00_64X = "0x00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    static final String VAL_FF_64X = "0xFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

    /**
     * VALUE and SUCCESS are plain label text, not hex.
     */
    static final String VALUE = "Value";
    static final String SUCCESS = "SUCCESS";
    static final String SHORTENED_LOCAL_NAME_OF_DEVICE = "0x0853544d333277623535";
    static final String COMPLETE_LOCAL_NAME_OF_DEVICE = "0x0953544d333277623535";
    
    /**
     * Not instantiable.
     */
    private Constant(){
        // MTT constant 
    }
    
}
