/*
 * HexadecimalTextField subclass that only passes 12 to its parent constructor.
 */
package com.st.mtt.bletooljavafxui;

public class SixBytesHexTextField extends HexadecimalTextField {

    public SixBytesHexTextField() {
        super(12);
    }
}
