/*
 * Puts "THREAD - " in front of any report title it is given, then stores it.
 */
package com.st.mtt.testreport;

/**
 * Thread specific class
 *
 */
public class ThreadTestReport extends TestReport {

   @Override
   public void setTitleOfReport(final String titleOfReport) {
      this.titleOfReport = "THREAD - " + titleOfReport;

   }

}
