/*
 * Holds one command parameter as plain strings and flags behind the CommandParamItf accessors, so
 * callers read and edit its value, limits, default, picklist and escape value. Type and
 * optionality are fixed: the type is always reported as hex, the parameter is never optional, and
 * their setters discard what they receive.
 */
package com.st.mtt.bletooljavafxui;

public class AciCmdParam implements CommandParamItf{

    private String parameter;
    private String value;
    private String literal;
    private String info;
    private String minValue;
    private String maxValue;
    private String defaultValue;
    private boolean isEditable;
    private boolean isEnumerable;
    private boolean needCheck;
    private String  escapeValue;
    private String picklist;
   
    @Override
    public String getParameter() { return parameter; }

    @Override
    public String getValue() { 
        if( "0x".equals(value)){
            return "";
        }else{
            return value;
        }        
    }

    @Override
    public String getLiteral() { return literal; }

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
    public Boolean getIsEditable() { return isEditable; }

    @Override
    public Boolean getIsEnumerable() { return isEnumerable; }

    /**
     * Reads the needCheck field, which setNeedAction writes.
     */
    @Override
    public Boolean getNeedAction() { return needCheck; }

    @Override
    public String getEscapeValue() { return escapeValue; }

    @Override
    public void setParameter(String parameter) { this.parameter = parameter; }

    @Override
    public void setValue(String value) { this.value = value; }

    @Override
    public void setLiteral(String literal) { this.literal = literal; }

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
     * The Boolean argument is unboxed into a primitive field, so passing null throws
     * NullPointerException; the same holds for the two setters below.
     */
    @Override
    public void setIsEditable(Boolean isEditable) { this.isEditable = isEditable; }

    @Override
    public void setIsEnumerable(Boolean isEnumerable) { this.isEnumerable = isEnumerable; }

    @Override
    public void setNeedAction(Boolean needCheck) { this.needCheck = needCheck; }

    @Override
    public void setEscapeValue(String escapeValue) { this.escapeValue = escapeValue; }

    /**
     * Fixed answer regardless of setType, which stores nothing.
     */
    @Override
    public String getType() {return "hex"; }

    @Override
    public Boolean getIsOptional() { return false;}

    /**
     * No-op: type and optionality are constants returned by getType and getIsOptional.
     */
    @Override
    public void setType(String type) { }

    @Override
    public void setIsOptional(Boolean isOptional) { }

}
