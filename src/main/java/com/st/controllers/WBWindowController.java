package com.st.controllers;

import com.st.api.Programmer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Region;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

public class WBWindowController implements Initializable {
	//Declaring all the UI elements 

	@FXML
	private ComboBox<String> selectFirmFile;
	@FXML
	private ComboBox<String> selectAuthKeyFile;
	@FXML
	private ComboBox<String> selectUserKeyFile;
	@FXML
	private ComboBox<String> userKeyType;
	@FXML
	private Button browseFirmFile;
	@FXML
	private Button browseAuthKeyFile;
	@FXML
	private Button browseUserKeyFile;
	@FXML
	private Button firmwareUpgrade;
	@FXML
	private Button firmwareDelete;
	@FXML
	private Button startWSstack;
	@FXML
	private Button lockKey;
	@FXML
	private Button writeKey;
	@FXML
	private Button updateKey;
	@FXML
	private Button readState;
	@FXML
	private CheckBox FirstInstall;
	@FXML
	private CheckBox Verify;
	@FXML
	private CheckBox StartStack;
	@FXML
	private TextField startAddressField;
	@FXML
	private TextField binTypeField;
	@FXML
	private TextField fusStateField;
	@FXML
	private TextField fusStatusField;
	@FXML
	private TextField fusVersionField;
	
	/**
	 * Static, so the list outlives this controller and is reloaded into selectFirmFile by
	 * initialize, with the last entry selected.
	 */
	public static ArrayList<String> filesList = new ArrayList<>();
	/**
	 * Static, so the start address typed in one instance is restored when the view is built again.
	 */
	public static String wbStartAddressField = "";
	private Programmer prog = Programmer.getInstance();
	private ConfigController configController;
	public MainWindowController mainController;

	//Variable declarations for the firmware upgrade (.bin file)
	String filePath = "";
	String firmwareFilePathFwup = "";
	long addressFwup = -1;
	int firstInstallFwup= 0;
	int startStackFwup= 0;
	int verifyFwup= 0;

	//Variable declarations for the authentication key update (.bin file)
	String authKeyFilePath = "";

	//Variable declarations for the user key write (.bin file)
	String userKeyfilePath = "";
	byte keyType = 0x01;

