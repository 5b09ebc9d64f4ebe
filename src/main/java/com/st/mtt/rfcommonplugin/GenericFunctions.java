package com.st.mtt.rfcommonplugin;

import java.math.BigInteger;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** This class contains common generic functions to aid format: 
 */
public class GenericFunctions {
  private static final int CHARS_TO_FORGET = 2;	
  private static final String INVALID_PARAMETER = "Invalid parameter conversion : ";

  private GenericFunctions() {
    // Empty Constructor
  }	
	
  /**
   * Method to convert an array of bytes to a String.
   * @param raw bytes to be displayed.
   * @return String with converted bytes
   */
  public static String convertRawToString(byte[] raw) {
    // Writes the whole array as one hex number, two upper-case digits per byte: {0x0A, 0xFF} gives
    // "0x0AFF", and an empty array gives "0x".
    StringBuilder bld = new StringBuilder();
    bld.append("0x");
    for (int j = 0; j < raw.length; j++) {
      bld.append(String.format("%02X", raw[j]));
    }
    return bld.toString();
  }
	
  /**
   * Method to convert an array of bytes to a String.
   * @param raw Array of bytes to be converted
   * @param separator Separator written between the array element values
   * @return String with converted bytes
   */   
  public static String convertRawToString(byte[] raw, String separator) {	
    // {0x01, 0x02} with ", " gives "[0x01, 0x02]". The opening bracket is written with the first
    // element, so an empty array gives only "]".
    StringBuilder bld = new StringBuilder();
    for (int j = 0; j < raw.length; j++) {
      if (j == 0){
        bld.append("[");
        bld.append("0x");
        bld.append(String.format("%02X", raw[j]));  
      }
      else {
        bld.append(separator);
        bld.append("0x");
        bld.append(String.format("%02X", raw[j]));
        }  
      }
    bld.append("]");
    return bld.toString();
  }
	
	
  /** This method read a String from the interface with Parameter filtering as hexadecimal. 
   *  It is converted to be sent to the DS over Serial link.
   * If the parameter is shorter than the required length, it is filled with zeros.
   * If the parameter is longer than the required length, an exception is generated.
   * @return String with the parameter
   * @param parameterValue 0x Parameter read from the Interface
   * @param requiredLength Expected length of the Parameter
   * @throws InvalidParameterLengthException Exception by calling the method.  
   */
  public static String adjustParameterLength0x(String parameterValue, int requiredLength) throws InvalidParameterLengthException {	

    // Lengths count hex digits after a lower-case "0x". ("0xAB", 4) gives "0x00AB" and ("ABCDE",
    // 4) throws. The result always carries "0x".
    String result = parameterValue;
    if(result.startsWith("0x")) {
      result = result.substring(2);
    }
    int stringLength = result.length();
    if(stringLength > requiredLength) {
            throw new InvalidParameterLengthException("Parameter too long : " + parameterValue);
    }
    if(stringLength < requiredLength) {
      char fillTab[] = new char[requiredLength - stringLength];
      Arrays.fill(fillTab, '0');
      result = new String(fillTab) + result;
    }
    result = "0x" + result;
    return result;		
		
  }
	
  /**
   * Method to remove the “0x” just before the parameter.
   * @param param Parameter as string.
   * @return String with no “0x”
   */ 
  public static String remove0x(String param)
  {
    String result = param;
    // Either prefix case is removed. Null comes back as null, which lets the byte helpers below
    // skip null input.
    if (result != null && (result.startsWith("0x")|| result.startsWith("0X"))) {
      result = result.substring(2);
    }
    return result;
  }

  /**
   * Get a byte from a string in Decimal format (as a Integer between 0 and 255).
   * @param stringParam Decimal string.
   * @return Converted byte.
   */
  public static byte getByteFromDecimalString(String stringParam)
  {
    int result = 0;
    try {
      // Accepts only 0..255. Values from 128 up wrap to negative bytes, so "200" gives -56. Bad
      // text or an out-of-range value is logged and throws NumberFormatException.
      result = Integer.valueOf(stringParam);
    } catch (NumberFormatException e) {
    	Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
    	logger.error(INVALID_PARAMETER+stringParam);
      throw e;
    }
    if ((result < 0) || (result > 255)) {
    	Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
    	logger.error(INVALID_PARAMETER+stringParam);
      throw new NumberFormatException("Invalid parameter : has to be between 0 and 255");
    }
    return (byte)result;
  }

