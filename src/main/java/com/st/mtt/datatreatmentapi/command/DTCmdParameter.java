package com.st.mtt.datatreatmentapi.command;

import com.st.mtt.datatreatmentapi.exception.DTInstantiationException;

/**
 * DTCmdParameter is a named and typed parameter of a {@link DTCommand}.<br>
 * Its value starts as the default value given at construction.<br>
 *
 */
public class DTCmdParameter {

    /**
     * Parameter types.<br>
     */
    public enum Type {
        TEXT
    }
    private final String name;  // name of the parameter inside the command
    final Type type;    // type of the value
    private String value;   // current value

    /**
     * Construct a parameter.<br>
     *
     * @param name name of the parameter (not null nor empty)
     * @param type type of the parameter
     * @param defaultValue initial value
     *
     * @exception DTInstantiationException if the name is null or empty
     */
    public DTCmdParameter(String name, Type type, String defaultValue) {
        if (name == null || name.isEmpty()) {
            throw new DTInstantiationException("parameter name is null or empty");
        }
        this.name = name;
        this.type = type;
        this.value = defaultValue;
    }

    /**
     * @return the name of the parameter
     */
    public String getName() {
        return name;
    }

    /**
     * @return the current value of the parameter
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    void setValue(String value) {
        this.value = value;
    }
}
