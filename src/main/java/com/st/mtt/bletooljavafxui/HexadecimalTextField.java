package com.st.mtt.bletooljavafxui;

import javafx.scene.control.TextField;

/**
 * Text field holding a hexadecimal value of a fixed number of digits.
 * Typing accepts hexadecimal digits only; a leading "0x" set by the program is kept and does not count as a digit.
 */
public class HexadecimalTextField extends TextField {

    private final String pattern;

    /**
     * @param maxLength Maximum number of hexadecimal digits (2 per byte)
     */
    public HexadecimalTextField(int maxLength) {
        pattern = "(0x)?[0-9A-Fa-f]{0," + maxLength + "}";
    }

    @Override
    public void replaceText(int start, int end, String text) {
        String newText = getText().substring(0, start) + text + getText().substring(end);
        if (text.matches("[0-9A-Fa-f]*") && newText.matches(pattern)) {
            super.replaceText(start, end, text);
        }
    }
}
