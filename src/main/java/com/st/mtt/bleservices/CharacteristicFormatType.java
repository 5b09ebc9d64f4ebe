/*
 * Translates a characteristic format name into its bit width using a fixed table that the
 * constructor looks up once.
 */
package com.st.mtt.bleservices;

import java.util.HashMap;

public class CharacteristicFormatType {


	private String characFormatType;
	private int bitNumber;
	HashMap<String, Integer> hm;
	
	public CharacteristicFormatType(String characFormatType){
		this.characFormatType = characFormatType;
	
		hm = new HashMap<String, Integer>();
		hm.put("rfu", 0);
		hm.put("boolean", 1);
		hm.put("2bit", 2);
		hm.put("nibble", 4);
		hm.put("uint8", 8);
		hm.put("uint12", 12);
		hm.put("uint16", 16);
		hm.put("uint24", 24);
		hm.put("uint32", 32);
		hm.put("uint48",48);
		hm.put("uint64", 64);
		hm.put("uint128", 128);
		hm.put("sint8", 8);
		hm.put("sint12", 12);
		hm.put("sint16", 16);
		hm.put("sint24", 24);
		hm.put("sint32", 32);
		hm.put("sint48", 48);
		hm.put("sint64", 64);
		hm.put("sint128", 128);
		hm.put("float32", 32);
		hm.put("float64", 64);
		hm.put("SFLOAT", 16);
		hm.put("FLOAT", 32);
		hm.put("duint16", 16);
		hm.put("utf8s", 8);
		hm.put("utf16s", 16);
		hm.put("struct", 0);
		
		// Keys are case-sensitive. An unknown name leaves bitNumber at its default of 0, the same
		// value that rfu and struct map to.
		if (hm.containsKey(this.characFormatType))
			this.bitNumber = hm.get(this.characFormatType);
	}
	
	/**
	 * The int field is boxed on return, so the result is never null.
	 */
	public Integer getBitNumber(){
		return bitNumber;
		
	}
}
