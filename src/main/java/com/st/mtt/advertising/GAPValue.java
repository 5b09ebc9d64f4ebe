/*
 * Maps a numeric advertising data type code to a display name. The constructor fills a lookup
 * table and resolves the name once, and getTypeName returns that stored result.
 */
package com.st.mtt.advertising;

import java.util.HashMap;

public class GAPValue {

	private String dataTypeName;
	/**
	 * Keeps the code passed to the constructor; it serves only as the lookup key.
	 */
	private int codeError;
	/**
	 * The table is rebuilt for every instance and is not used after the constructor resolves the
	 * name.
	 */
	HashMap<Integer, String> hm;
	

	
	public GAPValue(int  valueOfGAP) {
		this.codeError = valueOfGAP;
		hm = new HashMap<Integer, String>();
		hm.put(0x01,"Flags");
		hm.put((0x02),"Incomplete List of 16-bit Service Class UUIDs");
		hm.put((0x03),"Complete List of 16-bit Service Class UUIDs");
		hm.put((0x04),"Incomplete List of 32-bit Service Class UUIDs");
		hm.put((0x05),"Complete List of 32-bit Service Class UUIDs");
		hm.put((0x06),"Incomplete List of 128-bit Service Class UUIDs");
		hm.put((0x07),"Complete List of 128-bit Service Class UUIDs");
		hm.put((0x08),"Shortened Local Name");
		hm.put((0x09),"Complete Local Name");
		hm.put((0x0A),"Tx Power Level");
		hm.put((0x0D),"Class of Device");
		hm.put((0x0E),"Simple Pairing Hash C");
		// A later put on a key that is already present replaces the earlier name. So 0x0E yields
		// the C-192 name, 0x0F R-192, 0x10 the Security Manager TK Value, and 0x16 the 16-bit UUID
		// service data name.
		hm.put((0x0E),"Simple Pairing Hash C-192");
		hm.put((0x0F),"Simple Pairing Randomizer R");
		hm.put((0x0F),"Simple Pairing Randomizer R-192");
		hm.put((0x10),"Device ID");
		hm.put((0x10),"Security Manager TK Value");
		hm.put((0x11),"Security Manager Out of Band Flags");
		hm.put((0x12),"Slave Connection Interval Range");
		hm.put((0x14),"List of 16-bit Service Solicitation UUIDs");
		hm.put((0x15),"List of 128-bit Service Solicitation UUIDs");
		hm.put((0x16),"Service Data");
		hm.put((0x16),"Service Data - 16-bit UUID");
		hm.put((0x17),"Public Target Address");
		hm.put((0x18),"Random Target Address");
		hm.put((0x19),"Appearance");
		hm.put((0x1A),"Advertising Interval");
		hm.put((0x1B),"LE Bluetooth Device Address");
		hm.put((0x1C),"LE Role");
		hm.put((0x1D),"Simple Pairing Hash C-256");
		hm.put((0x1E),"Simple Pairing Randomizer R-256");
		hm.put((0x1F),"List of 32-bit Service Solicitation UUIDs");
		hm.put((0x20),"Service Data - 32-bit UUID");
		hm.put((0x21),"Service Data - 128-bit UUID");
		hm.put((0x22),"LE Secure Connections Confirmation Value");
		hm.put((0x23),"LE Secure Connections Random Value");
		hm.put((0x24),"URI");
		hm.put((0x25),"Indoor Positioning");
		hm.put((0x26),"Transport Discovery Data");
		hm.put((0x27),"LE Supported Features");
		hm.put((0x28),"Channel Map Update Indication");
		hm.put((0x29),"PB-ADV");
		hm.put((0x2A),"Mesh Message");
		hm.put((0x2B),"Mesh Beacon");
		hm.put((0x3D),"3D Information Data");		
		hm.put((0xFF),"Manufacturer Specific Data");
		// A code missing from the table, such as 0x0B, leaves the name null, and getTypeName then
		// returns null.
		this.dataTypeName =  hm.get(codeError);
		
	}
	
	public String getTypeName() {
		return dataTypeName;
	}
	
}
