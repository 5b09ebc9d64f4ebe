/*
 * Catalogues the standard HCI event codes this program recognizes, pairing each one-byte code with
 * a short display label and the ordered names of the event's parameters. Given the event code byte
 * of an incoming packet, getEvent scans the constants in declaration order and returns the match,
 * or EVT_LE_UNKNOW when none matches. The caller then reads getLiteral for a label and
 * getEventParameters for the parameter names. Most names come from EHciCmdParameters.name(), and a
 * few are plain strings where the constant list uses no such entry. No method shown changes a
 * field after construction.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * Lookup depends only on the single event byte. The label and parameter names are metadata read
 * after a constant has been found.
 */
public enum EHCIEvents {
	/**
	 * Each constant passes, in order, the event code, the label returned by getLiteral, a long
	 * descriptive text, and the parameter-name array. The codes here are all distinct: 0x05, 0x08,
	 * 0x0C, 0x0E, 0x0F, 0x10, 0x13, 0x1A, 0x30, 0x3E, 0xFF and 0x00. The first match getEvent
	 * finds is therefore the only one.
	 */
	HCI_DISCONNECTION_COMPLETE_EVENT(
			(byte) 0x05,
			"Disconnection Complete",
			"The Disconnection Complete event occurs when a connection is terminated.\n" +  
			"The status parameter indicates if the disconnection was successful or not. The\n" + 
			"reason parameter indicates the reason for the disconnection if the\n" +  
			"disconnection was successful. If the disconnection was not successful, the\n" + 
			"value of the reason parameter can be ignored by the Host. For example, this\n" + 
			"can be the case if the Host has issued the Disconnect command and there was\n" + 
			"a parameter error, or the command was not presently allowed, or a\n" + 
			"Connection_Handle that didn’t correspond to a connection was given.\n" + 
			"Note: When a physical link fails, one Disconnection Complete event will be\n" + 
			"returned for each logical channel on the physical link with the corresponding\n" + 
			"Connection_Handle as a parameter.",
			new String[] { 
					EHciCmdParameters.STATUS.name(),
					EHciCmdParameters.CONNECTION_HANDLE.name(), 
					EHciCmdParameters.REASON.name() 
			}
			), HCI_ENCRYPTION_CHANGE_EVENT(
					(byte) 0x08, 
					"Encryption Change",
					"The Encryption Change event is used to indicate that the change of the\n" + 
					"encryption mode has been completed. The Connection_Handle will be a\n" + 
					"Connection_Handle for an ACL connection and is used to identify the remote\n" +  
					"device. The Encryption_Enabled event parameter specifies the new\n" + 
					"Encryption_Enabled parameter for the Connection_Handle specified by the\n" +  
					"Connection_Handle event parameter. This event will occur on both devices to\n" +  
					"notify the Hosts when Encryption has changed for all connections between the\n" + 
					"two devices. Note: This event shall not be generated if encryption is paused or\n" + 
					"resumed; during a role switch, for example.\n" + 
					"The meaning of the Encryption_Enabled parameter depends on whether the\n" + 
					"Host has indicated support for Secure Connections in the\n" + 
					"Secure_Connections_Host_Support parameter. When\n" + 
					"Secure_Connections_Host_Support is ‘disabled’ or the Connection_Handle\n" +  
					"refers to an LE link, the Controller shall only use Encryption_Enabled values\n" + 
					"0x00 (OFF) and 0x01 (ON). When Secure_Connections_Host_Support is\n" + 
					"‘enabled’ and the Connection_Handle refers to a BR/EDR link, the Controller\n" + 
					"shall set Encryption_Enabled to 0x00 when encryption is off, to 0x01 when\n" + 
					"encryption is on and using E0 and to 0x02 when encryption is on and using\n" + 
					"AES-CCM.",
					new String[] { 
							EHciCmdParameters.STATUS.name(),
							EHciCmdParameters.CONNECTION_HANDLE.name(), 
							"Encryption_Enabled" 
					}
					), HCI_READ_REMOTE_VERSION_INFORMATION_COMPLETE_EVENT(
							(byte) 0x0C,
							"Read Remote Version Information Complete",
							"The Read Remote Version Information Complete event is used to indicate the\n" + 
							"completion of the process obtaining the version information of the remote\n" +  
							"Controller specified by the Connection_Handle event parameter. The\n" + 
							"Connection_Handle shall be for an ACL connection.\n" + 
							"The Version event parameter defines the specification version of the BR/EDR\n" +  
							"or LE Controller. The Manufacturer_Name event parameter indicates the\n" + 
							"manufacturer of the remote Controller. The Subversion event parameter is\n" + 
							"controlled by the manufacturer and is implementation dependent. The\n" + 
							"Subversion event parameter defines the various revisions that each version of\n" + 
							"the Bluetooth hardware will go through as design processes change and errors\n" +  
							"are fixed. This allows the software to determine what Bluetooth hardware is\n" + 
							"being used and, if necessary, to work around various bugs in the hardware.\n" + 
							"When the Connection_Handle is associated with a BR/EDR ACL-U logical link,\n" + 
							"the Version event parameter shall be LMP VersNr parameter, the\n" +
							"Manufacturer_Name event parameter shall be the CompId parameter, and the\n" + 
							"Subversion event parameter shall be the LMP SubVersNr parameter.\n" + 
							"When the Connection_Handle is associated with an LE-U logical link, the\n" + 
							"Version event parameter shall be Link Layer VersNr parameter, the\n" + 
							"Manufacturer_Name event parameter shall be the CompId parameter, and the\n" + 
							"Subversion event parameter shall be the SubVersNr parameter.",
							new String[] { 
									EHciCmdParameters.STATUS.name(),
									EHciCmdParameters.CONNECTION_HANDLE.name(),
									"Version", 
									EHciCmdParameters.MANUFACTURER_NAME.name(), 
									"Subversion" 
							}), HCI_COMMAND_COMPLETE_EVENT(
									(byte) 0x0E,
									"Command Complete",
									"The Command Complete event is used by the Controller for most commands\n" + 
									"to transmit return status of a command and the other event parameters that are\n" + 
									"specified for the issued HCI command.\n" + 
									"The Num_HCI_Command_Packets event parameter allows the Controller to\n" + 
									"indicate the number of HCI command packets the Host can send to the\n" + 
									"Controller. If the Controller requires the Host to stop sending commands, the\n" + 
									"Num_HCI_Command_Packets event parameter will be set to zero. To indicate\n" + 
									"to the Host that the Controller is ready to receive HCI command packets, the\n" +  
									"Controller generates a Command Complete event with the Command_Opcode\n" +  
									"set to 0x0000 and the Num_HCI_Command_Packets event parameter set to 1\n" + 
									"or more. Command_Opcode 0x0000 is a special value indicating that this\n" + 
									"event is not associated with a command sent by the Host. The Controller can\n" + 
									"send a Command Complete event with Command Opcode 0x0000 at any time\n" + 
									"to change the number of outstanding HCI command packets that the Host can\n" + 
									"send before waiting. See each command for the parameters that are returned\n" + 
									"by this event.",
									new String[] {
											EHciCmdParameters.NUM_HCI_COMMAND_PACKETS.name(),
											EHciCmdParameters.COMMAND_OPCODE.name(),
											EHciCmdParameters.RETURN_PARAMETERS.name() 
									}), HCI_COMMAND_STATUS_EVENT(
											(byte) 0x0F,
											"Command Status",
											"The Command Status event is used to indicate that the command described by\n" + 
											"the Command_Opcode parameter has been received, and that the Controller\n" + 
											"is currently performing the task for this command. This event is needed to\n" + 
											"provide mechanisms for asynchronous operation, which makes it possible to\n" + 
											"prevent the Host from waiting for a command to finish. If the command cannot\n" + 
											"begin to execute (a parameter error may have occurred, or the command may\n" + 
											"currently not be allowed), the Status event parameter will contain the\n" + 
											"corresponding error code, and no complete event will follow since the\n" + 
											"command was not started. The Num_HCI_Command_Packets event\n" + 
											"parameter allows the Controller to indicate the number of HCI command\n" + 
											"packets the Host can send to the Controller. If the Controller requires the Host\n" + 
											"to stop sending commands, the Num_HCI_Command_Packets event\n" + 
											"parameter will be set to zero. To indicate to the Host that the Controller is ready\n" + 
											"to receive HCI command packets, the Controller generates a Command Status\n" + 
											"event with Status 0x00 and Command_Opcode 0x0000 and the\n" + 
											"Num_HCI_Command_Packets event parameter set to 1 or more.\n" + 
											"Command_Opcode 0x0000 is a special value indicating that this event is not\n" + 
											"associated with a command sent by the Host. The Controller can send a\n" + 
											"Command Status event with Command Opcode 0x0000 at any time to change\n" + 
											"the number of outstanding HCI command packets that the Host can send\n" + 
											"before waiting.",
											new String[] {
											EHciCmdParameters.STATUS.name(),
											EHciCmdParameters.NUM_HCI_COMMAND_PACKETS.name(),
											EHciCmdParameters.COMMAND_OPCODE.name() 
									}), HCI_HARDWARE_ERROR_EVENT(
											(byte) 0x10,
											"Hardware Error",
											"The Hardware Error event is used to notify the Host that a hardware failure has\n" + 
											"occurred in the Controller.",
											new String[] { 
													"Hardware_Code" 
											}
											),
											/**
											 * Its array holds three names: Number_of_Handles, the
											 * connection handle name from EHciCmdParameters, and
											 * HC_Num_Of_Completed_Packets. Two of them are plain
											 * strings rather than enum names. The list names each
											 * field once, so any per-handle repetition within a
											 * packet is not expressed by this array.
											 */
											HCI_NUMBER_OF_COMPLETED_PACKETS_EVENT(
											(byte) 0x13,
											"Number Of Completed Packets",
											"The Number Of Completed Packets event is used by the Controller to indicate\n" + 
											"to the Host how many HCI Data Packets have been completed (transmitted or\n" + 
											"flushed) for each Connection_Handle since the previous Number Of\n" + 
											"Completed Packets event was sent to the Host. This means that the\n" + 
											"corresponding buffer space has been freed in the Controller. Based on this\n" + 
											"information, and the HC_Total_Num_ACL_Data_Packets and\n" + 
											"HC_Total_Num_Synchronous_Data_Packets return parameter of the\n" + 
											"Read_Buffer_Size command, the Host can determine for which\n" + 
											"Connection_Handles the following HCI Data Packets should be sent to the\n" + 
											"Controller. The Number Of Completed Packets event shall not specify a given\n" + 
											"Connection_Handle before the Connection Complete event for the\n" + 
											"corresponding connection or after an event indicating disconnection of the\n" + 
											"corresponding connection. While the Controller has HCI data packets in its\n" + 
											"buffer, it must keep sending the Number Of Completed Packets event to the\n" + 
											"Host at least periodically, until it finally reports that all the pending ACL Data\n" + 
											"Packets have been transmitted or flushed. The rate with which this event is\n" + 
											"sent is manufacturer specific.",
											new String[] { 
													"Number_of_Handles", 
													EHciCmdParameters.CONNECTION_HANDLE.name(),
													"HC_Num_Of_Completed_Packets" 
											}
											),
											/**
											 * Single-parameter event whose array holds only the
											 * plain string Link_Type, not a name taken from
											 * EHciCmdParameters.
											 */
											HCI_DATA_BUFFER_OVERFLOW_EVENT(
											(byte) 0x1A,
											"Data Buffer Overflow",
											"This event is used to indicate that the Controller’s data buffers have been\n" + 
											"overflowed. This can occur if the Host has sent more packets than allowed.\n" + 
											"The Link_Type parameter is used to indicate that the overflow was caused by\n" + 
											"ACL or synchronous data.",
											new String[] { "Link_Type" }
											), HCI_ENCRYPTION_KEY_REFRESH_COMPLETE_EVENT(
													(byte) 0x30,
													"Encryption Key Refresh Complete",
													"The Encryption Key Refresh Complete event is used to indicate to the Host\n" + 
													"that the encryption key was refreshed on the given Connection_Handle any\n" + 
													"time encryption is paused and then resumed. The BR/EDR Controller shall\n" + 
													"send this event when the encryption key has been refreshed due to encryption\n" + 
													"being started or resumed.\n" + 
													"If the Encryption Key Refresh Complete event was generated due to an\n" + 
													"encryption pause and resume operation embedded within a change connection\n" + 
													"link key procedure, the Encryption Key Refresh Complete event shall be sent\n" + 
													"prior to the Change Connection Link Key Complete event.\n" + 
													"If the Encryption Key Refresh Complete event was generated due to an\n" + 
													"encryption pause and resume operation embedded within a role switch\n" + 
													"procedure, the Encryption Key Refresh Complete event shall be sent prior to\n" + 
													"the Role Change event.",
													new String[] { 
															EHciCmdParameters.STATUS.name(),
															EHciCmdParameters.CONNECTION_HANDLE.name()
												}), HCI_LE_META_EVENT(
														(byte) 0x3E, 
														"LE Meta Event", 
														"",
														new String[] {
														EHciCmdParameters.SUBEVENT_CODE.name(),
														EHciCmdParameters.RETURN_PARAMETERS.name() 
												}), HCI_VENDOR_EVENT(
														(byte) 0xFF,
														"Vendor Specific Event",
														"",
														 new String[] {
														EHciCmdParameters.ECODE.name(),
														EHciCmdParameters.RETURN_PARAMETERS.name() 
												}), 
														/**
														 * Fallback of getEvent, with a null parameter array.
														 * No other constant uses code 0x00, so
														 * getEvent((byte) 0x00) also returns this constant.
														 * Callers must check getEventParameters for null
														 * before iterating.
														 */
														EVT_LE_UNKNOW(
														(byte) 0x00,
														"Event Unknow",
														"",
														null);

