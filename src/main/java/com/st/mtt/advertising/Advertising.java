/*
 * Holds a raw advertising data string set through its only setter.
 */
package com.st.mtt.advertising;

public class Advertising {
	
	String advertisingData;

	
	public void setAdvertisingData(String advertisingData) {
	 this.advertisingData = advertisingData;	
	}

}
