package com.st.controllers;

import com.st.api.Programmer;
import com.st.edition.EditionWindow;
import com.st.edition.Grid16;
import com.st.edition.Grid32;
import com.st.edition.Grid8;
import com.st.files.ProgUtility;
import com.st.files.SegmentData;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

/**
 * 
 * Edition Window Controller to retrieve data from the interfaces and explore it in a Table
 *
 */
public class EditionController implements Initializable{

	/** main box of the window */
	@FXML private VBox mainBox;
	
	/** List containing the possible data widths */
	@FXML public ComboBox<String> dataWidth;
	
	/** split menu button to read the interface */
	@FXML private SplitMenuButton read;
	
	/** field to get the address */
	@FXML private ComboBox<String> addressField;

	/** field to get the size of data to read */
	@FXML public TextField sizeField;
	
	/** field to get the data to find */
	@FXML public TextField findField;
	
	
	/** Grid to display the result */
	private Grid32 grid;

	
	/** current address that should be read */
	public long address = 0x00000000;
	
	/** the size of data that should be read */
	public static int size = 0;
	
	/** the first time we open a file */
	public static boolean firstFileOpen = false;
	
	/** controller of the configuration window */
	private ConfigController controller = null;
	
	/** main controller */
	private MainWindowController mcontroller = null;
	
	/** the programmer instance */
	private Programmer programmer = Programmer.getInstance();
	
	/** the list of files loaded in the tool */
	public static ArrayList<String> filesList = new ArrayList<>();
	
	/** the list of addresses loaded in the tool */
	public static ArrayList<String> addresses = new ArrayList<>();
	
	private File dir;
	

	/** {@inheritDoc} Initialization of the content of the Edition window */
	public void initialize(URL location, ResourceBundle resources) 
	{
		addressAndSizeFields();
		
		//Items in Data Grid Width
		dataWidth.getItems().addAll("8-bit", "16-bit" , "32-bit");
		// Index 2 is "32-bit", the default width.
		dataWidth.getSelectionModel().select(2);
		
	}
	
	/**
	 * This public function gets the address and size from the fields
	 * @return true if no error, false otherwise
	 */
	public boolean getAddressAndSize()
	{
		//check if the edit field is empty
		if(addressField.getEditor().getText().isEmpty())
		{
			addressField.getEditor().setText("0x08000000");
		}
		boolean isMemory = false;
		
		isMemory = grid.isDevice();
		if(sizeField.getText().isEmpty() && isMemory)
		{
			// For a device the default read size is 0x400, that is 1024 bytes.
			sizeField.setText("0x400");
		}
		
		// When firstFileOpen is set, the opened file's size replaces whatever the size field held,
		// written as upper-case hex, e.g. 4096 bytes gives "0x1000".
		if((sizeField.getText().isEmpty() && !isMemory) || firstFileOpen )
		{
			sizeField.setText("0x"+Integer.toHexString(EditionWindow.opnedFileSize).toUpperCase());	
		}
		// The flag applies to one call only and is cleared before parsing, so a parse failure does
		// not keep it set.
		firstFileOpen = false;
		
		try //if the string inside the address field cannot be parsed into Long, a popup is displayed to ask for valid address
		{
			// Long.decode accepts "0x" hex such as "0x08000000" as well as plain digits; an empty
			// or malformed text fails here and the method returns false after the alert.
			address = Long.decode(addressField.getEditor().getText());
		}
		catch(NumberFormatException e)
		{
			Alert message = new Alert(Alert.AlertType.ERROR, "Invalid address");
			message.setHeaderText(null);
			message.initOwner(read.getScene().getWindow());
			message.showAndWait();
			return false;
		}
		
		try //if an invalid size is given, a popup is displayed to ask for valid size
		{
			// The parsed size is static, so every controller instance shares it.
			size = Integer.decode(sizeField.getText());
		}
		catch(NumberFormatException e)
		{
			Alert message = new Alert(Alert.AlertType.ERROR, "Invalid size");
			message.setHeaderText(null);
			message.initOwner(read.getScene().getWindow());
			message.showAndWait();
			return false;
		}
		
		return true;
	}
	
	/** 
	 * Read the content of the interface when clicking Enter or Read
	 * @param event is the key event detected
	 */
	@FXML private void enter(ActionEvent event) 
	{
		if(!read.isDisabled())
			theRead();	
	}
	
