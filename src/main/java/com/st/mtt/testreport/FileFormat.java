package com.st.mtt.testreport;

/**
 * File format class
 *
 */
public class FileFormat {

   /**
    * Comma Separated Value
    */
   static final String CSV = ".csv";

   /**
    * Open Office Document Extension
    */
   static final String ODT = ".odt";

   /**
    * Private constructor of Class
    */
   private FileFormat() {

   }
}
