/*
 * Maps each event, keyed by a group byte and an id byte, to the ordered names of its parameters
 * taken from EHciEventParameters. Both static lookups scan the constants in declaration order and
 * fall back to ACI_UNKNOW_EVENT. One returns the name and the other the constant.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EL2CAPEvent {
	
	ACI_L2CAP_CONNECTION_UPDATE_RESP_EVENT(	(byte) 0x02	,	(byte) 0x00	,new String[]{
					EHciEventParameters.CONN_HANDLE_EVENT.name(),
					EHciEventParameters.EVENT_DATA_LENGTH.name(),
					EHciEventParameters.CODE.name(),
					EHciEventParameters.IDENTIFIER_EVENT.name(),
					EHciEventParameters.L2CAP_LENGTH.name(),
					EHciEventParameters.RESULT.name()										}),
	
	ACI_L2CAP_PROC_TIMEOUT_EVENT(						(byte) 0x02	,	(byte) 0x01	,new String[]{
					EHciEventParameters.CONN_HANDLE_COMMAND.name(),
					EHciEventParameters.EVENT_DATA_LENGTH_ALWAYS0.name()					 	}),
	
	ACI_L2CAP_CONNECTION_UPDATE_REQ_EVENT(				(byte) 0x02	,	(byte) 0x02	,new String[]{
					EHciEventParameters.CONN_HANDLE_UPDATE.name(),
					EHciEventParameters.EVENT_DATA_LENGTH.name(),
					EHciEventParameters.IDENTIFIER_EVENT.name(),
					EHciEventParameters.L2CAP_LENGTH.name(),
					EHciEventParameters.INTERVAL_MIN_EVENT.name(),
					EHciEventParameters.INTERVAL_MAX_EVENT.name(),
					EHciEventParameters.SLAVE_LATENCY_EVENT.name(),
					EHciEventParameters.TIMEOUT_MULT.name()										}),
	
	ACI_L2CAP_COMMAND_REJECT_EVENT(						(byte) 0x02	,	(byte) 0x0A	,new String[]{
					EHciEventParameters.CONNECTION_HANDLE_COS_CHANNEL.name(),
					EHciEventParameters.IDENTIFIER_IDENTIFIER_RESPONSE.name(),
					EHciEventParameters.REASON_L2CAP.name(),
					EHciEventParameters.EVENT_DATA_LENGTH.name(),
					EHciEventParameters.DATA_REASON.name()										}),
	
	
	/**
	 * Fallback with a null parameter list. All other events here use group 0x02, so only the pair
	 * (0x00, 0x00) reaches it by an actual match rather than by default.
	 */
	ACI_UNKNOW_EVENT								(	(byte) 0x00	,	(byte) 0x00	,null);
	
	
	private byte egid;
	private byte eid;
	private String[] eventParam;
	private String description;
	/**
	 * The constructor never changes this, so every event reports HCI_COMMAND_PACKET.
	 */
	private EHCIPacketIndicator packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
	
	private EL2CAPEvent(byte egid, byte ied, String[] eventParam){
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
		for( EL2CAPEvent e : EL2CAPEvent.values()){
			// The first match wins; for example (0x02, 0x0A) returns
			// "ACI_L2CAP_COMMAND_REJECT_EVENT", while (0x02, 0x03) falls through to the fallback
			// name.
			if(	(e.getEGID() == egid ) && (e.getEID() == ied))
				return e.name();
		}
		return EL2CAPEvent.ACI_UNKNOW_EVENT.name();
	}
	
	/**
	 * @param egid
	 * @param eid
	 * @return event
	 * 
	 * 	return the event depending input parameter
	 */
	public static EL2CAPEvent getHCICmd(byte egid, byte eid){
		// Uses the same match rule as getECodeName but returns the constant, so its parameter list
		// can be read.
		for( EL2CAPEvent e : EL2CAPEvent.values()){
			if(	(e.getEGID() == egid ) && (e.getEID() == eid))
				return e;
		}
		return EL2CAPEvent.ACI_UNKNOW_EVENT;
	}
	
	public EHCIPacketIndicator getPacketType(){
		return packetType;
	}
	
	/**
	 * Always null, since the constructor sets description to null.
	 */
	public String getDescription(){
		return description;
	}
}