	/** 
	 * Find data that should be read 
	 * @param event is the key event detected
	 */
	@FXML private void findData(ActionEvent event) 
	{
		String pattern = new String("");
		// The previous search pattern is cleared before validation, so a rejected pattern leaves
		// no earlier pattern in place.
		Grid32.patternFind = "";
		int dataGridWidh =dataWidth.getSelectionModel().getSelectedIndex();
		
		try //get the data to find, a popup is displayed if it is invalid
		{
			pattern = findField.getText();
		}
		catch(NumberFormatException e)
		{
			Alert message = new Alert(Alert.AlertType.ERROR, "Invalid value");
			message.setTitle("Find data");
			message.setHeaderText(null);
			message.initOwner(findField.getScene().getWindow());
			message.showAndWait();
			return ;
		}
		if (pattern.isEmpty())
		{
			Grid32.isGridFind = false;
		}
		
		// The digits after "0x" must match the selected width: 2 for 8-bit, 4 for 16-bit, 8 for
		// 32-bit, e.g. "0x1234ABCD" at 32-bit. An empty pattern or one without the prefix ends in
		// the "Invalid value" alert.
		if (pattern.startsWith("0x") && pattern.length() > 2) {
			pattern = pattern.substring(2, pattern.length());

			
			
			if (dataGridWidh == 2 && pattern.length() != 8)
			{
				Alert message = new Alert(Alert.AlertType.ERROR, "Invalid value. Data width = 32-bit !");
				message.setTitle("Find data");
				message.setHeaderText(null);
				message.initOwner(findField.getScene().getWindow());
				message.showAndWait();
				return;
			} 
			else if (dataGridWidh == 1 && pattern.length() != 4) {
				Alert message = new Alert(Alert.AlertType.ERROR, "Invalid value. Data width = 16-bit !");
				message.setTitle("Find data");
				message.setHeaderText(null);
				message.initOwner(findField.getScene().getWindow());
				message.showAndWait();
				return;
			} 
			else if (dataGridWidh == 0 && pattern.length() != 2) {
				Alert message = new Alert(Alert.AlertType.ERROR, "Invalid value. Data width = 8-bit !");
				message.setTitle("Find data");
				message.setHeaderText(null);
				message.initOwner(findField.getScene().getWindow());
				message.showAndWait();
				return;
			} 
			
			Grid32.isGridFind = true;
			Grid32.patternFind = pattern;

			// Re-reads with the pattern set before counting matches, but only while reading is
			// enabled.
			if(!read.isDisabled())
				theRead();
			
			int number = 0;
			number = grid.getFindDataNumber(pattern, (int)address, size, dataGridWidh);

			//Display the number of find data in the memory
			if(Grid32.isGridFind)
			{
				if (number == 0)
				{
					Alert message = new Alert(Alert.AlertType.INFORMATION, "No Data Found");
					message.setTitle("Find data");
					message.setHeaderText(null);
					message.initOwner(findField.getScene().getWindow());
					message.showAndWait();
					return;
				} 
				String msg = "";
				// The range end is address plus size, e.g. 0x08000000 with size 1024 gives "to
				// 0x8000400", since toHexString drops leading zeros.
				msg += Integer.toString(number)+" data matches [from 0x"+ Integer.toHexString((int) address).toUpperCase()+ " to 0x"+Integer.toHexString(((int) address + size)).toUpperCase()+"]";

				Alert message = new Alert(Alert.AlertType.INFORMATION, msg);
				message.setTitle("Find data");
				message.setHeaderText(null);
				message.initOwner(findField.getScene().getWindow());
				message.showAndWait();
				return;
			}		
		
		} else {
			Alert message = new Alert(Alert.AlertType.ERROR, "Invalid value");
			message.setTitle("Find data");
			message.setHeaderText(null);
			message.initOwner(findField.getScene().getWindow());
			message.showAndWait();
			return;
		}
	}

	/**add new item to address combo box*/
	@FXML private void saveAddress(ActionEvent event)
	{
		String newItem=addressField.getEditor().getText();
		if(!read.isDisabled())
		{
			theRead();
		}
		// Only 10-character entries, "0x" plus eight hex digits like "0x08000000", are remembered.
		// The list grows to nine items; after that each new entry drops the oldest, at index 0,
		// from both the static list and the combo box so the two stay in step.
		if(!addressField.getItems().contains(newItem) && newItem.length()==10)
		{
			if(addressField.getItems().size() <=8)
			{
				addresses.add(newItem);
				addressField.getItems().add(newItem);
			}
			else
			{
				addresses.add(newItem);
				addressField.getItems().add(newItem);
				addresses.remove(0);
				addressField.getItems().remove(0);
			}
			
		}
		// Selects the typed address even when it was not stored.
		addressField.getSelectionModel().select(newItem);
	}
	
	
	/**
	 * This function change the size of the columns when the data width field is changed
	 * @param event is the event detected by a change of the data width. 
	 * */
	@FXML public void changeWidth(ActionEvent event)
	{
		// Indexes 0, 1 and 2 follow the order of the items added in initialize: 8, 16 and 32 bit.
		// The new grid takes over the old grid's file data and is filled again by theRead.
		switch(dataWidth.getSelectionModel().getSelectedIndex())
		{
			case 0: 	changeGrid(new Grid8 (grid.getFileData()));
						theRead();
						break;
			case 1: 	changeGrid(new Grid16 (grid.getFileData()));
						theRead();
						break;
			case 2: 	changeGrid(new Grid32 (grid.getFileData()));
						theRead();
						break;
		}	
	}
	
