/*
 * Lists the external memory loaders reported by the native programmer and lets the user pick one
 * through a checkbox column. A static block asks the programmer once per class load for the
 * loaders found under the working directory. Each initialize turns them into table rows, re-ticks
 * the previously chosen loader and wraps the rows in a filtered, sorted view driven by the filter
 * field. Ticking a box unregisters the old loader, stores the new file path in selectedLoader and
 * registers it through setExternalLoader. The static fields selectedLoader, filterSearch,
 * externalLoaderPath and external_loader_info keep their values across window instances.
 */
package com.st.controllers;

import com.st.api.IProgrammer;
import com.st.api.Programmer;
import com.st.models.ExternalLoaderElement;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

public class ExternalWindowController implements Initializable {

	@FXML
	private TableColumn                                 loadersNameCol;
	@FXML
	private TableColumn                                 loadersBoardCol;
	@FXML
	private TextField                                   filter;
	@FXML
	private TableView<ExternalLoaderElement>            loadersTable;
	@FXML
	private TableColumn<ExternalLoaderElement, Boolean> loadersSelectCol;

	/**
	 * File path of the ticked loader, or null; static so a reopened window can tick it again in
	 * initialize.
	 */
	public static String                                selectedLoader = null;
	private static Programmer                           programmer     = Programmer
	        .getInstance();
	private ProgrammingWindowController                 controller     = null;
	private ConfigController                            ccontroller    = null;
	private ObservableList<ExternalLoaderElement>       loaders_List   = FXCollections
	        .observableArrayList();
	/**
	 * Set by the static block; on a parse failure its externalLoaderNbr is zero, so the fill loop
	 * adds no rows and never reads external_loaders.
	 */
	private static IProgrammer.externalStorageInfo      external_storage_struct;
	private static IProgrammer.externalLoader[]         external_loaders;
	public static IProgrammer.externalLoader            external_loader_info = null;
	public static String                                externalLoaderPath = null;
	public static String                                filterSearch = null;

	static {
		// Runs once when the class loads, before any window exists; the native call writes a
		// pointer to the loader list into pref.
		PointerByReference pref = new PointerByReference();

		int ret = programmer.getExternalLoaders(
		        System.getProperty("user.dir"), pref);

		// A return value of 1 is treated as failure and yields an empty list.
		if (ret == 1) {
			System.out
			        .println("Error occurred while parsing external Loader list");
			external_storage_struct = new IProgrammer.externalStorageInfo();
			external_storage_struct.externalLoaderNbr = 0;
		} else {
			Pointer ptr = pref.getValue();

			external_storage_struct = new IProgrammer.externalStorageInfo(ptr);
			// read() copies the native memory into the Java fields; externalLoaderNbr and
			// externalLoader are not usable before it.
			external_storage_struct.read();

			// toArray maps externalLoaderNbr consecutive native structs starting at the
			// externalLoader pointer.
			external_loaders = (IProgrammer.externalLoader[]) external_storage_struct.externalLoader
			        .toArray(external_storage_struct.externalLoaderNbr);

			System.out.println(
			        Integer.toString(external_loaders.length) + " external Loader list\n");
		}
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		loadersTable.setEditable(true);
		// With no selection model, rows cannot be highlighted, so the checkbox column holds the
		// only selection state.
		loadersTable.setSelectionModel(null);

		fillExternalLoaderTable();

		// The restore must follow fillExternalLoaderTable, because findSelectedLoader searches
		// loaders_List.
		if (selectedLoader != null) {
			ExternalLoaderElement element = findSelectedLoader(selectedLoader);
			if (element != null) {
				element.setSelect(true);
			}
		}

		// initFilter replaces the items set while filling; a non-empty saved search then fires the
		// text listener and filters the restored view.
		initFilter();
		filter.setText(filterSearch);
	}

