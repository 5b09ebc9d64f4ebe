/*
 * Maps a two-byte key, held in fields named ogf and ocf, to command and event parameter names. Its
 * lookups scan the constants in declaration order and fall back to EVT_UNKNOW.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EVSEvent {
	
	/**
	 * Its parameter names come from EHciCmdParameters, and its event parameter list is null.
	 */
	EVT_BLUE_INITIALIZED(	(byte) 0x00	,	(byte) 0x01	,new String[]{
									EHciCmdParameters.CONNECTION_HANDLE.name(),
									EHciCmdParameters.REASON.name()}, null															),
	
	EVT_UNKNOW(							(byte) 0x00	,	(byte) 0x00	,null						,null														);
	
	
	
	private byte ogf;
	private byte ocf;
	private String[] cmdParam;
	private String[] eventParam;
	private String description;
	/**
	 * Fixed at HCI_COMMAND_PACKET for every constant, since the constructor never sets it.
	 */
	private EHCIPacketIndicator packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
	
	private EVSEvent(byte ogf, byte ocf, String[] cmdParam, String[] eventParam){
		this.ogf = ogf;
		this.ocf = ocf;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = null;
		
	}
	
	public byte getOGF(){
		return ogf;
	}
	
	public byte getOCF(){
		return ocf;
	}
	
	public String[] getCmdParam(){
		return cmdParam;
	}
	
	public String[] getEventParam(){
		return eventParam;
	}
	
	
	/**
	 * @param ogf
	 * @param ocf
	 * @return opCodeName
	 * 
	 * 		Return the OpCode depending input parameter
	 */
	public static String getOpCodeName(byte ogf, byte ocf){
		for( EVSEvent e : EVSEvent.values()){
			// The first match wins; (0x00, 0x01) returns "EVT_BLUE_INITIALIZED", and any other
			// pair returns the fallback name.
			if(	(e.getOGF() == ogf ) && (e.getOCF() == ocf))
				return e.name();
		}
		return EVSEvent.EVT_UNKNOW.name();
	}
	
	/**
	 * @param ogf
	 * @param ocf
	 * @return HCICmd
	 * 
	 * 	return HCICmd depending input parameter
	 */
	public static EVSEvent getHCICmd(byte ogf, byte ocf){
		for( EVSEvent e : EVSEvent.values()){
			if(	(e.getOGF() == ogf ) && (e.getOCF() == ocf))
				return e;
		}
		return EVSEvent.EVT_UNKNOW;
	}
	
	public EHCIPacketIndicator getPacketType(){
		return packetType;
	}
	
	/**
	 * Always null; the constructor never takes a description.
	 */
	public String getDescription(){
		return description;
	}
}
