/*
 * Writes a test report as a semicolon-separated text file. newFile works out the target file from
 * either path, name and extension or from a full path, and creates any missing parent directories.
 * createReportFile then creates the file and opens the one FileWriter that every add method writes
 * to, and saveFile flushes and closes it. The add methods therefore need a successful
 * createReportFile first, and saveFile has to come last. An IOException in the add and save
 * methods is only logged at trace level, and the caller is not told.
 */
package com.st.mtt.testreport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Comma separated value file class
 *
 */
public class CSVTestFile extends TestFile {

   private static final Logger LOGGER = LogManager.getLogger(CSVTestFile.class.getName());

   private String nameOfFile;

   private String nameOfPath;

   private File myCSVFile;

   private FileWriter handleFile;

   private static final String SEPARATOR = ";";

   private Properties pathSeparator;

   /**
    * Create a new file
    */
   @Override
   public void newFile() {
      if ((this.path != null) && (this.name != null) && (this.fileExtension != null)) {
         // The three parts are joined with no separator added, so path must end with one: "out/" +
         // "report" + ".csv" gives "out/report.csv".
         this.nameOfFile = this.path + this.name + this.fileExtension;
         this.nameOfPath = this.path;
      }

      else if (this.totalPath != null) {
         this.nameOfFile = this.totalPath;

         // find path only
         this.pathSeparator = System.getProperties();
         // Uses the platform's file.separator. On a "/" system, "out/run1.csv" gives index 3 and
         // the parent "out". With no separator in the path, the parent is the current directory
         // ".".
         final int sepIndex = this.totalPath.lastIndexOf(this.pathSeparator.getProperty("file.separator"));
         this.nameOfPath = sepIndex >= 0 ? this.totalPath.substring(0, sepIndex) : ".";
      }

      else {
         LOGGER.trace("File path not define");
      }

      // When neither branch ran, nameOfFile keeps the value from an earlier call, or stays null if
      // there was none.
      if (this.nameOfFile != null) {
         this.myCSVFile = new File(this.nameOfFile);
         // Only the parent directories are created here. The file itself is created later, in
         // createReportFile.
         if (!myCSVFile.exists()) {
            final Path myPath = Paths.get(this.nameOfPath);
            try {
               Files.createDirectories(myPath);
            } catch (final IOException ex) {
               LOGGER.trace("Create file report failed " + ex);
            }
         }
      } else {
         LOGGER.trace("Path file element not consistent ");
      }
   }

   /**
    * Create the report file
    *
    * @return true if the report file is created
    */
   @Override
   public boolean createReportFile() {
      boolean rfReportIsSaved = true;
      try {

         // Needs newFile to have set myCSVFile first. A false result, meaning the file already
         // exists, is ignored, and the FileWriter below then truncates that file.
         this.myCSVFile.createNewFile();
         try {
            // This writer is shared by all add methods and by saveFile. If opening it fails,
            // handleFile keeps its earlier value.
            handleFile = new FileWriter(this.myCSVFile);

         } catch (final FileNotFoundException ex) {
            LOGGER.warn("File error catched : Exception details :", ex);
            System.out.println("try catch exeption FileNotFoundException: " + ex);
            rfReportIsSaved = false;
         }

      } catch (final IOException ex) {
         LOGGER.trace("Create CSV report file failed " + ex);
         System.out.println("try catch exeption IOException: " + ex);
         rfReportIsSaved = false;
      }

      return rfReportIsSaved;
   }

   /**
    * Save the report file
    */
   @Override
   public void saveFile() {
      try {

         // Once the writer is closed, any later add call fails with an IOException, which is only
         // logged.
         handleFile.flush();
         handleFile.close();
      } catch (final IOException ex) {
         LOGGER.trace("Save report file failed " + ex);

      }
   }

   /**
    * Add a line of text to the report file
    *
    * @param line
    *           Line of text to intergrate to the report
    */
   @Override
   public void addLine(final String line) {
      try {

         // Lines always end with "\n", whatever the platform.
         this.handleFile.write(line + "\n");
      } catch (final IOException ex) {
         LOGGER.trace("add line to the csv file failed " + ex);

      }
   }

