package com.st.mtt.testreport;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract class test report
 *
 */
public abstract class TestReport {

   /**
    * Subclasses store this with their own prefix added, not as it was passed in.
    */
   protected String titleOfReport;

   /**
    * This list is created up front, so addSetupInformation works without any prior setup. Items
    * keep the order in which they were added.
    */
   protected List<SetupInformation> setupInfoList = new LinkedList<>();

   /**
    * This stays null until setTestList is called, and the list is stored by reference.
    */
   protected List<Test> testList;

   /**
    * Set title of the report.
    *
    * @param titleOfReport
    *           of the report
    */
   public abstract void setTitleOfReport(final String titleOfReport);

   /**
    * Add set up information of the report
    *
    * @param setupInfo
    *           of the report
    */
   public void addSetupInformation(final SetupInformation setupInfo) {
      this.setupInfoList.add(setupInfo);
   }

   /**
    * Set test list tot he test report
    *
    * @param testList
    *           list to set to the report
    */
   public void setTestList(final List<Test> testList) {
      this.testList = testList;
   }

   /**
    * Get title of the report if the repostt
    *
    * @return title of report
    */
   public String getTitleOfReport() {
      return this.titleOfReport;
   }

   /**
    * Get set up information of the report
    *
    * @return set up information
    */
   public List<SetupInformation> getSetupInfoList() {
      return this.setupInfoList;
   }

   /**
    * Get list of tests of the report .
    *
    * @return list of tests.
    */
   public List<Test> getTestList() {
      return this.testList;
   }
}
