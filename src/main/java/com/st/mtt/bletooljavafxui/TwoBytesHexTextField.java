/*
 * HexadecimalTextField subclass that only passes 4 to its parent constructor.
 */
package com.st.mtt.bletooljavafxui;

public class TwoBytesHexTextField extends HexadecimalTextField {

    public TwoBytesHexTextField() {
        super(4);
    }
}
