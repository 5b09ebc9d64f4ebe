package com.st.mtt.bletoolaciprotocol;

/**
 * Control the possible value of the CGID, each enumeration index represent what the CGID is possible (can be validate)
 * A command GAP is for example used in the GAPCmd
 */
public enum ECGIDValue {
    
    /**
     * Command group codes: GATT is 0x02 and L2CAP is 0x03, the reverse of the event group codes in
     * EEGIDValue, so the two tables cannot be swapped.
     */
    HAL(     (byte)(0x00),  new String( "HCI extension commands")),
    GAP(     (byte)(0x01),  new String( "Generic access profile commands")),
    GATT(    (byte)(0x02),  new String( "Generic attribute profile commands")),
    L2CAP(   (byte)(0x03),  new String( "L2CAP commands")); 

    private final byte cgid;
    private final String description;

    
    /**
     * Instantiates a new CGID value.
     * 
     * @param cgid the byte value (the CGID decoded)
     * @param description the description
     */
    ECGIDValue(byte cgid, String description){
        this.cgid = cgid;	
        this.description = description;
    }
	
    
    /**
     * Gets the CGID value.
     * 
     * @return the CGID
     */
    private byte cgid() { return cgid; }
    
    /**
     * Gets the CGID name ( from the CGID value )
     * 
     * @param cgid the bytes value
     * @return the CGID name
     */
    public static String getCGIDName(byte cgid){
        // An unmatched byte returns the text "OpCode unknow", never null.
        String name= "OpCode unknow";
    	
    	for( ECGIDValue CGIDIndex : ECGIDValue.values() ) {
    		if(CGIDIndex.cgid() == cgid){
                name= CGIDIndex.name();
                break;
            }
        }
        return name;
    }
}
