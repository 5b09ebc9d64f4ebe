package com.st.files;

/**
 * Segment of a file: its data and where it goes in the target memory.
 */
public class SegmentData {

	private int address;
	private int size;
	private byte[] data;

	public SegmentData(int address, int size, byte[] data) {
		this.address = address;
		this.size = size;
		this.data = data;
	}

	public int getAddress() {
		return address;
	}

	public int getSize() {
		return size;
	}

	public byte[] getData() {
		return data;
	}
}
