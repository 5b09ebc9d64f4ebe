/*
 * Drives the programming panel of a JavaFX window: it lists the connected device's flash sectors
 * and an external loader's sectors in check-box tables, erases the selected sectors, downloads a
 * chosen firmware file, and starts or stops an automatic programming loop through the Programmer
 * singleton. Each long library call runs on its own named thread, and from those threads every
 * change to controls is posted back with Platform.runLater, bracketed by
 * setDisableFunctionalComponents(true) and (false). Option check boxes are kept twice: static
 * booleans hold the choices across controller instances, and initialize copies them into int flags
 * that are passed to the library. The owner must call setMainController, setConfigController and
 * setEditionWindow before actions that reach those objects.
 */
package com.st.controllers;

import com.st.api.IProgrammer;
import com.st.api.Programmer;
import com.st.edition.EditionWindow;
import com.st.models.Sector;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.util.Callback;

	public class ProgrammingWindowController implements Initializable {	
		
		/**
		 * Upper bound on rows built per external sector type, so a loader reporting a huge sector
		 * count cannot flood the table.
		 */
		private static final int MAX_SECTOR_NBR = 4000;
		
		@FXML private TableColumn<Sector, String>	indexCol2;

		@FXML private TableColumn<Sector, String>	addressCol2;

		@FXML private TableColumn<Sector, String>	sizeCol2;

		@FXML private ComboBox<String> 		selectFile;
		
		@FXML
		private Button browseFile;

		@FXML
		private TextField addressField;
		
		@FXML
		public TextField obField;

		@FXML
		private CheckBox verifyProgramming;

		@FXML
		private CheckBox skip;
		
		@FXML
		private CheckBox reset;
		
		@FXML
		private CheckBox fullChipErase;
		
		@FXML
		private CheckBox obEnable;
		
		@FXML
		private CheckBox programmingOptionEnable;
		
		@FXML
		private Button eraseButton;

		@FXML
		private Button eraseButton2;

		@FXML
		private Button massEraseButton;
		
		@FXML
		private Button massEraseButton2;
		
		@FXML
		private Button startProgram;
		
		@FXML
		public Button startAutomaticMode;
		
		@FXML
		public TableView <Sector> internalSectors;

		@FXML
		private TableView <Sector> externalSectors;
		
		@FXML
		private TableColumn<Sector, CheckBox> selectCol;


		@FXML
		private TableColumn<Sector, CheckBox> selectCol2;

		@FXML
		private HBox ProgrammingPanel;

		@FXML
		private Label filePathText;
		
		@FXML
		private Label startAddressText;
		
		@FXML
		private ScrollPane scrollP;

		/**
		 * These static flags outlive one controller instance, so a rebuilt panel restores the
		 * previous check-box states in initialize.
		 */
		public static boolean verifyCheck=false;

		public static boolean skipCheck=false;

		public static boolean resetCheck=false;
		
		public static boolean fullChipEraseCheck=false;
		
		public static boolean obEnableCheck=false;
		
		public static boolean programmingOptionEnableCheck=true;
		
		/**
		 * True means the next click on startAutomaticMode starts the loop and false means it stops
		 * it; volatile because the flag is written on the FX thread and may be read elsewhere.
		 */
		public volatile boolean isAutoMode=true;
		
		private ConfigController configController = null;
		
		private EditionWindow editionWindow = null;
		
		/**
		 * Last address parsed from addressField; an empty field leaves the previous value in
		 * place, and it is narrowed to int when passed to the library.
		 */
		long address = 0x00;

		/**
		 * Option-byte command text sent to automatic mode; static so it survives between panel
		 * instances together with obEnableCheck.
		 */
		public static String obCommand="-ob ";

		/**
		 * The int flags below mirror the static booleans as 0 or 1, because the library calls take
		 * ints; each toggle handler flips both copies together.
		 */
		int verifyProgrammingcheck=0;

		int programmingOptionCheck=0;

		static int obEnablingCheck=0;

		int isfullChipErase=0;

		boolean resetAfterProgram=false;

		/**
		 * Passed to automaticMode as the run-after-programming flag; set only by
		 * resetAfterProgramming and programmingOption.
		 */
		int runProgram=0;

		int skipErase=0;

		String filePath="";

		/**
		 * Sectors ticked in the internal table, kept in step by the cell check-box listeners and
		 * the select-all box; erase turns it into an index array.
		 */
		List<Sector> isSelected=new ArrayList<>();

		int nbrsectorSelected=0;

		/**
		 * Indices handed to SectorErase; rebuilt on each erase click from isSelected.
		 */
		int []sectors= null;

		Programmer programmer=Programmer.getInstance();

		public MainWindowController mainController;

		/**
		 * Recent file paths shared by every instance, in the same order as the combo items, so
		 * addToFileCombo can drop index 0 from both at once.
		 */
		public static ArrayList<String> filesList= new ArrayList<String>();

		private int nbrExternal_sectorSelected=0;
		
		private List<Sector> isExternalSelected=new ArrayList<>();
		
		private int []external_sectors= null;

		@FXML
		private SplitPane splitPane2;

		@FXML
		private VBox programming;

		@FXML
		private HBox HboxProgram;

		/**
		 * Header check boxes placed in the select columns; each ticks or clears every row of its
		 * table.
		 */
		private CheckBox selectAllInternal= new CheckBox();

		private CheckBox selectAllExternal= new CheckBox();

		@Override
		public void initialize(URL arg0, ResourceBundle arg1) {

			selectFile.setEditable(true);	

			// Refills the combo from the shared recent list and selects the newest entry, which is
			// the last one added.
			if(!(filesList.isEmpty()))
			{
				for(int i=0;i<filesList.size();i++)
				{
					selectFile.getItems().add(filesList.get(i));			
				}	

				selectFile.getSelectionModel().select(selectFile.getItems().size()-1);
			}

			// Listens to the editor text, so both typed and chosen paths are checked; for example
			// "fw.bin" enables the field with 0x08000000, while "fw.hex" disables it and shows
			// "--". The test has no dot, so any text ending in "bin" counts.
			selectFile.getEditor().textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable,
						String oldValue, String newValue) {		
					if(newValue.endsWith("bin")||newValue.endsWith("binary")) {
						addressField.setDisable(false);
						addressField.setText("0x08000000");
					}
					else {
						addressField.setDisable(true);
						addressField.setText("--");
					}				
				}
			});

			// Strips everything except hex digits and 'x'; for example "0x0800_0000" becomes
			// "0x08000000". That result still fails the match because of the 'x', but setting the
			// same text again raises no change, so the listener does not loop.
			addressField.textProperty().addListener(new ChangeListener<String>() {
				@Override public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
					if (!newValue.matches("[0-9a-fA-F]*"))
					{
						addressField.setText(newValue.replaceAll("[^0-9a-fA-Fx]", ""));
					}
				}
			});


			// The sector table is only built for a non-MPU device that reports a connection at
			// load time; fillSectorTable reads configController, so it must already be set on this
			// path.
			if(!(programmer.isMPU) && programmer.checkDeviceConnection()==1)
				fillSectorTable();

			verifyProgramming.setSelected(verifyCheck);
			skip.setSelected(skipCheck);
			reset.setSelected(resetCheck);
			fullChipErase.setSelected(fullChipEraseCheck);
			obEnable.setSelected(obEnableCheck);
			programmingOptionEnable.setSelected(programmingOptionEnableCheck);

			// Copies the restored booleans into the int flags that the library calls use, so both
			// stay in agreement from the start.
			verifyProgrammingcheck=(verifyCheck==true)?1:0;

			isfullChipErase=(fullChipEraseCheck==true)?1:0;

			obEnablingCheck=(obEnableCheck==true)?1:0;

			programmingOptionCheck=(programmingOptionEnableCheck==true)?1:0;

			skipErase=(skipCheck==true)?1:0;

			resetAfterProgram=resetCheck;

			obField.setText(obCommand);

			// The command field is only editable while option bytes are enabled; obEnableCmd keeps
			// this in step afterwards.
			if(obEnableCheck)
				obField.setDisable(false);

			else 
				obField.setDisable(true);
		
			makeDragNDrop();
			
			// Rebuilds the selection from scratch rather than adjusting it, so the count always
			// equals the list size afterwards; refresh() makes the table recreate its cell check
			// boxes from each Sector's new state.
			selectAllInternal.setOnAction((ActionEvent event) -> {
				isSelected.clear();
				nbrsectorSelected=0;
				for(Sector s : internalSectors.getItems())
				{
					s.setSelect(selectAllInternal.isSelected());
					if(selectAllInternal.isSelected()==true)
					{
						isSelected.add(s);
						nbrsectorSelected++;
					}
				}
				internalSectors.refresh();
			});
			
			selectAllExternal.setOnAction((ActionEvent event) -> {
				isExternalSelected.clear();
				nbrExternal_sectorSelected=0;
				for(Sector s : externalSectors.getItems())
				{
					s.setSelect(selectAllExternal.isSelected());
					if(selectAllExternal.isSelected()==true)
					{
						isExternalSelected.add(s);
						nbrExternal_sectorSelected++;
					}
				}
				externalSectors.refresh();
			});
			
			selectCol.setGraphic(selectAllInternal);
			selectCol2.setGraphic(selectAllExternal);
		}
		
		
		/**Checks if an external loader is selected or not before initializing the 
		 * external sectors table
		 */
		public void initExternalSectors() {
			
			if(ExternalWindowController.external_loader_info!=null) {
				setExternalSectors(ExternalWindowController.external_loader_info);
			}
			else 
				clearExternalSectors();
		}

		/**
		 * Builds the internal sector table from the storage structure the library returns through
		 * a JNA pointer, then installs the erase handler for eraseButton. If GetStorageStructure
		 * returns non-zero the method returns with the selection reset and the old table rows left
		 * in place.
		 */
		public void fillSectorTable() {
			isSelected.clear();
			nbrsectorSelected=0;
			// With the row selection model removed, rows are picked only through the check-box
			// column.
			internalSectors.setSelectionModel(null);
			PointerByReference pref = new PointerByReference();
			int result = programmer.GetStorageStructure(pref);
			if(result != 0) {
				return;
			}
			Pointer ptr = pref.getValue();
			IProgrammer.storageStructure device_storage_structure= new IProgrammer.storageStructure(ptr);
			// read() copies the native memory into the JNA structure fields; without it banks and
			// banksNumber keep their Java defaults.
			device_storage_structure.read();
			IProgrammer.deviceBank[] bankArray = (IProgrammer.deviceBank[]) device_storage_structure.banks.toArray(device_storage_structure.banksNumber);
			List<Sector> list = new ArrayList<>();
			boolean eeprom=false;
			int eepromIdx=0;
			for(int i=0;i<device_storage_structure.banksNumber;i++){

				// A bank with a single sector counts as EEPROM unless the device id is one of the
				// three listed; the first such bank's sectors are labelled EEPROM1, the second
				// EEPROM2, and later ones keep their numeric index.
				if(bankArray[i].sectorsNumber==1 && configController.b.deviceId!=1097
						&& configController.b.deviceId!=1104 && configController.b.deviceId!=1106) 
				{
					eeprom=true;
					eepromIdx++;
				}
				IProgrammer.bankSector[] sectorArray = (IProgrammer.bankSector[])bankArray[i].sectors.toArray(bankArray[i].sectorsNumber);
				for(int j=0;j<bankArray[i].sectorsNumber;j++)
				{	
					String idx=null;	
					idx=Integer.toString(sectorArray[j].index);
					if(eeprom==true && eepromIdx==1)
						idx="EEPROM1";
					if(eeprom==true && eepromIdx==2)
						idx="EEPROM2";

					// Addresses are zero-padded to eight hex digits, for example 134217728 gives
					// "0x08000000".
					String addr = new String("0x").concat(String.format("%08X", sectorArray[j].address));
					String size=null;
					size=Integer.toString(sectorArray[j].size);
					// Size is shown in bytes, K or M: 1536 stays "1536", 2048 becomes "2K", and
					// 1048576 first becomes "1024K" and is then overwritten with "1M" by the next
					// test.
					if((sectorArray[j].size >= 1024) && ((sectorArray[j].size %  1024) == 0)){
						size=Integer.toString(sectorArray[j].size/1024).concat("K");
					}
					if((sectorArray[j].size >= (1024 * 1024))&& (((sectorArray[j].size) % (1024 * 1024)) == 0)){
						size=Integer.toString(sectorArray[j].size/(1024*1024)).concat("M");
					}
					// The label and the numeric index are kept apart, so an EEPROM row still
					// erases by its library index.
					Sector sector_J = new Sector(false,idx,sectorArray[j].index,addr,size);
					list.add(sector_J);
				}			
				// Reset per bank, so only a bank that passes the single-sector test is labelled,
				// while eepromIdx keeps counting across banks.
				eeprom=false;
			}
			final ObservableList<Sector> data = FXCollections.observableArrayList(list);

			selectCol.setMinWidth(50);
			// Each call makes a fresh CheckBox seeded from the Sector before its listener is
			// attached, so seeding does not add the row to isSelected again; only later user
			// clicks update the list and count.
			selectCol.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Sector, CheckBox>,ObservableValue<CheckBox>>() {

				@Override
				public ObservableValue<CheckBox> call(CellDataFeatures<Sector, CheckBox> param) {
					Sector user = param.getValue();
					CheckBox checkBox = new CheckBox();
					checkBox.selectedProperty().setValue(user.getSelect());
					checkBox.selectedProperty().addListener(new ChangeListener<Boolean>(){

						@Override
						public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
							user.setSelect(new_val);

							if(new_val==true)
							{
								isSelected.add(user);
								nbrsectorSelected++;
							}
							if(new_val==false)
							{
								isSelected.remove(user);
								nbrsectorSelected--;
							}
						}
					});
					return new SimpleObjectProperty<CheckBox>(checkBox);
				}
			});

			internalSectors.setItems(data);
			
			// Installed each time the table is rebuilt, replacing the previous handler; it checks
			// the connection on the FX thread before starting the erase worker.
			eraseButton.setOnAction((ActionEvent event) ->{
				
				int isConnected = programmer.checkDeviceConnection();
				if(isConnected != 1) {
					Alert message = new Alert(AlertType.ERROR, "Device is disconnected, please connect to device before performing erase operation");
					message.setHeaderText(null);
					message.initOwner(eraseButton.getScene().getWindow());
					message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
					message.showAndWait();
					return;
				}
				

				// Snapshot of the ticked indices taken on the FX thread; the worker passes
				// nbrsectorSelected as the count, which the listeners keep equal to the list size.
				sectors= new int[isSelected.size()];
				for(int i=0;i<isSelected.size();i++)
				{
					sectors[i]=isSelected.get(i).getIdx();
				}
				// The progress values used here are -1.0 before the work, 1.0 on success and 2.0
				// on failure.
				mainController.setProgress(-1.0);
				
				
				// While an external loader is selected, it is removed from the library for the
				// internal erase and then set again from the same path afterwards.
				if(ExternalWindowController.selectedLoader != null) {
					Thread sector1Thread = new Thread() {
						public void run(){
							Platform.runLater(() -> setDisableFunctionalComponents(true));
							programmer.removeExternalLoader(ExternalWindowController.selectedLoader);
							int eResult = programmer.SectorErase(sectors, nbrsectorSelected);
							PointerByReference pref = new PointerByReference();
							programmer.setExternalLoaderPath(ExternalWindowController.selectedLoader,pref);
							Platform.runLater(new Runnable() {
								  @Override
								  public void run() {
									if(eResult==0) {
										mainController.setProgress(1.0);
									}
									else {
										mainController.setProgress(2.0);
									}
								  }
							 });				
						Platform.runLater(() -> setDisableFunctionalComponents(false));
						}
			
					};
					sector1Thread.setName("Sector erase 1");
					sector1Thread.start();
					
				}
				else {
					Thread sector2Thread = new Thread() {
						public void run(){
							Platform.runLater(() -> setDisableFunctionalComponents(true));
							int eResult = programmer.SectorErase(sectors, nbrsectorSelected);
							Platform.runLater(new Runnable() {
								  @Override
								  public void run() {
									if(eResult==0)
										mainController.setProgress(1.0);
									else
										mainController.setProgress(2.0);

								  }
							 });
							
						Platform.runLater(() -> setDisableFunctionalComponents(false));
						}
			
					};
					sector2Thread.setName("Sector erase 2");
					sector2Thread.start();
				}
			});
					
		}

		void setMainController(MainWindowController controller)
		{
			mainController = controller;
		}

		/**
		 * Adds a path once and selects it. The list grows while it holds ten items or fewer, so it
		 * reaches eleven; from then on the oldest entry is dropped from both the combo and
		 * filesList before the new one is appended.
		 */
		private void addToFileCombo(String filePath)
		{
			if(!selectFile.getItems().contains(filePath))
			{
				if(selectFile.getItems().size()<=10)
				{
					filesList.add(filePath);
					selectFile.getItems().add(filePath);					
				}
				else
				{
					filesList.remove(0);
					selectFile.getItems().remove(0);
					filesList.add(filePath);
					selectFile.getItems().add(filePath);
				}
			}		
			selectFile.getSelectionModel().select(filePath);			
		}

		@FXML
		private void browseFilePATH(ActionEvent event)
		{
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Open File to program");

			// Only the listed firmware extensions are offered in the dialog.
			final ExtensionFilter supportedFilesFilter = new ExtensionFilter("Firmware files",  "*.bin","*.binary","*.hex" , "*.srec","*.elf","*.out","*.axf","*.tsv");

			/*  - Setting file extension filter - "*.bin and other supported formats" */
			fileChooser.getExtensionFilters().add(supportedFilesFilter);

			/*  - Setting last directory when browsing for file */
			if(MainWindowController.lastOpenFileDir!=null && MainWindowController.lastOpenFileDir.exists())
				fileChooser.setInitialDirectory(MainWindowController.lastOpenFileDir);

			// The dialog blocks until closed and returns null on cancel, in which case nothing
			// changes.
			File file = fileChooser.showOpenDialog(browseFile.getScene().getWindow());

			/* - Opening files that have "*.bin and other supported formats" extension */
			if( file != null ){
				addToFileCombo(file.getAbsolutePath());

				/* - Updating last directory when browsing for file since the file has been opened successfully */
				MainWindowController.lastOpenFileDir = file.getParentFile();
			}
		}

		/**
		 * Runs when the user confirms the address field; Long.decode accepts forms such as
		 * "0x08000000", "#8000000" or plain decimal, and a bad value leaves the previous address
		 * unchanged.
		 */
		@FXML
		private void enterAddress(ActionEvent event)
		{							
			try
			{
				address=Long.decode(addressField.getText());
			}
			catch(NumberFormatException e)
			{
				Alert message = new Alert(AlertType.ERROR, "Invalid address");
				message.setHeaderText(null);
				message.initOwner(startProgram.getScene().getWindow());
				message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				message.showAndWait();
				return;
			}
		}

		/**
		 * Checks the file and address on the FX thread, then downloads on the "Program file"
		 * thread and, if reset after programming is chosen, starts execution at the address.
		 */
		@FXML
		private void programFile(ActionEvent event)
		{
			Programmer programmer=Programmer.getInstance();
			mainController.setProgress(0.0);
			if(selectFile.getSelectionModel().isEmpty())
			{
				Alert message = new Alert(AlertType.ERROR, "Empty file path, please select the file to be loaded");
				message.setHeaderText(null);
				message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				message.initOwner(startProgram.getScene().getWindow());
				message.showAndWait();
				return;
			}	
			// Copied here because the worker thread reads filePath after this handler returns.
			filePath=new String(selectFile.getSelectionModel().getSelectedItem());
			if(!addressField.getText().isEmpty())
			{
				try
				{
					address=Long.decode(addressField.getText());
				}
				catch(NumberFormatException e)
				{
					Alert message = new Alert(AlertType.ERROR, "Invalid address");
					message.setHeaderText(null);
					message.initOwner(startProgram.getScene().getWindow());
					message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
					message.showAndWait();
					return;
				}
			}
			// A disabled field means the file is not a raw binary, so the fixed value below is
			// passed instead of a user address.
			if(addressField.isDisabled())
			{
				// Placeholder address used when the file carries its own addresses
				address=0xBAD00001;
			}
			
			mainController.setProgress(-1.0);		
			Thread one = new Thread() {
				public void run(){
					Platform.runLater(() -> {
					setDisableFunctionalComponents(true);
					mainController.disableCancel(false);

					// The address field is locked for the duration of a raw binary download and
					// unlocked again in the closing runLater.
					if((filePath.endsWith(".bin"))||(filePath.endsWith(".binary")))
					{
						addressField.setDisable(true);
					}	
					});
				
					int writeStatus=0;
					
					if(programmer.isMPU)
					{	
						// For an MPU the address and verify arguments are passed as zero whatever
						// the panel shows.
						writeStatus = programmer.DownloadFile(new WString(filePath),0,skipErase,0,new WString(""));
					}
						
					else
					{
						writeStatus=programmer.DownloadFile(new WString(filePath),(int)address,skipErase,verifyProgrammingcheck,new WString(""));
					}
					// Only failure sets progress here (2.0); a zero status leaves the progress bar
					// as it is.
					if(writeStatus!=0)
					{	
					Platform.runLater(new Runnable() {
						  @Override
						  public void run() {
						mainController.setProgress(2.0);
						  }
					 });
					}
					// Execute is called whenever reset after programming is set, whatever
					// writeStatus was.
					if(resetAfterProgram)
					{
						programmer.Execute((int)address);
					}
					Platform.runLater(() -> {

					if((filePath.endsWith(".bin"))||(filePath.endsWith(".binary")))
					{
						addressField.setDisable(false);
					}			
					setDisableFunctionalComponents(false);
					mainController.disableCancel(true);
					});
				}
				
			};
			one.setName("Program file");
			one.start();
		}

		/**
		 * Copies the command text only while option bytes are enabled, so a disabled field never
		 * overwrites obCommand.
		 */
		@FXML
		private void getOBcommands()
		{

			if(obEnablingCheck==1)
			{
				obCommand=obField.getText();
			}
		}	

		/**
		 * With the programming option on, a file is required and the address is checked as in
		 * programFile; with it off, filePath is cleared so the loop runs without a file. The same
		 * button then starts or stops the loop according to isAutoMode.
		 */
		@FXML
		private void autoMode(ActionEvent event)
		{
			if(programmingOptionCheck==1)
			{
				String selectedItem=selectFile.getSelectionModel().getSelectedItem();
				filePath=(selectedItem==null)?"":new String(selectedItem);
				if(filePath.isEmpty())
				{
					Alert message = new Alert(AlertType.ERROR, "Empty file path, please select the file to be loaded");				
					message.setHeaderText(null);
					message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
					message.initOwner(startAutomaticMode.getScene().getWindow());
					message.showAndWait();
					return;
				}	
				if(!addressField.getText().isEmpty())
				{
					try
					{
						address=Long.decode(addressField.getText());
					}
					catch(NumberFormatException e)
					{
						Alert message = new Alert(AlertType.ERROR, "Invalid address");
						message.setHeaderText(null);
						message.initOwner(startAutomaticMode.getScene().getWindow());
						message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
						message.showAndWait();
						return;
					}
				}
			}
			else
				filePath="";

			if(isAutoMode)
			{			
				startAutomaticMode.setText("Stop automatic mode");
				startAutomaticMode.setStyle("-fx-background-color: #AE0158;");
				if(configController!=null)
					configController.disableAllConfigComponents(true);
				automaticMode();
				isAutoMode=false;
			}
			else
			{
				startAutomaticMode.setText("Start automatic mode");
				startAutomaticMode.setStyle("-fx-background-color: #3AA8DB;");
				isAutoMode=true;

				// The cancel pointer is fetched lazily before cancel() is called, in case it was
				// never obtained.
				if(programmer.p==null)
					programmer.p = programmer.GetCancelPointer();
				programmer.cancel();
				if(configController!=null)
					{	
						configController.disableAllConfigComponents(false);
						// Stopping also disconnects the target, so the next start goes through
						// CreateTarget in automaticMode.
						configController.disconnect();
					}
			}
			
		}
		
		
		
		/**
		 * Builds the option-byte command, then on the "Automatic Mode" thread connects if needed,
		 * disables the controls and runs the library loop until it returns.
		 */
		@FXML
		private void automaticMode()
		{				
			Programmer programmer=Programmer.getInstance();
			mainController.setProgress(0.0);
			// With option bytes off the command is empty; with them on it is taken from the field,
			// so the "-ob " assignment is replaced at once.
			if(obEnablingCheck==1)
			{
				obCommand="-ob ";
				obCommand=obField.getText();
			}			
			else
			{
				obCommand="";
			}		
			Thread automatic = new Thread() {
				public void run(){
					if(!(configController.isConnected))
						configController.new CreateTarget().run();
					// the controls are disabled before the loop takes the library
					FutureTask<Void> disabling = new FutureTask<Void>(() -> {
					setDisableFunctionalComponents(true);
					startProgram.setDisable(true);
					internalSectors.setDisable(true);
					externalSectors.setDisable(true);
					mainController.disableCancel(false);
					mainController.el.setDisable(true);
					mainController.ob.setDisable(true);
					mainController.memEdit.setDisable(true);
					filePathText.setDisable(true);
					startAddressText.setDisable(true);
					}, null);
					Platform.runLater(disabling);
					try {
						// get() blocks this worker until the FX thread has run the task; if the
						// wait is interrupted or the task throws, the thread returns without
						// calling the library.
						disabling.get();
					} catch (InterruptedException | ExecutionException e) {
						return;
					}
				
					if(programmer.isMPU)
					{
						programmer.automaticMode(new WString(filePath),0,skipErase,0,isfullChipErase,new String(""),0);
					}
					else
					{
						// The long address is narrowed to int, and runProgram and the option-byte
						// command are only used on this non-MPU path.
						programmer.automaticMode(new WString(filePath),(int)address,skipErase,verifyProgrammingcheck,isfullChipErase,obCommand,runProgram);	
					}			
					Platform.runLater(() -> {
					setDisableFunctionalComponents(false);
					startProgram.setDisable(false);
					internalSectors.setDisable(false);
					externalSectors.setDisable(false);
					mainController.el.setDisable(false);
					mainController.ob.setDisable(false);
					mainController.memEdit.setDisable(false);
					mainController.disableCancel(true);	
					filePathText.setDisable(false);
					startAddressText.setDisable(false);
					// Restores the command field to the enabled state of option bytes rather than
					// leaving it as setDisableFunctionalComponents set it.
					if(obEnablingCheck==1)
						obField.setDisable(false);
					else
						obField.setDisable(true);	
					});
				}
			};
			automatic.setName("Automatic Mode");
			automatic.start();		
		}	 
		
		/**
		 * Disables or re-enables every control that could start another library call; requires
		 * configController and editionWindow to be set, and must run on the FX thread.
		 */
		void setDisableFunctionalComponents(boolean val)
		{
			startProgram.setDisable(val);
			eraseButton.setDisable(val);
			eraseButton2.setDisable(val);
			
			// For the WB family the mass-erase buttons stay disabled whatever val is.
			if(configController.isWBfamily(programmer))
			{
				massEraseButton.setDisable(true);
				massEraseButton2.setDisable(true);
				mainController.massErase.setDisable(true);
			}
			else
			{
				massEraseButton.setDisable((val));
				massEraseButton2.setDisable((val));
				mainController.massErase.setDisable(val);
				
			}
				
			browseFile.setDisable(val);
			selectFile.setDisable(val);
			skip.setDisable(val);
			reset.setDisable(val);
			// A raw binary path leaves the address field enabled even while the other controls are
			// disabled.
			if((filePath.endsWith(".bin"))||(filePath.endsWith(".binary")))
				addressField.setDisable(false);
			verifyProgramming.setDisable(val);
			fullChipErase.setDisable(val);
			obEnable.setDisable(val);
			obField.setDisable(val);
			programmingOptionEnable.setDisable(val);
			// The connection monitor is stopped while an operation runs and started again when the
			// controls come back.
			if(val==false)
				configController.startConnectionMonitor();
			else
				configController.stopConnectionMonitor();
				
			configController.disableConnection(val);
			// Option-byte buttons are only touched when that view exists and the device is not an
			// MPU.
			if (mainController.optionBytes != null)
			{
				if (!programmer.isMPU) 
				{
					mainController.optionBytes.apply.setDisable(val);
					mainController.optionBytes.reset.setDisable(val);
				}
			}
			editionWindow.tabs.setDisable(val);
			}
		/**
		 * Flips the int flag and its static copy together; the else-if means a flag outside 0 and
		 * 1 is left unchanged.
		 */
		@FXML
		private void verifyProgramming(ActionEvent event)
		{
			if(verifyProgrammingcheck==0)
			{	
				verifyProgrammingcheck=1;
				verifyCheck=true;
			}
			else if(verifyProgrammingcheck==1)
			{	
				verifyProgrammingcheck=0;
				verifyCheck=false;
			}
		}

		@FXML
		private void fullChipErase(ActionEvent event)
		{
			if(isfullChipErase==0)
			{	
				isfullChipErase=1;
				fullChipEraseCheck=true;
			}
			else if(isfullChipErase==1)
			{	
				isfullChipErase=0;
				fullChipEraseCheck=false;
			}

		}

		/**
		 * Turning the option on restores skip, verify and run flags from the saved booleans;
		 * turning it off zeroes them and clears filePath, so automatic mode then runs without
		 * programming.
		 */
		@FXML
		private void programmingOption(ActionEvent event)
		{
			if(programmingOptionCheck==0)
			{	
				programmingOptionCheck=1;
				programmingOptionEnableCheck=true;
				if(skipCheck)
					skipErase=1;
				if(verifyCheck)
					verifyProgrammingcheck=1;
				if(resetAfterProgram)
					runProgram=1;
			}
			else if(programmingOptionCheck==1)
			{	
				programmingOptionCheck=0;
				programmingOptionEnableCheck=false;
				filePath="";
				skipErase=0;
				verifyProgrammingcheck=0;
				runProgram=0;	
			}
		}

		@FXML
		private void obEnableCmd(ActionEvent event)
		{
			if(obEnablingCheck==0)
			{	
				obEnablingCheck=1;
				obEnableCheck=true;
				obField.setDisable(false);
			}
			else if(obEnablingCheck==1)
			{	
				obEnablingCheck=0;
				obEnableCheck=false;
				obField.setDisable(true);
			}

		}

		/**
		 * Keeps three copies in step: the instance boolean read by programFile, the static one
		 * restored by initialize, and runProgram passed to automatic mode.
		 */
		@FXML
		private void resetAfterProgramming(ActionEvent event)
		{
			if(!resetAfterProgram)
			{
				resetAfterProgram=true;
				resetCheck=true;
				runProgram=1;
			}
			else if(resetAfterProgram)
			{
				resetAfterProgram=false;
				resetCheck=false;
				runProgram=0;
			}
		}

		@FXML
		private void skipFlash(ActionEvent event)
		{	
			if(skipErase==0)
			{
				skipErase=1;
				skipCheck=true;
			}
			else if(skipErase==1)
			{
				skipErase=0;
				skipCheck=false;
			}
		}

		@FXML
		private void massErase(ActionEvent event)
		{	
			mainController.massErase(false);
		}
		
		@FXML
		private void externalMassErase(ActionEvent event)
		{	
			mainController.massErase(true);
		}
				
		
		/**
		 * Must be called before any erase, program or automatic run, since those paths dereference
		 * configController.
		 */
		public void setConfigController(ConfigController controller)
		{
			configController=controller;
		}
		
		public void setEditionWindow(EditionWindow controller)
		{
			editionWindow=controller;
		}
		
		
		/**
		 * Only the external-table erase buttons are affected; the internal ones are left as they
		 * are.
		 */
		public void disableExternalLoadersSelection(boolean isDisable) {
			eraseButton2.setDisable(isDisable);
			massEraseButton2.setDisable(isDisable);
		}
		
		
		/**
		 * Builds one row per sector of each sector type reported by the loader, then installs the
		 * erase handler for eraseButton2.
		 */
		private void setExternalSectors(IProgrammer.externalLoader external_loader_info) {

			final IProgrammer.deviceSector []device_sectors= (IProgrammer.deviceSector[]) external_loader_info.sectors.toArray(external_loader_info.sectorsTypeNbr);
		
			List<Sector> list = new ArrayList<>();
			nbrExternal_sectorSelected=0;
			isExternalSelected.clear();

			for(int i=0;i<external_loader_info.sectorsTypeNbr;i++)
			{	
				int index=0;
				// Index and address restart for each sector type; for example start 0x1000 with
				// size 0x400 gives rows 0 at 0x1000 and 1 at 0x1400. The address is an int and is
				// printed without padding.
				int address=external_loader_info.deviceStartAddress;
				// Rows beyond MAX_SECTOR_NBR for one type are not built, and a log message reports
				// the shown count.
				int sectorNbr = Math.min(device_sectors[i].sectorNum, MAX_SECTOR_NBR);
				if(sectorNbr < device_sectors[i].sectorNum)
					mainController.addLogMessage("External loader sector number is too big, displaying only the first " + 
													sectorNbr + " sectors");
				for(int j=0;j<sectorNbr;j++)
				{	
					String idx=null;	
					idx=Integer.toString(index);
					String addr = new String("0x").concat(String.format("%X", address));
					String size=null;
					size=Integer.toString(device_sectors[i].sectorSize);
					if((device_sectors[i].sectorSize >= 1024) && ((device_sectors[i].sectorSize %  1024) == 0)){
						size=Integer.toString(device_sectors[i].sectorSize/1024).concat("K");
					}
					if((device_sectors[i].sectorSize >= (1024 * 1024))&& (((device_sectors[i].sectorSize) % (1024 * 1024)) == 0)){
						size=Integer.toString(device_sectors[i].sectorSize/(1024*1024)).concat("M");
					}
					Sector sector_J = new Sector(false,idx,index,addr,size);
					index++;
					address+=device_sectors[i].sectorSize;
					list.add(sector_J);
					
				}				

			}			

			final ObservableList<Sector> data = FXCollections.observableArrayList(list);

			selectCol2.setStyle( "-fx-alignment: CENTER;");
			selectCol2.setMinWidth(50);
			// Same per-cell check-box pattern as the internal table, feeding isExternalSelected
			// and its count.
			selectCol2.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Sector, CheckBox>,ObservableValue<CheckBox>>() {

				@Override
				public ObservableValue<CheckBox> call(CellDataFeatures<Sector, CheckBox> param) {
					Sector user = param.getValue();
					CheckBox checkBox = new CheckBox();
					checkBox.selectedProperty().setValue(user.getSelect());
					checkBox.selectedProperty().addListener(new ChangeListener<Boolean>(){

						@Override
						public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
							user.setSelect(new_val);

							if(new_val==true)
							{
								isExternalSelected.add(user);
								nbrExternal_sectorSelected++;
							}
							if(new_val==false)
							{
								isExternalSelected.remove(user);
								nbrExternal_sectorSelected--;
							}
						}
					});
					return new SimpleObjectProperty<CheckBox>(checkBox);
				}
			});

			indexCol2.setStyle( "-fx-alignment: CENTER;");
			indexCol2.setMinWidth(50);
			addressCol2.setStyle( "-fx-alignment: CENTER;");
			addressCol2.setMinWidth(50);
			sizeCol2.setStyle( "-fx-alignment: CENTER;");
			sizeCol2.setMinWidth(50);

			externalSectors.setItems(data);

			// Mirrors the internal erase but without removing or resetting the external loader
			// around SectorErase.
			eraseButton2.setOnAction((ActionEvent event) ->{
				
				int isConnected = programmer.checkDeviceConnection();
				if(isConnected != 1) {
					Alert message = new Alert(AlertType.ERROR, "Device is disconnected, please connect to device before performing erase operation");
					message.setHeaderText(null);
					message.initOwner(eraseButton2.getScene().getWindow());
					message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
					message.showAndWait();
					return;
				}

				
				external_sectors= new int[isExternalSelected.size()];
				for(int i=0;i<isExternalSelected.size();i++)
				{
					external_sectors[i]=isExternalSelected.get(i).getIdx();
				}
				mainController.setProgress(-1.0);
				Thread sectorThread = new Thread() {
					public void run(){
						Platform.runLater(() -> setDisableFunctionalComponents(true));
						int eResult = programmer.SectorErase(external_sectors, nbrExternal_sectorSelected);						
						Platform.runLater(new Runnable() {
							  @Override
							  public void run() {
								if(eResult==0)
									mainController.setProgress(1.0);
								else
									mainController.setProgress(2.0);

							  }
						 });
						
					Platform.runLater(() -> setDisableFunctionalComponents(false));
					}
		
				};
				sectorThread.setName("Sector erase");
				sectorThread.start();
			});
					
		}

		/**
		 * Dropping the items releases the Sector rows; System.gc only requests a collection.
		 */
		private void clearExternalSectors() {
			externalSectors.setItems(null);
			System.gc();
		}

		
		
		/**
		 * Lets files be dropped anywhere on the programming panel.
		 */
		private void makeDragNDrop()
		{
			ProgrammingPanel.setOnDragOver(new EventHandler<DragEvent>() {
				public void handle(DragEvent event) {
					Dragboard db = event.getDragboard();
					if (db.hasFiles()) {
						// Accepting only when files are present is what makes the drop event fire
						// at all.
						event.acceptTransferModes(TransferMode.COPY_OR_MOVE);				
					} 
				}
			
			});
						
			
			ProgrammingPanel.setOnDragDropped(new EventHandler<DragEvent>() {
				public void handle(DragEvent event) {
					Dragboard db = event.getDragboard();
					boolean success = false;
					if (db.hasFiles()) { 		
						
						// Each dropped path goes through addToFileCombo, so the last one dropped
						// ends up selected.
						for(int i=0;i<db.getFiles().size();i++)
						{
							
							addToFileCombo(db.getFiles().get(i).getPath());
							System.out.println(db.getFiles().get(i).getPath());
						}
						
						
						success = true;
					} 
					// Reports whether any files were taken so the drag source can finish its
					// transfer.
					event.setDropCompleted(success);							
				}
			});
			
		}
		
		/**
		 * Also covers the full chip erase box, which setDisableFunctionalComponents handles
		 * separately.
		 */
		public void setMassEraseButtonsDisable(boolean state)
		{
			massEraseButton.setDisable(state);
			massEraseButton2.setDisable(state);
			fullChipErase.setDisable(state);
		}
		
	}