  /**
   * Get a byte from a string in hexadecimal format (between 0 and FF, with or without “0x”).
   * @param stringParam Hexadecimal string.
   * @return Converted byte.
   */ 
  public static byte getByteFromHexadecimalString(String stringParam)
  {
    int result = 0;
    String stringParamClean = remove0x(stringParam);
		
    try {
      // parseInt accepts a leading minus, so "-1" parses and is then rejected by the range check.
      // "0xC8" gives (byte) -56.
      result = Integer.parseInt(stringParamClean, 16);
    } catch (NumberFormatException e) {
      Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
      logger.error(INVALID_PARAMETER+stringParamClean);
      throw e;
    }
    if ((result < 0) || (result > 255)) {
    	Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
    	logger.error(INVALID_PARAMETER+stringParamClean);
      throw new NumberFormatException("Invalid parameter :  has to be between 0 and FF");
    }
    return (byte)result;
  }

  /**
   * Get an Array of bytes from a string in Decimal Format.
   * @param stringParam String from a decimal array of byte.
   * @return Array of bytes.
   */
  public static byte[] getBytesFromDecimalString(String stringParam) {
    byte [] result 						= null;

    if (stringParam != null) {
      String tmp;
      try {
        // The decimal value goes through its hex text: "300" gives "12c", then {0x01, 0x2C}. A
        // negative value yields its 32-bit two's-complement bytes, so "-1" gives four 0xFF bytes.
        // Null returns null.
        tmp = Integer.toHexString(Integer.parseInt(stringParam, 10));
        result = getBytesFromHexadecimalString(tmp);
      } catch (NumberFormatException e) {
      	Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
      	logger.error(INVALID_PARAMETER+stringParam);
        throw e;
      }
    }
    return result;
  }

  /**
   * Get an Array of bytes from a string in hexadecimal format.
   * @param stringParam String as a hexadecimal array of bytes.
   * @return Array of bytes.
   */
  public static byte[] getBytesFromHexadecimalString(String stringParam) {
    byte [] result 						= null;
    String stringParamClean = remove0x(stringParam);

    if (stringParamClean != null) {	
      String workingParam;
      // An odd digit count gets a leading '0': "ABC" gives {0x0A, 0xBC}. An empty string gives an
      // empty array.
      if ((stringParamClean.length() % 2) == 1){
        workingParam = "0"+stringParamClean;
      }	
      else {
    	  workingParam = stringParamClean;
      }
      result = new byte[workingParam.length()/2];
      try {
        for(int i = 0; i<(workingParam.length()/2); i++) {
          // Each digit pair goes through the single-byte parser, so any non-hex pair throws
          // NumberFormatException.
          result[i] = getByteFromHexadecimalString(workingParam.substring(i*2, (i*2)+2));
        }
      } catch (NumberFormatException e) {
      	Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
      	logger.error(INVALID_PARAMETER+stringParamClean);
        throw e;
      }
    }
    return result;
  }

  /**
   * Get an Array of bytes from a string : Size in Decimal format and parameter in decimal format.
   * @param stringParam String as a Decimal array of bytes.
   * @param size Size of the resulting array.
   * @return Array of bytes.
   *    */
  public static byte[] getBytesFromDecimalString(String stringParam, int size) {
    String workingParam						= "";
    byte [] result 						= null;
	
    if (stringParam != null) {
      try {
        // Takes the same hex route as the one-argument form, then is fitted to size bytes. ("300",
        // 4) gives {0x00, 0x00, 0x01, 0x2C}.
        workingParam = Integer.toHexString(Integer.parseInt(stringParam, 10));
        result = getBytesFromHexadecimalString(workingParam, size);

      } catch (NumberFormatException e) {
      	Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
      	logger.error(INVALID_PARAMETER+stringParam+" ["+workingParam+"] in the size ["+size+"]");
        throw e;
      }
			
    }
    return result;
  }

