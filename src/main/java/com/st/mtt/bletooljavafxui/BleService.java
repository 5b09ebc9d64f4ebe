/*
 * Implements CommandParamItf as a plain holder for three strings, parameter, value and literal,
 * each starting empty and changed only through its own setter. Every other getter returns a fixed
 * answer: an empty info string, "-1" for min, max, default, picklist, escape value and type, false
 * for editable, enumerable and need-action, and true for optional. The setters for those fixed
 * properties throw UnsupportedOperationException, so code that handles items through the interface
 * must not call them on this class.
 */
package com.st.mtt.bletooljavafxui;

public  class BleService implements CommandParamItf {
    /**
     * These start as empty strings, so the getters return null only if a caller stores null.
     */
    private String parameter="";
    private String value="";
    private String literal="";

    @Override
    public String getParameter() {
        return parameter;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    @Override
    public String getInfo() {
        return "";
    }

    @Override
    public String getMinValue() {
        // The "-1" answers are the same for every instance and cannot be changed, since the
        // matching setters throw.
        return "-1";
    }

    @Override
    public String getMaxValue() {
        return "-1";
    }

    @Override
    public String getDefaultValue() {
        return "-1";
    }

    @Override
    public String getPicklist() {
        return "-1";
    }

    @Override
    public Boolean getIsEditable() {
        return false;
    }

    @Override
    public Boolean getIsEnumerable() {
        return false;
    }

    @Override
    public Boolean getNeedAction() {
        return false;
    }

    @Override
    public String getEscapeValue() {
        return "-1";
    }

    @Override
    public String getType() {
        return "-1";
    }

    @Override
    public Boolean getIsOptional() {
        // Always reports optional, unlike the false flags above.
        return true;
    }

    @Override
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void setLiteral(String literal) {
        this.literal = literal;
    }

    @Override
    public void setInfo(String info) {
        // Every setter from here down throws; only setParameter, setValue and setLiteral change
        // state.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setMinValue(String minValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setMaxValue(String maxValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setPicklist(String picklist) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setIsEditable(Boolean isEditable) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setIsEnumerable(Boolean isEnumerable) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setNeedAction(Boolean needAction) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setEscapeValue(String escapeValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setType(String type) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setIsOptional(Boolean isOptional) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
   
}