	private void fillExternalLoaderTable() {

		System.out.println(
		        Integer.toString(external_storage_struct.externalLoaderNbr) + " external Loader\n");
		for (int i = 0; i < external_storage_struct.externalLoaderNbr; i++) {
			String loaderName = Programmer
			        .byteArrayToString(external_loaders[i].deviceName);
			// The board name is the second underscore-separated token: "AB_BOARD1_X" gives
			// "BOARD1", and a name with no underscore gives "".
			String[] boardNameList = loaderName.split("_");
			String boardName;

			if (boardNameList.length > 1) {
				boardName = boardNameList[1];
			} else {
				boardName = "";
			}

			// Zero-padded to eight hex digits, so 4096 becomes "0x00001000".
			String loaderStartAddress = "0x"
			        .concat(String.format("%08X", external_loaders[i].deviceStartAddress));

			// The size stays null unless it is an exact multiple of 1024; the megabyte check runs
			// second and overwrites, so 2097152 first gives "2048K" and then "2M", while 1536
			// stays null.
			String loaderSize = null;
			if ((external_loaders[i].deviceSize >= 1024)
			        && (external_loaders[i].deviceSize % 1024 == 0)) {
				loaderSize = Integer
				        .toString(external_loaders[i].deviceSize / 1024)
				        .concat("K");
			}
			if ((external_loaders[i].deviceSize >= (1024 * 1024))
			        && (external_loaders[i].deviceSize % (1024 * 1024) == 0)) {
				loaderSize = Integer
				        .toString(external_loaders[i].deviceSize / (1024 * 1024))
				        .concat("M");
			}

			// Type codes above 0x0A leave loaderType null.
			String loaderType = null;
			switch (external_loaders[i].deviceType) {
			case 0x00:
				loaderType = "UNKOWN";
				break;
			case 0x01:
				loaderType = "MCU_FLASH";
				break;
			case 0x02:
				loaderType = "NAND_FLASH";
				break;
			case 0x03:
				loaderType = "NOR_FLASH";
				break;
			case 0x04:
				loaderType = "SRAM";
				break;
			case 0x05:
				loaderType = "PSRAM";
				break;
			case 0x06:
				loaderType = "PC_CARD";
				break;
			case 0x07:
				loaderType = "SPI_FLASH";
				break;
			case 0x08:
				loaderType = "I2C_FLASH";
				break;
			case 0x09:
				loaderType = "SDRAM";
				break;
			case 0x0A:
				loaderType = "I2C_EEPROM";
				break;
			default:
				break;
			}

			// The page size is not padded, so 256 becomes "0x100".
			String loaderPageSize = "0x"
			        .concat(String.format("%X", external_loaders[i].pageSize));
			String loaderFilePath = Programmer
			        .byteArrayToString(external_loaders[i].filePath);

			// The index i matches the element's position in external_loaders; each row starts
			// unticked.
			ExternalLoaderElement externalLoader_elem = new ExternalLoaderElement(
			        i, false, loaderName, boardName, loaderStartAddress,
			        loaderType, loaderSize, loaderPageSize, loaderFilePath);

			loaders_List.add(externalLoader_elem);
		}

		loadersTable.setItems(loaders_List);
		// The select column draws its cells with SelectionCell, which shows each row's select
		// value as a checkbox.
		loadersSelectCol.setCellFactory(column -> new SelectionCell());
	}

	/**
	 * Records the path, then for a non-null path asks the programmer to load that loader and shows
	 * its device name in the config controller; a null native result returns early with
	 * external_loader_info unchanged, while a null path clears it and shows "_".
	 */
	private void setExternalLoader(String loader) {
		PointerByReference pref3 = null;
		Pointer ptr3 = null;

		System.out.println("set loader :" + loader);
		externalLoaderPath = loader;
		if (loader != null) {
			pref3 = new PointerByReference();
			programmer.setExternalLoaderPath(loader, pref3);
			ptr3 = pref3.getValue();
			if (ptr3 == null)
				return;
			// Wraps the native struct returned by the programmer; read() fills its fields.
			external_loader_info = new IProgrammer.externalLoader(ptr3);
			external_loader_info.read();
			ccontroller.setLoaderName(Programmer.byteArrayToString(external_loader_info.deviceName));
		}else {
			external_loader_info = null;
			ccontroller.setLoaderName("_");
		}
	      
	      
	}

