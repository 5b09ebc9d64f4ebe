package com.st.files;

/**
 * Partition of a DFU alternate setting.
 */
public class PartitionInfo {

	public int partId;
	public int partSize;
	public String partitionName;
	public String partSizeUnit;
	public String accessRights;
}
