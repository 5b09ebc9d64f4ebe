package com.st.mtt.testreport;

import java.util.List;

/**
 * A file is located either by path, name and fileExtension together, or by totalPath alone.
 * Subclasses decide how to combine them, and all four start as null.
 */
public abstract class TestFile {

   /**
    * Name of the file
    */
   protected String name = null;

   /**
    * Extension of the file
    */
   protected String fileExtension = null;

   /**
    * Path of the file
    */
   protected String path = null;

   /**
    * Total path of the file
    */
   protected String totalPath = null;

   /**
    * title of the document
    */
   protected String titleOfDocument;

   /**
    * Create a new file
    */
   public abstract void newFile();

   /**
    * This writes the document title as the first content of the report, after createReportFile has
    * opened the file.
    */
   public abstract void addTitleOfDocument(final String titleOfDarms);

   /**
    * Save the report file
    */
   public abstract void saveFile();

   /**
    * Create the report file
    *
    * @return true if the report file is created
    */
   public abstract boolean createReportFile();

   /**
    * Add test set up information data to the report.
    *
    * @param setupInformation
    *           class to set up information
    */
   public abstract void addTestSetupInformation(final List<SetupInformation> setupInformation);

   /**
    * Add a line of text to the report file
    *
    * @param line
    *           Line of text to interate to the report
    */
   public abstract void addLine(final String line);

   /**
    * Add a title to the report file
    *
    * @param title
    *           Title to integrate as a title
    */
   public abstract void addTitle(final String title);

   /**
    * Add a text to the report
    *
    * @param texte
    *           to add
    */
   public abstract void addTexte(final String texte);

   /**
    * Add a test to the report
    *
    * @param test
    *           to integrate
    */
   public abstract void addTest(final Test test);

   /**
    * Add a line to the report table
    *
    * @param tableLine
    *           Line to integrate to the table
    */
   public abstract void addTableLine(final String[] tableLine);

   /**
    * Get the name of the file
    *
    * @return file name
    */
   public String getName() {
      return this.name;
   }

   /**
    * Get the extension of the file
    *
    * @return file extension
    */
   public String getFileExtension() {
      return this.fileExtension;
   }

   /**
    * Get the path of the file
    *
    * @return path of the file
    */
   public String getPath() {
      return this.path;
   }

   /**
    * Get the total path of the file
    *
    * @return total path of the file
    */
   public String getTotalPath() {
      return this.totalPath;
   }

   /**
    * Set the name of the file
    *
    * @param name
    *           of the file
    */
   public void setName(final String name) {
      // The name carries no extension; fileExtension is appended to it.
      this.name = name;
   }

   /**
    * Set the total path of the file
    *
    * @param totalNameOfPath
    *           of the file
    */
   public void setTotalPath(final String totalNameOfPath) {
      // This must be a full file path. Its directory part is found by cutting at the last platform
      // separator.
      this.totalPath = totalNameOfPath;
   }

   /**
    * Set extension of the file
    *
    * @param fileExtension
    *           of the file
    */
   public void setFileExtension(final String fileExtension) {
      this.fileExtension = fileExtension;
   }

   /**
    * Set path of the file
    *
    * @param path
    *           of the file to set
    */
   public void setPath(final String path) {
      // The path is joined directly to the name, so it must end with a separator.
      this.path = path;
   }

}
