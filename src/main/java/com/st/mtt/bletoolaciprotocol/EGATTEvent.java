/*
 * Maps GATT and ATT vendor event identifiers, a group byte plus an event byte, to named constants
 * that each carry the ordered list of parameter names for that event. A caller holding the two
 * bytes of a received event resolves them with getHCICmd, or with getECodeName for just the name.
 * Both scan the constants in declaration order and fall back to EVT_UNKNOW. The constant's
 * getEventParam array then gives the EHciEventParameters names for that event, in order. No method
 * shown changes a field after construction; only the arrays handed out by getEventParam can be
 * altered.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EGATTEvent {
	/**
	 * Every listed event uses group byte 0x03, so only the second byte tells them apart. Each
	 * parameter entry is the name() string of an EHciEventParameters constant, not the constant
	 * itself.
	 */
	ACI_GATT_ATTRIBUTE_MODIFIED_EVENT(
			(byte) 0x03,
			(byte) 0x01,
			new String[] { 
					EHciEventParameters.CONN_HANDLE_ATTRIBUTE.name(),
					EHciEventParameters.ATTRIBUTE_HANDLE.name(), 
					EHciEventParameters.ATTR_DATA_LENGTH.name(),
					EHciEventParameters.OFFSET_ATTRIBUTE.name(),
					EHciEventParameters.ATTRIBUTE_VALUE.name() 
			}
			), ACI_GATT_PROC_TIMEOUT_EVENT(
					(byte) 0x03,
					(byte) 0x02,
					new String[] { 
							EHciEventParameters.CONN_HANDLE_TIMEOUT.name(),
							EHciEventParameters.EVENT_DATA_LENGTH_ALWAYS0.name() 
					}
					), ACI_ATT_EXCHANGE_MTU_RESP_EVENT(
							(byte) 0x03,
							(byte) 0x03,
							new String[] { 
									EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
									EHciEventParameters.EVENT_DATA_LENGTH_ALWAYS1.name(), 
									EHciEventParameters.SERVER_RX_MTU.name() 
							}), 
					ACI_ATT_FIND_INFO_RESP_EVENT(
							(byte) 0x03,
							(byte) 0x04,
							new String[] { 
									EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
									EHciEventParameters.FORMAT.name(),
									EHciEventParameters.EVENT_DATA_LENGTH.name(), 
									EHciEventParameters.HANDLE_UUID_PAIR.name() 
							}),
					ACI_ATT_FIND_BY_TYPE_VALUE_RESP_EVENT(
							(byte) 0x03,
							(byte) 0x05,
							new String[] { 
									EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
									EHciEventParameters.EVENT_DATA_LENGTH_INFO_LIST.name(),
									EHciEventParameters.HANDLES_INFO_LIST.name()
							}), 
					ACI_ATT_READ_BY_TYPE_RESP_EVENT(
							(byte) 0x03,
							(byte) 0x06,
							new String[] { 
									EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
									EHciEventParameters.HANDLES_VALUE_PAIR_LENGTH.name(), 
									EHciEventParameters.DATA_LENGTH_OF_PAIR_DATA.name(),
									EHciEventParameters.HANDLES_VALUE_PAIR.name() 
							}), 
					ACI_ATT_READ_RESP_EVENT(
							(byte) 0x03,
							(byte) 0x07,
							new String[] { 
									EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
									EHciEventParameters.EVENT_DATA_LENGTH_ATTIBUTE_VALUE.name(), 
									EHciEventParameters.VALUE_OF_ATTRIBUTE.name() 
							}), 
					ACI_ATT_READ_BLOB_RESP_EVENT(
							(byte) 0x03,
							(byte) 0x08,
							new String[] { 
									EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
									EHciEventParameters.EVENT_DATA_LENGTH_ATTIBUTE_VALUE.name(), 
									EHciEventParameters.VALUE_OF_ATTRIBUTE.name() 
							}), 
					ACI_ATT_READ_MULTIPLE_RESP_EVENT(
							(byte) 0x03,
							(byte) 0x09,
							new String[] { 
									EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
									EHciEventParameters.EVENT_DATA_LENGTH.name(), 
									EHciEventParameters.SET_OF_VALUE.name() 
							}), 
					ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT(
							(byte) 0x03,
							(byte) 0x0A,
							new String[] { 
									EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
									EHciEventParameters.ATTRIBUTE_DATA_LENGTH.name(),
									EHciEventParameters.ATTRIBUTE_DATA_LIST_LENGTH.name(),
									EHciEventParameters.ATTRIBUTE_DATA_LIST.name() 
							}),
					/**
					 * Shares 0x03, 0x0A with the constant above but lists
					 * ATTRIBUTE_DATA_LIST_LENGTH before ATTRIBUTE_DATA_LENGTH. Both lookups return
					 * the first match in declaration order, so bytes 0x03, 0x0A yield
					 * ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT. This constant is reached only by
					 * naming it directly.
					 */
					ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT_BLUE(
							(byte) 0x03,
							(byte) 0x0A,
							new String[] { 
									EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
									EHciEventParameters.ATTRIBUTE_DATA_LIST_LENGTH.name(),
									EHciEventParameters.ATTRIBUTE_DATA_LENGTH.name(), 
									EHciEventParameters.ATTRIBUTE_DATA_LIST.name() 
							}), 
					ACI_ATT_PREPARE_WRITE_RESP_EVENT(
							(byte) 0x03,
							(byte) 0x0C,
							new String[] { 
									EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
									EHciEventParameters.EVENT_DATA_LENGTH.name(), 
									EHciEventParameters.ATTRIBUTE_HANDLE_WRTTEN.name(),
									EHciEventParameters.OFFSET_WRITTEN.name(), 
									EHciEventParameters.PART_OF_VALUE.name() 
							}),
							ACI_ATT_EXEC_WRITE_RESP_EVENT(
									(byte) 0x03,
									(byte) 0x0D,
									new String[] { 
											EHciEventParameters.CONNECTION_HANDLE_GATT_RESP.name(),
											EHciEventParameters.EVENT_DATA_LENGTH_ALWAYS0.name() 
									}), 
									ACI_GATT_INDICATION_EVENT(
											(byte) 0x03,
											(byte) 0x0E,
											new String[] { 
													EHciEventParameters.CONN_HANDLE_EVENT.name(),
													EHciEventParameters.EVENT_DATA_LENGTH.name(), 
													EHciEventParameters.ATTRIBUTE_HANDLE_INDICATOR.name(),
													EHciEventParameters.ATTRIBUTE_VALUE.name() 
											}),
											ACI_GATT_NOTIFICATION_EVENT(
											(byte) 0x03,
											(byte) 0x0F,
											new String[] { 
													EHciEventParameters.CONN_HANDLE_EVENT.name(),
													EHciEventParameters.EVENT_DATA_LENGTH.name(), 
													EHciEventParameters.ATTRIBUTE_HANDLE_INDICATOR.name(),
													EHciEventParameters.ATTRIBUTE_VALUE.name() 
											}), 
											ACI_GATT_PROC_COMPLETE_EVENT(
											(byte) 0x03,
											(byte) 0x10,
											new String[] { 
													EHciEventParameters.CONNECTION_HANDLE_GATT_PROC.name(), 
													EHciEventParameters.ERROR_CODE.name() 
											}),
											ACI_GATT_ERROR_RESP_EVENT(
											(byte) 0x03,
											(byte) 0x11,
											new String[] { 
													EHciEventParameters.CONNECTION_HANDLE_GATT_PROC_RUNNING.name(), 
													EHciEventParameters.REQ_OPCODE.name(), 
													EHciEventParameters.ATTR_HANDLE_RESP.name(),
													EHciEventParameters.ERROR_CODE_RESP.name() 
											}), 
											ACI_GATT_DISC_READ_CHARAC_BY_UUID_RESP_EVENT(
											(byte) 0x03,
											(byte) 0x12,
											new String[] { 
													EHciEventParameters.CONNECTION_HANDLE_GATT_PROC.name(), 
													EHciEventParameters.ATTRIBUTE_VALUE_LENGTH.name(),
													EHciEventParameters.ATTRIBUTE_VALUE.name() 
											}), 
											ACI_GATT_WRITE_PERMIT_REQ_EVENT(
											(byte) 0x03,
											(byte) 0x13,
											new String[] { 
													EHciEventParameters.CONN_HANDLE_REQ_TO_WRITE_ATTRIBUTE.name(),
													EHciEventParameters.ATTRIBUTE_HANDLE_CLIENT.name(),
													EHciEventParameters.EVENT_DATA_LENGTH.name(), 
													EHciEventParameters.DATA_BUFFER.name() 
											}), 
											ACI_GATT_READ_PERMIT_REQ_EVENT(
											(byte) 0x03,
											(byte) 0x14,
											new String[] { 
													EHciEventParameters.CONN_HANDLE_REQ_TO_READ_ATTRIBUTE.name(),
													EHciEventParameters.ATTRIBUTE_HANDLE_CLIENT_TO_BE_READ.name(),
													EHciEventParameters.DATA_LENGTH_OF_DATA_TO_FOLLOW_READ.name(),
													EHciEventParameters.OFFSET.name() 
											}), 
											ACI_GATT_READ_MULTI_PERMIT_REQ_EVENT(
											(byte) 0x03,
											(byte) 0x15,
											new String[] { 
													EHciEventParameters.CONN_HANDLE_TO_READ_ATTRIBUTE.name(),
													EHciEventParameters.DATA_LENGTH_OF_DATA_TO_FOLLOW.name(),
													EHciEventParameters.DATA_BUFFER_ATTRIBUTES.name() 
											}),
											ACI_GATT_TX_POOL_AVAILABLE_EVENT(
											(byte) 0x03,
											(byte) 0x16,
											new String[] { 
													EHciEventParameters.CONNECTION_HANDLE_GATT_PROC_RUNNING.name(), 
													EHciEventParameters.AVAILABLE_BUFFERS.name() 
											}), 
											/**
											 * Declared with a null parameter list, so
											 * getEventParam returns null for it. Code that
											 * iterates the array must check for null here, as it
											 * must for EVT_UNKNOW.
											 */
											ACI_GATT_SERVER_CONFIRMATION_EVENT(
											(byte) 0x03,
											(byte) 0x17,
											null),
											ACI_GATT_PREPARE_WRITE_PERMIT_REQ_EVENT(
											(byte) 0x03,
											(byte) 0x18,
											new String[] {
													EHciEventParameters.CONN_HANDLE_REQ_TO_WRITE_ATTRIBUTE.name(),
													EHciEventParameters.ATTRIBUTE_HANDLE_INDICATOR.name(),
													EHciEventParameters.VAL_OFFSET_PREPARE_WRITE.name(),
													EHciEventParameters.DATA_LENGTH_DATA_FEILD.name(),
													EHciEventParameters.DATA_HAS_REQ_TO_WRITE.name() 
											}),
											/**
											 * Fallback returned by both lookups when no pair
											 * matches. Its own bytes are 0x00, 0x00 and no other
											 * constant uses that pair, so an explicit lookup of
											 * 0x00, 0x00 also lands here.
											 */
											EVT_UNKNOW(
											(byte) 0x00,
											(byte) 0x00, 
											null);

	private byte egid;
	/**
	 * Event byte within the group; together with egid it forms the lookup key, which is unique
	 * except for the two 0x0A constants.
	 */
	private byte eid;
	/**
	 * Ordered parameter names; null for ACI_GATT_SERVER_CONFIRMATION_EVENT and EVT_UNKNOW.
	 */
	private String[] eventParam;

	private String description;

	/**
	 * Holds the same value for every constant, since neither the constructor nor any method shown
	 * assigns it.
	 */
	private EHCIPacketIndicator packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;

	/**
	 * Keeps the array reference as given; each constant passes its own array literal, so no two
	 * constants share one array.
	 */
	private EGATTEvent(byte egid, byte eid, String[] eventParam) {
		this.egid = egid;
		this.eid = eid;
		this.eventParam = eventParam;
		this.description = null;
	}

	public byte getEGID() {
		return egid;
	}

	public byte getEID() {
		return eid;
	}

	/**
	 * Returns the stored array itself, not a copy, so writing into it changes the parameter list
	 * that every later caller sees for this constant.
	 */
	public String[] getEventParam() {
		return eventParam;
	}

	/**
	 * Resolves the pair to a constant name by the same linear scan as getHCICmd. For example,
	 * 0x03, 0x0F gives ACI_GATT_NOTIFICATION_EVENT, while 0x04, 0x0F matches nothing and gives
	 * EVT_UNKNOW.
	 */
	public static String getECodeName(byte egid, byte eid) {
		for (EGATTEvent cmdCode : EGATTEvent.values()) {
			// Both bytes must match, and the first hit ends the scan, which decides which of the
			// two 0x0A constants is returned.
			if ((cmdCode.getEGID() == egid) && (cmdCode.getEID() == eid)) {
				return cmdCode.name();
			}
		}
		return EGATTEvent.EVT_UNKNOW.name();
	}

	/**
	 * Same scan as getECodeName but returns the constant itself, so its parameters and packet type
	 * can be read. It never returns null.
	 */
	public static EGATTEvent getHCICmd(byte egid, byte eid) {
		for (EGATTEvent attEvent : EGATTEvent.values()) {
			if ((attEvent.getEGID() == egid) && (attEvent.getEID() == eid)) {
				return attEvent;
			}
		}
		return EVT_UNKNOW;
	}
	
	public EHCIPacketIndicator getPacketType(){
		return packetType;
	}

	public String getDescription() {
		return description;
	}

}