   /**
    * Add a title to the report file
    *
    * @param title
    *           Title to integrate as a title
    */
   @Override
   public void addTitle(final String title) {
      try {

         this.handleFile.write(title + "\n");
      } catch (final IOException ex) {
         LOGGER.trace("add title to the csv file failed " + ex);

      }
   }

   /**
    * Add a text to the report
    *
    * @param texte
    *           to add
    */
   @Override
   public void addTexte(final String texte) {
      try {
         // No line break is added, so text from consecutive calls runs together on one line.
         this.handleFile.write(texte);
      } catch (final IOException ex) {
         LOGGER.trace("add texte to the csv file failed " + ex);
      }
   }

   /**
    * Add a test to the report
    *
    * @param test
    *           to integrate
    */
   @Override
   public void addTest(final Test test) {
      try {
         // Each test block is written in this order: a divider line, the number and name, the
         // optional condition, a header row, then one row for each result line.
         this.handleFile.write("\n_______________________________________\n");

         // -1 is the default number in Test and means no number is shown. Number 3 with name "RX"
         // gives "3 - RX", and an unset number gives just "RX".
         this.handleFile
                             .write(test.getNumber() != -1
                                                           ? test.getNumber() + " - " + test.getTestName() +
                                                                    "\n"
                                                           : test.getTestName() + "\n");

         if (test.getTestCondition() != null) {
            this.handleFile.write(test.getTestCondition() + "\n");
         }

         // The separator goes before every cell except the first, so {"a","b","c"} becomes
         // "a;b;c".
         for (int i = 0; i < test.getHeaderOfTable().length; i = i + 1) {
            this.handleFile
                           .write(i != 0 ? SEPARATOR + test.getHeaderOfTable()[i]
                                         : test.getHeaderOfTable()[i]);
         }
         this.handleFile.write("\n");

         final Iterator<String[]> res = test.getLineOfResult().iterator();
         while (res.hasNext()) {
            final String[] line = res.next();
            for (int i = 0; i < line.length; i = i + 1) {
               this.handleFile.write(i != 0 ? SEPARATOR + line[i] : line[i]);
            }
            this.handleFile.write("\n");
         }

      } catch (final IOException ex) {
         LOGGER.trace("add test to the csv file failed " + ex);
      }
   }

   /**
    * Add a line to the report table
    *
    * @param tableLine
    *           Line to integrate to the table
    */
   @Override
   public void addTableLine(final String[] tableLine) {
      try {
         // Cells are joined the same way as in addTest.
         for (int i = 0; i < tableLine.length; i = i + 1) {
            if (i == 0) {
               this.handleFile.write(tableLine[i]);
            } else {
               this.handleFile.write(SEPARATOR + tableLine[i]);
            }
         }
         this.handleFile.write("\n");
      } catch (final IOException ex) {
         LOGGER.trace("add Line in table failed " + ex);
      }
   }

   /**
    * Add test set up information data to the report.
    *
    * @param setupInformation
    *           class to set up information
    */
   @Override
   public void addTestSetupInformation(final List<SetupInformation> setupInformation) {
      final Iterator<SetupInformation> it = setupInformation.iterator();

      while (it.hasNext()) {
         final SetupInformation setupIfo = it.next();
         // The try sits inside the loop, so a write failure skips only the rest of the current
         // setup block. The next block is still attempted.
         try {
            this.handleFile.write("\n***** " + setupIfo.getTitle() + " *****\n");
            final Map<String, String> myMap = setupIfo.getInfoSetup();

            // Entries come out in insertion order, because SetupInformation stores them in a
            // LinkedHashMap.
            for (final Map.Entry<String, String> entry : myMap.entrySet()) {
               final String key = entry.getKey();
               final String value = entry.getValue();
               // The separator puts the value in a second column: key "Freq" with value "2440"
               // gives "Freq: ;2440".
               this.handleFile.write(key + ": " + SEPARATOR + value + "\n");
            }
         } catch (final IOException ex) {
            LOGGER.trace("add test setup information to the csv file failed " + ex);
         }
      }
   }

   /**
    * adds the title of the document.
    *
    * @param titleOfDocument
    *           title of document in the file
    */
   @Override
   public void addTitleOfDocument(final String titleOfDocument) {
      try {
         this.handleFile.write(titleOfDocument + "\n");
      } catch (final IOException ex) {
         LOGGER.trace("add title of document failed " + ex);
      }
   }

}
