package com.st.mtt.bletooljavafxui;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * Text field holding a decimal integer of at most 3 digits and an optional minus sign.
 * It always holds a number its listeners can parse: never empty, "-" or a leading zero.
 */
public class OneAndHalfByteIntegerTextField extends TextField {

    public OneAndHalfByteIntegerTextField() {
        setTextFormatter(new TextFormatter<>(change -> change.getControlNewText().matches("0|-?[1-9][0-9]{0,2}") ? change : null));
    }
}
