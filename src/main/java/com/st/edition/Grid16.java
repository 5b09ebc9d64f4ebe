package com.st.edition;

import com.st.files.FileType;

/**
 * Hexadecimal grid of 16-bit values.
 */
public class Grid16 extends Grid32 {

	public Grid16(FileType file)
	{
		super(file, 2);
	}
}
