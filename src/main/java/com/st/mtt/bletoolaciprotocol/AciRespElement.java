/*
 * Carries one decoded field of a response: its parameter name, raw bytes, literal text and info,
 * plus optional editing metadata (default, min, max, pick list, escape value, flags and value
 * type) all held as strings. Three constructors fill progressively more of these; whatever a
 * constructor does not take stays null, and the getters return fields directly.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 *
 * An Element of the response decoded AciRespElement contains 
 * things like Length, Value ,Literal etc....
 */
public class AciRespElement {
    
    /**
     * Parameter name; ACI logs this for the sixth element of a response.
     */
    private String parameters;
    /**
     * The array is stored and returned as given, not copied, so changes by the caller show
     * through.
     */
    private byte[] value;
    private String literal;
    private String info;
    private String defaultValue;
    private String minValue;
    private String maxValue;
    private String pickList;
    private String escapeValue;
    /**
     * These flags are kept as the strings passed in, not parsed into booleans.
     */
    private String isEditable;
    private String isNeedCheck;
    private String isEnumerable;
    private String typeOfValue;
        
    
    /**
     * Fills everything except typeOfValue, which remains null.
     */
    public AciRespElement(String parameters, byte[] value, String literal, String info, String defaultValue, String minValue, String maxValue, String pickList, String escapeValue, String isEditable, String isNeedCheck, String isEnumerable) {
        this.parameters = parameters;
        this.value = value;
        this.literal = literal;
        this.info = info;     
        this.defaultValue = defaultValue;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.pickList = pickList;
        this.escapeValue = escapeValue;
        this.isEditable = isEditable;
        this.isNeedCheck = isNeedCheck;
        this.isEnumerable = isEnumerable;
        }

    
    public AciRespElement(String parameters, byte[] value, String literal, String info, String defaultValue, String minValue, String maxValue, String pickList, String escapeValue, String isEditable, String isNeedCheck, String isEnumerable, String typeOfValue) {
        this.parameters = parameters;
        this.value = value;
        this.literal = literal;
        this.info = info;     
        this.defaultValue = defaultValue;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.pickList = pickList;
        this.escapeValue = escapeValue;
        this.isEditable = isEditable;
        this.isNeedCheck = isNeedCheck;
        this.isEnumerable = isEnumerable;
        this.typeOfValue = typeOfValue;

        }
    /**
     * Minimal form: only name, bytes, literal and info are set; every metadata getter then returns
     * null.
     */
    public AciRespElement(String parameters, byte[] value, String literal, String info) {
        this.parameters = parameters;
        this.value = value;
        this.literal = literal;
        this.info = info; 
 
        }
    public String getParameters() {
        return parameters;
    }
    public byte[] getValue() {
        return value;
    }
    public String getLiteral() {
        return literal;
    }
    public String getInfo() {
        return info;
    }
    
    public String getMaxValue() {
        return maxValue;
    }
    
    public String getMinValue() {
        return minValue;
    }
    
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * The getter name differs from the field: it returns pickList.
     */
    public String getPickListValue() {
        return pickList;
    }

    public String getEscapeValue() {
        return escapeValue;
    }

    public String getIsEditable() {
        return isEditable;
    }

    public String getIsNeedCheck() {
        return isNeedCheck;
    }

    public String getIsEnumerable() {
        return isEnumerable;
    }
    
    public String getTypeOfValue() {
        return typeOfValue;
    }
        
}