	/**
	 * This function read the device memory using the address and size given 
	 * when first the read button is clicked
	 * @param event detected clicking the button. 
	 * */
	@FXML private void readData(ActionEvent event)
	{
		if(grid.isDevice())
		{
			// When not connected a click only connects; no memory is read in the same click.
			if(controller != null && !controller.isConnected){				
				controller.connect();
			}
			else if(programmer.isMPU)
			{
				if(ConfigController.isDFUInterface)
				{
					controller.fillAltSettingInfo();
					grid.displayPartitionInfo(controller);
				}
				// On MPU targets the address, width, size and find fields are disabled instead of
				// a memory range being read.
				addressField.setDisable(true);
				dataWidth.setDisable(true);
				sizeField.setDisable(true);
				findField.setDisable(true);
			}
			else if(getAddressAndSize())
			{
				grid.readDeviceMemory((int)address, size, controller, this, mcontroller);
			}
		}		
	}	
	
	/**browse the directories to select the file path*/

	public void browseFilePATH()
	{
		 final DirectoryChooser dirChooser = new DirectoryChooser();
         dirChooser.setTitle("Binaries path");
         // The last folder is used as the starting point only when it still exists.
         if (MainWindowController.lastBinOpenFileDir != null && MainWindowController.lastBinOpenFileDir.exists()) {
	         dirChooser.setInitialDirectory(MainWindowController.lastBinOpenFileDir);
         }
        
         dir =  dirChooser.showDialog(EditionWindow.getInstance().browseFile.getScene().getWindow());
 		
 		// A cancelled dialog returns null and leaves the field and the remembered folder
 		// unchanged.
 		if(dir != null)
 		{
 			EditionWindow.TFselectFile.setText(dir.toString());
 			MainWindowController.lastBinOpenFileDir=dir;
 		}	
		

	}
	
	/**
	 * This private function read the content of the memory
	 */
	private void theRead()
	{
		if(grid.isDevice())
		{
			if(controller != null && !controller.isConnected){				
				controller.connect();
			}
			else if(programmer.isMPU)
			{
				if(ConfigController.isDFUInterface)
				{
					grid.displayPartitionInfo(controller);
				}
				addressField.setDisable(true);
				dataWidth.setDisable(true);
				sizeField.setDisable(true);
				findField.setDisable(true);
			}
			else if(getAddressAndSize())
			{
				grid.readDeviceMemory((int) address, size, controller, this, mcontroller);
			}		
		}
		else
		{
			readFromFile(controller);
		}
	}	
	
	/**
	 * This function reads the content of the opened file
	 * @param ccontroller is the controller of the configuration
	 */
	
	public void readFromFile(ConfigController ccontroller)
	{
		if(getAddressAndSize())
			grid.readDataFromFile((int) address, size, ccontroller);
	}
	
	/**
	 * set the grid of the controller
	 * @param grid the new grid
	 */
	public void setGrid(Grid32 grid)
	{
		this.grid = grid;
		this.grid.setPlaceholder(new Label("No data to display"));
		mainBox.getChildren().add(this.grid);
		VBox.setVgrow(grid, Priority.ALWAYS);
	}
	
	/**
	 * Change the width of the columns of the Grid 
	 * @param newGrid the new Grid32 object to add
	 */
	private void changeGrid(Grid32 newGrid){
		
		// The old grid is taken out of the box and destroyed before the new one is added, so the
		// box does not hold both grids.
		mainBox.getChildren().remove(grid);
		
		grid.destroyGrid(controller);
		
		grid = newGrid;
		grid.setPlaceholder(new Label("No data to display"));
		mainBox.getChildren().add(grid);
		VBox.setVgrow(grid, Priority.ALWAYS);
		
	}
	
