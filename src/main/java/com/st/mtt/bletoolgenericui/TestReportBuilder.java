package com.st.mtt.bletoolgenericui;

import com.st.mtt.testreport.BLETestReport;
import com.st.mtt.testreport.CSVTestFile;
import com.st.mtt.testreport.SetupInformation;
import com.st.mtt.testreport.Test;
import com.st.mtt.testreport.TestFile;
import com.st.mtt.testreport.TestReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class which allows to build the test report for RF-measurement
 *
 */
public class TestReportBuilder {
    //Attributes
    private TestReport myReport; //Pointer to the test report
    private Test myTest; //pointer to the test
    private List<String[]> listOfResult;//pointer to a list which contains the result of the test
    private TestFile myFile; // Pointer to the test file

    private int numOfTest;
    private boolean testExist = false; //boolean which verify if the test named "Packet error rate" exist or not
    private boolean testReportFileExist = false;
    private boolean testReportExist = false;

    private String testFilePath;
    private ChannelFrequency frequencies;
    private Power txLevel;
    private PacketPayload payLoad;
    private String rssiIsMeasured;
    private String rssiValue;

    private boolean saveSingleMeasurement = false;

    private PHY phy;
    private static final String PHY_2MB_NOT_SUPPORTED = "99";

    /**
     * Constructor of the class
     */
    public TestReportBuilder(Model model) {
    }

    /**
     * Function which allows to init the setup information of the report
     */
    public void initSetupInfo() {
        // Called only after myReport is created. One Date feeds both formatters, so the date and
        // hour come from the same instant.
        Date date = new Date();
        SimpleDateFormat formaterDate = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat formaterHour = new SimpleDateFormat("hh:mm:ss");

        myReport.setTitleOfReport("RF measurment");
        //Add documents info
        SetupInformation genericInfo = new SetupInformation();
        genericInfo.setTitle("Document information");
        // The author is the OS account running the tool.
        genericInfo.addInfoSetup("Author", System.getProperty("user.name"));
        genericInfo.addInfoSetup("Date", formaterDate.format(date));
        genericInfo.addInfoSetup("Hour", formaterHour.format(date));
        myReport.addSetupInformation(genericInfo);

        //Add DUT info
        SetupInformation dutInfo = new SetupInformation();
        dutInfo.setTitle("DUT information");
        // DUT, tester and condition entries are left empty, so the report shows the rows with
        // blank values.
        dutInfo.addInfoSetup("HW version", "");
        dutInfo.addInfoSetup("Product Name", "");
        dutInfo.addInfoSetup("SW version", "");
        myReport.addSetupInformation(dutInfo);

        //Add Tester info
        SetupInformation testerInfo = new SetupInformation();
        testerInfo.setTitle("Tester information");
        testerInfo.addInfoSetup("HW version", "");
        testerInfo.addInfoSetup("Product Name", "");
        testerInfo.addInfoSetup("SW version", "");
        myReport.addSetupInformation(testerInfo);

        //Add test condition
        SetupInformation testCondition = new SetupInformation();
        testCondition.setTitle("Test conditions");
        testCondition.addInfoSetup("Temperature (\u00b0c)", "");
        testCondition.addInfoSetup("Supply voltage (V)", "");
        testCondition.addInfoSetup("Path attenuation (dB)", "");
        testCondition.addInfoSetup("RF path propagation (Conducted/Radiated)", "");
        myReport.addSetupInformation(testCondition);
    }

