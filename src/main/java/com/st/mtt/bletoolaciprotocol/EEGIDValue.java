package com.st.mtt.bletoolaciprotocol;

/**
 * Control the possible value of the EGID is possible (can be validate)
 */
public enum EEGIDValue {
    
    HAL(     (byte)(0x00), "HCI extension events"),
    GAP(     (byte)(0x01), "Generic access profile events"),
    /**
     * For events, L2CAP is 0x02 and GATT is 0x03, the reverse of ECGIDValue.
     */
    L2CAP(   (byte)(0x02), "L2CAP events"),
    GATT(    (byte)(0x03), "Generic attribute profile events");
    
	private final byte cgid;
	private final String description;

        /**
         * Instantiates a new EGID value.
         * 
         * @param cgid the CGID value
         * @param description the description
         */
        EEGIDValue(byte cgid, String description){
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
         * Gets the name of the current CGID value  
         * @param cgid the CGID in byte
         * @return the CGID name (associate to the value)
         */
        public static String getCGIDName(byte cgid){
            // An unmatched byte returns the text "OpCode unknow", never null.
            String name= "OpCode unknow";
            
            for( EEGIDValue CGIDIndex : EEGIDValue.values() ) {
                if(CGIDIndex.cgid() == cgid){
                    name= CGIDIndex.name();
                    break;
                }
            }
            return name;
	}
}
