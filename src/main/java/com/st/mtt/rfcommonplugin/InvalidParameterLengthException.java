package com.st.mtt.rfcommonplugin;

/**
 * This is the Exception class for a parameter different from the expected length.
 */
public class InvalidParameterLengthException extends Exception {
	/**
	 * Constructor for InvalidParameterLengthException.
	 */
  public InvalidParameterLengthException() {}
  
  /**
	 * Constructor for InvalidParameterLengthException.
   * @param msg Message to display.
   */
  public InvalidParameterLengthException(String msg) {
    // Checked exception, so callers of adjustParameterLength0x must catch or declare it.
    super(msg);
  }

}
