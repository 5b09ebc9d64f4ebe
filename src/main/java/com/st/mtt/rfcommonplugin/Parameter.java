/*
 * Holds one named value tagged as an int, a decimal string or a hex string, and converts it on
 * each read. The constructors fix the tag, and each getter switches on it to produce an int, a
 * decimal string or a "0x"-prefixed hex string. The static getId maps an external name back to its
 * ParameterId.
 */
package com.st.mtt.rfcommonplugin;

public class Parameter
{
    /**
     * Each constant carries an external name, and getId(String) matches against that name rather
     * than the constant name, so "Power" resolves to TX_LEVEL.
     */
    public enum ParameterId {
        UNDEF("Undef"),
        PORT("Port"),
        TX_LEVEL("Power"),
        CHANNEL("Channel"),
        VERSION("Version"),
        CMD_LINE("CmdLine"),
        REGISTER_ADDRESS("Address"),
        REGISTER_VALUE("Value"),
        CMD_RESULT("Result"),
        RX_NB_TOTAL("nbPacket"),
        RX_LAST_FRAME("frameReceived"),
        RX_RSSI("rssi"),
        RX_LQI("lqi"),
        ERROR_CODE("ErrorCode");
        
        private String name;

        ParameterId(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    public enum ParameterType {
        INT,
        STRING,
        HEXSTRING
    }
    
    protected ParameterId id;
    protected int intValue;
    protected String stringValue;
    protected ParameterType type;
    
    public Parameter(ParameterId id, int intValue)
    {
        this.id = id;
        this.intValue = intValue;
        this.type = ParameterType.INT;
    }
    
    public Parameter(ParameterId id, String stringValue)
    {
        this.id = id;
        this.stringValue = stringValue;
        this.type = ParameterType.STRING;
    }
    
    /**
     * Accepts only STRING or HEXSTRING; INT throws UnsupportedOperationException. HEXSTRING text
     * is passed through GenericFunctions.remove0x before being stored, and the getters later parse
     * it in base 16.
     */
    public Parameter(ParameterId id, String stringValue, ParameterType type)
    {
        this.id = id;
        this.type = type;
        
        switch (type)
        {
            case STRING: this.stringValue = stringValue;break;
            case HEXSTRING: this.stringValue = GenericFunctions.remove0x(stringValue);break;
            case INT:
            default: throw new UnsupportedOperationException("INT type not supported for string");
        }
    }
    
    public ParameterId getId()
    {
        return id;
    }

    /**
     * Linear, case-sensitive scan over all constants that returns null when no name matches. A
     * null paramName throws NullPointerException because equals is called on it.
     */
    public static ParameterId getId(String paramName)
    {
        for (ParameterId p : ParameterId.values())
        {
            if (paramName.equals(p.getName()))
            {
                return p;
            }
        }

        return null;
    }
    
    /**
     * STRING is parsed as decimal and HEXSTRING as base 16, so "1A" gives 26. Non-numeric text
     * throws NumberFormatException.
     */
    public int getInt()
    {
        int returnValue = 0;
        switch (type)
        {
            case INT: returnValue = intValue;break;
            case STRING: returnValue = Integer.valueOf(stringValue);break;
            case HEXSTRING: returnValue = Integer.valueOf(stringValue, 16);break;
        }
        return returnValue;
    }
    
    public String getString()
    {
        String returnValue = "";
        switch (type)
        {
            case INT: returnValue = String.valueOf(intValue);break;
            case STRING: returnValue = stringValue;break;
            // Hex text is converted to decimal text, so "ff" gives "255".
            case HEXSTRING: returnValue = Integer.valueOf(stringValue, 16).toString();break;
        }
        return returnValue;
    }
    
    /**
     * Digits come from Integer.toHexString in lowercase. They are padded to an even count and then
     * prefixed: 10 gives "a" and then "0x0a", while 255 gives "0xff". A negative int gives
     * two's-complement digits, so -1 gives "0xffffffff".
     */
    public String getHexString()
    {
        String returnValue = "";
        switch (type)
        {
            case INT: returnValue = Integer.toHexString(intValue);break;
            case STRING: returnValue = Integer.toHexString(Integer.valueOf(stringValue));break;
            case HEXSTRING: returnValue = stringValue;break;
        }
        // Only HEXSTRING text keeps the case it was given, because it is returned as stored before
        // padding.
        if (returnValue.length()%2==0)
        {
            returnValue = "0x"+ returnValue;
        }
        else
        {
            returnValue = "0x0"+ returnValue;
        }
        return returnValue;
    }

    @Override
    public String toString()
    {
        // INT prints intValue; both string types print the stored text.
        if (type==ParameterType.INT)
        {
            return "Parameter{" + "id=" + id + ", intValue=" + intValue + '}';
        }
        else
        {
            return "Parameter{" + "id=" + id + ", stringValue=" + stringValue + '}';
        }
    }

}