	/**
	 * The list accepts every row at first; each text change installs a new predicate doing a
	 * case-insensitive substring match on device or board name, so "board" matches "BOARD1". The
	 * predicate also saves the text in filterSearch for the next window.
	 */
	private void initFilter() {
		System.out.println("initFilter");
		FilteredList<ExternalLoaderElement> filteredData = new FilteredList<>(
		        loaders_List, externalLoaderElement -> true);
		filter.textProperty().addListener(
		        (observable, oldValue, newValue) -> 
		        { 
		        	filteredData.setPredicate(
		        	        externalLoaderElement -> { 
                                        	    filterSearch = newValue;
		        	    	        	    if (newValue == null || newValue.isEmpty()) {
		        	    	        	        return true; 
		        	    	        	    } 

		        	    	        	    String lowerCaseFilter = newValue.toLowerCase();
		        	    	        	    if (externalLoaderElement.getDeviceName().
		        	    	        	            toLowerCase().contains(lowerCaseFilter))
		        	    	        	    {
		        	    	        	        return true; 
		        	    	        	    } 
		        	    	        	    else if (externalLoaderElement.getBoardName().
		        	    	        	            toLowerCase().contains(lowerCaseFilter))
		        	    	        	    { 
		        	    	        	        return true; 
		        	    	        	    } 

		        	    	        	    return false; 
		} 
		            );
		        });

		// Binding to the table's comparator makes column-header sorting apply to the filtered
		// rows, which works only because the table shows sortedData rather than loaders_List.
		SortedList<ExternalLoaderElement> sortedData = new SortedList<>(
		        filteredData);
		sortedData.comparatorProperty()
		.bind(loadersTable.comparatorProperty());

		loadersTable.setItems(sortedData); 
		System.out.println("initFilter done");
	}

	/**
	 * Matches by file path, not by displayed name, and returns the first match.
	 */
	private ExternalLoaderElement findSelectedLoader(String name) {

		for (ExternalLoaderElement element : loaders_List) {
			if (element.getFilePath().equals(name)) {
				return element;
			}
		}
			return null;
	}

	public void setProgrammingController(ProgrammingWindowController controller) {
		this.controller = controller;
	}

	/**
	 * Must be called before any checkbox is toggled, since setExternalLoader uses ccontroller.
	 */
	public void setConfigController(ConfigController ccontroller) {
		this.ccontroller = ccontroller;
	}

	/**
	 * Checkbox cell that keeps at most one loader ticked among the rows of loaders_List.
	 */
	private class SelectionCell extends TableCell<ExternalLoaderElement, Boolean> {
		private CheckBox checkBox = new CheckBox();

		public SelectionCell() {
			 // The order matters: the old loader is unregistered and unticked first, then the
			 // clicked row is set, and refresh redraws the old row's box. Unticking the current
			 // loader removes it and leaves no path.
			 checkBox.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
					// deselect the current selected loader
					deselectCurrentLoader();

					// change the value in select column for this element
					((ExternalLoaderElement) getTableView()
					        .getItems().get(getIndex()))
					        .setSelect(checkBox.isSelected());

					// refresh table for table element update
					getTableView().refresh();

					// Holds the new selectedLoader value, or null when the box was unticked.
					String loaderPath;
					// define selected loader path
					if (((ExternalLoaderElement) getTableView().getItems()
					        .get(getIndex())).getSelect()) {
						selectedLoader = ((ExternalLoaderElement) getTableView()
						        .getItems().get(getIndex())).getFilePath();
						loaderPath = ((ExternalLoaderElement) getTableView()
						        .getItems().get(getIndex())).getFilePath();
					} else {
						selectedLoader = null;
						loaderPath = null;
					}
					
					setExternalLoader(loaderPath);
					
					System.out.println(selectedLoader);

				}
			});
		}

		@Override
		protected void updateItem(Boolean item, boolean empty) {
			super.updateItem(item, empty);
			// Cells are reused, so empty rows or null values must clear the graphic.
			if (item != null && !isEmpty()) {
				checkBox.selectedProperty().setValue(item);
				setGraphic(checkBox);
			} else {
				setGraphic(null);
			}
		}

		/**
		 * Unregisters the current loader from the programmer before unticking its row.
		 */
		private void deselectCurrentLoader() {
			if (selectedLoader != null) {
				ExternalLoaderElement element = findSelectedLoader(
				        selectedLoader);
				if (element != null) {
					programmer.removeExternalLoader(element.getFilePath());
					element.setSelect(false);
				}
			}
		}
	}
}
