package com.st.controllers;

import com.st.api.IProgrammer;
import com.st.api.Programmer;
import com.st.edition.EditionWindow;
import com.st.files.PartitionInfo;
import com.st.ob.OptionBytesWindow;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class ConfigController implements Initializable {
    @FXML
    public VBox configPanel;

    @FXML
    private Label selectedLoader;

    @FXML
    private ImageView infoBubble;

    @FXML
    private Button connection;

    @FXML
    private ComboBox<String> targetInterface;

    @FXML
    private VBox stlinkConfig, uartConfig, usbConfig, debugConfig, spiConfig, i2cConfig, canConfig,otaConfig;

    @FXML
    private ComboBox<String> stlinkPort;

    @FXML
    private Button stlinkRefresh, uartRefresh, usbRefresh,updaterOta;

    @FXML
    private ComboBox<String> serialNumber;

    @FXML
    private ComboBox<Integer> frequency;

    @FXML
    private ComboBox<String> mode;

    @FXML
    private ComboBox<Integer> accessPort;

    @FXML
    private ComboBox<String> shared;
    
    @FXML
    private ComboBox<String> resetMode;

    @FXML
    private Label firmwareVersion, targetVoltage;

    @FXML
    private ComboBox<Integer> spiBaudrate;

    @FXML
    private ComboBox<String> nss, nsspulse, delay, spiDirection;

    @FXML
    private TextField i2cAddress;

    @FXML
    private ComboBox<Integer> i2cBaudrate;

    @FXML
    private ComboBox<String> speedMode;

    @FXML
    private Spinner<Integer> riseTime, fallTime;

    @FXML
    private ComboBox<Integer> canBaudrate;

    @FXML
    private ComboBox<String> canFifo, filterMode, filterScale;

    @FXML
    private Spinner<Integer> filterBank;

    @FXML
    private ComboBox<String> port;

    @FXML
    private ComboBox<Integer> baudrate;

    @FXML
    private ComboBox<String> parity;

    @FXML
    private ComboBox<Byte> dataBits;

    @FXML
    private ComboBox<Float> stopBits;

    @FXML
    private ComboBox<String> flowControl;
    
    @FXML
    private CheckBox c;
    
    @FXML
    private CheckBox readUnprotect;
    
    @FXML
    private CheckBox dfuReadUnprotect;
    
    @FXML
    private ComboBox<String> usbPort;

    @FXML
    private Label usbSN;

    @FXML
    private Label boardRpn, deviceName, deviceType, deviceId, revisionId, cpuType, flashSize;

    @FXML
    private Button upgrade;

    private MainWindowController mainController;

    private ProgrammingWindowController programmingController;
    private ExternalWindowController externalController;
    
    private MCUCoreWindowController MCUCoreWindow;
    private WBWindowController WBWindow;
    private SWVWindowController SWVWindow;
    public DeviceConnection Device;
    public SigFoxWindowController SigFoxWindow;

    private static ConfigController config = null;

    // Local copies of connection parameters
    public static int cMode = 0;

    public static int rMode = 0;
	
	// wire line to reset baudrate
	public static int bRate = 115200;
	
    // Interface Type
    public static boolean isSTLINKInterface = true;
    public static boolean isDFUInterface = false;
    public static boolean isHotPlugMode = false;

    //This flag is keeping the connection status.  Set to true if connected.
    public volatile boolean isConnected = false;
    public volatile boolean connectionFinished = false;

    private String[] firmwareVersions, targetsVoltage;
    private int[] accessPortNumber;
    private int[][] swdFrequencies, jtagFrequencies;
    private int selectedIndex = 0;
    private int[] oldFirmwares;
    private int[] bridges;
    private String[] usbSerialNumbers;

    private static Thread checkThread = null;

    private Programmer programmer = Programmer.getInstance();

    private int lastIndex = 0;

    // local save for connection information
    public String connectInterface = null;

    // USB or UART or JTAG or ...
    // This keep last interface type selected
    public static int lastInterface = 0; // ST-LINK

    /* This control is used to not run read procedure in case we are waiting for connection to be finished */
    public static SimpleBooleanProperty waitForConnection = new SimpleBooleanProperty(false);

    // wire line, save last selected stlink port
    private String lastPort = null;

    // wire line, save last selected COM port
    public static String lastCOM = null;

    // wire line, save last selected uSB port
    private String lastUSB = null;
    
    // RF controller for OTA
    private RFController rfController = null;
    
    // device partition information

    public  ArrayList<PartitionInfo> partitionInfoG = new ArrayList<PartitionInfo>();
    
    public IProgrammer.generalInf b;
    

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Initialize controls

        targetInterface.getItems().addAll("ST-LINK", "UART", "USB", "OTA");

        // restore the target interface
                
        targetInterface.getSelectionModel().select(lastInterface);
        Event.fireEvent(targetInterface, new ActionEvent());

        stlinkPort.getItems().clear();
        stlinkPort.getSelectionModel().select(1);

        accessPort.getItems().add(0);
        mode.getItems().addAll("Normal", "Hot plug", "Under reset");
        resetMode.getItems().addAll("Software reset", "Hardware reset", "Core reset");
        shared.getItems().addAll("Disabled", "Enabled");

        spiBaudrate.getItems().addAll(24000, 12000, 6000, 3000, 1500, 750, 375, 187);
        nss.getItems().addAll("Soft", "Hard");
        nsspulse.getItems().addAll("No Pulse", "Pulse");
        delay.getItems().addAll("No delay", "Few microsecs");
        spiDirection.getItems().addAll("Full duplex", "RX only", "1 line RX", "1 line TX");

        speedMode.getItems().addAll("Standard", "Fast");
        speedMode.getSelectionModel().select(1);

        riseTime.setEditable(true);
        fallTime.setEditable(true);
        Event.fireEvent(speedMode, new ActionEvent());

        riseTime.getEditor().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        final int minValue = ((SpinnerValueFactory.IntegerSpinnerValueFactory) riseTime.getValueFactory()).getMin();
                        final int maxValue = ((SpinnerValueFactory.IntegerSpinnerValueFactory) riseTime.getValueFactory()).getMax();

                        // if value is not a number, replace by numbers only
                        if (!newValue.matches("[0-9]*"))
                            riseTime.getEditor().setText(newValue.replaceAll("[^0-9]", ""));

                        // check bounds of the value
                        if (newValue.isEmpty())
                            riseTime.getEditor().setText(java.lang.Integer.toString(minValue));
                        else if (java.lang.Integer.valueOf(newValue) < minValue)
                            riseTime.getEditor().setText(java.lang.Integer.toString(minValue));
                        else if (java.lang.Integer.valueOf(newValue) > maxValue)
                            riseTime.getEditor().setText(java.lang.Integer.toString(maxValue));
                    }
                });
            }
        });

        fallTime.getEditor().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        final int minValue = ((SpinnerValueFactory.IntegerSpinnerValueFactory) fallTime.getValueFactory()).getMin();
                        final int maxValue = ((SpinnerValueFactory.IntegerSpinnerValueFactory) fallTime.getValueFactory()).getMax();

                        // if value is not a number, replace by numbers only
                        if (!newValue.matches("[0-9]*"))
                            fallTime.getEditor().setText(newValue.replaceAll("[^0-9]", ""));

                        // check bounds of the value
                        if (newValue.isEmpty())
                            fallTime.getEditor().setText(java.lang.Integer.toString(minValue));
                        else if (java.lang.Integer.valueOf(newValue) < minValue)
                            fallTime.getEditor().setText(java.lang.Integer.toString(minValue));
                        else if (java.lang.Integer.valueOf(newValue) > maxValue)
                            fallTime.getEditor().setText(java.lang.Integer.toString(maxValue));
                    }
                });
            }
        });

        i2cAddress.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.matches("[0-9a-fA-F]*"))
                    i2cAddress.setText(newValue.replaceAll("[^0-9a-fA-Fx]", ""));
            }
        });

        canBaudrate.getItems().addAll(500, 250, 125);
        canFifo.getItems().addAll("FIFO 0", "FIFO 1");
        filterMode.getItems().addAll("Mask", "List");
        filterScale.getItems().addAll("16 bits", "32 bits");
        filterBank.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 13));
        filterBank.getValueFactory().setValue(0);
        filterBank.setEditable(true);

        canBaudrate.getSelectionModel().select(2);
        canFifo.getSelectionModel().select(0);
        filterMode.getSelectionModel().select(0);
        filterScale.getSelectionModel().select(1);
        filterBank.getEditor().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        final int minValue = ((SpinnerValueFactory.IntegerSpinnerValueFactory) filterBank.getValueFactory()).getMin();
                        final int maxValue = ((SpinnerValueFactory.IntegerSpinnerValueFactory) filterBank.getValueFactory()).getMax();

                        // if value is not a number, replace by numbers only
                        if (!newValue.matches("[0-9]*"))
                            filterBank.getEditor().setText(newValue.replaceAll("[^0-9]", ""));

                        // check bounds of the value
                        if (newValue.isEmpty())
                            filterBank.getEditor().setText(java.lang.Integer.toString(minValue));
                        else if (java.lang.Integer.valueOf(newValue) < minValue)
                            filterBank.getEditor().setText(java.lang.Integer.toString(minValue));
                        else if (java.lang.Integer.valueOf(newValue) > maxValue)
                            filterBank.getEditor().setText(java.lang.Integer.toString(maxValue));
                    }
                });
            }
        });

        accessPort.getSelectionModel().select(0);
        mode.getSelectionModel().select(cMode);
        resetMode.getSelectionModel().select(rMode);
        shared.getSelectionModel().select(0);
        spiBaudrate.getSelectionModel().select(6);
        nss.getSelectionModel().select(0);
        nsspulse.getSelectionModel().select(0);
        delay.getSelectionModel().select(0);
        spiDirection.getSelectionModel().select(0);
        spiDirection.setDisable(true);

        baudrate.getItems().addAll(1200, 2400, 4800, 9600, 14400, 19200, 38400, 56000, 57600, 115200, 230400, 460800, 921600);
        parity.getItems().addAll("Even", "Odd", "None");
        dataBits.getItems().addAll((byte) 6, (byte) 7, (byte) 8);
        stopBits.getItems().addAll(1f, 1.5f, 2f);
        flowControl.getItems().addAll("Off", "Hardware", "Software");

        port.getSelectionModel().select(lastCOM);
        baudrate.getSelectionModel().select(new Integer(bRate));
        parity.getSelectionModel().select(0);
        dataBits.getSelectionModel().select(2);
        stopBits.getSelectionModel().select(0);
        flowControl.getSelectionModel().select(0);
        dataBits.setDisable(true);
        stopBits.setDisable(true);
        flowControl.setDisable(true);

        Tooltip tooltip = new Tooltip("Enable shared mode allowing connection of two or more instances of STM32CubeProgrammer or other debugger to the same ST-LINK probe\nNote: This operation is less performant");
        Tooltip.install(infoBubble, tooltip);
        
        refreshAllInterfaces();
    }


    public void setMainController(MainWindowController controller){
        mainController = controller;
    }


    @FXML
    private void selectInterface(ActionEvent event) {
        if (isConnected)
            connection.fire();

        switch (targetInterface.getSelectionModel().getSelectedIndex()) {
        case 0:
            showStlinkConfig();
            lastInterface = 0;
            break;
        case 1:
            showUartConfig();
            parity.setDisable(false);
            lastInterface = 1;
            break;
        case 2:
            showUsbConfig();
            lastInterface = 2;
            break;
        case 3:
            showOtaConfig();
            parity.getSelectionModel().select(2);
            parity.setDisable(true);
            lastInterface = 3;
            break;
        }
    }

    @FXML
    private void fireConnect(ActionEvent event) {
        if (!isConnected)
            connect();
        else
            disconnect();
    }

    public void connect() {
    	EditionWindow editWindow = EditionWindow.getInstance();
        if(programmingController!=null && programmingController.isAutoMode)
            mainController.setProgress(-1.0);
    	disableConnection(true);
    	editWindow.disableRead(true);
        Thread device = new Thread(new DeviceConnection(), "Device connection");
        device.setDaemon(true);
        device.start();
    }
    
    public void createTargetInterfaceNoConnection() {
    	Thread device = new Thread(new CreateTarget(), "Target Creation");
        device.setDaemon(true);
        device.start();
    }

    public void disconnect() {
    	EditionWindow editWindow = EditionWindow.getInstance();
        if(programmingController != null)
            programmingController.internalSectors.setItems(null);

        stopConnectionMonitor();
        isConnected = false;
        if(ExternalWindowController.externalLoaderPath!=null)
            programmer.removeExternalLoader(ExternalWindowController.externalLoaderPath);


        resetDeviceInfo();
        if(targetInterface.getSelectionModel().getSelectedItem()!="OTA") {
            programmer.DeleteInterface();
            programmer.DeleteLoaders();
            mainController.massErase.setDisable(false);
            mainController.prog.setDisable(false);
            mainController.ob.setDisable(false);
            mainController.memEdit.setDisable(false);
            mainController.el.setDisable(false);
            mainController.core.setDisable(false);
         }else{
        	 updaterOta.setVisible(false);
        	 mainController.massErase.setDisable(false);
        	 mainController.prog.setDisable(false);
        	 mainController.ob.setDisable(false);
        	 mainController.memEdit.setDisable(false);
        	 mainController.el.setDisable(false);
        	 mainController.core.setDisable(false);
        	 mainController.wb.setDisable(false);
        	 mainController.sigfox.setDisable(false);
        	 editWindow.disableRead(false);
             rfController.controller.closeComPort(rfController.comPortSelected);
             mainController.swv.setDisable(false);
       }
        
        editWindow.clearMainMemory();
        connection.setText("Connect");
        mainController.setConnectedLed(isConnected);

        if (MCUCoreWindow != null) {
        	MCUCoreWindow.disableAll(true);
        }

        stlinkConfig.setDisable(false);
        uartConfig.setDisable(false);
        usbConfig.setDisable(false);

        stlinkRefresh.setDisable(false);
        uartRefresh.setDisable(false);
        usbRefresh.setDisable(false);

        waitForConnection.set(false);
        if(mainController.isMcuCoreWinOpen) {
            MCUCoreWindow.disableAll(true);
            MCUCoreWindow.disableAllButtons(true);
            isHotPlugMode = false;
        }  
 
        mainController.setWbVisibility(isConnected);
        if(mainController.isWBWinOpen)
            mainController.goToMemoryEditionTab();
        mainController.setSigfoxVisibility(isConnected);
        if (mainController.isSigFoxWinOpen)
            mainController.goToMemoryEditionTab();
        		
        if (mainController.isSWVWinOpen)
            mainController.goToMemoryEditionTab();
        if (SWVWindow != null)
        {
            SWVWindowController.swvConfigured = false;
            SWVWindow.resetAll();
            SWVWindow.pauseSWV();
        }
        programmer.swvResetInfo();
        mainController.activateSWV(true);
    }

    @FXML
    private void selectResetMode(ActionEvent event) {	
    	int ActualMode = mode.getSelectionModel().getSelectedIndex();
    	// "Under reset" connection mode forces hardware reset
    	if (ActualMode == 2)
    		resetMode.getSelectionModel().clearAndSelect(1);
    }

    @FXML
    private void selectPort(ActionEvent event) {
        frequency.getItems().clear();

        if (stlinkPort.getItems().isEmpty())
            showDebugConfig();
        else {
            switch (stlinkPort.getSelectionModel().getSelectedIndex()) {
                case 0: // JTAG
                    showDebugConfig();
                    if (jtagFrequencies != null) {
                        for (int i = 0; i < jtagFrequencies[selectedIndex].length; i++)
                            frequency.getItems().add(jtagFrequencies[selectedIndex][i]);
                        frequency.getSelectionModel().select(0);
                    }
                    break;
                case 2: // SPI
                    showSPIConfig();
                    break;
                case 3: // I2C
                    showI2CConfig();
                    break;
                case 4: // CAN
                    showCANConfig();
                    break;
                default:
                    showDebugConfig();
                    if (swdFrequencies != null) {
                        for (int i = 0; i < swdFrequencies[selectedIndex].length; i++)
                            frequency.getItems().add(swdFrequencies[selectedIndex][i]);
                        frequency.getSelectionModel().select(0);
                    }
            }
        }
    }

    @FXML
    private void selectProbe(ActionEvent event) {
        if (serialNumber.getItems().size() == 0) {
            firmwareVersion.setText("");
            targetVoltage.setText("");
            frequency.getItems().clear();
        } else {
            firmwareVersion.setText(firmwareVersions[serialNumber.getSelectionModel().getSelectedIndex()]);
            targetVoltage.setText(targetsVoltage[serialNumber.getSelectionModel().getSelectedIndex()]);
            selectedIndex = serialNumber.getSelectionModel().getSelectedIndex();

            accessPort.getItems().clear();
            if (accessPortNumber[serialNumber.getSelectionModel().getSelectedIndex()] == 0) {
                accessPort.getItems().add(0);
                accessPort.getSelectionModel().select(0);
            } else {
                for (int i = 0; i < accessPortNumber[serialNumber.getSelectionModel().getSelectedIndex()]; i++) {
                    accessPort.getItems().add(i);
                }
                accessPort.getSelectionModel().select(0);
            }

            stlinkPort.getItems().clear();
            if (bridges != null) {
                if (bridges[serialNumber.getSelectionModel().getSelectedIndex()] == 0) {
                    stlinkPort.getItems().addAll("JTAG", "SWD");
                } else {
                    stlinkPort.getItems().addAll("JTAG", "SWD", "SPI", "I2C", "CAN");
                }
            } else {
                stlinkPort.getItems().addAll("JTAG", "SWD");
            }

            if (stlinkPort.getItems().contains(lastPort))
                stlinkPort.getSelectionModel().select(lastPort);
            else
                stlinkPort.getSelectionModel().select(1);
        }

        Event.fireEvent(stlinkPort, new ActionEvent());
    }

    @FXML
    private void selectDfu(ActionEvent event) {
        if (usbPort.getItems().size() == 0)
            usbSN.setText("_");
        else
            usbSN.setText(usbSerialNumbers[usbPort.getSelectionModel().getSelectedIndex()]);
    }

    private void refresh() {
        String sn, fv, board, tv;
        lastPort = stlinkPort.getSelectionModel().getSelectedItem();

        IProgrammer.debugConnectParameters[] dbg = null;
        if(shared.getSelectionModel().getSelectedIndex()==1)
            dbg = programmer.GetStLinkList(1);
        else
            dbg = programmer.GetStLinkList(0);

        if (!serialNumber.getItems().isEmpty())
            lastIndex = serialNumber.getSelectionModel().getSelectedIndex();

        serialNumber.getItems().clear();

        if (dbg == null) {
            firmwareVersions = new String[1];
            firmwareVersions[0] = "_";
            targetsVoltage = new String[1];
            targetsVoltage[0] = "_";
            swdFrequencies = null;
            jtagFrequencies = null;
            oldFirmwares = null;
            bridges = null;
            serialNumber.getItems().add("No ST-LINK detected");
            firmwareVersion.setText(firmwareVersions[0]);
            targetVoltage.setText(targetsVoltage[0]);
            accessPortNumber = new int[1];
            accessPortNumber[0] = 0;
        } else {
            firmwareVersions = new String[dbg.length];
            targetsVoltage = new String[dbg.length];
            swdFrequencies = new int[dbg.length][];
            jtagFrequencies = new int[dbg.length][];
            oldFirmwares = new int[dbg.length];
            bridges = new int[dbg.length];
            accessPortNumber = new int[dbg.length];

            for (int i = 0; i < dbg.length; i++) {
                sn = Programmer.byteArrayToString(dbg[i].serialNumber);
                board = Programmer.byteArrayToString(dbg[i].board);
                if (!board.isEmpty())
                    sn = sn + " | " + board;
                fv = Programmer.byteArrayToString(dbg[i].firmwareVersion);
                tv = Programmer.byteArrayToString(dbg[i].targetVoltage);
                serialNumber.getItems().add(sn);
                firmwareVersions[i] = new String(fv);
                targetsVoltage[i] = new String(tv + " V");
                swdFrequencies[i] = new int[dbg[i].freq.swdFreqNumber];
                System.arraycopy(dbg[i].freq.swdFreq, 0, swdFrequencies[i], 0, swdFrequencies[i].length);
                jtagFrequencies[i] = new int[dbg[i].freq.jtagFreqNumber];
                System.arraycopy(dbg[i].freq.jtagFreq, 0, jtagFrequencies[i], 0, jtagFrequencies[i].length);
                oldFirmwares[i] = dbg[i].isOldFirmware;
                bridges[i] = dbg[i].isBridge;
                accessPortNumber[i] = dbg[i].accessPortNumber;
            }

            firmwareVersion.setText(firmwareVersions[0]);
            targetVoltage.setText(targetsVoltage[0]);

            ArrayList<String> list = new ArrayList<String>(serialNumber.getItems());
            for (String sn1 : list) {
                if (!"Old ST-LINK firmware version".equals(sn1))
                    if (serialNumber.getItems().indexOf(sn1) != serialNumber.getItems().lastIndexOf(sn1)) {
                        refresh();
                    }
            }
        }

        if (lastIndex < serialNumber.getItems().size() && lastIndex > 0)
            serialNumber.getSelectionModel().select(lastIndex);
        else {
            serialNumber.getSelectionModel().select(0);
            lastIndex = 0;
        }

        Event.fireEvent(serialNumber, new ActionEvent());
    }

    @FXML
    private void refreshSTLink(ActionEvent event) {
        refresh();
    }

    @FXML
    private void updateUartport() {
        lastCOM = port.getSelectionModel().getSelectedItem();
    }

    @FXML
    private void refreshUart(ActionEvent event) {

        String lastCOMlocal = port.getSelectionModel().getSelectedItem();

        IProgrammer.usartConnectParameters[] usart = programmer.GetUsartList();

        port.getItems().clear();
        lastCOM = lastCOMlocal;

        if (usart == null)
            port.getItems().add("No COM detected");
        else {
            for (int i = 0; i < usart.length; i++)
                port.getItems().add(Programmer.byteArrayToString(usart[i].portName));
        }

        if (port.getItems().contains(lastCOM))
            port.getSelectionModel().select(lastCOM);
        else
            port.getSelectionModel().select(0);
    }

    @FXML
    private void refreshUsb(ActionEvent event) {

        lastUSB = (String) usbPort.getSelectionModel().getSelectedItem();
        IProgrammer.dfuDeviceInfo[] dfu = programmer.GetDfuDeviceList();

        usbPort.getItems().clear();
        if (dfu == null) {
            usbPort.getItems().addAll("No DFU detected");
            usbSerialNumbers = new String[1];
            usbSerialNumbers[0] = "_";
        } else {
            usbSerialNumbers = new String[dfu.length];
            for (int i = 0; i < dfu.length; i++) {
                String usbIndex = Programmer.byteArrayToString(dfu[i].usbIndex);
                usbPort.getItems().add(usbIndex);
                usbSerialNumbers[i] = Programmer.byteArrayToString(dfu[i].serialNumber);
            }
        }

        if (usbPort.getItems().contains(lastUSB))
            usbPort.getSelectionModel().select(lastUSB);
        else
            usbPort.getSelectionModel().select(0);

        Event.fireEvent(usbPort, new ActionEvent());
    }

    @FXML
    private void upgradeFirmware(ActionEvent event) {
        File file = new File("../Drivers/FirmwareUpgrade/STLinkUpgrade.jar");
        String path = null;
        if(!file.exists()) {
        	Alert message = new Alert(Alert.AlertType.ERROR, "STLinkUpgrade.jar not found", ButtonType.OK);
        	message.setHeaderText(null);
            message.initOwner(connection.getScene().getWindow());
            message.showAndWait();        
        }
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            System.out.println("Executable not found");
        }
        try {
            new ProcessBuilder("java", "-jar", path).start();
        } catch (IOException e) {
            System.out.println("Java not found");
        }
    }

    private void refreshAllInterfaces() {
        stlinkRefresh.fire();
        uartRefresh.fire();
        usbRefresh.fire();
    }

    @FXML
    private void selectSpeed(ActionEvent event) {
        if (speedMode.getSelectionModel().getSelectedIndex() == 0) { // standard mode
            i2cBaudrate.getItems().clear();
            i2cBaudrate.getItems().add(100);
            i2cBaudrate.getSelectionModel().select(0);
            riseTime.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 1000));
            riseTime.getValueFactory().setValue(0);
            fallTime.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 300));
            fallTime.getValueFactory().setValue(0);
        } else { // fast mode
            i2cBaudrate.getItems().clear();
            i2cBaudrate.getItems().addAll(100, 400);
            i2cBaudrate.getSelectionModel().select(1);
            riseTime.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 300));
            riseTime.getValueFactory().setValue(0);
            fallTime.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 300));
            fallTime.getValueFactory().setValue(0);
        }
    }
    
    public void setMode(String mod)
    {
    	mode.setValue(mod);	
    }
    
    @FXML
    public void otaUpdater(ActionEvent event) {
        String comport = port.getSelectionModel().getSelectedItem();
        rfController = new RFController(comport);
    }

    public void showStlinkConfig() {
        stlinkConfig.setVisible(true);
        uartConfig.setVisible(false);
        usbConfig.setVisible(false);
    }

    public void showUartConfig() {
        stlinkConfig.setVisible(false);
        uartConfig.setVisible(true);
        usbConfig.setVisible(false);
    }
    
    public void showOtaConfig() {
        stlinkConfig.setVisible(false);
        uartConfig.setVisible(false);
        usbConfig.setVisible(false);
        spiConfig.setVisible(false);
        i2cConfig.setVisible(false);
        canConfig.setVisible(false);
        uartConfig.setVisible(true);
    }

    public void showUsbConfig() {
        stlinkConfig.setVisible(false);
        uartConfig.setVisible(false);
        usbConfig.setVisible(true);
    }

    private void showDebugConfig() {
        debugConfig.setVisible(true);
        spiConfig.setVisible(false);
        i2cConfig.setVisible(false);
        canConfig.setVisible(false);
    }

    private void showSPIConfig() {
        debugConfig.setVisible(false);
        spiConfig.setVisible(true);
        i2cConfig.setVisible(false);
        canConfig.setVisible(false);
    }

    private void showI2CConfig() {
        debugConfig.setVisible(false);
        spiConfig.setVisible(false);
        i2cConfig.setVisible(true);
        canConfig.setVisible(false);
    }

    private void showCANConfig() {
        debugConfig.setVisible(false);
        spiConfig.setVisible(false);
        i2cConfig.setVisible(false);
        canConfig.setVisible(true);
    }



    public void synchronizeStlinkConfig() {
        String SN = serialNumber.getSelectionModel().getSelectedItem();
        int i;

        if (SN.charAt(0) != 'N')
            SN = SN.substring(0, 24);

        for (i = 0; i < programmer.dbgparams.serialNumber.length; i++)
            programmer.dbgparams.serialNumber[i] = (byte) 0;
        for (i = 0; i < SN.getBytes().length; i++)
            programmer.dbgparams.serialNumber[i] = (byte) (SN.charAt(i) & 0xFF);

        if (!frequency.getItems().isEmpty())
            programmer.dbgparams.frequency = frequency.getSelectionModel().getSelectedItem();
        else
            programmer.dbgparams.frequency = 0;

        programmer.dbgparams.index = serialNumber.getSelectionModel().getSelectedIndex();
        programmer.dbgparams.accessPort = accessPort.getSelectionModel().getSelectedItem();
        programmer.dbgparams.connectionMode = mode.getSelectionModel().getSelectedIndex();
        programmer.dbgparams.resetMode = resetMode.getSelectionModel().getSelectedIndex();
        programmer.dbgparams.shared = shared.getSelectionModel().getSelectedIndex();
        cMode = programmer.dbgparams.connectionMode;
        rMode = programmer.dbgparams.resetMode;
        if(cMode == 1)
        	isHotPlugMode = true;

        if (oldFirmwares != null)
            programmer.dbgparams.isOldFirmware = oldFirmwares[programmer.dbgparams.index];
        else
            programmer.dbgparams.isOldFirmware = 0;

        programmer.dbgparams.dbgPort = stlinkPort.getSelectionModel().getSelectedIndex();
    }

    public void synchronizeUartConfig() {
        int i;
        String portCOM = port.getSelectionModel().getSelectedItem();
        for (i = 0; i < programmer.usartparams.portName.length; i++)
            programmer.usartparams.portName[i] = (byte) 0;
        for (i = 0; i < portCOM.getBytes().length && i <100; i++)
            programmer.usartparams.portName[i] = (byte) (portCOM.charAt(i) & 0xFF);
        programmer.usartparams.baudrate = baudrate.getSelectionModel().getSelectedItem();
        programmer.usartparams.parity = parity.getSelectionModel().getSelectedIndex();
        programmer.usartparams.dataBits = dataBits.getSelectionModel().getSelectedItem();
        programmer.usartparams.stopBits = stopBits.getSelectionModel().getSelectedItem();
        programmer.usartparams.flowControl = flowControl.getSelectionModel().getSelectedIndex();
        programmer.usartparams.noinitBits = (byte) 0;

        if(readUnprotect.isSelected())
            programmer.usartparams.rdu = 1;
        else
            programmer.usartparams.rdu = 0;
        bRate = programmer.usartparams.baudrate;
        mainController.mainEnableWbForBootloader();
    }
    
    public void synchronizeOtaConfig() {
        int i;
        String portCOM = port.getSelectionModel().getSelectedItem();
        for (i = 0; i < programmer.otaparams.portName.length; i++)
            programmer.otaparams.portName[i] = (byte) 0;
        for (i = 0; i < portCOM.getBytes().length && i <100; i++)
            programmer.otaparams.portName[i] = (byte) (portCOM.charAt(i) & 0xFF);
        programmer.otaparams.baudrate = baudrate.getSelectionModel().getSelectedItem();
        programmer.otaparams.parity = parity.getSelectionModel().getSelectedIndex();
        programmer.otaparams.dataBits = dataBits.getSelectionModel().getSelectedItem();
        programmer.otaparams.stopBits = stopBits.getSelectionModel().getSelectedItem();
        programmer.otaparams.flowControl = flowControl.getSelectionModel().getSelectedIndex();
        programmer.otaparams.noinitBits = (byte) 0;
        bRate = programmer.otaparams.baudrate;
    }

    public void synchronizeDfuConfig() {
    	int i;
        programmer.usbIndex = new Memory(10);
        for (i = 0; i < usbPort.getSelectionModel().getSelectedItem().getBytes().length && i < 10; i++)
                programmer.usbIndex.setByte(i, (byte) (usbPort.getSelectionModel().getSelectedItem().charAt(i) & 0xFF));

        for (; i < 10; i++)
            programmer.usbIndex.setByte(i, (byte) 0);
        if (dfuReadUnprotect.isSelected() == true)
            programmer.dfuParams.rdu = 1;
        else
        	programmer.dfuParams.rdu = 0;
        programmer.dfuParams.usb_index = programmer.usbIndex;
        mainController.mainEnableWbForBootloader();
    }

    public void synchronizeSPIConfig() {
        programmer.spiparams.baudrate = spiBaudrate.getSelectionModel().getSelectedItem();
        programmer.spiparams.nss = nss.getSelectionModel().getSelectedIndex();
        programmer.spiparams.nssPulse = nsspulse.getSelectionModel().getSelectedIndex();
        programmer.spiparams.delay = delay.getSelectionModel().getSelectedIndex();

        programmer.spiparams.direction = 0;
        programmer.spiparams.mode = 1; // master
        programmer.spiparams.dataSize = 1; // 8 bit
        programmer.spiparams.cpol = 0;
        programmer.spiparams.cpha = 0;
        programmer.spiparams.firstBit = 1;
        programmer.spiparams.frameFormat = 0; // standard format
        programmer.spiparams.crc = 0;
        programmer.spiparams.crcPol = 0;
    }

    public boolean synchronizeI2cConfig() {
    	int address = 0;
    	try {
    		address = Integer.decode(i2cAddress.getText());
    	}catch(NumberFormatException e) {
    		Platform.runLater(new Runnable()
			{
			    @Override
				public void run()
			    {
			    	
			    	Alert message = new Alert(Alert.AlertType.ERROR, "Invalid address", ButtonType.OK);
			        message.setHeaderText(null);
			        message.initOwner(i2cAddress.getScene().getWindow());
			        message.showAndWait();     
			        
			    }
			});
    		return false;
    	}
        programmer.i2cparams.add = address;

        programmer.i2cparams.br = i2cBaudrate.getSelectionModel().getSelectedItem();
        programmer.i2cparams.sm = speedMode.getSelectionModel().getSelectedIndex();
        programmer.i2cparams.am = 0;
        programmer.i2cparams.af = 1;
        programmer.i2cparams.df = 0;
        programmer.i2cparams.dnf = 0;
        programmer.i2cparams.rt = riseTime.getValue();
        programmer.i2cparams.ft = fallTime.getValue();
        return true;
    }

    public void synchronizeCANConfig() {
        programmer.canparams.br = (int) canBaudrate.getSelectionModel().getSelectedItem() * 1000;
        programmer.canparams.mode = 0;
        programmer.canparams.ide = 0;
        programmer.canparams.rtr = 0;
        programmer.canparams.fe = 1;
        programmer.canparams.fifo = canFifo.getSelectionModel().getSelectedIndex();
        programmer.canparams.fm = filterMode.getSelectionModel().getSelectedIndex();
        programmer.canparams.fs = filterScale.getSelectionModel().getSelectedIndex();
        programmer.canparams.fbn = ((Integer) filterBank.getValue()).byteValue();
    }

    public boolean setDeviceInfo() {
        String board;

        if(b == null)b = programmer.GetDeviceStructure();

        if (b.deviceId == 0x500) programmer.isMPU = true;
        else programmer.isMPU = false;
           
        if(mainController.isAddServicesSelect) {        	
        	programmer.isWB = isWBfamily(programmer);
        	if (programmer.isWB&&(isDFUInterface || (!isSTLINKInterface && !isDFUInterface && port.getItems().get(0) != "No COM detected")))
        		mainController.activateWB(true);
        	else
        		mainController.activateWB(false);
        }

        if (!isSTLINKInterface)
            mainController.activateSWV(false);
        else
            mainController.activateSWV(true);

        if (mainController.isAddServicesSelect)
              mainController.activateWB(true);

        String name = Programmer.byteArrayToString(b.name);
        String type = Programmer.byteArrayToString(b.type);
        String cpu = Programmer.byteArrayToString(b.cpu);
        
        boardRpn.setText("--");
        deviceName.setText(name);
        deviceName.setTooltip(new Tooltip(name));
        deviceType.setText(type);

        cpuType.setText(cpu);
        deviceId.setText("0x" + Integer.toHexString(b.deviceId).toUpperCase());
        
        flashSize.setText(Integer.toString(b.flashSize));
        int isDefaultFlashSizeRetuned = programmer.isDefaultFlashSize();
             
        if (b.flashSize == 0)
            flashSize.setText("_");
        else if (b.flashSize >= 1024 && (b.flashSize % 1024) == 0) {
            if(isDefaultFlashSizeRetuned == 0)
                flashSize.setText(Integer.toString(b.flashSize / 1024).concat(" MB"));
            else
                flashSize.setText(Integer.toString(b.flashSize / 1024).concat(" MB").concat(" - Default"));
        }
        else {
            if(isDefaultFlashSizeRetuned == 0)
                flashSize.setText(Integer.toString(b.flashSize).concat(" KB"));
            else
                flashSize.setText(Integer.toString(b.flashSize).concat(" KB").concat(" - Default"));
        }





        String revId = new String(b.revisionId);
        if (isSTLINKInterface && (!(revId.isEmpty()))) {
            int iIdx = revId.indexOf("Rev");
            if (iIdx == -1)
                iIdx = revId.indexOf("--");
            if (iIdx != -1)
                revId = revId.substring(iIdx);

            revisionId.setText(revId.trim());
        } else {
            revisionId.setText("--");
        }

        board = new String(b.board);

        boolean isBoardEmpty = true;
        for (int iter = 0; iter < 100; iter++)
            if (board.charAt(iter) != '\u0000')
                isBoardEmpty = false;

        if (isSTLINKInterface && !isBoardEmpty) {
            boardRpn.setText(board.trim());
        } else {
            boardRpn.setText("--");
        }

        return true;
    }

    public void resetDeviceInfo() {
        boardRpn.setText("_");
        deviceName.setText("_");
        deviceType.setText("_");
        deviceId.setText("_");
        revisionId.setText("_");
        cpuType.setText("_");
        flashSize.setText("_");
    }

    public void disableConnection(boolean isDisabled) {
        connection.setDisable(isDisabled);
        targetInterface.setDisable(isDisabled);
        stlinkRefresh.setDisable(isDisabled);
        uartRefresh.setDisable(isDisabled);
        usbRefresh.setDisable(isDisabled);
    }

    public void disableAllConfigComponents(boolean isDisabled) {
        disableConnection(isDisabled);
        stlinkPort.setDisable(isDisabled);
        serialNumber.setDisable(isDisabled);
        frequency.setDisable(isDisabled);
        mode.setDisable(isDisabled);
        accessPort.setDisable(isDisabled);
        shared.setDisable(isDisabled);
        resetMode.setDisable(isDisabled);
        firmwareVersion.setDisable(isDisabled);
        targetVoltage.setDisable(isDisabled);
        spiBaudrate.setDisable(isDisabled);
        nss.setDisable(isDisabled);
        nsspulse.setDisable(isDisabled);
        delay.setDisable(isDisabled);
        spiDirection.setDisable(isDisabled);
        i2cAddress.setDisable(isDisabled);
        i2cBaudrate.setDisable(isDisabled);
        speedMode.setDisable(isDisabled);
        riseTime.setDisable(isDisabled);
        fallTime.setDisable(isDisabled);
        canBaudrate.setDisable(isDisabled);
        canFifo.setDisable(isDisabled);
        filterMode.setDisable(isDisabled);
        filterScale.setDisable(isDisabled);
        filterBank.setDisable(isDisabled);
        port.setDisable(isDisabled);
        baudrate.setDisable(isDisabled);
        parity.setDisable(isDisabled);
        dataBits.setDisable(isDisabled);
        stopBits.setDisable(isDisabled);
        flowControl.setDisable(isDisabled);
        usbPort.setDisable(isDisabled);
        upgrade.setDisable(isDisabled);

        // pause connection
        connection.setDisable(isDisabled);
        targetInterface.setDisable(isDisabled);

        stlinkRefresh.setDisable(isDisabled);
        uartRefresh.setDisable(isDisabled);
        usbRefresh.setDisable(isDisabled);
    }

    public void setProgrammingController(ProgrammingWindowController progController) {
        programmingController = progController;
    }

    public void setLoaderName(String name) {
        selectedLoader.setText(name);
        selectedLoader.setTooltip(new Tooltip(name));
    }

    private class ConnectionMonitor extends Task<Void> {
        @Override
        protected Void call() throws Exception {

            while (!Thread.interrupted())
                if (programmer.checkDeviceConnection() == 0) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            disconnect();
                            refreshAllInterfaces();
                        }
                    });
                    break;
                }
                else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException interExc) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

            return null;
        }

    }

    public void startConnectionMonitor() {
    	mainController.refreshGlitchesMonitor();
        if ((checkThread == null) || !checkThread.isAlive()) {
            checkThread = new Thread(new ConnectionMonitor(), "Connection monitor");
            checkThread.setDaemon(true);
            checkThread.start();
        }
    }

    public void stopConnectionMonitor() {
    	mainController.refreshGlitchesMonitor();
        if(checkThread != null)
            checkThread.interrupt();
    }
    
    private void disconnectOnFxThread() throws Exception {
        FutureTask<Void> task = new FutureTask<Void>(this::disconnect, null);
        Platform.runLater(task);
        task.get();
    }

    public void setInstance(MCUCoreWindowController MCUCoreController) {
    	MCUCoreWindow = MCUCoreController;
    }
    
    public void setInstanceWB(WBWindowController WBController) {
    	WBWindow = WBController;
    }
       
    public void setInstanceSWV(SWVWindowController SWVController) {
        SWVWindow = SWVController;
    }
    
    public void setInstanceSigFox(SigFoxWindowController sigfoxController) {
        SigFoxWindow = sigfoxController;
    }

    private class DeviceRdu extends Task<Void> {
        private EditionWindow editWindow = EditionWindow.getInstance();

        @Override
        protected Void call() throws Exception {
            programmer.ReadUnprotect();
            return null;
        }

        @Override
        protected void succeeded() {
            disableConnection(false);
            editWindow.disableRead(false);
            mainController.setProgress(1.0);
            programmer.DeleteInterface();
            programmer.DeleteLoaders();
        }
    }

    public class DeviceConnection extends Task<Integer> {
        private EditionWindow editWindow = EditionWindow.getInstance();
        private static final int NO_COM_PORT = -20;

        public DeviceConnection() {
            super();
        }

        @Override
        protected Integer call() throws Exception {
            
            int status = 0;

            switch (targetInterface.getSelectionModel().getSelectedIndex()) {
                case 0:
                    switch (stlinkPort.getSelectionModel().getSelectedIndex()) {
                        case 2:
                            isSTLINKInterface = false;
                            isDFUInterface = false;
                            synchronizeSPIConfig();
                            status = programmer.ConnectSPIBootloader();
                            break;
                        case 3:
                            isSTLINKInterface = false;
                            isDFUInterface = false;
                            if(!synchronizeI2cConfig())
                            	return -1;
                            status = programmer.ConnectI2CBootloader();
                            break;
                        case 4:
                            isSTLINKInterface = false;
                            isDFUInterface = false;
                            synchronizeCANConfig();
                            status = programmer.ConnectCANBootloader();
                            break;
                        default:
                            isSTLINKInterface = true;
                            isDFUInterface = false;
                            synchronizeStlinkConfig();
                            status = programmer.ConnectStLink();
                    }
                    break;
                case 1:
                    isSTLINKInterface = false;
                    isDFUInterface = false;
                    
                    if (port.getItems().get(0) == "No COM detected")
                        return NO_COM_PORT;
                    synchronizeUartConfig();
                    status = programmer.ConnectUsartBootloader();
                    if (status == -16 && programmer.usartparams.rdu == 0) {
                        disconnectOnFxThread();
                        Task<Void> rduBox = new Task<Void>() {
                            @Override
                            protected Void call() throws Exception {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        Alert alert = new Alert(Alert.AlertType.WARNING, "Device is under read out protection !\nIf you want to disable RDP please reconnect with Read Unprotect enabled", ButtonType.OK);
                                        alert.setHeaderText(null);
                                        alert.initOwner(connection.getScene().getWindow());
                                        alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
                                        alert.showAndWait();
                                    }
                                });
                                return null;
                            }
                        };
                        Thread rduBoxThread = new Thread(rduBox, "RDU Box");
                        rduBoxThread.setDaemon(true);
                        rduBoxThread.start();
                    }
                    if (status != 0 && programmer.usartparams.rdu == 1) {
                        disconnectOnFxThread();
                        status = programmer.ConnectUsartBootloader();
                    }
                    break;
                    
                case 2:
                    isSTLINKInterface = false;
                    isDFUInterface = true;
                    synchronizeDfuConfig();
                    status = programmer.connectDfuBootloader2();
                    if (status == -16 && programmer.dfuParams.rdu == 0) {
                        disconnectOnFxThread();
                        Task<Void> dfuRduBox = new Task<Void>() {
                            @Override
                            protected Void call() throws Exception {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        Alert alert = new Alert(Alert.AlertType.WARNING, "Device is under read out protection !\nIf you want to disable RDP please reconnect with Read Unprotect enabled", ButtonType.OK);
                                        alert.setHeaderText(null);
                                        alert.initOwner(connection.getScene().getWindow());
                                        alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
                                        alert.showAndWait();
                                    }
                                });
                                return null;
                            }
                        };
                        Thread rduBoxThread = new Thread(dfuRduBox, "dfu RDU Box");
                        rduBoxThread.setDaemon(true);
                        rduBoxThread.start();
                    }
                    if (status != 0 && programmer.dfuParams.rdu == 1) {
                        disconnectOnFxThread();
                        status = programmer.ConnectDfuBootloader();
                    }
                    break;
                case 3:
                	isSTLINKInterface = false;
                    isDFUInterface = false;
                    
                    if (port.getItems().get(0) == "No COM detected")
                        return NO_COM_PORT;
                    synchronizeOtaConfig();
                    updaterOta.setVisible(false);
                    status = programmer.isTransparentMode();
                	if(status == 1)
                		status = 2;
                	else
                		status = -3;
                	break;
                default:
                    isSTLINKInterface = false;
                    isDFUInterface = true;
                    synchronizeDfuConfig();
                    status = programmer.ConnectDfuBootloader();

                    break;
            }

             if (status == 0 && programmer.isDfuIap()==0)
              {
              	 b = programmer.GetDeviceStructure();
              	 
              	 if (b.deviceId == 0x500)programmer.isMPU = true;
              	 else programmer.isMPU = false;	
               }   
           
            
            return status;
        }
        
        @Override
        protected void failed()
        {
        	disableAllConfigComponents(false);
        }

        @Override
        protected void succeeded() {
            editWindow.disableRead(false);
            if ((Integer) getValue() == NO_COM_PORT) {
                disableConnection(false);
                editWindow.disableRead(false);
                mainController.setProgress(2.0);
                Alert message = new Alert(Alert.AlertType.ERROR, "No COM detected", ButtonType.OK);
                message.setHeaderText(null);
                message.initOwner(connection.getScene().getWindow());
                message.showAndWait();
                return;
            } else if((Integer) getValue() == -15) {
            	frequency.getSelectionModel().select(Integer.valueOf(programmer.getStlinkFrequency()));
            }else if ((Integer) getValue() < 0) {
                disableConnection(false);
                editWindow.disableRead(false);
                mainController.setProgress(2.0);
                
                if((Integer) getValue() == -13) {
                	refresh();
                	connect();
                }
                return;
            } else if ((Integer) getValue() == 1) {

                Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Device is under Read Out Protection\nDo you want to disable it ?", ButtonType.OK, ButtonType.CANCEL);
                alert.setHeaderText(null);
                alert.initOwner(connection.getScene().getWindow());
                alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
                Optional<ButtonType> result = alert.showAndWait();

                if (result.isPresent() && result.get() == ButtonType.OK) {
                    Thread rdu = new Thread(new DeviceRdu(), "Read unprotect");
                    rdu.setDaemon(true);
                    rdu.start();
                } else {
                    programmer.DeleteInterface();
                    programmer.DeleteLoaders();
                    mainController.setProgress(1.0);
                    disableConnection(false);
                    editWindow.disableRead(false);
                }

                return;
            }else if((Integer) getValue() == 2) {
            	connection.setText("Disconnect");
            	isConnected = true;
        		mainController.setConnectedLed(isConnected);
        		stlinkConfig.setDisable(true);
        		usbConfig.setDisable(true);
        		stlinkRefresh.setDisable(true);
        		usbRefresh.setDisable(true);
        		connection.setDisable(false);
        		targetInterface.setDisable(false);
        		uartRefresh.setDisable(false);
        		updaterOta.setDisable(false);
        		uartConfig.setDisable(false);
        		mainController.massErase.setDisable(true);
        		mainController.prog.setDisable(true);
        		mainController.ob.setDisable(true);
        		mainController.memEdit.setDisable(true);
        		mainController.el.setDisable(true);
        		mainController.core.setDisable(true);
        		mainController.wb.setDisable(true);
        		mainController.swv.setDisable(true);
        		editWindow.disableRead(true);
                mainController.progressBar.setProgress(1);
        		String comport = port.getSelectionModel().getSelectedItem();
                rfController = new RFController(comport);
                return;
            }
            

            if (programmer.isDfuIap() == 0 && !setDeviceInfo()) {
                disableConnection(false);
                editWindow.disableRead(false);
                mainController.setProgress(2.0);
                Alert alert = new Alert(Alert.AlertType.ERROR, "Corrupted Data base", ButtonType.OK);
                alert.setHeaderText(null);
                alert.initOwner(connection.getScene().getWindow());
                alert.showAndWait();
                programmer.DeleteInterface();
                programmer.DeleteLoaders();
                return;
            }

            isConnected = true;
            if(isSTLINKInterface && (ExternalWindowController.externalLoaderPath!=null)){
                programmer.setExternalLoaderPath(ExternalWindowController.externalLoaderPath,new PointerByReference());
            }


            if(programmingController!=null && !programmer.isMPU) {
                programmingController.isSelected.clear();
                programmingController.nbrsectorSelected = 0;
                programmingController.fillSectorTable();
            }

            OptionBytesWindow ob = null;

                if(programmer.isDfuIap()==0){
                    if(!programmer.isMPU) {
                        if (ob == null){
                            ob = new OptionBytesWindow(ConfigController.this, mainController);
                        }

                        mainController.optionBytes = ob;
                        if (mainController.isOBWinOpen)
                            mainController.displayOptionBytesWindow();
                        mainController.setWbVisibility(isConnected);
                        mainController.setObVisibility(false);
                        mainController.setProgVisibility(false);
                        mainController.setElVisibility(false);
                        mainController.setMassEraseVisibility(false);
                        mainController.setMCUCoreVisibility(false);
                    }else {
                        mainController.setObVisibility(true);
                        mainController.setProgVisibility(true);
                        mainController.setElVisibility(true);
                        mainController.setMassEraseVisibility(true);
                        mainController.setWbVisibility(isConnected);
                        mainController.setMCUCoreVisibility(true);
                    }
                }else{
                    mainController.setObVisibility(true);
                    mainController.setProgVisibility(false);
                    mainController.setElVisibility(false);
                    mainController.setMassEraseVisibility(false);
                    mainController.setMCUCoreVisibility(true);
                }

                //Extract infos from the device structure to verify is a WB device
                
                waitForConnection.set(true);

                boolean isWbFamily = isWBfamily(programmer);

                if(isWbFamily)
                {
                    mainController.setMassEraseVisibility(true);
                }
                else {
                    mainController.setMassEraseVisibility(false);
                }
           
            if (!programmer.isMPU) {
                        if (programmingController == null) {
                            if (isConnected)
                            	editWindow.readMainMemory();
                        } else if (programmingController.isAutoMode)
                        	editWindow.readMainMemory();



                        if (mainController.isMcuCoreWinOpen) {
                            MCUCoreWindow.disableAll(false);
                            MCUCoreWindow.disableAllButtons(false);
                            if (isConnected) {
                                MCUCoreWindow.ReadCoreReg();
                                
                            }
                        }
                    }else {
                        /*MPU */
                        editWindow.disableReadButtonItemsForMPU();
                        editWindow.changeWidth(2);
                        if(isDFUInterface) {
                            fillAltSettingInfo();
                            editWindow.readMainMemory();
                        }
                        else
                        	editWindow.openLastTsvDirectly();

                        disableConnection(false);
                        mainController.setProgress(1.0);
                    }

            if (isConnected) {
                connection.setText("Disconnect");
                mainController.setConnectedLed(isConnected);
                mainController.setSigfoxVisibility(isConnected);
                mainController.setWbVisibility(isConnected);
                if(mainController.isSigFoxWinOpen)
                            mainController.goToMemoryEditionTab();

                if (MCUCoreWindow != null) {
                    MCUCoreWindow.disableAll(false);
                }

                stlinkConfig.setDisable(true);
                uartConfig.setDisable(true);
                usbConfig.setDisable(true);

                stlinkRefresh.setDisable(true);
                uartRefresh.setDisable(true);
                usbRefresh.setDisable(true);
                startConnectionMonitor();
            } else
                disableAllConfigComponents(false);
        }

    }

    void fillAltSettingInfo() {
        PointerByReference alt = new PointerByReference();
        programmer.GetAltSetting(alt, programmer.usbIndex);
        Pointer ptr = alt.getValue();

        IProgrammer.altSettingStructure altSettingStructure1;
        altSettingStructure1 = new IProgrammer.altSettingStructure(ptr);
        altSettingStructure1.read();

        IProgrammer.partitionInfo[] partInfo = (IProgrammer.partitionInfo[]) altSettingStructure1.partInfo.toArray(altSettingStructure1.partitionsNumber);

        partitionInfoG.clear();

        for(int i1 = 0; i1 < altSettingStructure1.partitionsNumber; i1++)
        {
            PartitionInfo pData = new PartitionInfo();

            pData.partId = partInfo[i1].partId;
            pData.partSize = partInfo[i1].partSize;
            pData.partitionName = partInfo[i1].partitionName.getString(0);
            pData.partSizeUnit = partInfo[i1].partSizeUnit.getString(0);
            pData.accessRights = partInfo[i1].accessRights.getString(0);

            partitionInfoG.add(pData);
        }
    }

    public boolean isStlinkTarget()
    {
        if(targetInterface.getSelectionModel().getSelectedIndex() == 0)
            return true;
        else
            return false;
    }
    public boolean isStlinkPort()
    {
        if(stlinkPort.getSelectionModel().getSelectedIndex() != 0 &&
                stlinkPort.getSelectionModel().getSelectedIndex() != 1 &&
                stlinkPort.getSelectionModel().getSelectedIndex() != 2 &&
                stlinkPort.getSelectionModel().getSelectedIndex() != 3 &&
                stlinkPort.getSelectionModel().getSelectedIndex() != 4)
            return true;
        else
            return false;
    }
    
    public class CreateTarget extends Task<Integer> {
    	boolean isSTLINKInterface = true;
    	 private static final int NO_COM_PORT = -20;
    	public CreateTarget() {
            super();
        }

		@Override
		protected Integer call() throws Exception {
			  int status = 0;

	            switch (targetInterface.getSelectionModel().getSelectedIndex()) {
	                case 0:
	                    switch (stlinkPort.getSelectionModel().getSelectedIndex()) {
	                        case 2:
	                            isSTLINKInterface = false;
	                            isDFUInterface = false;
	                            synchronizeSPIConfig();
	                            status = programmer.CreateTargetInterfaceWithoutConnection("SPI");
	                            break;
	                        case 3:
	                            isSTLINKInterface = false;
	                            isDFUInterface = false;
	                            if(!synchronizeI2cConfig())
	                            	return -1;
	                            status = programmer.CreateTargetInterfaceWithoutConnection("I2C");
	                            break;
	                        case 4:
	                            isSTLINKInterface = false;
	                            isDFUInterface = false;
	                            synchronizeCANConfig();
	                            status = programmer.CreateTargetInterfaceWithoutConnection("CAN");
	                            break;
	                        default:
	                            isSTLINKInterface = true;
	                            isDFUInterface = false;
	                            synchronizeStlinkConfig();
	                            status = programmer.CreateTargetInterfaceWithoutConnection("STLINK");
	                    }
	                    break;
	                case 1:
	                    isSTLINKInterface = false;
	                    isDFUInterface = false;
	                    
	                    if (port.getItems().get(0) == "No COM detected")
	                        return NO_COM_PORT;
	                    synchronizeUartConfig();
	                    status = programmer.CreateTargetInterfaceWithoutConnection("UART");
	                    break;
	                    
	                case 2:
	                    isSTLINKInterface = false;
	                    isDFUInterface = true;
	                    synchronizeDfuConfig();
	                    status = programmer.CreateTargetInterfaceWithoutConnection("USB");
	                    break;
	                case 3:
	                	isSTLINKInterface = false;
	                    isDFUInterface = false;
	                    
	                    if (port.getItems().get(0) == "No COM detected")
	                        return NO_COM_PORT;
	                    synchronizeOtaConfig();
	                    updaterOta.setVisible(false);
	                    status = programmer.isTransparentMode();
	                	if(status == 1)
	                		status = 2;
	                	else
	                		status = -3;
	                	break;
	                default:
	                    isSTLINKInterface = false;
	                    isDFUInterface = true;
	                    synchronizeDfuConfig();
	                    status = programmer.CreateTargetInterfaceWithoutConnection("USB");

	                    break;
	            }

				
			return status;
			
		}

    }

    public boolean isWBfamily(Programmer p){

    	if(b == null)b = p.GetDeviceStructure();
        // If return null, no info on the connected device
        if (b == null)return false;

        // If value does not match, the device is not in the wb family
        if (b.deviceId != (int)0x495&&b.deviceId != (int)0x496)return false;	

        return true;
    }
    
    public boolean isBeeDevice(Programmer prog){
        boolean bee = false;
        int id;

        if (b == null){
        	b = prog.GetDeviceStructure();
            if (b == null) {
                return bee;
            }
        }

        id = b.deviceId;

        if (id == 0x497){
            bee = true;
        }

        return bee;
    }
    
}
