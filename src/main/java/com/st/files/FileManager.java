package com.st.files;

import com.st.api.IProgrammer;
import com.st.api.Programmer;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.util.ArrayList;

/**
 * Turns what Programmer.FileOpen returns into a FileData (segments) or a FileTsvData (partitions).
 * It keeps the native structures so they can be read again later and released.
 */
public class FileManager {

	/* Programmer instance object */
	private Programmer prg = Programmer.getInstance();

	/* fileData_C structure encoding the list of segments to write to target */
	private IProgrammer.fileData_C data = null;

	/* tsvData_C structure encoding the list of partitions to write to target */
	private IProgrammer.tsvData_C tsvData = null;

	/* Indicates the starting address when reading a file in HEX-like format */
	private int hexLikeStartAddress = 0;

	/* Indicates the bytes number read from the file in HEX-like format */
	private int hexLikeWidth = 0;

	/* General flag indicates the file to open in TSV-format */
	private boolean isTsv = false;

	/**
	 * Generates a list of segments(if typeFile != TSV) or a list of partitions
	 * (if typeFile == TSV) [fileData_C structure]
	 *
	 * @param filePath
	 *            Full path of the file to open.
	 * @return returns a fileType, which determines the lists of fileData_C or
	 *         tsvData_C.
	 */
	public FileType openFile(WString filePath) {
		FileType file = null;
		Pointer pointer = prg.FileOpen(filePath);
		if (pointer == null) {
			return null;
		}
		// The first byte of the native structure is compared with the enum ordinal, so the order
		// of fType must match the native type numbering.
		if (pointer.getByte(0) != ProgUtility.fType.FTYPE_TSV.ordinal()) {
			isTsv = false;
			data = new IProgrammer.fileData_C(pointer);

			ArrayList<SegmentData> segments = new ArrayList<>();

			IProgrammer.segmentData_C[] segs = (IProgrammer.segmentData_C[]) data.segments.toArray(data.segmentsNbr);
			for (int i = 0; i < data.segmentsNbr; i++) {
				SegmentData segment = new SegmentData(segs[i].address, segs[i].size,
						segs[i].data.getByteArray(0, segs[i].size));
				segments.add(segment);
				// The width is the sum of segment sizes, not the address span. Segments of 256 and
				// 64 bytes give 320 even with a gap between them.
				hexLikeWidth += segments.get(i).getSize();
			}
			// This needs at least one segment. With segmentsNbr of zero, get(0) throws
			// IndexOutOfBoundsException.
			hexLikeStartAddress = segments.get(0).getAddress();
			file = new FileData(data.fileType, segments);

		} else {
			isTsv = true;
			tsvData = new IProgrammer.tsvData_C(pointer);

			FileTsvData tsv = new FileTsvData();
			tsv.fileType = ProgUtility.fType.FTYPE_TSV.ordinal();
			tsv.partitions = new ArrayList<>();

			IProgrammer.partition_C[] part = (IProgrammer.partition_C[]) tsvData.Partitions.toArray(tsvData.partitionsNbr);
			for (int i = 0; i < tsvData.partitionsNbr; i++) {

				int phase = part[i].phaseID;
				int offset = part[i].offset;
				String opt = part[i].opt.getString(0);
				String partN = part[i].partName.getString(0);

				PartitionData partition = new PartitionData(part[i].opt.getString(0), part[i].phaseID,
						part[i].partName.getString(0), part[i].partType.getString(0), part[i].partIp.getString(0),
						part[i].offset, new WString(part[i].binary.getWideString(0)));

				tsv.partitions.add(partition);
			}
			file = tsv;
		}
		return file;
	}

	/**
	 * Free the memory allocated for the file data.
	 */
	public void freeFileData() {
		// Does nothing until a non-TSV file has been opened.
		if (data != null)
			prg.FreeFileData(data);
	}

	/**
	 * 
	 * Gets fileData_C structure, which contain the list of segments and the
	 * related information.
	 * 
	 * 
	 * @return fileData_C structure
	 */
	public IProgrammer.fileData_C getData() {
		return data;
	}

	/**
	 * 
	 * Gets tsvData_C structure, which contain the list of segments/partitions and
	 * the related information.
	 * 
	 * @return tsvData_C structure
	 */
	public IProgrammer.tsvData_C getTsvData() {
		return tsvData;
	}

	/**
	 * Check if the file is in tsv format.
	 * 
	 * @return true if the file is in tsv format.
	 */
	public boolean isTsv() {
		return isTsv;
	}

	/**
	 * 
	 * Gets the starting address of the hex-like file.
	 * 
	 * @return int value representing the first address
	 */
	public int getHexLikeStartAddress() {
		return hexLikeStartAddress;
	}

	/**
	 * 
	 * Gets the whole width of the hex-like file.
	 * 
	 * 
	 * @return int representing the number of bytes written on the hex-like file.
	 */
	public int getHexLikeWidth() {
		return hexLikeWidth;
	}
}
