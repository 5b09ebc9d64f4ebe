package com.st.files;

/**
 * Content of an opened file: a list of segments (FileData) or of partitions
 * (FileTsvData).
 */
public abstract class FileType {

	/* Type of the file, as a ProgUtility.fType ordinal */
	public int fileType;
}
