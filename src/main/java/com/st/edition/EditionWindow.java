/*
 * Builds the singleton tab area of the programming window: a VBox holding a TabPane with one or
 * more device-memory tabs, file tabs, a disabled tab carrying an "Open file" button, and a
 * disabled "+" menu tab that is always moved back to the end. Files opened from the chooser, by
 * drag and drop, by shortcut or from the last TSV all go through addFileTab. addFileTab loads the
 * file with FileManager, logs its segments or partitions and builds a Grid32. prepareTab then
 * loads Edition.fxml and wires the Download, Verify and Save actions, and prepareContextMenu adds
 * the right-click menu and keyboard shortcuts. Downloads and verifications run on worker threads
 * and report back through Platform.runLater. setMainController and setConfigController must be
 * called before any file is opened, because the file handlers dereference both controllers.
 */
package com.st.edition;

import com.st.api.Programmer;
import com.st.controllers.ConfigController;
import com.st.controllers.EditionController;
import com.st.controllers.MainWindowController;
import com.st.files.FileData;
import com.st.files.FileManager;
import com.st.files.FileTsvData;
import com.st.files.FileType;
import com.sun.jna.WString;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import org.apache.commons.lang3.SystemUtils;

/**
 * This class represent the view in currently open window (Edition Window)
 *
 */
public class EditionWindow extends VBox{

	/**
	 * Tab order starts as device memory, open-file placeholder, "+"; every tab added later is
	 * inserted just before "+".
	 */
	public TabPane tabs;
	public boolean isTSV = false;
	private Tab mainMemoryTab;
	/**
	 * Placeholder tab whose graphic is openFileButton; it is removed once a file is opened through
	 * that button, the "+" menu or openLastTsvDirectly.
	 */
	private Tab openFileTab =null ;
	private Tab addTab;
	private HBox hbox;
	public Button browseFile;
	private Label conf;
	private HBox hboxBrowseFile;
	/**
	 * Static, and recreated for each TSV tab prepared, so it always refers to the binaries-path
	 * field of the most recent TSV tab; downloadFile reads it for MPU TSV downloads.
	 */
	public static TextField TFselectFile ;
	/**
	 * Controller of the main memory tab, or of the latest tab prepared while either controller was
	 * still unset; the public read, width, clear and disable methods and the hex-like size setting
	 * all act on it.
	 */
	public EditionController editControl = null;
	private ConfigController confController = null;
	public MainWindowController mainwindowcontroller;
	private MenuButton plus = null;
	public Button openFileButton = null;
	/**
	 * Shared by verify and downloadFile; an empty address field leaves the previously parsed value
	 * in place, starting from 0.
	 */
	private long address = 0 ;
	/**
	 * Sum of segment sizes of the last non-TSV file opened, e.g. segments of 0x100 and 0x200 bytes
	 * give 0x300; TSV files leave it unchanged.
	 */
	public static int opnedFileSize =0 ;
	private static EditionWindow window = null;
	private Programmer programmer =Programmer.getInstance();
	private final KeyCombination ctrlS = new KeyCodeCombination(KeyCode.S,KeyCombination.CONTROL_DOWN); 
	private final KeyCombination ctrlD = new KeyCodeCombination(KeyCode.D,KeyCombination.CONTROL_DOWN);
	private final KeyCombination ctrlV = new KeyCodeCombination(KeyCode.V,KeyCombination.CONTROL_DOWN);
	private final KeyCombination ctrlO = new KeyCodeCombination(KeyCode.O,KeyCombination.CONTROL_DOWN);
	private final KeyCombination ctrlC = new KeyCodeCombination(KeyCode.C,KeyCombination.CONTROL_DOWN);
	private final KeyCombination ctrlB = new KeyCodeCombination(KeyCode.B,KeyCombination.CONTROL_DOWN);
	/**
	 * Makes openLastTsvDirectly act at most once per window instance.
	 */
	private boolean openLastTsvDirectlyAlreadyDone = false;

	/**
	 * Construction order matters: "+" is added first, the main memory tab is then placed before it
	 * by prepareTab, and makeOpenFileButton inserts the placeholder before "+", giving exactly
	 * three tabs. Because confController is still null here, prepareTab stores the main tab's
	 * controller in editControl.
	 */
	private EditionWindow()
	{
		tabs = new TabPane();
		setVgrow(tabs, Priority.ALWAYS);

		//add tab
		addTab = new Tab();
		addTab.setDisable(true);
		addTab.setClosable(false);
		makeAddTabButton();

		makeDragNDrop();
		tabs.getTabs().add(addTab);

		//main memory tab
		mainMemoryTab = new Tab("Device memory");
		mainMemoryTab.setClosable(false);
		addDeviceTab(mainMemoryTab);

		makeOpenFileButton();
		getChildren().add(tabs);
		getStylesheets().add(getClass().getResource("/styles/EditionTabs.css").toString());
	}

	/**
	 * Created on the first call and returned unchanged on every later call.
	 */
	public static EditionWindow getInstance() {
		if(window == null) window = new EditionWindow();
		return window;
	}
	
	/**
	 * make the button which have the + icon
	 */
	
