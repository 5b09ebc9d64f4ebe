/*
 * Describes each LE meta event the tool recognizes, pairing an event byte and a sub-event code
 * with a short literal, a help text and the names of its parameters in listed order. Decoding goes
 * through getEvent or getEventName. Both scan the constants in declaration order for an exact
 * match on both bytes and fall back to EVT_LE_UNKNOW. That fallback must stay the last constant,
 * because both scans stop when they reach it rather than at the end of values(). Callers then read
 * the parameter names with getEventParameters and the short label with getLiteral.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EHCIEventsLeMeta {
	
	/**
	 * Each constant passes the event code as (byte)0x3d3e, and the narrowing cast keeps only the
	 * low eight bits. So every entry stores 0x3e, and entries differ only by sub-event code. The
	 * parameter arrays hold constant names as strings, taken with name(), rather than the enum
	 * constants themselves.
	 */
	HCI_LE_CONNECTION_COMPLETE_EVENT(								(byte)0x3d3e,(byte)0x01, "LE_CONN_COMPLETE",
											"The LE Connection Complete event indicates to both of the Hosts forming the\n"
													+ "connection that a new connection has been created. Upon the creation of the\n"
													+ "connection a Connection_Handle shall be assigned by the Controller, and\n"
													+ "passed to the Host in this event. If the connection creation fails this event shall\n"
													+ "be provided to the Host that had issued the LE_Create_Connection command.\n"
													+ "This event indicates to the Host which issued a LE_Create_Connection\n"
													+ "command and received a Command Status event if the connection creation\n"
													+ "failed or was successful.\n"
													+ "The Master_Clock_Accuracy parameter is only valid for a slave. On a master,\n"
													+ "this parameter shall be set to 0x00.\n"
													+ "Note: This event is not sent if the LE Enhanced Connection Complete event\n"
													+ "(see Section 7-7-65-10) is unmasked.",
								new String[]{ EHciEventParameters.STATUS.name(),
																   EHciEventParameters.CONNECTION_HANDLE.name(),
																   EHciEventParameters.ROLE_CONN_EVENT.name(),
																   EHciEventParameters.PEER_ADDRESS_TYPE.name(),
																   EHciEventParameters.PEER_ADDRESS.name(),
																   EHciEventParameters.CONN_INTERVAL.name(),
																   EHciEventParameters.CONN_LATENCY.name(),
																   EHciEventParameters.SUPERVISION_TIMEOUT.name(),
																   EHciEventParameters.MASTER_CLOCK_ACCURACY.name()
										}),
	/**
	 * The literal is spelled LE_ADVERTIZING_REPORT, and getLiteral returns it exactly as written,
	 * so any text match on this label must use that spelling.
	 */
	HCI_LE_ADVERTISING_REPORT_EVENT(								(byte) 0x3d3e, (byte)0x02,"LE_ADVERTIZING_REPORT",
	                                       "The LE Advertising Report event indicates that one or more Bluetooth devices\n"
													+ "have responded to an active scan or have broadcast advertisements that were\n"
													+ "received during a passive scan. The Controller may queue these advertising\n"
													+ "reports and send information from multiple devices in one LE Advertising\n"
													+ "Report event.\n"
													+ "This event shall only be generated if scanning was enabled using the LE Set\n"
													+ "Scan Enable command. It only reports advertising events that used legacy\n"
													+ "advertising PDUs.",
								new String[]{  EHciEventParameters.NUM_REPORTS.name(),
					   			                                   EHciEventParameters.EVENT_TYPE.name(), 
					   			                                   EHciEventParameters.ADDRESS_TYPE_ADV_REPORT.name(), 
					   			                                   EHciEventParameters.ADDRESS_06.name(), 
					   			                                   EHciEventParameters.LENGTH_OF_DATA.name(), 
					   			                                   EHciEventParameters.DATA.name(), 
					   			                                   EHciEventParameters.RSSI.name()
										}),
	/**
	 * STATUS and CONNECTION_HANDLE come from EHciCmdParameters here, while the rest come from
	 * EHciEventParameters. Only the name strings are stored, so which enum a name came from is not
	 * recorded.
	 */
	HCI_LE_CONNECTION_UPDATE_COMPLETE_EVENT(						(byte) 0x3d3e, (byte)0x03,"LE_CONNECTION_UPDATE_COMPLETE",
											"The LE Connection Update Complete event is used to indicate that the\n"
													+ "Controller process to update the connection has completed.\n"
													+ "This event shall be issued if the LE Connection Update command was issued\n"
													+ "by the Host or if the connection parameters are updated following a request\n"
													+ "from the peer device. If no parameters are updated following a request from\n"
													+ "the peer device then this event shall not be issued.\n"
													+ "Note: This event can be issued autonomously by the Master’s Controller if it\n"
													+ "decides to change the connection interval based on the range of allowable\n"
													+ "connection intervals for that connection.\n"
													+ "Note: The parameter values returned in this event may be different from the\n"
													+ "parameter values provided by the Host through the LE Connection Update\n"
													+ "command (Section 7.8.18) or the LE Remote Connection Parameter Request\n"
													+ "Reply command (Section 7.8.31).",
																				new String[]{  	  EHciCmdParameters.STATUS.name(),
													   			                                                             EHciCmdParameters.CONNECTION_HANDLE.name(),
													   			                                                             EHciEventParameters.CONN_INTERVAL.name(),
													   			                                                             EHciEventParameters.CONN_LATENCY.name(),
													   			                                                             EHciEventParameters.SUPERVISION_TIMEOUT.name()
																															}),
	HCI_LE_READ_REMOTE_USED_FEATURES_COMPLETE_EVENT(														(byte) 0x3d3e, (byte)0x04,"LE_READ_REMOTE_FEATURES_COMPLETE",
											"The LE Read Remote Features Complete event is used to indicate the\n"
													+ "completion of the process of the Controller obtaining the features used on the\n"
													+ "connection and the features supported by the remote Bluetooth device\n"
													+ "specified by the Connection_Handle event parameter.\n"
													+ "Note: If the features are requested more than once while a connection exists\n"
													+ "between the two devices, the second and subsequent requests may report a\n"
													+ "cached copy of the features rather than fetching the feature mask again.",
																				new String[]{ EHciCmdParameters.STATUS.name(),
													   			                                                             EHciEventParameters.CONNECTION_HANDLE.name(),
													   			                                                             EHciEventParameters.LE_FEATURES.name()}),
																													   
	HCI_LE_LONG_TERM_KEY_REQUEST_EVENT(								(byte) 0x3d3e, (byte)0x05,"LE_LONG_TERM_KEY_REQUEST",
											"The LE Long Term Key Request event indicates that the master device is\n"
													+ "attempting to encrypt or re-encrypt the link and is requesting the Long Term\n"
													+ "Key from the Host. (See [Vol 6] Part B, Section 5.1.3).",
																				new String[]{  EHciEventParameters.CONNECTION_HANDLE.name(),
													   			                                                             EHciEventParameters.RANDOM_NUMBER.name(),
													   			                                                             EHciEventParameters.ENCRYPTED_DIVERSIFIER.name()}),
																													   
	/**
	 * No constant has sub-event 0x06, so a query for that code decodes to EVT_LE_UNKNOW. The help
	 * text of this entry is an empty string.
	 */
	HCI_LE_DATA_LENGTH_CHANGE_EVENT(								(byte) 0x3d3e, (byte)0x07,"LE_DATA_LENGTH_CHANGE", "",
																				new String[]{  EHciEventParameters.CONNECTION_HANDLE.name(),
													   			                                                             EHciEventParameters.MAX_TX_OCTETS.name(),
													   			                                                             EHciEventParameters.MAX_TX_TIME.name(),
													   			                                                             EHciEventParameters.MAX_RX_OCTETS.name(),
													   			                                                             EHciEventParameters.MAX_RX_TIME.name(),
										}),
												
	/**
	 * Codes 0x08 to 0x0c follow on without gaps, so 0x06 is the only code between 0x01 and 0x0c
	 * with no entry.
	 */
	HCI_LE_READ_LOCAL_P256_PUBLIC_KEY_COMPLETE_EVENT(				(byte) 0x3d3e, (byte)0x08,"LE_READ_LOCAL_P256_PUBLIC_KEY_COMPLETE",
											"This event is generated when local P-256 key generation is complete.",
																				new String[]{  EHciEventParameters.STATUS.name(),
													   			                                                             EHciEventParameters.LOCAL_P256_PUBLIC_KEY.name()}),	
	HCI_LE_GENERATE_DHKEY_COMPLETE_EVENT(							(byte) 0x3d3e, (byte)0x09,"LE_GENERATE_DHKEY_COMPLETE",
											"This event indicates that LE Diffie Hellman key generation has been completed by the Controller.",
																				new String[]{  EHciEventParameters.STATUS.name(),
													   			                                                             EHciEventParameters.DH_KEY.name()
														}),

	/**
	 * Uses CONN_HANDLE and PEER_ADDRESS_TYPE_3ENUM where HCI_LE_CONNECTION_COMPLETE_EVENT uses
	 * CONNECTION_HANDLE and PEER_ADDRESS_TYPE, so fields the two events share resolve to different
	 * parameter names.
	 */
	HCI_LE_ENHANCED_CONNECTION_COMPLETE_EVENT(								(byte) 0x3d3e, (byte)0x0a,"LE_ENHANCED_CONNECTION_COMPLETE",
											"The LE Enhanced Connection Complete event indicates to both of the Hosts "
													+ "forming the connection that a new connection has been created. Upon the "
													+ "creation of the connection a Connection_Handle shall be assigned by the "
													+ "Controller, and passed to the Host in this event. If the connection establishment "
													+ "fails, this event shall be provided to the Host that had issued the "
													+ "LE_Create_Connection command. If this event is unmasked and LE Connection "
													+ "Complete event is unmasked, only the LE Enhanced Connection Complete "
													+ "event is sent when a new connection has been completed. This event "
													+ "indicates to the Host that issued a LE_Create_Connection command and "
													+ "received a Command Status event if the connection establishment failed or "
													+ "was successful. "
													+ "The Master_Clock_Accuracy parameter is only valid for a slave. On a "
													+ "master, this parameter shall be set to 0x00.",
																				new String[]{  EHciEventParameters.STATUS.name(),
													   			                                                             EHciEventParameters.CONN_HANDLE.name(),
													   			                                                             EHciEventParameters.ROLE_CONN_EVENT.name(),
													   			                                                             EHciEventParameters.PEER_ADDRESS_TYPE_3ENUM.name(),
													   			                                                             EHciEventParameters.PEER_ADDRESS.name(),
													   			                                                             EHciEventParameters.LOCAL_RESOLVABLE_PRIVAE_ADDRESS.name(),
													   			                                                             EHciEventParameters.PEER_RESOLVABLE_PRIVAE_ADDRESS.name(),
													   			                                                             EHciEventParameters.CONN_INTERVAL.name(),
													   			                                                             EHciEventParameters.CONN_LATENCY.name(),
													   			                                                             EHciEventParameters.SUPERVISION_TIMEOUT.name(),
													   			                                                             EHciEventParameters.MASTER_CLOCK_ACCURACY.name()}),
	/**
	 * Uses the _I variants for event type, address and RSSI, and plain ADDRESS_TYPE, instead of
	 * the names used by HCI_LE_ADVERTISING_REPORT_EVENT.
	 */
	HCI_LE_DIRECT_ADVERTISING_REPORT_EVENT(							(byte) 0x3d3e, (byte)0x0b,"LE_DIRECT_ADVERTISING_REPORT",
											"The LE Direct Advertising Report event indicates that directed advertisements "
													+ "have been received where the advertiser is using a resolvable private address "
													+ "for the InitA field in the ADV_DIRECT_IND PDU and the Scanning_Filter_Policy "
													+ "is equal to 0x02 or 0x03, see HCI_LE_Set_Scan_Parameters. "
													+ "Direct_Address_Type and Direct_Addres is the address the directed advertisements "
													+ "are being directed to. Address_Type and Address is the address of the "
													+ "advertiser sending the directed advertisements.",
																				new String[]{  EHciEventParameters.NUM_REPORTS.name(),
					   			                                                                                     EHciEventParameters.EVENT_TYPE_I.name(), 
					   			                                                                                     EHciEventParameters.ADDRESS_TYPE.name(), 
					   			                                                                                     EHciEventParameters.ADDRESS_I.name(), 
					   			                                                                                     EHciEventParameters.DIRECT_ADDRESS_TYPE.name(), 
					   			                                                                                     EHciEventParameters.DIRECT_ADDRESS.name(),
					   			                                                                                     EHciEventParameters.RSSI_I.name(),
					}),
	/**
	 * Like the enhanced connection entry, it names the handle CONN_HANDLE, not CONNECTION_HANDLE.
	 * New sub-events must be declared above EVT_LE_UNKNOW for the lookups to find them.
	 */
	HCI_LE_PHY_UPDATE_COMPLETE_EVENT(								(byte) 0x3d3e, (byte)0x0c,"LE_PHY_UPDATE_COMPLETE",
											"The LE Phy Update Complete event indicates that Phy Update procedure has been completed.",
																				new String[]{ EHciEventParameters.STATUS.name(),
													   			                                                            EHciEventParameters.CONN_HANDLE.name(),
													   			                                                            EHciEventParameters.TX_PHY.name(),
													   			                                                            EHciEventParameters.RX_PHY.name(),
					}),
	/**
	 * Fallback returned for any pair that nothing matches. It carries a null parameter array and
	 * an empty help text. Its own sub-event code 0x00 is never compared, yet a query for 0x00
	 * still ends here through the fallback.
	 */
	EVT_LE_UNKNOW(											(byte)0x3d3e, (byte)0x00,"Event Unknow", "",null);
	
    /**
     * Holds the truncated low byte of the code passed in, which is 0x3e for every current
     * constant.
     */
    private byte event;
    private byte subEventCode;
	private String literal;
    private String info;
	/**
	 * Names of parameter constants in listed order; null for EVT_LE_UNKNOW.
	 */
	private String[] eventParameters;
	private EHCIEventsLeMeta(byte code, byte subeventCode, String literal,String info, String[] eventParameters){
		this.event=code;
		this.subEventCode=subeventCode;
		this.literal=literal;
		this.eventParameters=eventParameters;
		this.info=info;
	}
	
	/**
	 * Private accessors, read only by the two static lookups below.
	 */
	private byte event(){
		return event;
	}
	private byte subEventCode(){
		return subEventCode;
	}
	/**
	 * Returns the short label given as the third constructor argument, e.g.
	 * LE_PHY_UPDATE_COMPLETE, which is distinct from name().
	 */
	public String getLiteral(){
		return literal;		
	}
	/**
	 * Returns the stored array itself, so a caller that writes into it changes the constant's list
	 * for every later caller. EVT_LE_UNKNOW yields null here.
	 */
	public String [] getEventParameters(){
		return eventParameters;
	}

	/**
	 * Walks the constants by ordinal from the first up to EVT_LE_UNKNOW and returns the first
	 * whose event and sub-event bytes both equal the arguments. Example: (0x3e, 0x03) matches
	 * HCI_LE_CONNECTION_UPDATE_COMPLETE_EVENT. (0x3e, 0x06), or any event byte other than 0x3e,
	 * finds nothing and returns EVT_LE_UNKNOW.
	 */
	public static EHCIEventsLeMeta getEvent(byte event, byte subeventCode){
		EHCIEventsLeMeta leMetEvent;
		// Advancing with values()[ordinal()+1] never runs past the array, because the loop exits
		// on reaching the last constant. A constant declared after EVT_LE_UNKNOW would never be
		// checked.
		for(leMetEvent = EHCIEventsLeMeta.values()[0];leMetEvent!= EVT_LE_UNKNOW ; leMetEvent = EHCIEventsLeMeta.values()[leMetEvent.ordinal()+1]){
			if((byte)leMetEvent.event()== (byte)event && (byte)leMetEvent.subEventCode()== (byte)subeventCode)
				return leMetEvent;
		}
		return EVT_LE_UNKNOW;
	}
	
	/**
	 * Same scan as getEvent, but returns the Java constant name rather than the literal. For
	 * example, (0x3e, 0x0c) gives HCI_LE_PHY_UPDATE_COMPLETE_EVENT, and a pair with no match gives
	 * "EVT_LE_UNKNOW".
	 */
	public static String getEventName(byte event, byte subeventCode){
		EHCIEventsLeMeta leMetEvent;
		for(leMetEvent = EHCIEventsLeMeta.values()[0];leMetEvent!= EVT_LE_UNKNOW ; leMetEvent = EHCIEventsLeMeta.values()[leMetEvent.ordinal()+1]){
			if((byte)leMetEvent.event()== (byte)event && (byte)leMetEvent.subEventCode()== (byte)subeventCode)
				return leMetEvent.name();
		}
		return EVT_LE_UNKNOW.name();
	}
}
