/*
 * Describes one command parameter as CommandParamGrid shows and edits it: display texts, numeric
 * bounds, a default, a picklist, editing flags, an escape value and a type code, each with a
 * getter and a setter.
 */
package com.st.mtt.bletooljavafxui;

public interface CommandParamItf {  
    
    /** List of regular types of param **/
    public final String TYPE_INTEGER = "int";
    /**
     * CommandParamGrid compares the type with the literal "hex" to widen fields for the prefix.
     */
    public final String TYPE_HEXA = "hex";
    public final String TYPE_STRING = "string";
    public final String TYPE_HEX_STRING = "hexstring";
    public final String TYPE_IPV6 = "ipv6";

    public String getParameter();

    public String getValue();

    public String getLiteral();

    public String getInfo();

    public String getMinValue();

    public String getMaxValue();

    public String getDefaultValue();

    /**
     * Semicolon-separated list of items for the ComboBox.
     */
    public String getPicklist();

    public Boolean getIsEditable();

    public Boolean getIsEnumerable();

    public Boolean getNeedAction();
    
    /**
     * A value equal to this skips the range check.
     */
    public String getEscapeValue();

    public String getType();
    
    public Boolean getIsOptional();
    
    public void setParameter(String parameter);

    public void setValue(String value);

    public void setLiteral(String literal);

    public void setInfo(String info);

    public void setMinValue(String minValue);

    public void setMaxValue(String maxValue);

    public void setDefaultValue(String defaultValue);

    public void setPicklist(String picklist);

    public void setIsEditable(Boolean isEditable);

    public void setIsEnumerable(Boolean isEnumerable);

    public void setNeedAction(Boolean needAction);
    
    public void setEscapeValue(String escapeValue);

    public void setType(String type);
    
    public void setIsOptional(Boolean isOptional);
}
