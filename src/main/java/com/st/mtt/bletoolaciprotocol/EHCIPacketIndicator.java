/*
 * Maps packet type bytes to constants and readable descriptions, falling back to
 * HCI_UNKNOW_PACKET_INDICATOR for bytes it does not list.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EHCIPacketIndicator {
	
	HCI_COMMAND_PACKET((byte)0x01, new String("HCI Command Packet")),
	HCI_ACL_DATA_PACKET((byte)0x02, new String("HCI ACL Data Packet")),
	HCI_SYNCHRONOUS_DATA_PACKET((byte)0x03, new String("HCI Synchronous Data Packet")),
	HCI_EVENT_PACKET((byte)0x04, new String("HCI Event Packet")),
	HCI_M0_COMMAND_PACKET((byte)0x10, new String("HCI M0 Command Packet")),
	HCI_M0_EVENT_PACKET((byte)0x11, new String("HCI M0 Event Packet")),
	HCI_M4_COMMAND_PACKET((byte)0x20, "HCI M4 Command Packet"),
	HCI_M4_EVENT_PACKET((byte)0x21, "HCI M4 Event Packet"),
	HCI_UNKNOW_PACKET_INDICATOR((byte)0x00, new String("Packet type unknow"));

	private byte hciPacketType;
	private String hciPacketDescription;
	
	private EHCIPacketIndicator(byte hciPacketType, String hciPacketDescription){
		this.hciPacketType=hciPacketType;
		this.hciPacketDescription=hciPacketDescription;
	}
	
	public byte getHciPacketType(){
		return hciPacketType;
	}
	
	public String getHciPacketDescription(){
		return hciPacketDescription;
	}
	
	/**
	 * Checks every constant, the fallback included. So 0x00 yields "HCI_UNKNOW_PACKET_INDICATOR",
	 * while an unlisted byte such as 0x05 yields the plain string "OpCode unknow".
	 */
	public static String getPacketIndicatorName(byte hciPacketType){
        for(EHCIPacketIndicator PacketIndex : EHCIPacketIndicator.values()){
            if(PacketIndex.hciPacketType==(byte)hciPacketType)
                return PacketIndex.name();
        }
        return "OpCode unknow";
    }
	public static EHCIPacketIndicator getPacketIndicator(byte hciPacketType){
		EHCIPacketIndicator PacketIndex;
        // Stops before the last constant, which must therefore stay last. For example, 0x04
        // returns HCI_EVENT_PACKET, while 0x00 and unlisted bytes both return
        // HCI_UNKNOW_PACKET_INDICATOR.
        for(PacketIndex= EHCIPacketIndicator.values()[0];PacketIndex != EHCIPacketIndicator.HCI_UNKNOW_PACKET_INDICATOR ; PacketIndex=EHCIPacketIndicator.values()[PacketIndex.ordinal()+1]){
            if(PacketIndex.hciPacketType==(byte)hciPacketType)
                return PacketIndex;
        }
        return EHCIPacketIndicator.HCI_UNKNOW_PACKET_INDICATOR;
    }

}
