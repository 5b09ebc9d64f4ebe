package com.st.mtt.testreport;

import java.util.List;

/**
 * Test Class
 *
 */
public class Test {

   /**
    * -1 means no number; CSVTestFile then prints only the test name.
    */
   private int number = -1;

   private String testName;

   private String testCondition;

   /**
    * This stays null until it is set, and CSVTestFile.addTest requires it. The array is stored by
    * reference.
    */
   private String[] headerOfTable;

   /**
    * Each entry is one row of cells, and the list is stored without copying.
    */
   private List<String[]> lineOfResult;

   /**
    * Set test name
    *
    * @param testName
    *           name of the test
    */
   public void setTestName(final String testName) {
      this.testName = testName;
   }

   /**
    * Set test condition
    *
    * @param testCondition
    *           condtion of the test
    */
   public void setTestCondition(final String testCondition) {
      this.testCondition = testCondition;
   }

   /**
    * Set number of the test
    *
    * @param number
    *           of the test
    */
   public void setNumber(final int number) {
      this.number = number;
   }

   /**
    * Set header of the table
    *
    * @param headerOfTable
    *           of the test
    */
   public void setHeaderOfTable(final String[] headerOfTable) {
      this.headerOfTable = headerOfTable;
   }

   /**
    * Set the line of result
    *
    * @param lineOfResult
    *           of the test
    */
   public void setLineOfResult(final List<String[]> lineOfResult) {
      this.lineOfResult = lineOfResult;
   }

   /**
    * Get the test name
    *
    * @return test name
    */
   public String getTestName() {
      return this.testName;
   }

   /**
    * Get the test condition
    *
    * @return test condition
    */
   public String getTestCondition() {
      return this.testCondition;
   }

   /**
    * Get the test number
    *
    * @return test number
    */
   public int getNumber() {
      return this.number;
   }

   /**
    * Get the header of the table
    *
    * @return header of the table
    */
   public String[] getHeaderOfTable() {
      return this.headerOfTable;
   }

   /**
    * Get the line of result
    *
    * @return Line of result
    */
   public List<String[]> getLineOfResult() {
      return this.lineOfResult;
   }
}
