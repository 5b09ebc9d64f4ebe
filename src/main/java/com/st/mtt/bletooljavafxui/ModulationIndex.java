/*
 * Fixed list of two modulation index choices, each stored at its code's index.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

final class ModulationIndex extends ArrayList<String> {

	public ModulationIndex(){

		this.add(0, "0x00 - Assume transmitter will have a standard modulation index");
		this.add(1, "0x01 - Assume transmitter will have a stable modulation index");
	}
}
