package com.st.edition;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Row of a Grid32: a memory line (address, words, ASCII), a DFU partition
 * or a TSV partition (opt, id, name, type, ip, offset, binary).
 */
public class GridModel32 {

	/** texts of the row, one per column */
	final String[] cells;

	/** the TSV partition is selected for download */
	final BooleanProperty sel = new SimpleBooleanProperty(true);

	GridModel32(String... cells)
	{
		this.cells = cells;
	}

	public boolean getSel() {
		return sel.get();
	}

	public String getOpt() {
		return cells[0];
	}

	public String getId() {
		return cells[1];
	}

	public String getName() {
		return cells[2];
	}

	public String getType() {
		return cells[3];
	}

	public String getIp() {
		return cells[4];
	}

	public String getOffset() {
		return cells[5];
	}

	public String getBinary() {
		return cells[6];
	}
}
