/*
 * HexadecimalTextField subclass that only passes 20 to its parent constructor.
 */
package com.st.mtt.bletooljavafxui;

public class TenBytesTextField extends HexadecimalTextField {

    public TenBytesTextField() {
        super(20);
    }
}
