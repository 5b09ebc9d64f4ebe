/*
 * Stores a command parameter description as plain fields, each text field starting empty and
 * isOptional starting false. Name, type, value, info, bounds, default, picklist and the optional
 * flag round-trip through their setters and getters. The other properties are fixed: their getters
 * return constants and the matching setters discard their argument, so a loader calling every
 * setter cannot change them. Whether the parameter is enumerable is derived on each call from
 * whether the picklist is non-empty.
 */
package com.st.mtt.bletooljavafxui;

/**
 * Parameter of an OpenThread CLI command, as the OpenThread plugin describes it.
 * It has no literal, is always editable, and any edit rebuilds the command line.
 */
public class OtCmdParam implements CommandParamItf {

    /**
     * Empty defaults let the getters return a string before any setter has run.
     */
    private String parameter = "";
    private String type = "";
    private String value = "";
    private String info = "";
    private String minValue = "";
    private String maxValue = "";
    private String defaultValue = "";
    private String picklist = "";
    private Boolean isOptional = false;

    @Override
    public String getParameter() { return parameter; }

    @Override
    public String getValue() { return value; }

    @Override
    public String getLiteral() { return "-1"; }

    @Override
    public String getInfo() { return info; }

    @Override
    public String getMinValue() { return minValue; }

    @Override
    public String getMaxValue() { return maxValue; }

    @Override
    public String getDefaultValue() { return defaultValue; }

    @Override
    public String getPicklist() { return picklist; }

    @Override
    public Boolean getIsEditable() { return true; }

    /**
     * Computed rather than stored: setPicklist with any non-empty text, even a single option,
     * makes this true, and empty text makes it false.
     */
    @Override
    public Boolean getIsEnumerable() { return !picklist.isEmpty(); }

    @Override
    public Boolean getNeedAction() { return true; }

    @Override
    public String getEscapeValue() { return ""; }

    @Override
    public String getType() { return type; }

    @Override
    public Boolean getIsOptional() { return isOptional; }

    @Override
    public void setParameter(String parameter) { this.parameter = parameter; }

    @Override
    public void setValue(String value) { this.value = value; }

    /**
     * Discarded, so getLiteral stays "-1" whatever a caller sets.
     */
    @Override
    public void setLiteral(String literal) { }

    @Override
    public void setInfo(String info) { this.info = info; }

    @Override
    public void setMinValue(String minValue) { this.minValue = minValue; }

    @Override
    public void setMaxValue(String maxValue) { this.maxValue = maxValue; }

    @Override
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

    @Override
    public void setPicklist(String picklist) { this.picklist = picklist; }

    /**
     * Discarded, so getIsEditable keeps returning true.
     */
    @Override
    public void setIsEditable(Boolean isEditable) { }

    @Override
    public void setIsEnumerable(Boolean isEnumerable) { }

    @Override
    public void setNeedAction(Boolean needAction) { }

    @Override
    public void setEscapeValue(String escapeValue) { }

    @Override
    public void setType(String type) { this.type = type; }

    @Override
    public void setIsOptional(Boolean isOptional) { this.isOptional = isOptional; }
}