	/**
	 * This function reads the content of the device or of the selected file
	 */
	public void fireRead()
	{
		if(grid.isDevice()){
			if(programmer.isMPU)
			{
				if(ConfigController.isDFUInterface)
				{
					grid.displayPartitionInfo(controller);
				}
				addressField.setDisable(true);
				dataWidth.setDisable(true);
				sizeField.setDisable(true);
				findField.setDisable(true);
			}
			else if(getAddressAndSize()) 
				grid.readDeviceMemory((int)address, size, controller, this, mcontroller);
		}	
		else if(grid.getFileType() != ProgUtility.fType.FTYPE_TSV.ordinal())
		{
			// Requires at least one segment; the first segment's start address becomes the read
			// address.
			addressField.getEditor().setText("0x"+Integer.toHexString(((SegmentData) grid.getFileData().getSegments().get(0)).getAddress()).toUpperCase());
			sizeField.setText((((SegmentData) grid.getFileData().getSegments().get(0)).getSize()<= 1024) ? "0x"+Integer.toHexString(((SegmentData) grid.getFileData().getSegments().get(0)).getSize()).toUpperCase(): "0x400");
			
			// Makes the next getAddressAndSize call set the size field to the opened file's size
			// and then clear the flag.
			firstFileOpen = true;
			if(getAddressAndSize())
				grid.readDataFromFile((int)address, size, controller);
		}
		else
		{
			// TSV files are read whole, without address or size.
			grid.readDataFromTSV(controller);
		}
		
	}
	
	/**
	 * clear the grid
	 */
	public void clearTab(){
		grid.clearGrid(controller);
	}
	
	/**
	 * set the configuration controller
	 * @param controller the configuration controller
	 */
	public void setConfigController(ConfigController controller){
		this.controller = controller;
	}
	
	/**
	 * set the main window controller
	 * @param mcontroller the main window controller
	 */
	public void setMainWindowController(MainWindowController mcontroller){
		this.mcontroller = mcontroller;
	}
	
	/** set the parameters of the Address Combo Box */
	private void addressAndSizeFields()
	{
		//listen for change in the address box
		addressField.setEditable(true);//set the address field editable
		addressField.getEditor().textProperty().addListener(new ChangeListener<String>() 
		{
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
			{
				
				// Text with an 'x' also fails this check, but the replacement keeps 'x', so
				// "0x1G0" becomes "0x10"; setting text equal to the current value fires no further
				// change, so this does not loop.
				if (!newValue.matches("[0-9a-fA-F]*")) { //check if there is any character not number or 'A, B, C, D, E, F' 
			            addressField.getEditor().setText(newValue.replaceAll("[^0-9a-fA-Fx]", ""));//remove it if it is not 'x' either
			        }
			}
		});
		sizeField.textProperty().addListener(new ChangeListener<String>()
		{
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
			{
				if (!newValue.matches("[0-9a-fA-F]*")) { //check if there is any character not a number or 'A, B, C, D, E, F' 
			            sizeField.setText(newValue.replaceAll("[^0-9a-fA-Fx]", ""));//remove it if it is not 'x' either
			        }
				
			}
			
		});
		
		// addresses is static, so a reopened window shows the addresses kept from before; only an
		// empty list gets the default.
		if(addresses.isEmpty())
		{
	        addresses.add("0x08000000"); //the first item set default
	        addressField.getItems().add("0x08000000");
		}
		else
		{
			for(int i=0; i<addresses.size(); i++)
			{
				addressField.getItems().add(addresses.get(i));
			}
		}

    }
	
	/**
	 * This function allows to disable or enable fields
	 * @param isDisabled a boolean that determine whether to disable or enable
	 */
	public void disableRead(boolean isDisabled)
	{
		dataWidth.setDisable(isDisabled);
		addressField.setDisable(isDisabled);
		sizeField.setDisable(isDisabled);
		findField.setDisable(isDisabled);
		read.setDisable(isDisabled);
		EditionWindow.getInstance().disableTabs(isDisabled);
	}
	
	/**
	 * This function allows to disable or enable the connection 
	 * @param dis a boolean that determine whether to disable or enable the connection
	 */
	public void disableConnectionForEdition(boolean dis)
	{
		// While the connection is disabled for an edit operation, cancel is enabled and the
		// connection monitor is stopped; re-enabling restarts the monitor.
		controller.disableConnection(dis);
		mcontroller.disableCancel(!dis);
		if(!dis)
		{
			controller.startConnectionMonitor();
		}
		else
		{
			controller.stopConnectionMonitor();
		}
	}
	
	/**
	 * return the split menu 
	 */
	public SplitMenuButton getRead(){
		return this.read;
	}
	
	/**
	 * disable the fields to edit when a TSV type file is selected in explorer panel
	 */
	public void disableForTsv(){		
		addressField.setDisable(true);
		sizeField.setDisable(true);
		findField.setDisable(true);
		dataWidth.setDisable(true);	
	}
}
