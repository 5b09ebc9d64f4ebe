package com.st.edition;

import com.st.files.FileType;

/**
 * Hexadecimal grid of 8-bit values.
 */
public class Grid8 extends Grid32 {

	public Grid8(FileType file)
	{
		super(file, 1);
	}
}
