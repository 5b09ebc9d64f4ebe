/*
 * Translates one numeric status code into a readable name. The constructor fills a code-to-name
 * table, looks up the given code once and stores the result, which getErrorCode returns. Codes
 * absent from the table give null.
 */
package com.st.mtt.bletoolaciprotocol;

import java.util.HashMap;
import java.util.Map;

public class ErrorCode {
	
	/**
	 * Cached result of the single lookup; it is null when the code is not a key.
	 */
	private String errorCodeValue;
	/**
	 * Kept after construction but read by no method in this class; only the constructor uses it
	 * for the lookup.
	 */
	private int codeError;
	
	/**
	 * Package-visible and rebuilt for every instance. Editing it later does not change
	 * errorCodeValue, which is fixed at construction.
	 */
	HashMap <Integer, String> hm;
	
	/**
	 * Keys are non-negative ints from 0x00 to 0x99. A status byte widened with its sign, such as
	 * (byte) 0x82 becoming -126, matches nothing and yields null, so the caller has to pass the
	 * unsigned value 130 to get "NO_VALID_SLOT".
	 */
	public ErrorCode(int codeOfError) {
		codeError = codeOfError;
		hm = new HashMap <Integer, String> ();
		hm.put(0x00 , "SUCCESS");
		hm.put(0x01 , "UNKNOWN_HCI_COMMAND");
		hm.put(0x02 , "UNKNOWN_CONNECTION_IDENTIFIER");
		hm.put(0x03 , "HARDWARE_FAILURE");
		hm.put(0x04 , "PAGE_TIMEOUT");
		hm.put(0x05 , "AUTHENTICATION_FAILURE");
		hm.put(0x06 , "PIN_OR_KEY_MISSING");
		hm.put(0x07 , "MEMORY_CAPACITY_EXCEEDED");
		hm.put(0x08 , "CONNECTION_TIMEOUT");
		hm.put(0x09 , "CONNECTION_LIMIT_EXCEEDED");
		hm.put(0x0A , "SYNCHRONOUS_CONNECTION_LIMIT_TO_A_DEVICE_EXCEEDED");
		hm.put(0x0B , "ACL_CONNECTION_ALREADY_EXISTS");
		hm.put(0x0C , "COMMAND_DISALLOWED");
		hm.put(0x0D , "CONNECTION_REJECTED_DUE_TO_LIMITED_RESOURCES");
		hm.put(0x0E , "CONNECTION_REJECTED_DUE_TO_SECURITY_REASONS");
		hm.put(0x0F , "CONNECTION_REJECTED_DUE_TO_UNACCEPTABLE_BD_ADDR");
		hm.put(0x10 , "CONNECTION_ACCEPT_TIMEOUT_EXCEEDED");
		hm.put(0x11 , "UNSUPPORTED_FEATURE_OR_PARAMETER_VALUE");
		hm.put(0x12 , "INVALID_HCI_COMMAND_PARAMETERS");
		hm.put(0x13 , "REMOTE_USER_TERMINATED_CONNECTION");
		hm.put(0x14 , "REMOTE_DEVICE_TERMINATED_CONNECTION_DUE_TO_LOW_RESOURCES");
		hm.put(0x15 , "REMOTE_DEVICE_TERMINATED_CONNECTION_DUE_TO_POWER_OFF");
		hm.put(0x16 , "CONNECTION_TERMINATED_BY_LOCAL_HOST");
		hm.put(0x17 , "REPEATED_ATTEMPTS");
		hm.put(0x18 , "PAIRING_NOT_ALLOWED");
		hm.put(0x19 , "UNKNOWN_LMP_PDU");
		hm.put(0x1A , "UNSUPPORTED_REMOTE_FEATURE_UNSUPPORTED_LMP_FEATURE");
		hm.put(0x1B , "SCO_OFFSET_REJECTED");
		hm.put(0x1C , "SCO_INTERVAL_REJECTED");
		hm.put(0x1D , "SCO_AIR_MODE_REJECTED");
		hm.put(0x1E , "INVALID_LMP_PARAMETERS");
		hm.put(0x1F , "UNSPECIFIED_ERROR");
		hm.put(0x20 , "UNSUPPORTED_LMP_PARAMETER_VALUE");
		hm.put(0x21 , "ROLE_CHANGE_NOT_ALLOWED");
		hm.put(0x22 , "LMP_RESPONSE_TIMEOUT");
		hm.put(0x23 , "LMP_ERROR_TRANSACTION_COLLISION");
		hm.put(0x24 , "LMP_PDU_NOT_ALLOWED");
		hm.put(0x25 , "ENCRYPTION_MODE_NOT_ACCEPTABLE");
		hm.put(0x26 , "LINK_KEY_CAN_NOT_BE_CHANGED");
		hm.put(0x27 , "REQUESTED_QOS_NOT_SUPPORTED");
		hm.put(0x28 , "INSTANT_PASSED");
		hm.put(0x29 , "PAIRING_WITH_UNIT_KEY_NOT_SUPPORTED");
		hm.put(0x2A , "DIFFERENT_TRANSACTION_COLLISION");
		// The table has gaps: 0x2B, 0x31, 0x33, 0x4C to 0x4F, 0x51 to 0x59, 0x67 to 0x81 and 0x87
		// to 0x98 are not listed, so they resolve to null.
		hm.put(0x2C , "QOS_UNACCEPTABLE_PARAMETER");
		hm.put(0x2D , "QOS_REJECTED");
		hm.put(0x2E , "CHANNEL_CLASSIFICATION_NOT_SUPPORTED");
		hm.put(0x2F , "INSUFFICIENT_SECURITY");
		hm.put(0x30 , "PARAMETER_OUT_OF_MANDATORY_RANGE");
		hm.put(0x32 , "ROLE_SWITCH_PENDING");
		hm.put(0x34 , "RESERVED_SLOT_VIOLATION");
		hm.put(0x35 , "ROLE_SWITCH_FAILED");
		hm.put(0x36 , "EXTENDED_INQUIRY_RESPONSE_TOO_LARGE");
		hm.put(0x37 , "SECURE_SIMPLE_PAIRING_NOT_SUPPORTED_BY_HOST");
		hm.put(0x38 , "HOST_BUSY_PAIRING");
		hm.put(0x39 , "CONNECTION_REJECTED_DUE_TO_NO_SUITABLE_CHANNEL_FOUND");
		hm.put(0x3A , "CONTROLLER_BUSY");
		hm.put(0x3B , "UNACCEPTABLE_CONNECTION_INTERVAL");
		hm.put(0x3C , "DIRECTED_ADVERTISING_TIMEOUT");
		hm.put(0x3D , "CONNECTION_TERMINATED_DUE_TO_MIC_FAILURE");
		hm.put(0x3E , "CONNECTION_FAILED_TO_BE_ESTABLISHED");
		hm.put(0x3F , "MAC of the 802.11 AMP");
		hm.put(0x40 , "Coarse Clock Adjustment Rejected but Will Try to Adjust Using Clock Dragging");
		hm.put(0x41 , "FAILED");
		hm.put(0x42 , "INVALID_PARAMS");
		hm.put(0x43 , "BUSY");
		hm.put(0x44 , "INVALID_LEN_PDU");
		hm.put(0x45 , "PENDING");
		hm.put(0x46 , "NOT_ALLOWED");
		hm.put(0x47 , "GATT_ERROR");
		hm.put(0x48 , "ADDRESS_NOT_RESOLVED");
		hm.put(0x49 , "FLASH_READ_FAILED");
		hm.put(0x4A , "FLASH_WRITE_FAILED");
		hm.put(0x4B , "FLASH_ERASE_FAILED");
		hm.put(0x50 , "INVALID_CID");
		hm.put(0x5A , "CSRK_NOT_FOUND");
		hm.put(0x5B , "IRK_NOT_FOUND");
		hm.put(0x5C , "DEV_NOT_FOUND_IN_DB");
		hm.put(0x5D , "SECURITY_DB_FULL");
		hm.put(0x5E , "DEV_NOT_BONDED");
		hm.put(0x5F , "DEV_IN_BLACKLIST");
		hm.put(0x60 , "INVALID_HANDLE");
		hm.put(0x61 , "INVALID_PARAMETER");
		hm.put(0x62 , "OUT_OF_HANDLE");
		hm.put(0x63 , "INVALID_OPERATION");
		hm.put(0x64 , "INSUFFICIENT_RESOURCES");
		hm.put(0x65 , "INSUFFICIENT_ENC_KEYSIZE");
		hm.put(0x66 , "CHARAC_ALREADY_EXISTS");
		hm.put(0x82 , "NO_VALID_SLOT");
		hm.put(0x83 , "SCAN_WINDOW_SHORT");
		hm.put(0x84 , "NEW_INTERVAL_FAILED");
		hm.put(0x85 , "INTERVAL_TOO_LARGE");
		hm.put(0x86 , "LENGTH_FAILED");
		// 0x99 is the highest key, so any larger code, such as 0x100, finds no entry.
		hm.put(0x99 , "!!! Stub Event !!!");
		// HashMap.get returns null for an absent key such as 0x2B, so getErrorCode can return null
		// and callers must handle that.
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