	/**same as public void initialize() for a view
	 * this is performed as soon as the view opens, so all the initializations are done here
	 * @param arg0
	 * @param arg1
	 */
	public void initialize(URL arg0, ResourceBundle arg1) {
		//Initializing parameters for the 1st combobox(selectFirmFile).
		selectFirmFile.setEditable(true);
		if(!filesList.isEmpty()) {
			for(int i=0; i<filesList.size(); i++)
				selectFirmFile.getItems().add(filesList.get(i));
			selectFirmFile.getSelectionModel().select(selectFirmFile.getItems().size()-1);
		}

		startAddressField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Text containing anything other than hex digits is stripped back to hex digits
				// plus 'x', so a "0x" prefix survives for Long.decode. Re-setting an unchanged
				// string fires no second change, so this does not loop.
				if(!newValue.matches("[0-9a-fA-F]*"))
					startAddressField.setText(newValue.replaceAll("[^0-9a-fA-Fx]", ""));
			}
		});
		// The saved address is restored after the filter is attached, so it is filtered too, and
		// before the sync listener, so restoring it does not write back.
		startAddressField.setText(wbStartAddressField);
		startAddressField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				wbStartAddressField = startAddressField.getText();
			}
		});	
		makeDragNDrop();
		
		//Initializing parameters for the 2nd combobox(selectAuthKeyFile).
		selectAuthKeyFile.setEditable(true);

		//Initializing parameters for the 3rd combobox(selectUserKeyFile).
		selectUserKeyFile.setEditable(true);

		//Initializing parameters for the 4th combobox(userKeyType).
		userKeyType.getItems().addAll("Simple","Master","Encrypted");
		// Index 0 is "Simple", which writeUserKey maps to key type 0x01.
		userKeyType.getSelectionModel().select(0);
	}

	/**
	 * Must be called before any handler runs, since every handler dereferences mainController
	 * without a null check.
	 */
	void setMainController(MainWindowController controller){
		mainController = controller;
	}


	@SuppressWarnings("unchecked")
	/**Adds the input file to the first combobox
	 * @param filePath - The absolute filePath of the file being added to the first combobox
	 */
	private void addToFileCombo1(String filePath){
		if(!selectFirmFile.getItems().contains(filePath)){
			// Entries are only added while the box holds at most 10, so it can reach 11. After
			// that, each new path drops the oldest at index 0 and goes to the end. A path already
			// present is not added again, only selected.
			if(selectFirmFile.getItems().size()<=10){
				filesList.add(filePath);
				selectFirmFile.getItems().add(filePath);
			}
			else{
				filesList.remove(0);
				selectFirmFile.getItems().remove(0);
				filesList.add(filePath);
				selectFirmFile.getItems().add(filePath);
			}
		}
		// Runs for duplicates too, so re-picking an existing path still makes it the current
		// selection.
		selectFirmFile.getSelectionModel().select(filePath);
	}

	@SuppressWarnings("unchecked")
	/**Adds the input file to the second combobox
	 * @param filePath - The absolute filePath of the file being added to the second combobox
	 */
	private void addToFileCombo2(String filePath){
		if(!selectAuthKeyFile.getItems().contains(filePath)){
			if(selectAuthKeyFile.getItems().size()<=10){
				filesList.add(filePath);
				selectAuthKeyFile.getItems().add(filePath);
			}
			else{
				filesList.remove(0);
				selectAuthKeyFile.getItems().remove(0);
				filesList.add(filePath);
				selectAuthKeyFile.getItems().add(filePath);
			}
		}
		selectAuthKeyFile.getSelectionModel().select(filePath);
	}

	@SuppressWarnings("unchecked")
	/**Adds the input file to the third combobox
	 * @param filePath - The absolute filePath of the file being added to the third combobox
	 */
	private void addToFileCombo3(String filePath){
		if(!selectUserKeyFile.getItems().contains(filePath)){
			if(selectUserKeyFile.getItems().size()<=10){
				filesList.add(filePath);
				selectUserKeyFile.getItems().add(filePath);
			}
			else{
				filesList.remove(0);
				selectUserKeyFile.getItems().remove(0);
				filesList.add(filePath);
				selectUserKeyFile.getItems().add(filePath);
			}
		}
		selectUserKeyFile.getSelectionModel().select(filePath);
	}

	/**Determines the type of binary by searching backwards for a FUS or stack footer
	 * @param data
	 */
	private void binaryType(byte[] data){
		// The file is scanned from its last byte backwards and each footer is compared in reverse,
		// so data[i] must equal footer[0], data[i-1] footer[1], and so on. The match nearest the
		// end of the file wins. With no match the field shows "--".
		byte[] fusFooter = { 0x32, 0x27, (byte) 0x92, 0x21	};
		byte[] stackFooter = { 0x23, 0x37, 0x29 , (byte) 0x91};
		// Stopping at i >= 3 keeps the i-1..i-3 footer reads inside the array.
		for(int i = data.length-1 ; i >= 3 ; i--){
			if(data[i]==fusFooter[0]){
				if(data[i-1]==fusFooter[1] && data[i-2]==fusFooter[2] && data[i-3]==fusFooter[3]){
					binTypeField.setText("FUS V"+data[i-4]+"."+data[i-5]+"."+data[i-6]+"."+data[i-7]);
					return;
				}
			}
			else if(data[i]==stackFooter[0]){
				if(data[i-1]==stackFooter[1] && data[i-2]==stackFooter[2] && data[i-3]==stackFooter[3]){
					binTypeField.setText("STACK");
					return;
				}
			}
		}
		binTypeField.setText("--");
	}

	@FXML
	/**Opens a file chooser to select the file path for selectFirmFile
	 * @param event
	 * @throws IOException
	 */
	private void browseFirmFilePATH(ActionEvent event) throws IOException {
		//open FileChooser
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open File to program");

		//Filters the extension of file to be of *.bin or *.binary type
		fileChooser.getExtensionFilters().add(new ExtensionFilter("Firmware files", "*.bin", "*.binary"));
		// The last folder is only used if it still exists. Otherwise the chooser opens in its
		// default folder.
		if(mainController.lastOpenFileDir!=null)
			if(mainController.lastOpenFileDir.exists())
				fileChooser.setInitialDirectory(mainController.lastOpenFileDir);

		File file = fileChooser.showOpenDialog(browseFirmFile.getScene().getWindow());

		if (file != null) {
			addToFileCombo1(file.getAbsolutePath());
			mainController.lastOpenFileDir = file.getParentFile();
			// The selection is the path just added, because addToFileCombo1 always selects it.
			filePath = new String((String) selectFirmFile.getSelectionModel().getSelectedItem());

			//search in file to determine binary type
			Path path = Paths.get(filePath);
			// The whole file is read into memory to search for the footer. A read error is thrown
			// to the caller and the type field is left as it was.
			byte[] bytes = Files.readAllBytes(path);

			binaryType(bytes);
		}
	}

	@FXML
	/**Opens a file chooser to select the file path for selectAuthKeyFile
	 * @param event
	 * @throws IOException
	 */
	private void browseAuthKeyFilePATH(ActionEvent event) throws IOException {
		//open FileChooser
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open Authentication Key file to write");

		//Filters the extension of file to be of *.bin type
		fileChooser.getExtensionFilters().add(new ExtensionFilter("Authentication Key files", "*.bin"));
		if(mainController.lastOpenFileDir!=null)
			if(mainController.lastOpenFileDir.exists())
				fileChooser.setInitialDirectory(mainController.lastOpenFileDir);

		File file = fileChooser.showOpenDialog(browseAuthKeyFile.getScene().getWindow());
		if (file != null) {
			addToFileCombo2(file.getAbsolutePath());
			mainController.lastOpenFileDir = file.getParentFile();
		} 
	}

	@FXML
	/**Opens a file chooser to select the file path for selectUserKeyFile
	 * @param event
	 * @throws IOException
	 */
	private void browseUserKeyFilePATH(ActionEvent event) throws IOException {
		//open FileChooser
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open User Key file to write");

		//Filters the extension of file to be of *.bin type
		fileChooser.getExtensionFilters().add(new ExtensionFilter("User Key files", "*.bin"));
		if(mainController.lastOpenFileDir!=null)
			if(mainController.lastOpenFileDir.exists())
				fileChooser.setInitialDirectory(mainController.lastOpenFileDir);


		File file = fileChooser.showOpenDialog(browseUserKeyFile.getScene().getWindow());
		if (file != null) {
			addToFileCombo3(file.getAbsolutePath());
			mainController.lastOpenFileDir = file.getParentFile();
		} 
	}

	@FXML
	/**Reads the FUS State in a new thread
	 * Sets State, Status and Version into the respective textFields
	 * @param event
	 */
	public void readFUSstate(ActionEvent event){
		// One-element arrays let getRSSstate fill the strings while the anonymous thread still
		// refers to final variables.
		final String[] State = new String[1];
		final String[] Status = new String[1];
		final PointerByReference data = new PointerByReference();

		// Progress is set to 0 and then to -1 before each operation. Afterwards 1 follows a
		// nonzero result and 2 a zero one.
		mainController.setProgress(0);
		mainController.setProgress(-1);

		// Controls are disabled and the connection monitor stopped before the thread starts, so no
		// second operation can be launched mid-run.
		disableAll(true);
		// The programmer call runs off the JavaFX thread so the window stays responsive. Every
		// control change goes back through Platform.runLater, which runs tasks in order, so
		// re-enabling always follows the status update.
		Thread one = new Thread() {
			public void run() {
				int readStatus=0;
				readStatus = prog.getRSSstate(State, Status);

				// A nonzero status fills the fields. Zero clears them and sets progress to 2.
				if(readStatus!=0){
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(1);
							fusStateField.setText(State[0]);
							fusStatusField.setText(Status[0]);
							if(Status[0].equalsIgnoreCase("FUS_NOT_RUNNING"))
								fusVersionField.setText("");
							else{
								int fusVersionAddress=0;
								// Device ids other than 0x496 and 0x495 leave the address at 0.
								if(configController.b.deviceId==0x496)
									fusVersionAddress=0x20008030;
								if(configController.b.deviceId==0x495)
									fusVersionAddress=0x20030030;
								// This read runs inside runLater, so it blocks the JavaFX thread
								// until it returns. Here 0, not nonzero, is the success test
								// before the bytes are used.
								if(prog.ReadMemory(fusVersionAddress, data, 4)==0){
									byte[] fusVersion  = data.getValue().getByteArray(0, 4); //Lsb 1st
									fusVersionField.setText("v"+Integer.toHexString(fusVersion[3])+"."+Integer.toHexString(fusVersion[2])+"."+Integer.toHexString(fusVersion[1])+"."+Integer.toHexString(fusVersion[0]));
								}
							}
						}
					});
				}
				else{
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(2);
							fusStateField.clear();
							fusStatusField.clear();
							fusVersionField.clear();
						}
					});	
				}
				Platform.runLater(new Runnable() {
					public void run() {
						disableAll(false);
					}
				});
			}
		};
		one.setName("Read State");
		one.start();
	}

	@FXML
	/**Upgrades Firmware with a wireless binary file to the flash of target
	 * Shows an error popup if the selectFirmFile/start address fields are empty
	 * @param event
	 */
	private void upgradeFirmware(ActionEvent event) {
		//Populating the various variables from input
		firmwareFilePathFwup = "";
		// All inputs are reset first because the flags below are only ever set to 1. Without this,
		// an unchecked box would keep an earlier run's 1.
		addressFwup = -1;
		firstInstallFwup = 0;
		startStackFwup = 0;
		verifyFwup = 0;

		if(selectFirmFile.getSelectionModel().isEmpty()){
			final Alert message = new Alert(AlertType.ERROR,"Empty file path, please select the file to be loaded");
			message.setHeaderText(null);
			message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			message.initOwner(firmwareUpgrade.getScene().getWindow());
			message.showAndWait();
			return;
		}
		//Get path to file
		firmwareFilePathFwup = (String) selectFirmFile.getSelectionModel().getSelectedItem();

		//Get start address
		if(!startAddressField.getText().isEmpty()){
			try{
				// Long.decode reads "0x8000000" as hex 134217728, a leading 0 as octal ("010" is
				// 8), and otherwise decimal. A leading 0 followed by an 8 or 9 throws and shows
				// "Invalid address".
				addressFwup = Long.decode(startAddressField.getText());
			}
			catch (NumberFormatException e) { 
				final Alert message = new Alert(AlertType.ERROR,"Invalid address");
				message.setHeaderText(null);
				message.initOwner(firmwareUpgrade.getScene().getWindow());
				message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				message.showAndWait();
				return;
			}
		}
		//Get firstInstall status
		if(FirstInstall.isSelected()){
			firstInstallFwup = 1;
		}

		//Get verify status
		if(Verify.isSelected()){
			verifyFwup = 1;
		}

		//Get StartStack status
		if(StartStack.isSelected()){
			startStackFwup = 1;
		}

		// -1 is the "no address" marker left by the reset above when the field is empty. The
		// filter strips '-', so it cannot be typed.
		if(addressFwup==-1){
			final Alert message = new Alert(AlertType.ERROR,"Empty start address field, please enter the start address");
			message.setHeaderText(null);
			message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			message.initOwner(firmwareUpgrade.getScene().getWindow());
			message.showAndWait();
			return;
		}
		mainController.setProgress(0);
		mainController.setProgress(-1);
		disableAll(true);
		Thread one = new Thread() {
			public void run() {
				int upgradeStatus=0;
				// The address is narrowed to int, so values above 0x7FFFFFFF wrap, e.g. 0x80000000
				// becomes -2147483648.
				upgradeStatus= prog.firmwareUpgrade(new WString(firmwareFilePathFwup),(int)addressFwup,firstInstallFwup,startStackFwup,verifyFwup);
				if(upgradeStatus!=0){
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(1);
						}
					});
				}
				else{
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(2);
						}
					});	
				}
				Platform.runLater(new Runnable() {
					public void run() {
						// On an ST-LINK target only the firmware controls are re-enabled, so the
						// wireless-stack and key controls stay disabled as disableWbForStlink left
						// them.
						if(configController.isStlinkTarget())
							NotdisableWbForStlink();
						else
							disableAll(false);
						// The shown FUS state is cleared because this operation can change it.
						// Read State fetches it again.
						fusStateField.clear();
						fusStatusField.clear();
						fusVersionField.clear();
					}
				});
			}
		};
		one.setName("Firmware upgrade");
		one.start();
	}

	@FXML
	/**Fires when delete firmware button is pressed. Deletes the wireless firmware
	 * in a new thread
	 * @param event
	 */
	private void deleteFirmware(ActionEvent event) {
		mainController.setProgress(0);
		mainController.setProgress(-1);
		disableAll(true);
		Thread one = new Thread() {
			public void run() {
				int deleteStatus =0;
				deleteStatus = prog.firmwareDelete();
				if(deleteStatus!=0){
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(1);
						}
					});
				}
				else{
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(2);
						}
					});	
				}
				Platform.runLater(new Runnable() {
					public void run() {
						if(configController.isStlinkTarget())
							NotdisableWbForStlink();
						else
							disableAll(false);
						fusStateField.clear();
						fusStatusField.clear();
						fusVersionField.clear();
					}
				});
			}
		};
		one.setName("Firmware delete");
		one.start();
	}

	@FXML
	/**Tries to send the start wireless stack command.
	 * @param event
	 */
	private void startWirelessStack(ActionEvent event) {
		mainController.setProgress(0);
		mainController.setProgress(-1);
		disableAll(true);
		Thread one = new Thread() {
			public void run() {
				int startStackStatus =0;
				startStackStatus = prog.startWirelessStack();
				if(startStackStatus!=0){
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(1);
						}
					});
				}
				else{
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(2);
						}
					});	
				}
				Platform.runLater(new Runnable() {
					public void run() {
						disableAll(false);
						fusStateField.clear();
						fusStatusField.clear();
						fusVersionField.clear();
					}
				});
			}
		};
		one.setName("Start Wireless Stack");
		one.start();
	}

	@FXML
	/**Fires when the update Authentication Key button is pressed.
	 *Writes the authentication key file to the target
	 * @param event
	 */
	private void updateAuthKey(ActionEvent event) {
		final Programmer programmer = Programmer.getInstance();
		if(selectAuthKeyFile.getSelectionModel().isEmpty()){
			final Alert message = new Alert(AlertType.ERROR,"Empty file path, please select the file to be loaded");
			message.setHeaderText(null);
			message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			message.initOwner(updateKey.getScene().getWindow());
			message.showAndWait();
			return;
		}
		authKeyFilePath = new String((String) selectAuthKeyFile.getSelectionModel().getSelectedItem());
		mainController.setProgress(0);
		mainController.setProgress(-1);
		disableAll(true);
		Thread one = new Thread() {
			public void run() {
				int updateKeyStatus =0;
				updateKeyStatus = programmer.updateAuthKey(new WString(authKeyFilePath)) ;
				if(updateKeyStatus!=0){
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(1);
						}
					});
				}
				else{
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(2);
						}
					});	
				}
				Platform.runLater(new Runnable() {
					public void run() {
						disableAll(false);
					}
				});
			}
		};
		one.setName("Update Authentication Key");
		one.start();
	}

	@FXML
	/**Fires when lock Authentication Key button is pressed.
	 * Asks for confirmation, then locks the authentication key
	 * @param event
	 */
	private void lockAuthKey(ActionEvent event) {
		final Alert alert1 = new Alert(AlertType.CONFIRMATION,"Locking the Authentication Key is irreversible. You won't be able to change this key in the future.\nAre you sure you want to proceed ?");
		alert1.setHeaderText(null);
		alert1.initOwner(lockKey.getScene().getWindow());
		alert1.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		Optional<ButtonType> result1 = alert1.showAndWait();
		// Only OK proceeds. Cancel returns here, and closing the dialog without a button matches
		// neither branch and also does nothing.
		if (result1.isPresent() && result1.get() == ButtonType.CANCEL) {
			return;
		}
		else if (result1.isPresent() && result1.get() == ButtonType.OK) {
			mainController.setProgress(0);
			mainController.setProgress(-1);
			disableAll(true);
			Thread one = new Thread() {
				public void run() {
					int lockKeyStatus =0;
					lockKeyStatus = prog.authKeyLock();
					if(lockKeyStatus!=0){
						Platform.runLater(new Runnable() {
							public void run() {
								mainController.setProgress(1);
							}
						});
					}
					else{
						Platform.runLater(new Runnable() {
							public void run() {
								mainController.setProgress(2);
							}
						});	
					}
					Platform.runLater(new Runnable() {
						public void run() {
							disableAll(false);
						}
					});
				}
			};
			one.setName("Lock Authentication Key");
			one.start();
		}
	}

	@FXML
	/**Fires when Write user Key button is pressed.
	 * Writes the user key file with the selected key type to the target
	 * @param event
	 */
	private void writeUserKey(ActionEvent event) {
		// Unlike most handlers this uses a local instance from Programmer.getInstance() rather
		// than prog.
		final Programmer programmer = Programmer.getInstance();
		if(selectUserKeyFile.getSelectionModel().isEmpty()){
			final Alert message = new Alert(AlertType.ERROR,"Empty file path, please select the file to be loaded");
			message.setHeaderText(null);
			message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			message.initOwner(writeKey.getScene().getWindow());
			message.showAndWait();
			return;
		}
		userKeyfilePath = new String((String) selectUserKeyFile.getSelectionModel().getSelectedItem());

		//get key type
		switch((String)userKeyType.getSelectionModel().getSelectedItem()){
		case "Simple":
			keyType=0x01;
			break;
		case "Master":
			keyType=0x02;
			break;
		case "Encrypted":
			keyType=0x03;
			break;
		default:
			break;
		}

		mainController.setProgress(0);
		mainController.setProgress(-1);
		disableAll(true);
		Thread one = new Thread() {
			public void run() {
				int writeKeyStatus =0;
				writeKeyStatus = programmer.writeUserKey(new WString(userKeyfilePath), keyType);
				if(writeKeyStatus!=0){
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(1);
						}
					});
				}
				else{
					Platform.runLater(new Runnable() {
						public void run() {
							mainController.setProgress(2);
						}
					});
				}
				Platform.runLater(new Runnable() {
					public void run() {
						disableAll(false);
					}
				});
			}
		};
		one.setName("Write user key");
		one.start();
	}

	/**Clears the dropdown menus for all UI elements of wireless bootloader
	 * Resets check boxes back to default state
	 */
	public void resetAll(){
		//Selection boxes
		selectFirmFile.getItems().clear();
		selectAuthKeyFile.getItems().clear();
		selectUserKeyFile.getItems().clear();
		//Check boxes
		FirstInstall.setSelected(false);
		Verify.setSelected(false);
		// StartStack is the one check box whose reset state is selected.
		StartStack.setSelected(true);
		//Text Fields
		startAddressField.clear();
		binTypeField.setText("--");
		fusStateField.clear();
		fusStatusField.clear();
		fusVersionField.clear();
		//ComboBox
		userKeyType.getSelectionModel().select(0);
	}

	/**Enables or Disables the buttons/fields of the UI based on the parameter passed
	 * @param val - True to disable. False to enable
	 */
	public void disableAll(boolean val){
		//File boxes and check boxes
		selectFirmFile.setDisable(val);
		selectAuthKeyFile.setDisable(val);
		selectUserKeyFile.setDisable(val);
		FirstInstall.setDisable(val);
		Verify.setDisable(val);
		StartStack.setDisable(val);
		startAddressField.setDisable(val);
		//Browse buttons and operation buttons
		browseFirmFile.setDisable(val);
		browseAuthKeyFile.setDisable(val);
		browseUserKeyFile.setDisable(val);
		firmwareUpgrade.setDisable(val);
		firmwareDelete.setDisable(val);
		startWSstack.setDisable(val);
		lockKey.setDisable(val);
		writeKey.setDisable(val);
		updateKey.setDisable(val);
		readState.setDisable(val);
		//Combo box
		userKeyType.setDisable(val);
		// The connection monitor is only stopped or restarted once a config controller has been
		// stored through getInstance.
		if(configController != null){
			if(val)
				configController.stopConnectionMonitor();
			else
				configController.startConnectionMonitor();
		}
	}
	/**Stores the config controller instance
	 * @param controller - instance to be accessed
	 */
	public void getInstance(ConfigController controller){
		configController = controller;
	}

	/** Disable Wireless tab for STlink target
	 */
	public void disableWbForStlink(){
		// Unchecking StartStack here makes later upgrades pass startStack 0 while the box stays
		// disabled.
		StartStack.setSelected(false);
		StartStack.setDisable(true);
		readState.setDisable(true);
		lockKey.setDisable(true);
		writeKey.setDisable(true);
		updateKey.setDisable(true);
		browseAuthKeyFile.setDisable(true);
		browseUserKeyFile.setDisable(true);
		userKeyType.setDisable(true);
		selectAuthKeyFile.setDisable(true);
		selectUserKeyFile.setDisable(true);
		startWSstack.setDisable(true);
	}

	/** Enable Wireless tab for bootloader target
	 */
	public void enableWbForBootloader(){
		readState.setDisable(false);
		lockKey.setDisable(false);
		writeKey.setDisable(false);
		updateKey.setDisable(false);
		browseAuthKeyFile.setDisable(false);
		browseUserKeyFile.setDisable(false);
		userKeyType.setDisable(false);
		selectAuthKeyFile.setDisable(false);
		selectUserKeyFile.setDisable(false);
		startWSstack.setDisable(false);
	}

	/** Don't disable some part of wireless tab for STlink target
	 */
	public void NotdisableWbForStlink(){
		firmwareDelete.setDisable(false);
		selectFirmFile.setDisable(false);
		startAddressField.setDisable(false);
		FirstInstall.setDisable(false);
		Verify.setDisable(false);
		firmwareUpgrade.setDisable(false);
		browseFirmFile.setDisable(false);
	}
	
	private void makeDragNDrop(){
		// Any dropped file is accepted. No extension filter applies here, unlike the file
		// choosers.
		selectFirmFile.setOnDragOver(new EventHandler<DragEvent>() {
			public void handle(DragEvent event) {
				if (event.getDragboard().hasFiles()) {
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				}
			}
		});
		selectFirmFile.setOnDragDropped(new EventHandler<DragEvent>() {
			public void handle(DragEvent event) {
				Dragboard db = event.getDragboard();
				boolean success = false;
				if (db.hasFiles()) {
					for(int i=0; i<db.getFiles().size(); i++) {
						// Files are added in drop order, so the last one dropped ends up selected.
						addToFileCombo1(db.getFiles().get(i).getPath());
						System.out.println(db.getFiles().get(i).getPath());
					}
					success = true;
				}
				event.setDropCompleted(success);
			}
		});
		
		selectAuthKeyFile.setOnDragOver(new EventHandler<DragEvent>() {
			public void handle(DragEvent event) {
				if (event.getDragboard().hasFiles()) {
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				}
			}
		});
		selectAuthKeyFile.setOnDragDropped(new EventHandler<DragEvent>() {
			public void handle(DragEvent event) {
				Dragboard db = event.getDragboard();
				boolean success = false;
				if (db.hasFiles()) {
					for(int i=0; i<db.getFiles().size(); i++) {
						addToFileCombo2(db.getFiles().get(i).getPath());
						System.out.println(db.getFiles().get(i).getPath());
					}
					success = true;
				}
				event.setDropCompleted(success);
			}
		});
		
		selectUserKeyFile.setOnDragOver(new EventHandler<DragEvent>() {
			public void handle(DragEvent event) {
				if (event.getDragboard().hasFiles()) {
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				}
			}
		});
		selectUserKeyFile.setOnDragDropped(new EventHandler<DragEvent>() {
			public void handle(DragEvent event) {
				Dragboard db = event.getDragboard();
				boolean success = false;
				if (db.hasFiles()) {
					for(int i=0; i<db.getFiles().size(); i++) {
						addToFileCombo3(db.getFiles().get(i).getPath());
						System.out.println(db.getFiles().get(i).getPath());
					}
					success = true;
				}
				event.setDropCompleted(success);
			}
		});
	}
}
