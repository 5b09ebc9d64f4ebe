/*
 * Names the command groups by their group byte and maps a byte back to a constant name.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EOFGValue {
	LINK_CONTROL_COMMANDS("Link control commands"						, (byte) 0x01),
	LINK_POLICY_COMMANDS("Link policy commands" 						, (byte) 0x02),
	CONTROLLER_AND_BASEBAND_COMMANDS("Controller and baseband commands"	, (byte) 0x03),
	INFORMATION_PARAMETERS("Information parameters" 					, (byte) 0x04),
	STATUS_PARAMETERS("Status parameters" 								, (byte) 0x05),
	TESTING_COMMANDS("Testing commands" 								, (byte) 0x06),
	LE_CONTROLLER_COMMANDS("LE controller commands" 					, (byte) 0x08),
	VENDOR_SPECIFIC_COMMANDS("Vendor specific commands" 				, (byte) 0x3f);
	
	
	
	private final String groupeName;
	/**
	 * Every value here, including 0x3f, is positive as a signed byte, so comparing it with a byte
	 * argument works without masking.
	 */
	private final byte ogf;
	
	private EOFGValue(String groupeName, byte ogf){
		this.groupeName = groupeName;
		this.ogf = ogf;
	}
	
	public String groupeName(){
		return groupeName;
	}
	
	public byte getOGF(){
		return ogf;
	}
	
	/**
	 * Returns the constant name, not groupeName; for example 0x08 gives "LE_CONTROLLER_COMMANDS",
	 * while 0x07, which no constant holds, gives "OpCode unknow".
	 */
	public static String getOGFName(byte ogf){
		for(EOFGValue OGFIndex : values())
			if(OGFIndex.getOGF() == ogf){
				return OGFIndex.name();
		}
		return "OpCode unknow";
	}
	
}
