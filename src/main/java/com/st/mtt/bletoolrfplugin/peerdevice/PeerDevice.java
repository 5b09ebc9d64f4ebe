package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bleservices.GATTProfile;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The Class PeerDevice.
 */
public class PeerDevice {

	/** The Constant EIR_MANUF_SPECIFIC_ID: EIR data type 0xFF
	 * (manufacturer specific data). */
	private static final byte EIR_MANUF_SPECIFIC_ID = (byte)0xFF; 
	
	/** The Constant EIR_LONG_NAME_ID: EIR data type 0x09
	 * (complete local name). */
	private static final byte EIR_LONG_NAME_ID = 0x09; 
	
	/** The Constant EIR_SHORT_NAME_ID: EIR data type 0x08
	 * (shortened local name). */
	private static final byte EIR_SHORT_NAME_ID = 0x08; 

	/**
	 * The Enum DeviceState.
	 */
	public enum DeviceState { NOT_CONNECTED, 
		CONNECTING, SERVICE_DISCOVERY_ONGOING, 
		CHARACTERISTICS_DISCOVERY_ONGOING, 
		DESCRIPTOR_DISCOVERY_ONGOING, 
		CONNECTED, DISCONNECTION_ONGOING, 
		WRITING, READING }

	/** The state. */
	private DeviceState state;

	/**
	 * Gets the connection handle.
	 *
	 * @return the connection handle
	 */
	public String getConnectionHandle() {
		return connectionHandle;
	}

	/**
	 * Sets the connection handle.
	 *
	 * @param connectionHandle the new connection handle
	 */
	public void setConnectionHandle(String connectionHandle) {
		this.connectionHandle = connectionHandle;
	}

	/** The connection handle. */
	private String connectionHandle;
	
	/** The address. */
	private final String address;
	
	/** The address type. */
	private final String addressType;
	
	/** The name. */
	private String name;
	
	/** The profile. */
	public final GATTProfile profile;
	
	/** The st info device id. */
	private int stInfoDeviceId;
	
	/** The st info group a. */
	private int stInfoGroupA;
	
	/** The st info group b. */
	private int stInfoGroupB;
	/**
	 * Gets the state.
	 *
	 * @return the state
	 */
	public DeviceState getState() {
		return state;
	}

	/**
	 * Sets the state.
	 *
	 * @param ds the new state
	 */
	public void setState(DeviceState ds) {
		this.state = ds;
	}

	/**
	 * Instantiates a new peer device.
	 *
	 * @param address the address
	 * @param addressType the address type
	 * @param extInqRespData the ext inq resp data
	 */
	public PeerDevice(String address, String addressType, String extInqRespData){
		profile = new GATTProfile();
		this.address = address;
		this.addressType = addressType;
		this.name = "No name";
		// The 0xFF ID and zero groups stay in place unless manufacturer data overrides them, so
		// getName's OTA tests start out false.
		this.stInfoDeviceId = 0xFF;
		this.stInfoGroupA = 0x0000;
		this.stInfoGroupB = 0x0000;
		byte[] peerDatablock = GenericFunctions.getBytesFromHexadecimalString(extInqRespData);
		// Entries are walked as a length byte followed by a type byte, so the parser reads the
		// reversed order, not the order of the hex string.
		ArrayUtils.reverse(peerDatablock);
		parseExtendedInbquiryRespData(peerDatablock);
		state = DeviceState.NOT_CONNECTED;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName(){
		String stringName;
		// The loader test is checked first, so a device matching both tests is labelled "OTA
		// loader" only.
		if((this.stInfoDeviceId == 0x86) || (profile.isMyServiceUUID("0000FE20CC7A482A984A7F2ED5B3E58F")) ){
			stringName=address +  " - " + name + " - " + "OTA loader";
		}
		else if(((this.stInfoGroupB & 0x2000) == 0x2000) || (profile.isMyCharacteristicUUID("0000FE118E2245419D4C21EDAE82ED19")))
		{
			stringName=address +  " - " + name + " - " + "OTA enabled";
		}
		else
			stringName = address +  " - " + name; 
		return stringName;
	}

	/**
	 * Gets the address.
	 *
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Gets the address type.
	 *
	 * @return the address type
	 */
	public String getAddressType() {
		return addressType;
	}

	/**
	 * Parses the st device info. Store ST information field in local 
	 * variables, taken from the 'Manufacturer Specific data' field.
	 *
	 * @param deviceInfo the device info
	 */
	private void parseStDeviceInfo(byte[] deviceInfo){
		// Only 6- or 12-byte fields starting with 0x01 are read, and bytes past index 5 are
		// ignored. Any other field leaves the defaults.
		if((deviceInfo.length == 6 || 
				deviceInfo.length == 12) && 0x01 == deviceInfo[0]){
			this.stInfoDeviceId = deviceInfo[1] & 0xFF;
			this.stInfoGroupA = ((deviceInfo[2] << 8) + (deviceInfo[3] & 0xFF));
			this.stInfoGroupB = ((deviceInfo[4] << 8) + (deviceInfo[5] & 0xFF));
		}
	}

	/**
	 * Parses the extended inbquiry resp data.
	 *
	 * @param dataEir the data eir
	 */
	private void parseExtendedInbquiryRespData(byte[] dataEir) {
		// A complete name wins over a shortened one. A field with a zero-byte payload gives an
		// empty name, not "No name".
		byte[] nameData = getFieldFromEirData(EIR_LONG_NAME_ID, dataEir);
		if( null != nameData )
			this.name = new String(nameData);
		else {
			nameData = getFieldFromEirData(EIR_SHORT_NAME_ID, dataEir);
			if( null != nameData )
				this.name = new String(nameData);
		}
		// Manufacturer data is looked up on its own, whether or not a name was found.
		byte[] deviceInfo = getFieldFromEirData(EIR_MANUF_SPECIFIC_ID, dataEir);
		if( null != deviceInfo)
			parseStDeviceInfo(deviceInfo);
	}

	/**
	 * Gets the field from eir data.
	 *
	 * @param fieldType the field type
	 * @param dataEir the data eir
	 * @return the field from eir data
	 */
	private byte[] getFieldFromEirData(byte fieldType, byte[] dataEir) {
		int idx;
		int subLength;
		int subType;
		byte[] result = null;
		// Each entry is [length][type][data], and length counts the type byte plus the data. For
		// example, 03 09 41 42 is length 3, type 0x09 and data "AB", and the next entry starts at
		// index 4. The loop stops when fewer than two bytes remain.
		for(idx=0;idx<(dataEir.length -1);idx=idx+subLength+1){
			subLength = dataEir[idx] & 0xFF;
			// Both sides are signed bytes, so type 0xFF compares as -1 on each side and still
			// matches.
			subType = dataEir[idx+1];
			if(fieldType == subType){
				// The first matching entry wins. ArrayUtils.subarray clamps the end to the array
				// length, so a truncated entry returns shorter data instead of throwing.
				result = ArrayUtils.subarray(dataEir, idx+2, idx+1+subLength);
				break;
			}
		}
		return result;
	}

	/**
	 * Gets the st info device id.
	 *
	 * @return the st info device id
	 */
	public int getStInfoDeviceId() {
		return stInfoDeviceId;
	}

	/**
	 * Gets the st info group a.
	 *
	 * @return the st info group a
	 */
	public int getStInfoGroupA() {
		return stInfoGroupA;
	}

	/**
	 * Gets the st info group b.
	 *
	 * @return the st info group b
	 */
	public int getStInfoGroupB() {
		return stInfoGroupB;
	}

}