    /**
     * Function to check if the test exit. If not, a new test is added
     * this function is called when a new measurement of the PER is terminated on the DUT
     *
     * @param valueOfPER   : value of PER obtained from the DUT
     * @param myParameters : parameters (frequency, power, etc) under which the test has been done
     */
    public void addTestMeasurement(String valueOfPER, Map<String, String> myParameters) {

        // A fresh report, test, result list and lookup tables are built here. This runs on the
        // first call and after each single-measurement save, so numbering restarts at 1.
        if (testReportExist == false) {
            numOfTest = 1;
            myReport = new BLETestReport();
            myTest = new Test();
            listOfResult = new LinkedList<String[]>();
            frequencies = new ChannelFrequency();
            txLevel = new Power();
            payLoad = new PacketPayload();
            phy = new PHY();
            initSetupInfo();
            testReportExist = true;
        }

        if (testExist == false) {
            // Post-increment: the first test gets number 1 and numOfTest becomes 2. Clearing
            // testExist through setTestExist(false) renames the same myTest with the next number.
            myTest.setNumber(numOfTest++);
            myTest.setTestName("Packet error rate");
            myTest.setTestCondition("");
            //No PHY column when the PHY selection is not supported
            if (PHY_2MB_NOT_SUPPORTED.equals(myParameters.get("PHY"))) {
                myTest.setHeaderOfTable(new String[]{"Channel", "Frequency (MHz)", "PER(%)",
                        "RSSI (dBm)", "PA level", "TX level (dBm)",
                        "Length of data (bytes)", "Packet payload"
                });
            } else {
                myTest.setHeaderOfTable(new String[]{"Channel", "Frequency (MHz)", "PER(%)",
                        "RSSI (dBm)", "PA level", "TX level (dBm)",
                        "Length of data (bytes)", "Packet payload", "PHY"
                });
            }
            this.testExist = true;
        }
        // Once set to "-", rssiValue stays "-" until setRssiValue is called again.
        if ("true".equalsIgnoreCase(rssiIsMeasured) != true) {
            rssiValue = "-";
        }
        if (PHY_2MB_NOT_SUPPORTED.equals(myParameters.get("PHY"))) {
            // Each lookup string is "frequency,channel". For "2426,38", substring(5) gives "38"
            // and substring(0, 4) gives "2426". This relies on every frequency having exactly 4
            // digits. Channel, PA level and Packet payload must be numeric, or parseInt throws.
            // The indexes must be within 0..39, 0..31 and 0..7. "12.5%" is stored as "12.5".
            listOfResult.add(new String[]{frequencies.get(Integer.parseInt(myParameters.get("Channel"))).toString().substring(5),
                    frequencies.get(Integer.parseInt(myParameters.get("Channel"))).toString().substring(0, 4),
                    valueOfPER.replace("%", ""), rssiValue, myParameters.get("PA level"),
                    txLevel.get(Integer.parseInt(myParameters.get("PA level"))).toString(), myParameters.get("Length of data (bytes)"),
                    payLoad.get(Integer.parseInt(myParameters.get("Packet payload"))).toString()
            });
        } else {
            listOfResult.add(new String[]{frequencies.get(Integer.parseInt(myParameters.get("Channel"))).toString().substring(5),
                    frequencies.get(Integer.parseInt(myParameters.get("Channel"))).toString().substring(0, 4),
                    valueOfPER.replace("%", ""), rssiValue, myParameters.get("PA level"),
                    txLevel.get(Integer.parseInt(myParameters.get("PA level"))).toString(), myParameters.get("Length of data (bytes)"),
                    payLoad.get(Integer.parseInt(myParameters.get("Packet payload"))).toString(),
                    phy.get((Integer.parseInt(myParameters.get("PHY")))-1).toString()});
        }
        // The same list instance is passed on every call, so the test always holds all rows added
        // so far.
        myTest.setLineOfResult(listOfResult);
        if (saveSingleMeasurement == true) {
            // In single-measurement mode the file is written after each row. Both flags are then
            // cleared, so the next call starts a new report holding one row.
            createReportFile();
            testReportExist = false;
            testExist = false;
        }
    }

    /**
     * Function which allows to create the report file.
     * @return true if the report file has been saved
     */
    public boolean createReportFile() {
        // Needs testFilePath set and at least one addTestMeasurement call beforehand, since
        // myReport and myTest are used here.
        boolean rfReportIsSaved = true;
        if (this.testReportFileExist == false) {
            myFile = new CSVTestFile();
            myFile.setTotalPath(this.testFilePath);
            myFile.newFile();
            // When the file cannot be created, nothing is added or saved and false is returned.
            rfReportIsSaved = myFile.createReportFile();
            if (rfReportIsSaved) {
                myFile.addTitleOfDocument(myReport.getTitleOfReport());
                myFile.addTestSetupInformation(myReport.getSetupInfoList());
                myFile.addTest(myTest);
                this.testReportFileExist = true;
            }
        } else {
            // Appends only the first row. In single-measurement mode that is the only row.
            myFile.addTableLine(listOfResult.get(0));
        }
        if (rfReportIsSaved) {
            myFile.saveFile();
        }
        // Cleared on every call, so the append branch runs only when setTesReprotFiletExist(true)
        // is called before the next call.
        this.testReportFileExist = false;
        return rfReportIsSaved;
    }




    /**
     * Function which check if test is present on the report or not
     */
    public boolean isTestExist() {
        return this.testExist;
    }

    /**
     * Function which allows to set the testExist value
     */
    public void setTestExist(boolean value) {
        this.testExist = value;
    }

    /**
     * Function which check if file is present on the disk
     */
    public boolean isTestReportFileExist() {
        return this.testReportFileExist;
    }

    /**
     * Function which allows to set the testReprotFiletExist value
     */
    public void setTesReprotFiletExist(boolean value) {
        this.testReportFileExist = value;
    }

