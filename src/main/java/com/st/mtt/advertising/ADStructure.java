package com.st.mtt.advertising;

public class ADStructure {

	private int lengthOfADStruvture;
	
	public int getLengthOfStructure() {
		return lengthOfADStruvture;
	} 
	
	/**
	 * The length is the String's character count as given. The content is not examined, and null
	 * data throws.
	 */
	public ADStructure(String data) {	
		// The length field of this field shall contain a non-zero value representing the size of the AD Type field plus the size of the AD Data field.
		// If the Length field contains the value zero, the AD Type and AD Data fields shall not be present.
		this.lengthOfADStruvture = data.length();
	} 
	
}
