/*
 * Translates a numeric status code into a readable name, using a table of the consecutive codes
 * 0x00 to 0x11 built in the constructor.
 */
package com.st.mtt.bletoolaciprotocol;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodeATT {
	
	private String errorCodeValue;
	private int codeError;
	/**
	 * Package-visible and rebuilt per instance; changing it after construction does not affect
	 * getErrorCode.
	 */
	HashMap <Integer, String> hm;
	
	public ErrorCodeATT(int codeOfError) {
		codeError = codeOfError;
		hm = new HashMap <Integer, String> ();
		hm.put(0x00 , "SUCCESS");
		hm.put(0x01 , "Invalid handle");
		hm.put(0x02 , "Read not permitted");
		hm.put(0x03 , "Write not permitted");
		hm.put(0x04 , "Invalid PDU");
		hm.put(0x05 , "Insufficient authentication");
		hm.put(0x06 , "Request not supported");
		hm.put(0x07 , "Invalid offset");
		hm.put(0x08 , "Insufficient authorizationInsufficient authorization");
		hm.put(0x09 , "Prepare queue full");
		hm.put(0x0A , "Attribute not found");
		hm.put(0x0B , "Attribute not long");
		hm.put(0x0C , "Insufficient encryption key size");
		hm.put(0x0D , "Invalid attribute value length");
		hm.put(0x0E , "Unlikely error");
		hm.put(0x0F , "Insufficient encryption");
		hm.put(0x10 , "Unsupported group type");
		hm.put(0x11 , "Insufficient resources");
		// The code is looked up once. Any code outside 0x00 to 0x11, such as 0x12 or a
		// sign-extended negative byte, leaves errorCodeValue null.
		this.errorCodeValue = hm.get(codeError);
	}

	public String getErrorCode() {
		return errorCodeValue;
	}
	
	public Object getKeyFromValue(Map<String, Object> value){
		for (Map.Entry<String, Object> entry : value.entrySet()) {
		    if(entry.equals(value))
		    	return entry;
		}
		return null;
	}
	
}