    /**
     * Function which sets whether the test report exists.
     */
    public void setTestReportExist(boolean testReportExist) {
        this.testReportExist = testReportExist;
    }

    /**
     * Function which set the path of the file test
     */
    public void setTestFilePath(String testFilePath) {
        this.testFilePath = testFilePath;
    }

    /**
     * Class which maps each channel index to "frequency,channel number"
     */
    private class ChannelFrequency extends ArrayList {

        public ChannelFrequency() {
            add(0, "2402,37");
            add(1, "2404,0");
            add(2, "2406,1");
            add(3, "2408,2");
            add(4, "2410,3");
            add(5, "2412,4");
            add(6, "2414,5");
            add(7, "2416,6");
            add(8, "2418,7");
            add(9, "2420,8");
            add(10, "2422,9");
            add(11, "2424,10");
            add(12, "2426,38");
            add(13, "2428,11");
            add(14, "2430,12");
            add(15, "2432,13");
            add(16, "2434,14");
            add(17, "2436,15");
            add(18, "2438,16");
            add(19, "2440,17");
            add(20, "2442,18");
            add(21, "2444,19");
            add(22, "2446,20");
            add(23, "2448,21");
            add(24, "2450,22");
            add(25, "2452,23");
            add(26, "2454,24");
            add(27, "2456,25");
            add(28, "2458,26");
            add(29, "2460,27");
            add(30, "2462,28");
            add(31, "2464,29");
            add(32, "2466,30");
            add(33, "2468,31");
            add(34, "2470,32");
            add(35, "2472,33");
            add(36, "2474,34");
            add(37, "2476,35");
            add(38, "2478,36");
            add(39, "2480,39");
        }
    }

    /**
     * Class which describe the pay load of RF packet
     */
    private class PacketPayload extends ArrayList {

        public PacketPayload() {
            add(0, "0x00 - Pseudo-Random bit sequence 9");
            add(1, "0x01 - Pattern of alternating bits '11110000'");
            add(2, "0x02 - Pattern of alternating bits '10101010'");
            add(3, "0x03 - Pseudo-Random bit sequence 15");
            add(4, "0x04 - Pattern of all '1' bits");
            add(5, "0x05 - Pattern of all '0' bits");
            add(6, "0x06 - Pattern of alternating bits '00001111'");
            add(7, "0x07 - Pattern of alternating bits '01010101'");
        }
    }

    /**
     * Class witch describe the power of the DUT
     */
    private class Power extends ArrayList {

        public Power() {
            add(0, "-34");
            add(1, "-20.85");
            add(2, "-19.75");
            add(3, "-18.85");
            add(4, "-17.60");
            add(5, "-16.50");
            add(6, "-15.25");
            add(7, "-14.10");
            add(8, "-13.15");
            add(9, "-12.05");
            add(10, "-10.90");
            add(11, "-9.90");
            add(12, "-8.85");
            add(13, "-7.80");
            add(14, "-6.90");
            add(15, "-5.90");
            add(16, "-4.95");
            add(17, "-4.00");
            add(18, "-3.15");
            add(19, "-2.45");
            add(20, "-1.80");
            add(21, "-1.30");
            add(22, "-0.85");
            add(23, "-0.505");
            add(24, "-0.15");
            add(25, "0");
            add(26, "+1");
            add(27, "+2");
            add(28, "+3");
            add(29, "+4");
            add(30, "+5");
            add(31, "+6");
        }
    }

    /**
     * Class witch describe the PHY info
     */
    private class PHY extends ArrayList {

        public PHY() {
            add(0, "Receiver set to use the LE 1M PHY");
            add(1, "Receiver set to use the LE 2M PHY");
            add(2, "Transmitter set to use the LE Coded PHY with S=8 data coding");
            add(3, "Transmitter set to use the LE Coded PHY with S=2 data coding");
        }
    }

    /**
     * Function which allows to set the rssiIsMeasured value
     */
    public void setRssiIsMeasured(String rssiIsMeasured) {
        this.rssiIsMeasured = rssiIsMeasured;
    }

    /**
     * Function which allows the set the rssiValue
     */
    public void setRssiValue(String rssiValue) {
        this.rssiValue = rssiValue;
    }

    /**
     * Function which allows to configure the storage of a single measurement
     */
    public void setSaveSingleMeasurement(String saveSingleMeasurement) {
        // Any value other than "true", in any case, disables single-measurement saving, and so
        // does null.
        if ("true".equalsIgnoreCase(saveSingleMeasurement)) {
            this.saveSingleMeasurement = true;
        } else this.saveSingleMeasurement = false;
    }
}
