package com.st.mtt.bletoolaciprotocol;

/**
 * The different GAP Events
 */
public enum EGAPEvent 
{
    /**
     * Each constant is (egid, eid, parameter names). Every GAP event uses egid 0x01, matching
     * EEGIDValue.GAP, and eid 0x06 has no entry. A null array means no parameters are listed, and
     * names come from EHciEventParameters constants.
     */
    ACI_GAP_LIMITED_DISCOVERABLE_EVENT((byte) 0x01, (byte) 0x00, null),
    ACI_GAP_PAIRING_COMPLETE_EVENT ((byte) 0x01, (byte) 0x01, new String[] {EHciEventParameters.STATUS_EVENT.name()}),
    ACI_GAP_PASS_KEY_REQ_EVENT  ((byte) 0x01, (byte) 0x02 ,new String[] {EHciEventParameters.CONN_HANDLE_EVENT_PASSKEY.name()}),
    ACI_GAP_AUTHORIZATION_REQ_EVENT  ((byte) 0x01, (byte) 0x03 , new String[] {EHciEventParameters.CONN_HANDLE_EVENT_AUTORIZATION.name()}),
    ACI_GAP_SLAVE_SECURITY_INITIATED_EVENT ((byte) 0x01, (byte) 0x04, null),
    ACI_GAP_BOND_LOST_EVENT ((byte) 0x01, (byte) 0x05, null),
    ACI_GAP_PROC_COMPLETE_EVENT ((byte) 0x01, (byte) 0x07, new String[] {EHciEventParameters.PROCEDURE_CODE.name(), EHciEventParameters.STATUS_GAP_PROC.name(),EHciEventParameters.PROCEDURE_SPECIFIC_DATA.name() }),
    ACI_GAP_ADDR_NOT_RESOLVED_EVENT  ((byte) 0x01, (byte) 0x08, new String[] {EHciEventParameters.CONN_HANDLE_PRIVATE_ADDRESS.name()}),
    ACI_GAP_NUMERIC_COMPARISON_VALUE_EVENT ((byte) 0x01, (byte) 0x09, new String[] {EHciEventParameters.CONNECTION_HANDLE_GATT_CMD.name(),EHciEventParameters.CONFIRM_YES_NO.name()}),
    ACI_GAP_KEYPRESS_NOTIFICATION_EVENT ((byte) 0x01, (byte) 0x0A, new String[] {EHciEventParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciEventParameters.NOTIFICATION_TYPE.name()}),

    /**Unknown event*/
    ACI_UNKNOW_EVENT((byte) 0x00, (byte) 0x00, null);
    
	private byte egid;
	private byte eid;
	/**
	 * getEventParam returns this array itself, so changing it changes the shared constant for
	 * every user.
	 */
	private String[] eventParam; 
	private String description;
    private EHCIPacketIndicator packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
    
        /**
         * Instantiates a new GAP Event .
         * 
         * @param egid the egid
         * @param eid the eid
         * @param parameters the parameters
         */
        EGAPEvent(byte egid, byte eid,String[] parameters){
            this.egid=egid;	
            this.eid=eid;
            this.eventParam = parameters;
            // description is always null, so getDescription returns null for every event.
            this.description = null;
        }
	
        /**
         * Gets the egid.
         * 
         * @return the egid
         */
        public byte getEGID() { return egid; }
	
        /**
         * Gets the eid.
         * 
         * @return the eid
         */
        public byte getEID() { return eid; }
    
        /**
         * Gets the event param.
         * 
         * @return the event param
         */
        public String[] getEventParam() {return eventParam;}

        /**
         * Gets the e code name.
         * 
         * @param egid the egid
         * @param eid the eid
         * @return the e code name
         */
        public static String getECodeName(byte egid, byte eid){
            // Scans in declaration order and needs both egid and eid to match. (0x01, 0x00) maps
            // to the limited discoverable event, not the unknown one.
            for( EGAPEvent event : EGAPEvent.values() ) {
                if ((event.getEGID() == egid) && (event.getEID() == eid)){
                    return event.name();
                }
            }
            return ACI_UNKNOW_EVENT.name();
	}
        
        /**
         * Same match rule as getECodeName, but returns the constant instead of its name.
         */
        public static EGAPEvent getHCICmd(byte egid, byte eid){
            for( EGAPEvent event : EGAPEvent.values() ) {
                if ((event.getEGID() == egid) && (event.getEID() == eid)){
                    return event;
                }
            }
            return ACI_UNKNOW_EVENT;
	}
        
        
        public EHCIPacketIndicator getPacketType() {
            return packetType;
        }

        /**
         * Gets the Description of the command
         * @return : description
         */
        public String getDescription() {
            return description;
        }
}
