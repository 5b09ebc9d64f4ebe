/*
 * Holds the two PHY labels for either receiver or transmitter mode, chosen by the constructor
 * argument. Any other mode string leaves the list empty.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

final class PHY extends ArrayList<String> {
	
	final static String RECEIVER_MODE = "Receiver mode";
	final static String TRANSMITTER_MODE = "Transmitter mode";
	
	public PHY(String mode){

		// A switch on a null String throws NullPointerException.
		switch (mode) {
		case RECEIVER_MODE:
			setPHYReceiver();
			break;
		case TRANSMITTER_MODE:
			setPHYTransmitter();
			break;
		default:
			break;
		}

	}

	private void setPHYReceiver() {

		if(!this.isEmpty()){
			this.clear();
		}

		this.add(0, "0x01 - Receiver set to use the LE 1M PHY");
		this.add(1, "0x02 - Receiver set to use the LE 2M PHY");

	}

	private void setPHYTransmitter(){
		if(!this.isEmpty()){
			this.clear();
		}
		
		this.add(0, "0x01 - Transmitter  set to use the LE 1M PHY");
		this.add(1, "0x02 - Transmitter  set to use the LE 2M PHY");
	}
}
