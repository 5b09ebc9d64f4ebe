package com.st.files;

public final class ProgUtility {

	/**
	 * enum that defines the supported types of file.
	 */
	public enum fType {

		/** Binary file */
		FTYPE_BIN,

		/** ST file -> legacy STM32 file format */
		FTYPE_STM32,

		/** Intel hex file */
		FTYPE_HEX,

		/** S file -> motorola s file */
		FTYPE_SREC,

		/** ELF file */
		FTYPE_ELF,

		/** TSV file */
		FTYPE_TSV,

		/** CSV file */
		FTYPE_CSV,

		/** CY file -> cypress hex file */
		FTYPE_SFI,

		/** SMI file -> Spansion hex file */
		FTYPE_SMI,

		/**
		 * Internal file type rappresenting a single memory partition =
		 * segmentAddr + raw data to write + partition size
		 */
		FTYPE_PART
	}

}
