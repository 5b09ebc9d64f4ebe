package com.st.mtt.bletooljavafxui;

/**
 * Holds a Java version string split into elements for numeric comparison.
 */
public class JavaVersion {
	  /**
	   * Separator used for java version elements
	   */
	  final static String JAVA_VERSION_SEPARATOR = "[\\.\\-\\+_]";
	  
	  /**
	   * Version string
	   */
	  private String version;

	  /**
	   * Separated version elements
	   */
	  private String[] versionElements;
	  
	  /**
	   * Standard constructor, creates a version check object and stores version string along with parsed elements
 	   * @param version Java version string
	   */
	  public JavaVersion(String version) {
	    // null is rejected here, since split would fail on it.
	    if(version == null) {
	      throw new IllegalArgumentException();
	    }
	    this.version = version;
	    // Splits on '.', '-', '+' and '_': "1.8.0_202" gives [1, 8, 0, 202], and "11.0.2+9" gives
	    // [11, 0, 2, 9].
	    versionElements = version.split(JAVA_VERSION_SEPARATOR);
	  }
	  
	  /**
	   * Compares own string with a compare version string
	   * @param checkVersion java version to compare
	   * @return result from comparing: -1 -> own greater, 0-> equal, 1 -> own smaller
	   */
	  public int compareVersion(JavaVersion checkVersion) {
    
	    // checkVersion must not be null.
	    String[] compElements = checkVersion.getVersionElements();

	    // Runs to the longer length, and missing elements count as 0, so "11" equals "11.0.0".
	    for (int i = 0; i < Math.max(versionElements.length, compElements.length); i++) {
	      int val = 0;
	      int valCheck = 0;
	      if (versionElements.length > i && versionElements[i] != null) {
	        try {
              // Non-numeric elements count as 0: "17-ea" compares as 17.0.
              val = Integer.parseInt(versionElements[i]);
	        } catch(NumberFormatException e) {
	          val = 0;
	        }
	      }
	      if (compElements.length > i && compElements[i] != null) {
	        try {
	          valCheck = Integer.parseInt(compElements[i]);
	        } catch(NumberFormatException e) {
              valCheck = 0;
          }
	      }
	      // The first differing element decides. The sign is the reverse of Comparable: "1.8.0"
	      // against "11" gives 1, because 1 is less than 11.
	      if (val > valCheck) {
	        return -1;
	      } else if (val < valCheck) {
	        return 1;
	      }
	    }
	    return 0;
	  }
	  
	  /**
      * Compares version if own is greater or equal to compared version
      * @param checkVersion java version to compare
      * @return result from comparing: true-> greater or equal, false -> smaller
      */
	  public Boolean isGreaterOrEqualThan(JavaVersion checkVersion) {
	    // 0 or -1 means this version is equal to or greater than checkVersion.
	    return compareVersion(checkVersion) <= 0;
	  }
	  
	  /**
      * Returns the stored Java version
      * @return current version
      */
	  public String getVersion() {
	    return version;
	  }
	  
	  /**
      * Returns the stored Java version elements
      * @return version elements
      */
	  public String[] getVersionElements() {
	    // Returns the stored array itself, so changing its elements changes later comparisons.
	    return versionElements;
	  }
	}