  /**
   * Get an Array of bytes from a string in Hexadecimal format : Size in Decimal format and parameter in hexadecimal format.
   * @param stringParam String from a Hexadecimal array of bytes.
   * @param size Size of the resulting array.
   * @return Array of bytes.
   */
  public static byte[] getBytesFromHexadecimalString(String stringParam, int size) {
    String stringParamClean 						= remove0x(stringParam);
    byte [] result 						= null;

    if (stringParamClean != null) {
      try {
        result = getBytesFromHexadecimalString(stringParamClean);
      } catch (NumberFormatException e) {
      	Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
      	logger.error(INVALID_PARAMETER+stringParamClean);
        throw e;
      }

      if(result != null) {
        // The bytes end up right-aligned in exactly size bytes, padded with leading zeros. More
        // bytes than size throws NumberFormatException, and an equal length is returned as is.
        if(result.length > size) {
        	Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
        	logger.error(INVALID_PARAMETER+"["+stringParamClean+"] predifened size too short ["+size+"]");
          throw new NumberFormatException("Impossible to convert : Size smaller than Parameter length");
        }
        else if(result.length < size) {
          byte[] finalResult = new byte[size];
          for (int i = 0; i<(size-result.length);i++) {
            finalResult[i]=new Byte("0");
          }
          System.arraycopy(result, 0, finalResult, size-result.length, result.length);
          result = finalResult;
        }
      }
			
    }
    return result;
  }

  /**
   * Copy the bytes of a string in hexadecimal format into an array of bytes.
   * @param stringParam String as a hexadecimal array of bytes.
   * @param size Final size of the parameter without “Ox”.
   * @param param Destination array of bytes.
   * @param startPos Position of the parameter in the destination array.
   * @throws NumberFormatException 
   *    */
  public static void paramCopyBytesFromHexadecimalString(String stringParam, int size, byte[] param, int startPos)
  {
    // Fills exactly size bytes of param from startPos, right-aligned with leading zeros: ("0x12",
    // 3, p, 5) sets p[5]=0, p[6]=0, p[7]=0x12. Bytes outside that window are untouched, param must
    // hold startPos + size bytes, and null input writes nothing.
    String stringParamClean = remove0x(stringParam);
    byte[] result;

    if (stringParamClean != null) {
      try {
        result = getBytesFromHexadecimalString(stringParamClean);
      } catch (NumberFormatException e) {
      	Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
      	logger.error(INVALID_PARAMETER+stringParamClean);
        throw e;
      }
			
      if((result != null)) {
        if (result.length > size) {
        	Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );
        	logger.error(INVALID_PARAMETER+"["+stringParam+"] predefined size too short ["+size+"]");
          throw new NumberFormatException("Impossible to convert : Size smaller than Parameter length");
        }
        else if(result.length < size) {
          for(int i = 0; i<(size-result.length); i++) {
            param[i+startPos] = new Byte("0");
          }
          System.arraycopy(result, 0, param, startPos+size-result.length, result.length);
        }	
        else{
          System.arraycopy(result, 0, param, startPos, size);
        }
      }
    }
  }
  /**
   * Create a new Adress in String format.
   * @param address address in hexadecimal format.
   * @return String in hexadecimal format.
   *    */
  public static String increaseAddr(String address) {
    // Addresses are kept as 12 upper-case hex digits with "0x". "0x0000000000FF" gives
    // "0x000000000100".
    final int                     ADDR_LEN = 12;
    Logger logger 						= LogManager.getLogger( GenericFunctions.class.getSimpleName() );	
    BigInteger newAddress = new BigInteger(remove0x(address), 16);
    String result = null;
    newAddress = newAddress.add(new BigInteger("1"));
    try{
      // A sum needing a 13th digit, such as FFFFFFFFFFFF plus one, makes the length check throw.
      // The exception is logged and null is returned.
      result = adjustParameterLength0x(newAddress.toString(16).toUpperCase(),ADDR_LEN);
    }catch (InvalidParameterLengthException ex){
      logger.error(ex);
    }
    return result;
  }
}
