/*
 * Maps each event, keyed by a group byte and an id byte, to the ordered names of its parameters,
 * which are constant names of EHciEventParameters. The two static lookups scan the constants in
 * declaration order and fall back to EVT_UNKNOW when no pair matches. One returns the constant's
 * name and the other the constant itself.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EHalEvent {
	ACI_BLUE_INITIALIZED_EVENT(									(byte) 0x00	,	(byte) 0x01	,new String[]{
				EHciEventParameters.REASON_CODE.name()}),
	
	ACI_BLUE_EVENTS_LOST_EVENT(									(byte) 0x00	,	(byte) 0x02	,new String[]{
				EHciEventParameters.LOST_EVENTS_MAP.name()}),
	
	ACI_BLUE_CRASH_INFO_EVENT(									(byte) 0x00	,	(byte) 0x03	,new String[]{
				EHciEventParameters.CRASH_TYPE.name(),
				EHciEventParameters.SP.name(),
				EHciEventParameters.R0.name(),
				EHciEventParameters.R1.name(),
				EHciEventParameters.R2.name(),
				EHciEventParameters.R3.name(),
				EHciEventParameters.R12.name(),
				EHciEventParameters.LR.name(),
				EHciEventParameters.PC.name(),
				EHciEventParameters.XPSR.name(),
				EHciEventParameters.DEBUG_DATA_LENGTH.name(),
				EHciEventParameters.DEBUG_DATA.name()}),
	
	ACI_HAL_END_OF_RADIO_ACTIVITY_EVENT(						(byte) 0x00	,	(byte) 0x04	,new String[]{
				EHciEventParameters.LAST_STATE.name(),
				EHciEventParameters.NEXT_STATE.name(),
				EHciEventParameters.NEXT_STATE_SYSTIME.name()}),
	
	ACI_HAL_SCAN_REQ_REPORT_EVENT(								(byte) 0x00	,	(byte) 0x05	,new String[]{
				EHciEventParameters.RSSI.name(),
				EHciEventParameters.PEER_ADDRESS_TYPE_3ENUM.name(),
				EHciEventParameters.PEER_ADDRESS.name()}),
	
	ACI_HAL_FW_ERROR_EVENT(										(byte) 0x00	,	(byte) 0x06	,new String[]{
				EHciEventParameters.FW_ERROR_TYPE.name(),
				EHciEventParameters.DATA_LENGTH.name(),
				EHciEventParameters.DATA.name()}),
	
	
	/**
	 * Fallback for unmatched lookups, and its parameter list is null, so callers must check before
	 * iterating. Because it holds the pair (0x00, 0x00), a lookup of that pair also lands here by
	 * an actual match.
	 */
	EVT_UNKNOW								(	(byte) 0x00	,	(byte) 0x00	,null);
	
	
	
	private byte egid;
	private byte eid;
	private String[] eventParam;
	private String description;
	/**
	 * The constructor never sets this, so every constant reports HCI_COMMAND_PACKET.
	 */
	private EHCIPacketIndicator packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
	
	private EHalEvent(byte egid, byte ied, String[] eventParam){
		this.egid = egid;
		this.eid = ied;
		this.eventParam = eventParam;
		this.description = null;
		
	}
	
	public byte getEGID(){
		return egid;
	}
	
	public byte getEID(){
		return eid;
	}
	
	public String[] getEventParam(){
		return eventParam;
	}
	
	
	/**
	 * @param egid
	 * @param ied
	 * @return event code name
	 * 
	 * 		Return the event name depending input parameter
	 */
	public static String getECodeName(byte egid, byte ied){
		// The first match in declaration order wins; for example (0x00, 0x05) returns
		// "ACI_HAL_SCAN_REQ_REPORT_EVENT".
		for( EHalEvent e : EHalEvent.values()){
			if(	(e.getEGID() == egid ) && (e.getEID() == ied))
				return e.name();
		}
		return EHalEvent.EVT_UNKNOW.name();
	}
	
	/**
	 * @param egid
	 * @param eid
	 * @return event
	 * 
	 * 	return the event depending input parameter
	 */
	public static EHalEvent getHCICmd(byte egid, byte eid){
		// Uses the same scan as getECodeName but returns the constant, so both lookups agree on
		// every pair and the parameter list can be read from the result.
		for( EHalEvent e : EHalEvent.values()){
			if(	(e.getEGID() == egid ) && (e.getEID() == eid))
				return e;
		}
		return EHalEvent.EVT_UNKNOW;
	}
	
	public EHCIPacketIndicator getPacketType(){
		return packetType;
	}
	
	/**
	 * Always null here, since the only constructor sets description to null.
	 */
	public String getDescription(){
		return description;
	}
}