	/**
	 * Raw event code. The vendor event is declared as (byte) 0xFF, which Java stores as -1, and
	 * every other code fits in the positive byte range.
	 */
	private byte event;
	/**
	 * Short human-readable label such as Command Complete; for the fallback it is Event Unknow.
	 */
	private String literal;
	private String info;

	/**
	 * Ordered parameter names, or null for EVT_LE_UNKNOW. For HCI_LE_META_EVENT and
	 * HCI_VENDOR_EVENT it has two entries: a sub-code name (SUBEVENT_CODE or ECODE) followed by
	 * RETURN_PARAMETERS.
	 */
	private String[] eventParameters;
	
	
	/**
	 * Stores the parameter array reference unchanged; each constant supplies its own array literal
	 * or null, so constants never share an array.
	 */
	private EHCIEvents(byte code, String literal, String info, String[] eventParam) {
		event = code;
		this.literal = literal;
		eventParameters = eventParam;
		
	}

	/**
	 * gets the HCI event code
	 * 
	 * @return the event code
	 */
	private byte event() {
		return event;
	}

	/**
	 * Returns the display label only; it plays no part in lookup.
	 */
	public String getLiteral() {
		return literal;
	}

	/**
	 * Returns the stored array, not a copy, so any change made through it persists for the
	 * constant and is seen by later callers. Returns null for EVT_LE_UNKNOW.
	 */
	public String[] getEventParameters() {
		return eventParameters;
	}


	/**
	 * Maps a raw event code to its constant by a linear scan of values() in declaration order. For
	 * example, getEvent((byte) 0x0E) returns HCI_COMMAND_COMPLETE_EVENT. getEvent((byte) 0xFF)
	 * returns HCI_VENDOR_EVENT because both sides are the byte -1. An unlisted code such as 0x07
	 * returns EVT_LE_UNKNOW. The result is never null.
	 */
	public static EHCIEvents getEvent(byte event) {
		for (EHCIEvents index : EHCIEvents.values()) {
			// Plain byte equality through the private accessor. Because every code is distinct,
			// stopping at the first hit loses nothing.
			if (index.event() == event) {
				return index;
			}
		}
		// Reached when no code matched; EVT_LE_UNKNOW is also the constant whose own code is 0x00,
		// so both routes give the same result.
		return EVT_LE_UNKNOW;
	}
}
