/*
 * Holds one partition entry read from a TSV file. FileManager.openFile builds one for each native
 * partition record, copying its strings and wrapping its binary field as a WString. Fields are set
 * only by the constructor and are read through getters.
 */
package com.st.files;

import com.sun.jna.WString;

public class PartitionData {

	private String opt;
	private int phaseID;
	private String partName;
	private String partType;
	private String partIp;
	private int offset;
	private WString binary;

	public String getOpt() {
		return opt;
	}

	public int getPhaseID() {
		return phaseID;
	}

	public String getPartName() {
		return partName;
	}

	public String getPartType() {
		return partType;
	}

	public String getPartIp() {
		return partIp;
	}

	public int getOffset() {
		return offset;
	}

	public WString getBinary() {
		return binary;
	}

	/**
	 * Arguments are stored as given, with no null or range checks.
	 */
	public PartitionData(String opt, int phaseID, String partName, String partType, String partIp, int offset,
			WString binary) {
		this.opt = opt;
		this.phaseID = phaseID;
		this.partName = partName;
		this.partType = partType;
		this.partIp = partIp;
		this.offset = offset;
		this.binary = binary;
	}
}
