package com.st.mtt.testreport;

/**
 * BLE specific class for the test report generation
 *
 *
 */
public class BLETestReport extends TestReport {

   /**
    * The prefix is added on every call, so getTitleOfReport returns "BLE - " plus the title given.
    */
   @Override
   public void setTitleOfReport(final String titleOfReport) {
      // Add BLE before the title
      this.titleOfReport = "BLE - " + titleOfReport;
   }

}
