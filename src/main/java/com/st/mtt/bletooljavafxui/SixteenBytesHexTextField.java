/*
 * HexadecimalTextField subclass that only passes 32 to its parent constructor.
 */
package com.st.mtt.bletooljavafxui;

public class SixteenBytesHexTextField extends HexadecimalTextField {

    public SixteenBytesHexTextField() {
        super(32);
    }
}
