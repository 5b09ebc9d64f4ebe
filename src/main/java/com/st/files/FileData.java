package com.st.files;

import java.util.List;

/**
 * Segments of a binary, hex-like or elf file.
 */
public class FileData extends FileType {

	private List<SegmentData> segments;

	public FileData(int fileType, List<SegmentData> segments) {
		this.fileType = fileType;
		this.segments = segments;
	}

	public List<SegmentData> getSegments() {
		return segments;
	}
}
