package com.st.ob;

/**
 * Row of an OB table: name, value and description of a bit.
 */
public class OptionBytesModel {

    private String name;
    private Bit value;
    private String description;

    /**
     * Constructor of OptionBytesModel.
     *
     * @param name name
     * @param value the bit
     * @param description detailed meaning
     */
    public OptionBytesModel(String name, Bit value, String description) {
        this.name = name;
        this.value = value;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public Bit getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

}