	private void makeAddTabButton() 
	{
		// The "+" menu offers opening a file or another device-memory tab; each extra memory tab
		// gets its own Grid32.
		plus = new MenuButton();
		plus.setText("+");
		MenuItem file = new MenuItem("Open file");
		MenuItem mem = new MenuItem("Open memory tab");
		plus.getItems().addAll(file, mem);
		plus.setId("Plus");
		addTab.setGraphic(plus);
		file.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) 
			{
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Open file");
				fileChooser.getExtensionFilters().add(
						new ExtensionFilter("Firmware files", "*.bin","*.binary", "*.hex", "*.srec", "*.elf", "*.out","*.axf","*.tsv"));

				// The chooser starts in the last used directory only if it still exists on disk.
				if(mainwindowcontroller.lastOpenFileDir != null && mainwindowcontroller.lastOpenFileDir.exists()) 
				{
					fileChooser.setInitialDirectory(mainwindowcontroller.lastOpenFileDir);
				}

				File file = fileChooser.showOpenDialog(tabs.getScene().getWindow());
				// A cancelled dialog returns null and nothing changes.
				if (file == null) return;
				
				// Records the directory for the next chooser; unlike the Open file button, this
				// path does not update lastFile.
				mainwindowcontroller.lastOpenFileDir = file.getParentFile();
				Tab fileTab = new Tab(file.getName());
				addFileTab(fileTab, file.getPath());
				// Removing the placeholder is harmless if it is already gone, since removing an
				// absent tab leaves the list unchanged.
				tabs.getTabs().remove(openFileTab);
			}
		});

		mem.setOnAction(new EventHandler<ActionEvent>() 
		{

			@Override
			public void handle(ActionEvent event) 
			{
				Tab memTab = new Tab("Device memory");
				addDeviceTab(memTab);
			}
		});
	}


	/**
	 * Make Open File button on the screen
	 */
	private void makeOpenFileButton()
	{
		openFileTab = new Tab();
		openFileTab.setClosable(false);
		openFileTab.setDisable(true);
		tabs.getTabs().remove(addTab);
		tabs.getTabs().add(openFileTab);
		tabs.getTabs().add(addTab);
		openFileButton = new Button("Open file");
		openFileButton.setId("Open");
		openFileTab.setGraphic(openFileButton);


		// Besides opening the file, this records lastFile, which openLastTsvDirectly uses to
		// reopen a TSV on the next start.
		openFileButton.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) 
			{
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Open file");
				fileChooser.getExtensionFilters().add(
						new ExtensionFilter("Firmware files", "*.bin","*.binary", "*.hex", "*.srec", "*.elf", "*.out","*.axf","*.tsv"));
				if(mainwindowcontroller.lastOpenFileDir != null && mainwindowcontroller.lastOpenFileDir.exists()) 
				{
					fileChooser.setInitialDirectory(mainwindowcontroller.lastOpenFileDir);
				}

				File file = fileChooser.showOpenDialog(tabs.getScene().getWindow());
				if (file == null) return;

				mainwindowcontroller.lastOpenFileDir = file.getParentFile();
				mainwindowcontroller.lastFile = file.getAbsolutePath();
				Tab fileTab = new Tab(file.getName());
				addFileTab(fileTab, file.getPath());
				tabs.getTabs().remove(openFileTab);
				// If a TSV tab exists, its binaries-path field is filled with the chosen file's
				// directory and marked red; the added listener clears the red border on the next
				// non-empty edit. Each press adds one more such listener.
				if(TFselectFile != null ) {
					TFselectFile.setText(mainwindowcontroller.lastOpenFileDir.getPath());
					TFselectFile.setStyle("-fx-border-color: red;");
					TFselectFile.textProperty().addListener((observable, oldValue, newValue) -> {
						if (!"".equals(TFselectFile.getText())) {
							TFselectFile.setStyle("-fx-border-color: none;");
						} });
				}
			}
		});
	}
	/**
	 * Open File for shortcut
	 */

	private void OpenFileForShortcut()
	{

		// Same chooser flow as the Open file button, but the placeholder tab stays and
		// TFselectFile is not touched.
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open file");
		fileChooser.getExtensionFilters().add(
				new ExtensionFilter("Firmware files", "*.bin","*.binary", "*.hex", "*.srec", "*.elf", "*.out","*.axf","*.tsv"));
		if(mainwindowcontroller.lastOpenFileDir != null && mainwindowcontroller.lastOpenFileDir.exists()) 
		{
			fileChooser.setInitialDirectory(mainwindowcontroller.lastOpenFileDir);
		}

		File file = fileChooser.showOpenDialog(tabs.getScene().getWindow());
		if (file == null) return;

		mainwindowcontroller.lastOpenFileDir = file.getParentFile();
		mainwindowcontroller.lastFile = file.getAbsolutePath();
		Tab fileTab = new Tab(file.getName());
		addFileTab(fileTab, file.getPath());
	}
	/**
	 * Close tab for shortcut
	 */
	private void CloseTabForShortcut(Tab tab)
	{
		// The first tab (the device memory tab) is never closed. CLOSED_EVENT is fired by hand so
		// the tab's onClosed cleanup (freeing file data, destroying the grid) runs before the tab
		// is taken out of the list.
		if(tab == tabs.getTabs().get(0))return;
		Event.fireEvent(tab, new Event(Tab.CLOSED_EVENT));
		tabs.getTabs().remove(tab);
	}
	/**
	 * Open Option Bytes Window for shortcut
	 */

	private void openOptionBytesWindowShorcut()
	{
		// Uses the controller's no-event variant because the call comes from a menu item or key
		// press rather than from its own button.
		mainwindowcontroller.showOptionBytesWindowNoEvent();
	}

	/**
	 * Open the last TSV file directly, or call openFileButton action
	 */
	public void openLastTsvDirectly() 
	{
		// Acts only on the untouched initial layout of three tabs (device memory, placeholder,
		// "+") and only once. A lastFile not ending in "tsv" is discarded, so e.g. "fw.hex" leads
		// to the chooser through openFileButton.fire(), while "board.tsv" is reopened directly
		// without a dialog.
		if((tabs.getTabs().size() == 3)&&(openLastTsvDirectlyAlreadyDone == false)){
			openLastTsvDirectlyAlreadyDone = true;
			if(mainwindowcontroller.lastFile != null) {
				if(!mainwindowcontroller.lastFile.endsWith("tsv")) mainwindowcontroller.lastFile = null;
			}
			if(mainwindowcontroller.lastFile == null) openFileButton.fire();
			else {
				File lastTsv = new File(mainwindowcontroller.lastFile);
				Tab fileTab = new Tab(lastTsv.getName());
				addFileTab(fileTab, lastTsv.getPath());
				tabs.getTabs().remove(openFileTab);
			}
		}
	}


	private void makeDragNDrop()
	{
		// Drags are accepted only when they carry files; other drags are left unaccepted.
		tabs.setOnDragOver(new EventHandler<DragEvent>() 
		{
			@Override
			public void handle(DragEvent event) 
			{
				Dragboard db = event.getDragboard();
				if(db.hasFiles()) 
				{
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				}
			}
		});

		// Each dropped file opens in its own tab; the drop is reported complete even if addFileTab
		// could not read some of the files, and the placeholder tab stays.
		tabs.setOnDragDropped(new EventHandler<DragEvent>() 
		{
			@Override
			public void handle(DragEvent event) 
			{
				Dragboard db = event.getDragboard();
				boolean success = false;
				if(db.hasFiles()) 
				{
					for(int i = 0; i < db.getFiles().size(); i++) 
					{
						Tab fileTab = new Tab(db.getFiles().get(i).getName());
						addFileTab(fileTab, db.getFiles().get(i).getPath());
					}
					success = true;
				}
				event.setDropCompleted(success);
			}
		});
	}
	/**
	 * Function to add device memory tab
	 * @param tab
	 */

	private void addDeviceTab(Tab tab)
	{

		// A Grid32 with no file data together with a null path is what marks a tab as device
		// memory in prepareTab and prepareContextMenu.
		Grid32 grid = new Grid32(null);
		prepareTab(tab,grid, null, null);
		Tab t = tab;
		tab.setOnClosed(new EventHandler<Event>() 
		{
			@Override
			public void handle(Event event) 
			{
				// Content is cleared before the grid is destroyed, and the config controller is
				// passed so the grid can release its device-side state.
				t.setContent(null);
				grid.destroyGrid(confController);
			}
		});
		prepareContextMenu(tab, null, null, null);
	}

	/**
	 * Function to add file Tab
	 * @param tab
	 * @param filePath
	 */
	
	private void addFileTab(Tab tab,String filePath)
	{
		// A separate alias is needed because tab is reassigned below, so the anonymous close
		// handler cannot capture tab itself.
		Tab t = tab;
		
		FileManager fileManager = new FileManager();
		
        // openFile returns null when the file cannot be loaded; in that case no tab is added and
        // the caller's Tab object is simply dropped.
        FileType fileType = fileManager.openFile(new WString(filePath));
        if( fileType == null )
        {
        	tab = null;
			return;
        }
        
        // isTsv decides the concrete type of the returned data: FileTsvData for TSV layouts,
        // FileData otherwise.
        if (fileManager.isTsv())
        {
        	FileTsvData tsvData = (FileTsvData) fileType;
        	mainwindowcontroller.addLogMessage("Read TSV File: "+filePath);
            mainwindowcontroller.addLogMessage("Number of partitions: "+ tsvData.partitions.size());
        }
        else
        {
        	FileData fileData = (FileData) fileType;
        	mainwindowcontroller.addLogMessage("Read File: "+filePath);
            mainwindowcontroller.addLogMessage("Number of segments: "+ fileData.getSegments().size());
            // Reset before summing so the size reflects only this file.
            opnedFileSize = 0 ;
            for(int i=0; i<fileData.getSegments().size(); i++)
            {
            	opnedFileSize += fileData.getSegments().get(i).getSize();
            	// Logs address and size as uppercase hex without padding, e.g. a segment at
            	// 134217728 with 1024 bytes prints "segment[0]: address= 0x8000000, size= 0x400".
            	mainwindowcontroller.addLogMessage("segment["+i+"]: " + "address= " + new String("0x").concat(String.format("%X",fileData.getSegments().get(i).getAddress()))
                        + ", " + "size= "+ new String("0x").concat(String.format("%X",fileData.getSegments().get(i).getSize())));
            }
        }

    	// The grid keeps the parsed data; the close handler below frees the FileManager's native
    	// data and destroys the grid.
    	Grid32 grid = new Grid32(fileType);
		prepareTab(tab, grid, filePath, fileManager);
		tab.setOnClosed(new EventHandler<Event>() 
		{
			@Override
			public void handle(Event event) 
			{
				fileManager.freeFileData();
				t.setContent(null);
				grid.destroyGrid(confController);
			}
		});
	
		prepareContextMenu(tab, filePath, fileManager, grid);
	}
	
	/**
	 * Function to prepare Tabs 
	 * @param tab
	 * @param filePath
	 * @param fileManager
	 */

	private void prepareTab(Tab tab, Grid32 grid, String filePath, FileManager fileManager) 
	{
		// Each tab gets its own Edition.fxml instance and controller; a load failure is only
		// printed.
		VBox tabContent = null;

		FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Edition.fxml"));
		try
		{
			tabContent = loader.load();
		} catch (IOException e)
		{
			System.out.println("Could not load Edition.fxml");
			e.printStackTrace();
		}

		EditionController controller = loader.getController();
		controller.setGrid(grid);

		tab.setContent(tabContent);


		// A null filePath means a device memory tab, whose Read menu gets only a Save As item.
		if(filePath == null) //device memory tab
		{
			MenuItem saveItem = new MenuItem("_Save As ....");
			saveItem.setOnAction(event-> {saveMemToFile();});

			controller.getRead().getItems().add(saveItem);
		}
		else //file tab
		{
			MenuItem readItem = new MenuItem("_Read");
			MenuItem saveItem = new MenuItem("_Save As ...");
			MenuItem verifyItem = new MenuItem("_Verify");

			CustomMenuItem addressSelection = new CustomMenuItem();
			Label addrLabel = new Label("Address");
			// Default download address for plain files; it is hidden for TSV files and replaced
			// below when the file carries its own addresses.
			TextField addr = new TextField("0x08000000");
			// TSV tabs get an extra row with the binaries path field and a Browse button appended
			// to the tab content.
			if( fileManager.isTsv() ) {
				addr.setVisible(false);
				HBox binHbox = new HBox();
				binHbox.setAlignment(Pos.CENTER_LEFT);
				binHbox.setSpacing(25);
				conf = new Label();
				conf.setContentDisplay(ContentDisplay.CENTER);
				conf.setMaxWidth(Double.MAX_VALUE);
				conf.setMinWidth(79.0);
				conf.setPrefHeight(24.0);
				conf.setText("Binaries path");
				conf.setTextAlignment(TextAlignment.CENTER);
				conf.setId("binDirPath");

				TFselectFile = new TextField();
				TFselectFile.setMinWidth(600);
				TFselectFile.setPrefHeight(25);
				TFselectFile.setEditable(true);
				// The field is pre-filled from the last binaries directory; with none known it
				// starts empty and red, and the listener below removes the red border once text is
				// entered.
				if(mainwindowcontroller.lastBinOpenFileDir != null ) {
					TFselectFile.setText(mainwindowcontroller.lastBinOpenFileDir.toString());
				}
				else 
				{
					TFselectFile.setStyle("-fx-border-color: red;");
				}
				TFselectFile.textProperty().addListener((observable, oldValue, newValue) -> {
					if (!"".equals(TFselectFile.getText())) {
						TFselectFile.setStyle("-fx-border-color: none;");
					} });

				hboxBrowseFile = new HBox();
				hboxBrowseFile.setAlignment(Pos.CENTER_RIGHT);
				hboxBrowseFile.setSpacing(5);
				browseFile = new Button();
				browseFile.setText("Browse");
				browseFile.setTextAlignment(TextAlignment.RIGHT);
				browseFile.setMinWidth(100);
				browseFile.setId("tsvBrowse");
				// Browsing is handled by editControl, not by this tab's own controller.
				browseFile.setOnAction(event -> editControl.browseFilePATH());

				hboxBrowseFile.getChildren().add(browseFile);
				binHbox.getChildren().addAll(conf,TFselectFile, hboxBrowseFile);
				binHbox.setPadding(new Insets(0.0, 20.0, 5.0, 0.0));
				HBox.setHgrow(TFselectFile, Priority.ALWAYS);
				tabContent.getChildren().add(binHbox);
			}
			else if(fileManager.getData().fileType != 0) {
				// For nonzero file types the address is fixed to the file's own start address and
				// the field is disabled, e.g. a start of 0x8000000 shows "0x8000000"; the data
				// width goes to editControl.size.
				editControl.size = fileManager.getHexLikeWidth();
				addr.setDisable(true);
				addr.setText("0x"+Integer.toHexString(fileManager.getHexLikeStartAddress()));
			}

			addr.setMaxWidth(100);
			// Pressing Enter in the address field starts a download with that address.
			addr.setOnAction(event-> {downloadFile(filePath, addr, fileManager, grid.data);});
			addrLabel.setMinHeight(25);
			addrLabel.setAlignment(Pos.CENTER);

			HBox hbox = new HBox(addrLabel, addr);
			hbox.setSpacing(5);
			addressSelection.setContent(hbox);


			saveItem.setOnAction(event-> {saveFileToFile(fileManager);});
			readItem.setOnAction(event-> {controller.readFromFile(confController);});
			verifyItem.setOnAction(event-> {verify(fileManager, addr);});

			controller.getRead().getItems().addAll(readItem, saveItem, verifyItem, addressSelection);
			// The split button's main action becomes Download for file tabs, while its menu keeps
			// Read, Save As, Verify and the address field.
			controller.getRead().setOnAction(event-> {downloadFile(filePath, addr, fileManager, grid.data);});
			controller.getRead().setText("Download");

			// For TSV tabs every item except Download is disabled, matching the errors that
			// saveFileToFile and verify raise for TSV.
			if(fileManager.isTsv() == true)
			{
				saveItem.setDisable(true);
				readItem.setDisable(true);
				verifyItem.setDisable(true);
				addressSelection.setDisable(true);
				controller.disableForTsv();
			}

		}
		// Removing and re-adding "+" keeps it as the last tab.
		tabs.getTabs().remove(addTab);
		tabs.getTabs().add(tab);
		tabs.getTabs().add(addTab);
		tabs.getSelectionModel().select(tab);

		//the main memory tab keeps its controller; other tabs are read right away when controllers are set
		if(tab == mainMemoryTab || confController == null || mainwindowcontroller == null)
		{
			// Until both controllers are known, the newest such tab's controller replaces
			// editControl; once both are set, other tabs are wired below and read immediately.
			editControl = controller;
		}
		else
		{
			controller.setMainWindowController(mainwindowcontroller);
			controller.setConfigController(confController);
			controller.fireRead();
		}
	}
	
	/**
	 * Function to make right Click menu on the tabs
	 * @param tab
	 * @param file
	 * @param fileManager
	 */
	private void prepareContextMenu(Tab tab, String file, FileManager fileManager, Grid32 grid)
	{

		// The shortcut text in the labels is only display; the keys themselves are handled by the
		// key handlers set below.
		MenuItem closeTab = new MenuItem("_Close tab");
		MenuItem closeAllBut = new MenuItem("_Close other tabs ");
		MenuItem saveToFile = new MenuItem("_Save As ...\t\tCtrl+S");
		MenuItem openFile = new MenuItem("_Open file         Ctrl+O");
		MenuItem closeFile = new MenuItem("_Close tab         Ctrl+C");
		MenuItem openOptionBytesWindow = new MenuItem("_Option bytes         Ctrl+B");
		SeparatorMenuItem sepMenu = new SeparatorMenuItem();
		ContextMenu context = new ContextMenu();


		if(tab==mainMemoryTab)
		{
			// The main memory tab cannot be closed from its menu, matching CloseTabForShortcut.
			closeTab.setDisable(true);
		}
		else
		{
			closeTab.setOnAction(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent event)
				{
					Event.fireEvent(tab, new Event(Tab.CLOSED_EVENT));
					tabs.getTabs().remove(tab);
				}
			});
		}


		// Closes every tab except this one, the main memory tab and "+", so the open-file
		// placeholder, if still present, is removed too. Tabs are collected first and removed
		// together so the list is not changed while it is being iterated.
		closeAllBut.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				List<Tab> tabList = new ArrayList<Tab>();
				for(Tab aTab: tabs.getTabs())
				{
					if(aTab != tab && aTab != mainMemoryTab && aTab != addTab)
					{
						Event.fireEvent(aTab, new Event(Tab.CLOSED_EVENT));
						tabList.add(aTab);
					}
				}
				tabs.getTabs().removeAll(tabList);
			}
		});


		//file tab menu items
		if(file != null)
		{
			// This address field is separate from the one in the tab's Download menu, so each
			// action reads only the field it was started from.
			CustomMenuItem addressSelection = new CustomMenuItem();
			Label addrLabel = new Label("Address");
			TextField addr = new TextField("0x08000000");
			if( fileManager.isTsv() ) {
				addr.setVisible(false);
			}
			else if(fileManager.getData().fileType != 0) {
				// Repeats the size and address setup from prepareTab for this menu's own address
				// field.
				editControl.size = fileManager.getHexLikeWidth();
				addr.setDisable(true);
				addr.setText("0x"+Integer.toHexString(fileManager.getHexLikeStartAddress()));
			}

			addr.setMaxWidth(100);
			addr.setOnAction(event-> {downloadFile(file, addr, fileManager, grid.data);});
			addrLabel.setMinHeight(25);
			addrLabel.setAlignment(Pos.CENTER);

			HBox hbox = new HBox(addrLabel, addr);
			hbox.setSpacing(5);
			addressSelection.setContent(hbox);


			MenuItem verify = new MenuItem("_Verify\t\tCtrl+V");
			MenuItem download = new MenuItem("_Download\tCtrl+D");

			verify.setOnAction(event-> {verify(fileManager, addr);});
			download.setOnAction(event-> {downloadFile(file, addr, fileManager, grid.data);});
			saveToFile.setOnAction(event-> {saveFileToFile(fileManager);});
			openFile.setOnAction(event-> {OpenFileForShortcut();});
			closeFile.setOnAction(event-> {CloseTabForShortcut(tab);});
			openOptionBytesWindow.setOnAction(event->{openOptionBytesWindowShorcut();});

			context.getItems().addAll(saveToFile, verify, download, openFile, closeFile, addressSelection, sepMenu, closeTab, closeAllBut, openOptionBytesWindow);

			// The handler is placed on the tab content; the selection listener below binds the
			// scene's key handler to it so shortcuts work wherever focus is.
			tab.getContent().setOnKeyPressed( event  -> {
				if (ctrlS.match(event)) saveToFile.fire();
				else if (ctrlD.match(event)) download.fire();
				else if (ctrlV.match(event)) verify.fire();
				else if (ctrlO.match(event)) OpenFileForShortcut();
				else if (ctrlC.match(event)) CloseTabForShortcut(tab);
				else if (ctrlB.match(event)) openOptionBytesWindowShorcut();
			});

		}

		//device memory tab
		else
		{
			// Device memory tabs have no Verify or Download; Ctrl+S saves the last read memory
			// instead.
			saveToFile.setOnAction(event-> {saveMemToFile();});
			openFile.setOnAction(event-> {OpenFileForShortcut();});
			closeFile.setOnAction(event-> {CloseTabForShortcut(tab);});
			openOptionBytesWindow.setOnAction(event->{openOptionBytesWindowShorcut();});

			context.getItems().addAll(saveToFile, openFile, closeFile, sepMenu, closeTab, closeAllBut, openOptionBytesWindow);

			tab.getContent().setOnKeyPressed( event  -> {
				if (ctrlS.match(event)) saveToFile.fire();
				else if (ctrlO.match(event)) OpenFileForShortcut();
				else if (ctrlC.match(event)) CloseTabForShortcut(tab);
				else if (ctrlB.match(event)) openOptionBytesWindowShorcut();
			});

		}


		tab.setContextMenu(context);

		// Each prepared tab adds one such listener; all of them bind the scene to the newly
		// selected tab's key handler, unbinding the previous one first.
		tabs.getSelectionModel().selectedItemProperty()
		.addListener((observable, oldValue, newValue) -> {
			if(getScene() != null )
			{
				getScene().onKeyPressedProperty().unbind();
				getScene().onKeyPressedProperty().bind(newValue.getContent().onKeyPressedProperty());
			}
		});

	}

	/**
	 * Read from Main Memory
	 */
	public void readMainMemory()
	{
		// Triggers a read on editControl, which is normally the main memory tab's controller.
		if(editControl!=null)
			editControl.fireRead();
	}
	/**
	 * change width in the combo box
	 * @param position
	 */
	public void changeWidth(int position) 
	{
		if(editControl!=null)
			editControl.dataWidth.getSelectionModel().select(position);
	}
	/**
	 * disable read button Items for MPU's
	 */
	public void disableReadButtonItemsForMPU()
	{
		// Disables the first item of editControl's Read menu.
		if(editControl!=null)
			editControl.getRead().getItems().get(0).setDisable(true);	
	}
	
	/**
	 * Clear Main Memory Content
	 */

	public void clearMainMemory() 
	{
		editControl.clearTab();
	}

	/**
	 * Function to set configuration controller to control read/write device memory
	 * @param controller
	 */
	public void setConfigController(ConfigController controller)
	{
		// Stored for tabs prepared later and forwarded to the current editControl; once both
		// controllers are set, new file tabs are read right away in prepareTab.
		confController = controller;
		if(editControl != null)
		{
			editControl.setConfigController(confController);
		}
	}
	/**
	 * Set Main Window Controller
	 * @param controller
	 */
	public void setMainController(MainWindowController controller){
		// Same pattern as setConfigController for the main window controller.
		mainwindowcontroller = controller;
		if(editControl != null)
		{
			editControl.setMainWindowController(mainwindowcontroller);
		}
	}
	
	/**
	 * This Function Enable/Disable The Read button(Download)
	 * in the Edition Tab.
	 * @param isDisabled
	 */
	
	public void disableRead(boolean isDisabled)
	{
		editControl.disableRead(isDisabled);
	}
	
	/**
	 * Function To use for Disabling Multiple elements
	 * @param dis
	 */
	
	public void disableForEdition(boolean dis) 
	{
		//the connection { connect/disconnect and hardware parameter in Config }
		editControl.disableConnectionForEdition(dis);
		//the start(read)
		disableRead(dis);
	}

	/**
	 * This Function is used to Disable The open file button and + 
	 * @param disabled
	 */

	public void disableTabs(boolean disabled) 
	{
		// Null checks allow the call before the buttons are built.
		if(plus != null) plus.setDisable(disabled);
		if(openFileButton != null)openFileButton.setDisable(disabled);
	}

	/*
	 * SaveFileContent
	 */

	private void saveFileToFile(FileManager fileManager)
	{
		// TSV layouts cannot be saved; an error dialog owned by the window is shown and nothing is
		// written.
		if( fileManager.isTsv() ) {

			Alert message=new Alert(AlertType.ERROR,"TSV files saving not supported");

			message.setHeaderText(null);
			message.initOwner(plus.getScene().getWindow());
			message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			message.showAndWait();
			return;	   			
		}

		FileChooser fileChooser = new FileChooser();
		// The filter only lists the offered extensions; the chosen path is passed as typed to the
		// programmer.
		FileChooser.ExtensionFilter extFilter =new FileChooser.ExtensionFilter("Firmware files", "*.bin", "*.hex", "*.srec");
		fileChooser.getExtensionFilters().add(extFilter);
		if(mainwindowcontroller.lastOpenFileDir != null && mainwindowcontroller.lastOpenFileDir.exists()) 
		{
			fileChooser.setInitialDirectory(mainwindowcontroller.lastOpenFileDir);
		}

		File selectedFile = fileChooser.showSaveDialog(tabs.getScene().getWindow());
		if (selectedFile != null) 
		{
			programmer.saveFileToFile(fileManager.getData(), new WString(selectedFile.getAbsolutePath()));
		}

	}

	/*
	 * SaveMemContent
	 */
	private void saveMemToFile()
	{

		FileChooser fileChooser = new FileChooser();
		FileChooser.ExtensionFilter extFilter =new FileChooser.ExtensionFilter("Firmware files", "*.bin", "*.hex", "*.srec");
		fileChooser.getExtensionFilters().add(extFilter);
		if(mainwindowcontroller.lastOpenFileDir != null && mainwindowcontroller.lastOpenFileDir.exists()) 
		{
			fileChooser.setInitialDirectory(mainwindowcontroller.lastOpenFileDir);
		}

		File selectedFile = fileChooser.showSaveDialog(tabs.getScene().getWindow());
		if (selectedFile == null) return;
		{
			// lastDataRead is null until something has been read from the device, so there is
			// nothing to save.
			if(Grid32.lastDataRead == null)
			{

				Alert message=new Alert(AlertType.ERROR,"Nothing to save");

				message.setHeaderText(null);
				message.initOwner(plus.getScene().getWindow());
				message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				message.showAndWait();
				return;
			}

			// Address and size come from editControl, not from the tab whose menu was used.
			programmer.saveMemoryToFile((int)editControl.address, editControl.size, new WString(selectedFile.getAbsolutePath()));
		}
	}

	/**
	 * Verify function
	 * @param fileManager
	 * @param addressFiled
	 */

	private void verify(FileManager fileManager, TextField addressFiled)
	{
		if(fileManager.isTsv() )
		{
			Alert message=new Alert(AlertType.ERROR,"TSV files verification is not available");

			message.setHeaderText(null);
			message.initOwner(plus.getScene().getWindow());
			message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			message.showAndWait();

			return;
		}

		// Long.decode accepts "0x", "#", leading-zero octal and decimal, e.g. "0x08000000" gives
		// 134217728 and "010" gives 8. Values above 0x7FFFFFFF keep their 32 bits when cast to int
		// below: 0xC0000000 becomes -1073741824.
		if (!addressFiled.getText().isEmpty()) {
			try
			{
				address = Long.decode(addressFiled.getText());
			}
			catch (NumberFormatException e)
			{
				Alert message=new Alert(AlertType.ERROR,"Invalid address");

				message.setHeaderText(null);
				message.initOwner(addressFiled.getScene().getWindow());
				message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				message.showAndWait();
				return;
			}

		}

		// Verification runs off the JavaFX thread; the result is posted back as progress 1 on
		// success or 2 on failure.
		Thread verif = new Thread(){
			public void run() {

				boolean status = programmer.verify(fileManager.getData(), (int) address);

				if(status == true)
				{
					Platform.runLater(new Runnable() {
						@Override public void run() {

							mainwindowcontroller.setProgress(1); 
						}
					});
				}
				else
				{
					Platform.runLater(new Runnable() {
						@Override public void run() {	 
							mainwindowcontroller.setProgress(2); 
						}
					});
				}


			}

		};
		verif.setName("Verification");
		verif.start();
	}

	/**
	 * Called with true before a download and false after it. Connection, mass erase, "+" and Open
	 * file are toggled every time, while option-byte apply/reset are toggled only for non-MPU
	 * targets with non-TSV files.
	 */
	void setDisableFunctionalComponents(boolean val, FileManager fileManager)
	{

		confController.disableConnection(val);
		mainwindowcontroller.massErase.setDisable(val); 

		/*  Disable Open File button and + */

		disableTabs(val);

		if (programmer.isMPU == true)	{} else if (fileManager.isTsv() == true)	{} else 
		{
			mainwindowcontroller.optionBytes.apply.setDisable(val);
			mainwindowcontroller.optionBytes.reset.setDisable(val);
		}
	}
	
	/**
	 * Returns true for an empty list, since no row is unselected.
	 */
	private Boolean isAllPartitionsSelected(ObservableList<GridModel32> data) {
		Boolean allPartitionsSelected = true;
		for ( int iter = 0 ; iter < data.size() ; iter++  ) {
			if ( data.get(iter).getSel() == false ) {
				allPartitionsSelected = false;
				break;
			}
		}

		return allPartitionsSelected;
	}
	
	/**
	 * Writes one newline-terminated line per selected row with tab-separated columns in the order
	 * Opt, Id, Name, Type, Ip, Offset, Binary. Any existing file is truncated, and with no row
	 * selected the file ends up empty.
	 */
	private void createNewTsvWithSelectedPartitions(Path file, ObservableList<GridModel32> data ) {
		String tsv = "";	
		for ( int iter = 0 ; iter < data.size() ; iter++  ) {
			if ( data.get(iter).getSel() == true ) {
				tsv = tsv + data.get(iter).getOpt() + "\t" + data.get(iter).getId() 
				+ "\t" + data.get(iter).getName() + "\t" + data.get(iter).getType()
				+ "\t" + data.get(iter).getIp() + "\t" + data.get(iter).getOffset() 
				+ "\t" + data.get(iter).getBinary() + "\n";	
			}			
		}		
		// getBytes uses the platform default charset.
		byte[] bytes = tsv.getBytes();    	
		OutputStream out;
		try {
			out = new BufferedOutputStream(
					Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING));
			try {
				out.write(bytes, 0, bytes.length);
			}catch (Throwable e) {
				throw e;
			}finally {
				if (out != null) out.close();
			}
		} catch (IOException x) {
			// A write failure is only printed; the caller still starts the download with that
			// path.
			System.err.println(x);
		}
	}
	/**
	 * Download Function
	 * @param file
	 * @param addressFiled
	 * @param fileManager
	 */
	
	private void downloadFile(String file,TextField addressFiled, FileManager fileManager, ObservableList<GridModel32> data) {


		// Parsed the same way as in verify; an invalid address shows an error and aborts before
		// any thread starts.
		if (!addressFiled.getText().isEmpty()) {
			try
			{
				address = Long.decode(addressFiled.getText());
			}
			catch (NumberFormatException e)
			{
				Alert message=new Alert(AlertType.ERROR,"Invalid address");

				message.setHeaderText(null);
				message.initOwner(addressFiled.getScene().getWindow());
				message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				message.showAndWait();
				return;
			}

		}
		// Progress is set to -1 before the worker starts.
		mainwindowcontroller.setProgress(-1);
		Thread one = new Thread() {
			public void run() {
				int writeStatus;
				//connect to the board if it is not already connected
				if(confController.isConnected == false ) Platform.runLater(() -> confController.connect());

				// The connect request is queued on the JavaFX thread; this loop then polls
				// isConnected once a second for at most 10 tries (about 10 s), and the download
				// below is attempted whether or not the connection came up.
				int counter = 0;
				while(confController.isConnected == false && counter < 10)
				{
					counter++;
					try {
						TimeUnit.SECONDS.sleep(1);
						} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Controls are disabled and Cancel enabled for the duration of the download; the
				// matching re-enable runs at the end of this thread.
				Platform.runLater(() -> {
					setDisableFunctionalComponents(true, fileManager);

					mainwindowcontroller.disableCancel(false);
				});

				// Download process
				writeStatus = 0xDEAD;

				// A plain download with an empty binaries path is used for non-MPU targets, for
				// non-TSV files, and for TSV files with an empty path field. Only MPU TSV
				// downloads pass TFselectFile's path, and every branch assigns writeStatus.
				if( programmer.isMPU == false ) {
					writeStatus = programmer.DownloadFile(new WString(file), (int) address, 0, 0, new WString("")); 
				} else if ( fileManager.isTsv() == false) {
					writeStatus = programmer.DownloadFile(new WString(file), (int) address, 0, 0, new WString("")); 
				} else if ("".equals(TFselectFile.getText())) {
					writeStatus = programmer.DownloadFile(new WString(file), (int) address, 0, 0, new WString("")); 
				} else {								
					// With every partition selected the original TSV is sent; otherwise a reduced
					// TSV is written and sent instead.
					if (isAllPartitionsSelected(data) == true) {
						writeStatus = programmer.DownloadFile(new WString(file), (int) address, 0, 0, new WString(TFselectFile.getText())); 
					} else {       
						//If not All partitions selected.Will create New file With The selected partitions

						Path file;
						// The reduced TSV goes under the user home on Windows and into the working
						// directory elsewhere, overwriting any earlier copy.
						if(SystemUtils.IS_OS_WINDOWS) {
							file = Paths.get(System.getProperty("user.home")+"/STMicroelectronics/STM32CubeProgrammer/activePartitions.tsv"); 
						}else {
							file = Paths.get("./activePartitions.tsv"); 
						}

						createNewTsvWithSelectedPartitions(file, data);
						writeStatus = programmer.DownloadFile(new WString(file.toString()), (int) address, 0, 0, new WString(TFselectFile.getText())); 
					}
				}

				// Any nonzero status shows progress 2; a zero status shows progress 1 only for MPU
				// targets.
				if (writeStatus != 0) {  // If Fail set progress = 2 
					Platform.runLater(new Runnable() {
						@Override
						public void run() { 
							mainwindowcontroller.setProgress(2);
							}
					});
				}

				if (writeStatus == 0 && programmer.isMPU == true) { // If success set progress = 1 ( Only for MPUs )
						Platform.runLater(new Runnable() {
							@Override
							public void run() { 
								mainwindowcontroller.setProgress(1); 
								}
						});
				}

				// Always runs, so the controls disabled above are restored after success or
				// failure.
				Platform.runLater(() -> {
					mainwindowcontroller.disableCancel(true);
					setDisableFunctionalComponents(false, fileManager);
				});

			}
		};
		// The named thread makes the download identifiable in thread dumps.
		one.setName("Program file in EditWindow");
		one.start();
	}
}
