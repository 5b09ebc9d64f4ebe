package com.st.mtt.bletooljavafxui;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * Text field holding a positive decimal number (e.g. 7.5), or nothing
 */
public class DoubleTextField extends TextField {

    public DoubleTextField() {
        setTextFormatter(new TextFormatter<>(change -> change.getControlNewText().matches("[0-9]*(\\.[0-9]*)?") ? change : null));
    }
}
