package com.st.mtt.testreport;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Open office text file class
 *
 */
public class OOTestFile extends TestFile {

   /**
    * Every method of this class only writes a trace message. Nothing is written to disk.
    */
   private static final Logger LOGGER = LogManager.getLogger(CSVTestFile.class.getName());

   private static final String NOT_YET_SUPPORTED = "Method not supported yet.";

   /**
    * Create the report file
    *
    * @return true if the report file is created
    */
   @Override
   public boolean createReportFile() {
      // This returns true, so callers go on as though a file had been created.
      LOGGER.trace(NOT_YET_SUPPORTED);

      return true;

   }

   /**
    * Create a new file
    */
   @Override
   public void newFile() {
      // No name or path is resolved, and no directory is created.
      LOGGER.trace(NOT_YET_SUPPORTED);
   }

   /**
    * Save the report file
    */
   @Override
   public void saveFile() {
      LOGGER.trace(NOT_YET_SUPPORTED);
   }

   /**
    * Add a line of text to the report file
    *
    * @param line
    *           Line of text to interate to the report
    */
   @Override
   public void addLine(final String line) {
      LOGGER.trace(NOT_YET_SUPPORTED);

   }

   /**
    * Add a title to the report file
    *
    * @param title
    *           Title to integrate as a title
    */
   @Override
   public void addTitle(final String title) {
      LOGGER.trace(NOT_YET_SUPPORTED);
   }

   /**
    * Add a text to the report
    *
    * @param texte
    *           to add
    */
   @Override
   public void addTexte(final String texte) {
      LOGGER.trace(NOT_YET_SUPPORTED);

   }

   /**
    * Add a test to the report
    *
    * @param test
    *           to integrate
    */
   @Override
   public void addTest(final Test test) {
      // The test is ignored, so its header and results need not be set.
      LOGGER.trace(NOT_YET_SUPPORTED);

   }

   /**
    * Add test set up information data to the report.
    *
    * @param setupInformation
    *           class to set up information
    */
   @Override
   public void addTestSetupInformation(final List<SetupInformation> setupInformation) {
      LOGGER.trace(NOT_YET_SUPPORTED);

   }

   /**
    * Add a line to the report table
    *
    * @param tableLine
    *           Line to integrate to the table
    */
   @Override
   public void addTableLine(final String[] tableLine) {
      LOGGER.trace(NOT_YET_SUPPORTED);

   }

   /**
    * adds the title of the document.
    *
    * @param titleOfDucoment
    *           title of document in the file
    */
   @Override
   public void addTitleOfDocument(final String titleOfDucoment) {
      LOGGER.trace(NOT_YET_SUPPORTED);

   }
}
