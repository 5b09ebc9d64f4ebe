package com.st.files;

import java.util.List;

/**
 * Partitions of a TSV file.
 */
public class FileTsvData extends FileType {

	public List<PartitionData> partitions;
}
