/*
 * Fixed list of eight packet payload labels, each stored at the index equal to its hex code, so a
 * selected index maps straight to that code.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

class PacketPayload extends ArrayList<String> {	
	
	public PacketPayload(){
		
		this.add(0, "0x00 - Pseudo-Random bit sequence 9");
		this.add(1, "0x01 - Pattern of alternating bits '11110000'");
		this.add(2, "0x02 - Pattern of alternating bits '10101010'");
		this.add(3, "0x03 - Pseudo-Random bit sequence 15");
		this.add(4, "0x04 - Pattern of all '1' bits");
		this.add(5, "0x05 - Pattern of all '0' bits");
		this.add(6, "0x06 - Pattern of alternating bits '00001111'");
		this.add(7, "0x07 - Pattern of alternating bits '01010101'");
	}
	
}
