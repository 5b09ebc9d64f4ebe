/*
 * Builds a JavaFX panel that reads a device's option bytes through OptionBytesAdapter and shows
 * each non-empty category as a collapsible three-column table. Each value cell turns its Bit into
 * a checkbox, combo box, linked value/address fields or a single hex field. Each edit removes that
 * bit's earlier "NAME=value " token from the shared writeCmd string and appends the new one. Apply
 * runs confirmation dialogs and sends writeCmd on a background Task, then re-reads the device.
 * Read either copies fresh values into the displayed model or rebuilds the whole window. The
 * connection monitor is paused around each device read.
 */
package com.st.ob;

import com.st.api.Programmer;
import com.st.controllers.ConfigController;
import com.st.controllers.MainWindowController;
import com.st.ob.Bit.DisplayNode;

import java.util.ArrayList;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Window for Option Bytes
 *
 */

public class OptionBytesWindow extends VBox
{
	/**
	 * Model read from the device. Each OptionBytesModel row holds one of its Bit objects, so
	 * updating this model in place and refreshing the tables updates what the cells show.
	 */
	private Peripheral periph = null;
	/**
	 * One table per non-empty category, in display order; refreshOptionBytes compares its size
	 * with the category count of a fresh read.
	 */
	private ArrayList<TableView<OptionBytesModel>> tables;
	/**
	 * Pending command. It starts as "-ob ", gains one "NAME=value " token per edited bit, and
	 * refreshOptionBytes resets it to "-ob ".
	 */
	private String writeCmd = "-ob ";
	private ScrollPane scroll;
	private VBox vbox;
	private HBox hbox;
	public Button apply;
	public Button reset;
	private ConfigController configController = null;
	private MainWindowController mainController = null;
	Programmer programmer = Programmer.getInstance();
	/**
	 * Value of the TZEN bit found by displayOptionBytes for device ids 0x472 and 0x482. It stays 0
	 * for other devices and decides whether programOptionBytes shows the RDP-with-TrustZone
	 * warning.
	 */
	int isTZEN=0;

	/**
	 * Constructor
	 */
	public OptionBytesWindow(ConfigController ccontroller, MainWindowController mcontroller) {

		this.setId("OptionBytesWindow");
		this.getStylesheets().add(getClass().getResource("/styles/OptionBytes.css").toString());

		configController = ccontroller;
		mainController = mcontroller;

		// The monitor is paused while initOptionBytes reads the device and started again right
		// after, whether or not the read succeeded.
		ccontroller.stopConnectionMonitor();

		// Initialize Model
		periph = OptionBytesAdapter.initOptionBytes();
		ccontroller.startConnectionMonitor();

		// On a failed read only a centred label is shown; apply and reset are never created in
		// this case.
		if(periph == null)
		{
			// option bytes could not be read
			ccontroller.disconnect();
			this.getChildren().add(new Label("Unable to display Option Bytes"));
			this.setAlignment(Pos.CENTER);
		}
		else
		{
			//Display Option Bytes
			displayOptionBytes();

			// displayOptionBytes has just created scroll, so it must run before scroll is added to
			// the children below.
			hbox = new HBox();
			apply = new Button("Apply");
			reset = new Button("Read");
			hbox.setAlignment(Pos.CENTER_RIGHT);
			hbox.setSpacing(5);
			hbox.getChildren().addAll(apply, reset);
			this.getChildren().addAll(scroll, hbox);

			// Apply runs the confirmation checks and, if the command was edited, writes it.
			apply.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(final ActionEvent event) {
					//Do get the changes
					programOptionBytes();
				}
			});

			// The button labelled "Read" re-reads the device; a successful read clears pending
			// edits.
			reset.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(final ActionEvent event) {
					refreshOptionBytes();
				}
			});
		}

	}

	/**
	 * Display Option Bytes
	 */
	@SuppressWarnings("unchecked")
	public void displayOptionBytes() {

		// Fresh list, scroll pane and box on every call, so the previous layout is not reused.
		tables = new ArrayList<TableView<OptionBytesModel>>();
		scroll = new ScrollPane();
		vbox = new VBox();

		boolean isEmptyCategory=false; // We don't want to have an empty category displayed

		// tableHeight sums per-row height units for one category and is reset after each pane; k
		// is shared by the bit loops below.
		int tableHeight = 0,k;

		//  ---------  Keep the first bit so it can be put back when TZEN is set

		Bit oldValues = periph.getBanks().get(0).getCategories().get(0).getBits().get(0);

		// Needs bank 0, category 0 and bit 0 to exist: the first bit was taken just above and the
		// TZEN branch may put it back at index 0.
		for(int i = 0; i < periph.getBanks().size(); i++) {
			for(int j = 0; j < periph.getBanks().get(i).getCategories().size(); j++) {

				isEmptyCategory = periph.getBanks().get(i).getCategories().get(j).getBits().isEmpty();
				// Empty categories are removed from the model itself; j-- makes the loop visit the
				// category that shifts into index j.
				if(isEmptyCategory) {
					periph.getBanks().get(i).getCategories().remove(j--);
					continue;
				}

				// The TZEN scan and the first-bit value adjustment run only for device ids 0x472
				// and 0x482.
				if(configController.b.deviceId ==0x472 || configController.b.deviceId ==0x482) {

					// isTZEN is a field, so once a TZEN bit with a nonzero value is found, all
					// later bits and categories are skipped. Example: bits [A, TZEN=1, B] give 0
					// after A, 1 after TZEN, and B is skipped.
					for (k = 0; k < periph.getBanks().get(i).getCategories().get(j).getBits().size(); k++) {

						// --------- if TZEN is already found,  we do not want to check other bits for it
						if (isTZEN != 0)
							continue;

						if (periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getName().equalsIgnoreCase("TZEN"))
							isTZEN = periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getBitValue();
						else
							isTZEN = 0;
					}

					// ----------- Drop the second value of the first bit if TZEN=0 --------

					if (isTZEN == 0 && periph.getBanks().get(i).getCategories().get(j).getName().equalsIgnoreCase("User Configuration")) {
						// With TZEN at 0 in the "User Configuration" category, the first bit loses
						// its value at index 1 when it has more than 3 values; 4 values become 3,
						// so this trims only once.
						if(periph.getBanks().get(0).getCategories().get(0).getBits().get(0).getValues().size() > 3) {
							periph.getBanks().get(0).getCategories().get(0).getBits().get(0).getValues().remove(1);
						}
					}
					else if (isTZEN == 1 && periph.getBanks().get(i).getCategories().get(j).getName().equalsIgnoreCase("User Configuration")) {
						// With TZEN at 1, the saved first bit is put back when it holds fewer than
						// 4 values.
						if(periph.getBanks().get(0).getCategories().get(0).getBits().get(0).getValues().size() < 4) {
							periph.getBanks().get(0).getCategories().get(0).getBits().set(0, oldValues);
						}
					}
				}

				//Create the UI Table
				int maxCount = 0;
				// Column order from prepareTable is Name, Value, Description; the indexes below
				// rely on it.
				TableView<OptionBytesModel> table = prepareTable();

				ObservableList<OptionBytesModel> data = FXCollections.observableArrayList();
				table.setItems(data);

				// Column 1 holds the Bit itself; OptionBytesCell chooses the editor from the bit's
				// display type.
				TableColumn<OptionBytesModel, Bit> val  = (TableColumn<OptionBytesModel, Bit>)table.getColumns().get(1);
				val.setCellFactory(new Callback<TableColumn<OptionBytesModel, Bit>, TableCell<OptionBytesModel, Bit>>() 
				{
					@Override public TableCell<OptionBytesModel, Bit> call(TableColumn<OptionBytesModel, Bit> column) 
					{
						return new OptionBytesCell();
					}
				});

				OptionBytesModel ob = null;
				String bitDescription = "";

				//Create for each bit a model that will be inserted in the UI table
				for(k = 0; k < periph.getBanks().get(i).getCategories().get(j).getBits().size(); k++) 
				{
					// A non-empty description gets a trailing newline, then each ". " becomes a
					// line break: "Foo. Bar" becomes "Foo\nBar\n".
					bitDescription = periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getDescription();
					bitDescription = bitDescription.isEmpty() ? bitDescription : bitDescription + "\n";
					bitDescription = bitDescription.replace(". ", "\n");

					//CheckBox
					if(periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getDisplay() == DisplayNode.CHECKBOX) 
					{
						// Checkbox bits get one more blank line before their per-value lines.
						bitDescription = bitDescription.isEmpty() ? bitDescription : bitDescription + "\n";
						for(int l = 0; l < periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getValues().size(); l++) {
							String valueDescription = periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getValues().get(l).getDescription();

							// Only value descriptions longer than 100 characters are split; each
							// '.' is followed by a newline and 20 spaces of indent.
							String newString = new String();
							// break the description after each '.' if it is longer than 100 chars
							for (int ii = 0; ii < valueDescription.length(); ii++) 
							{
								newString += valueDescription.charAt(ii);
								if (valueDescription.charAt(ii) == '.' && valueDescription.length() > 100)
									newString += "\n                    ";
							}
							valueDescription = newString;

							// Value 0 gets the "Unchecked" prefix and value 1 the "Checked"
							// prefix. Other values are appended without prefix or newline, and
							// empty descriptions add nothing.
							if(periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getValues().get(l).getValue() == 0 && !valueDescription.isEmpty())
								valueDescription = "Unchecked : " + valueDescription + "\n";
							if(periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getValues().get(l).getValue() == 1 && !valueDescription.isEmpty())
								valueDescription = "Checked     : " + valueDescription + "\n";
							bitDescription += valueDescription;
						}
					}

					//ComboBox
					else if(periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getDisplay() == DisplayNode.COMBOBOX)
					{
						for(int l = 0; l < periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getValues().size(); l++) 
						{
							// One line per allowed value, with the value as uppercase hex: value
							// 10 with description "Level" gives "A : Level\n".
							String valueDescription = Integer.toHexString(periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getValues().get(l).getValue()).toUpperCase() + " : " + periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getValues().get(l).getDescription() + "\n";
							bitDescription += valueDescription;
						}
					}

					//New Model
					ob = new OptionBytesModel(periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getName(), periph.getBanks().get(i).getCategories().get(j).getBits().get(k),bitDescription);
					// The model keeps the Bit object, so the value cell edits and shows that same
					// bit.
					data.add(ob);

					// count is the number of newlines in this row's description, and maxCount is
					// the running maximum within the category. Each row adds maxCount+4, so rows
					// with 2, 5 and 1 newlines add 6, 9 and 9, giving 24.
					final int count = bitDescription.length() - bitDescription.replace("\n", "").length();
					maxCount = (count > maxCount )? count : maxCount ;

					// For TEXTFIELDS bits the value column widens to 30% and the description
					// shrinks to 53.5% of the table width, making room for the two fields.
					tableHeight += (maxCount+4);

					//To handle srt and stp(adresses displayed in a textfield)
					if(periph.getBanks().get(i).getCategories().get(j).getBits().get(k).getDisplay() == DisplayNode.TEXTFIELDS) 
					{
						((TableColumn<?, ?>)table.getColumns().get(1)).prefWidthProperty().bind(table.widthProperty().multiply(0.30));  // 30% width
						((TableColumn<?, ?>)table.getColumns().get(2)).minWidthProperty().bind(table.widthProperty().multiply(0.535)); // 53.5% width
					}

				}

				// One collapsed pane per category, titled with the category name; its width
				// follows this panel minus 2 pixels.
				TitledPane tPane = new TitledPane(periph.getBanks().get(i).getCategories().get(j).getName(),table);
				tPane.setExpanded(false);
				tPane.prefWidthProperty().bind(this.widthProperty().add(-2));

				// The height is bound, so it follows the row count: fixed cell size times rows,
				// plus 70, plus tableHeight times 6. With tableHeight 24 the constant part is 70 +
				// 144 = 214.
				table.prefHeightProperty().bind(   table.fixedCellSizeProperty().multiply(Bindings.size(table.getItems())).add(  70 + tableHeight * 6 )  );

				// Reset so the next category starts its height sum at zero.
				tableHeight=0;

				vbox.getChildren().add(tPane);
				VBox.setVgrow(tPane, Priority.ALWAYS);
				// Only non-empty categories get this far, so tables lines up with the displayed
				// categories in order.
				if(!isEmptyCategory)
					tables.add(table);
			}
		}

		scroll.setContent(vbox);
		VBox.setVgrow(scroll, Priority.ALWAYS);
		// Horizontal scrolling is turned off; columns size from the table width instead.
		scroll.setHbarPolicy(ScrollBarPolicy.NEVER);
	}

	/**
	 * Refresh Option Bytes
	 */
	public void refreshOptionBytes() {

		// The monitor is paused for the read and restarted on both exits: the error return and the
		// end of the method.
		configController.stopConnectionMonitor();
		//Retrieve Option Bytes
		Peripheral periph = OptionBytesAdapter.initOptionBytes();

		// The local periph holds only the fresh read. On failure an error alert owned by the Read
		// button's window blocks, and writeCmd is kept because the method returns before the
		// reset.
		if(periph == null)
		{
			// option bytes could not be read
			Alert message = new Alert(AlertType.ERROR,"Unable to read Option bytes");
			message.setHeaderText(null);
			message.initOwner(reset.getScene().getWindow());
			message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			message.showAndWait();
			configController.startConnectionMonitor();
			return;
		}

		int oldCategoriesNb =0;
		int newCategoriesNb = 0;

		boolean isEmptyCategory = false;
		// Counts the non-empty categories of the fresh read so the count can be compared with the
		// tables on screen.
		for(int i = 0; i < periph.getBanks().size(); i++) {
			for(int j = 0; j < periph.getBanks().get(i).getCategories().size(); j++) {

				isEmptyCategory = periph.getBanks().get(i).getCategories().get(j).getBits().isEmpty();
				if(isEmptyCategory)
					periph.getBanks().get(i).getCategories().remove(j);
				else
					newCategoriesNb +=1;
			}
		}

		oldCategoriesNb = tables.size();

		//Table contains all Option Bytes Bits
		if(oldCategoriesNb == newCategoriesNb && !writeCmd.contains("TZEN=1")) {
			OptionBytesAdapter.updateOptionBytes(periph, this.periph);

			//Refresh each table
			for(int i = 0; i < tables.size(); i++) {
				// refresh makes each cell run updateItem again, which rebuilds its editor from the
				// updated Bit.
				tables.get(i).refresh();
			}
		}
		else {
			mainController.addLogMessage("Option byte refresh");

			// The new window's constructor reads the device again itself and rebuilds the
			// TZEN-dependent layout.
			mainController.optionBytes = new OptionBytesWindow(configController, mainController);
			mainController.displayOptionBytesWindow();
		}
		configController.startConnectionMonitor();
		mainController.setProgress(1);
		// Cleared after either branch, so tokens already written or discarded are not sent again.
		writeCmd = "-ob ";
	}


	/**
	 * Write Option Bytes
	 */
	private void programOptionBytes() {

		//Confirm to protect level2
		if(writeCmd.contains("RDP=204") || writeCmd.contains("rdp=204")) {

			// A pending "RDP=204" (either case) needs two confirmations. Cancel in either dialog
			// ends the method before anything is written; only an explicit Cancel stops it.
			Alert alert = new Alert(AlertType.CONFIRMATION,"When enabling read protection level 2, it's no more possible to go back to level 1 or 0!\nAll debug features will be disabled FOREVER");
			alert.setHeaderText(null);
			alert.initOwner(apply.getScene().getWindow());
			alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			Optional<ButtonType> result =alert.showAndWait();
			if (result.isPresent() && result.get() == ButtonType.CANCEL) {
				return;
			}
			if (result.isPresent() && result.get() == ButtonType.OK) {
				Alert alert2 = new Alert(AlertType.CONFIRMATION,"Are you sure ?\nAll debug features will be disabled FOREVER");
				alert2.setHeaderText(null);
				alert2.initOwner(apply.getScene().getWindow());
				alert2.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				result = alert2.showAndWait();
				if (result.isPresent() && result.get() == ButtonType.CANCEL) {
					return;
				}
			}
		}

		// Boot Lock
		if((writeCmd.contains("BOOT_LOCK=1") || writeCmd.contains("boot_lock=1")) && (configController.b.deviceId ==0x472 || configController.b.deviceId ==0x482) )
		{
			// BOOT_LOCK=1 is confirmed twice, but only for device ids 0x472 and 0x482.
			Alert alert = new Alert(AlertType.CONFIRMATION,"When enabling BOOT_LOCK, the boot is always forced to base address value programmed in SECBOOTADD0 !\nIt may prevent disabling TrustZone and RDP.");
			alert.setHeaderText(null);
			alert.initOwner(apply.getScene().getWindow());
			alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			Optional<ButtonType> result =alert.showAndWait();
			if (result.isPresent() && result.get() == ButtonType.CANCEL) {
				return;
			}
			if (result.isPresent() && result.get() == ButtonType.OK) {
				Alert alert2 = new Alert(AlertType.CONFIRMATION,"Are you sure ?\nYour device may be lost FOREVER");
				alert2.setHeaderText(null);
				alert2.initOwner(apply.getScene().getWindow());
				alert2.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				result = alert2.showAndWait();
				if (result.isPresent() && result.get() == ButtonType.CANCEL) {
					return;
				}
			}
		}

		//Confirm RDP while TrustZone is active
		if(writeCmd.contains("RDP") && !writeCmd.contains("RDP=170") && isTZEN==1 && (configController.b.deviceId ==0x472 || configController.b.deviceId ==0x482) ) {

			// Shown when the command sets RDP to anything but 170 while isTZEN is 1 on device
			// 0x472 or 0x482. The 0x472 text adds the nSWBOOT0 advice.
			Alert alert;
			if (configController.b.deviceId ==0x472)
				alert = new Alert(AlertType.CONFIRMATION,"Enabling RDP when TrustZone is active !\nIf no valid secure code booting and calling non-secure code, it may prevent disabling TrustZone and RDP.\nWe strongly recommend that you keep nSWBOOT0 checked in order to be able to switch manually boot address from FLASH to RSS using external BOOT0 Pin.");
			else
				alert = new Alert(AlertType.CONFIRMATION,"Enabling RDP when TrustZone is active !\nIf no valid secure code booting and calling non-secure code, it may prevent disabling TrustZone and RDP.");
			alert.setHeaderText(null);
			alert.initOwner(apply.getScene().getWindow());
			alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			Optional<ButtonType> result =alert.showAndWait();
			if (result.isPresent() && result.get() == ButtonType.CANCEL) {
				return;
			}
			if (result.isPresent() && result.get() == ButtonType.OK) {
				Alert alert2 = new Alert(AlertType.CONFIRMATION,"Are you sure ?\nYour device may be lost FOREVER ");
				alert2.setHeaderText(null);
				alert2.initOwner(apply.getScene().getWindow());
				alert2.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				result = alert2.showAndWait();
				if (result.isPresent() && result.get() == ButtonType.CANCEL) {
					return;
				}

			}

		}
		// && binds tighter than ||, so a SEC_AREA_START token triggers these dialogs on any
		// device. SEC_AREA_END triggers them only for 0x450, 0x480 and 0x483, and only those
		// devices get the first message.
		if(writeCmd.contains("SEC_AREA_START") || writeCmd.contains("SEC_AREA_END") && (configController.b.deviceId ==0x450 ||configController.b.deviceId ==0x480||configController.b.deviceId ==0x483)) {

			Alert alert;
			if (configController.b.deviceId ==0x450 ||configController.b.deviceId ==0x480||configController.b.deviceId ==0x483)
				alert = new Alert(AlertType.CONFIRMATION,"You must put a valid code in the secure area");
			else
				alert = new Alert(AlertType.CONFIRMATION,"You will be no more able to recover you data !\n if you are conscious about that then Go ahead .");
			alert.setHeaderText(null);
			alert.initOwner(apply.getScene().getWindow());
			alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			Optional<ButtonType> result =alert.showAndWait();
			if (result.isPresent() && result.get() == ButtonType.CANCEL) {
				return;
			}
			if (result.isPresent() && result.get() == ButtonType.OK) {
				Alert alert2 = new Alert(AlertType.CONFIRMATION,"You can lose your device if you don't be careful !\n if you are conscious about that then Go ahead .");
				alert2.setHeaderText(null);
				alert2.initOwner(apply.getScene().getWindow());
				alert2.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				result = alert2.showAndWait();
				if (result.isPresent() && result.get() == ButtonType.CANCEL) {
					return;
				}
			}

		}


		//If the user changed some Option Bytes, write them
		if(writeCmd != "-ob ") {
			// The full command is logged before the write starts.
			mainController.addLogMessage("Option byte command : " + writeCmd);

			// Connection controls and both buttons stay disabled until succeeded re-enables them.
			configController.disableConnection(true);
			apply.setDisable(true);
			reset.setDisable(true);

			// For a device still connected after the write, the monitor is restarted by the
			// refreshOptionBytes call in succeeded.
			configController.stopConnectionMonitor();

			// call runs writeOptionBytes on the worker thread. succeeded runs on the JavaFX
			// application thread, so it may touch the UI.
			Task<Integer> obWrite = new Task<Integer>() {
				int writeStatus = 0;
				@Override protected Integer call() throws Exception 
				{
					// Status 0 leads to the "100%" progress branch below; any other value leads to
					// the "0%" branch.
					writeStatus = OptionBytesAdapter.writeOptionBytes(writeCmd);
					return writeStatus;
				}

				protected void succeeded()
				{
					if(getValue()!= 0)
						mainController.setProgress(2);

					configController.disableConnection(false);
					apply.setDisable(false);
					reset.setDisable(false);

					//Check whether the device is still connected or not
					Programmer programmer = Programmer.getInstance();

					// If the device no longer answers, the tool disconnects instead of re-reading.
					if(programmer.checkDeviceConnection()==0)
					{
						configController.disconnect();
						mainController.setProgress(1);
					}
					else
					{
						// Runs while writeCmd still holds the written command, so a written
						// "TZEN=1" forces a full rebuild. This call also clears writeCmd and
						// restarts the monitor.
						refreshOptionBytes();
						
						//Update progressbar 
						if (writeStatus == 0) {
							mainController.setProgress(1);
							mainController.percent.setText("100%");
						}
						else {
							mainController.setProgress(2);
							mainController.percent.setText("0%");

						}
					}
				}


			};
			// A daemon thread does not keep the JVM running if the application exits during a
			// write.
			Thread obWriteThread = new Thread(obWrite, "Option bytes programming");
			obWriteThread.setDaemon(true);
			obWriteThread.start();
		}

	}

	/**
	 *  Preparation of Table
	 */
	private TableView<OptionBytesModel> prepareTable() {

		// displayOptionBytes and the cells rely on this column order: 0 name, 1 value, 2
		// description.
		TableView<OptionBytesModel> table = new TableView<OptionBytesModel>();
		TableColumn<OptionBytesModel, String> nameCol = new TableColumn<OptionBytesModel, String>("Name");
		TableColumn<OptionBytesModel, Bit> valueCol = new TableColumn<OptionBytesModel, Bit>("Value");
		TableColumn<OptionBytesModel, String> descriptionCol = new TableColumn<OptionBytesModel, String>("Description");

		// PropertyValueFactory looks up the named property on each OptionBytesModel by JavaFX
		// naming convention.
		nameCol.setCellValueFactory(new PropertyValueFactory<OptionBytesModel, String>("name"));
		valueCol.setCellValueFactory(new PropertyValueFactory<OptionBytesModel, Bit>("value"));
		descriptionCol.setCellValueFactory(new PropertyValueFactory<OptionBytesModel, String>("description"));

		nameCol.setSortable(false);
		valueCol.setSortable(false);
		descriptionCol.setSortable(false);

		table.getColumns().add(nameCol);
		table.getColumns().add(valueCol);
		table.getColumns().add(descriptionCol);

		// Widths are fractions of the table width: 15% + 20% + 63.5% = 98.5%.
		nameCol.prefWidthProperty().bind(table.widthProperty().multiply(0.15)); // 15% width
		valueCol.prefWidthProperty().bind(table.widthProperty().multiply(0.20)); // 20% width
		descriptionCol.minWidthProperty().bind(table.widthProperty().multiply(0.635)); // 63.5% width

		valueCol.setStyle( "-fx-padding: 8;");

		//Change alignment for first coulm
		nameCol.setCellFactory(new Callback<TableColumn<OptionBytesModel, String>, TableCell<OptionBytesModel, String>>() 
		{
			@Override 
			public TableCell<OptionBytesModel, String> call(TableColumn<OptionBytesModel, String>  column)
			{
				TableCell<OptionBytesModel, String> t = new TableCell<OptionBytesModel,String>() 
				{
					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						// Empty rows show no text, a null item shows an empty string, and wrapping
						// lets multi-line descriptions show in full.
						setText(empty ? null : getItem() == null ? "" : getItem().toString());
						setWrapText(true);
					}
				};
				t.setAlignment(Pos.BASELINE_CENTER);
				return t;
			}
		});

		//Change alignment for third coulm
		descriptionCol.setCellFactory(new Callback<TableColumn<OptionBytesModel, String>, TableCell<OptionBytesModel, String>>() 
		{
			@Override 
			public TableCell<OptionBytesModel, String> call(TableColumn<OptionBytesModel, String> column)
			{
				TableCell<OptionBytesModel, String> t = new TableCell<OptionBytesModel,String>()
				{
					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						setText(empty ? null : getItem() == null ? "" : getItem().toString());
						setWrapText(true);
					}
				};
				t.setAlignment(Pos.CENTER_LEFT);
				return t;
			}
		});

		table.setId("OBTable");
		table.setEditable(true);
		// With no selection model, rows cannot be selected; only the editors react to input.
		table.setSelectionModel(null);
		nameCol.setSortable(false);
		valueCol.setSortable(false);
		descriptionCol.setSortable(false);
		return table;
	}

	/**
	 * TableView reuses cells across rows, so each updateItem builds a fresh editor for the current
	 * bit. Every listener reads the bit name from column 0 at the cell's current index when it
	 * fires.
	 */
	private class OptionBytesCell extends TableCell<OptionBytesModel, Bit> {

		private CheckBox check;
		/**
		 * Kept as a field so check() can detach it while setting the state in code.
		 */
		private ChangeListener<Boolean> listener;
		private ComboBox<String> combo;
		/**
		 * Attached to the combo only after the current value is selected, so showing the value
		 * writes no token.
		 */
		private EventHandler<ActionEvent> handler;
		private TextField text1, text2;
		private HBox hbox;

		private ChangeListener<String> text1Listener = null;
		private ChangeListener<String> text2Listener = null;

		private TextField text;

		@Override
		protected void updateItem(Bit item, boolean empty) {

			super.updateItem(item, empty);

			if(item != null) 
			{				
				if(this.isEmpty()) 
				{
					this.setText(null);
					this.setGraphic(null);
				}

				else 
				{

					// --------------  CheckBox Creation  ----------------------  
					if(item.getDisplay() == DisplayNode.CHECKBOX) 
					{

						checkBoxCell();// ---------------------------  Generate a new Checkbox for the cell ---------------------------   

						// check() sets the shown state with the listener detached, so displaying a
						// bit adds nothing to writeCmd.
						if(item.getBitValue() == 0) 
							this.check(false);
						else 
							this.check(true);

						this.setGraphic(check);
					}

					// ---------------------------  ComboBox Creation  -----------------------------
					else if(item.getDisplay() == DisplayNode.COMBOBOX) 
					{
						comboBoxCell();

						// Items are the bit's allowed values in uppercase hex, for example 10
						// becomes "A".
						for(int i = 0; i < item.getValues().size(); i++) 
							combo.getItems().add(Integer.toHexString(item.getValues().get(i).getValue()).toUpperCase());

						combo.setOnAction(null);
						combo.getSelectionModel().select(Integer.toHexString(item.getBitValue()).toUpperCase()); // selecting the item to display
						combo.setOnAction(handler);

						this.setGraphic(combo);
					}

					// ---------------------------  to handle srt and stp(adresses displayed in a textfield)  -----------------------------
					else if(item.getDisplay() == DisplayNode.TEXTFIELDS) 
					{
						// Value and address are linked by address = value × multiplier + offset:
						// value 0x3 with multiplier 4 and offset 0x100 gives 0x10C.
						final int multiplier = item.getEquation().getMultiplier();
						final int offset = item.getEquation().getOffset();

						twoTextFieldsCell(multiplier,offset);

						// These first setText calls see an empty old value, so the listeners fill
						// the fields without adding a token.
						text1.setText("0x" + Integer.toHexString(item.getBitValue()));
						text2.setText("0x" + Integer.toHexString(item.getBitValue() * multiplier + offset));	

						this.setGraphic(hbox);
					}

					else
					{
						// Any other display type gets one hex text field.
						textFieldCell();
						text.setText( "0x"+Integer.toHexString(item.getBitValue()) );
						this.setGraphic(text);
					}
				}
			}
		}

		// ---------------------------  CheckBox Activity  ---------------------------
		@SuppressWarnings("unchecked")
		private void checkBoxCell() {
			// A new CheckBox per update, so a listener attached for an earlier row is not reused.
			check = new CheckBox();
			this.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			this.setAlignment(Pos.CENTER);
			this.setEditable(true);

			// Update writeCmd whenever the CheckBox state changes

			listener = new ChangeListener<Boolean>() {
				@Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {                     

					// Column 0 of this cell's row holds the bit name used as the command key.
					String name = ((TableColumn<OptionBytesModel,String>)getTableView().getColumns().get(0)).getCellData(getIndex()); 

					// Section to "RDP" display ---------------------------------------
					if(name.equalsIgnoreCase("RDP"))
					{
						// For RDP the earlier token is removed first, then checked adds 0xBB and
						// unchecked adds 0xA5: "-ob RDP=0xBB " becomes "-ob RDP=0xA5 " after
						// unchecking.
						if(writeCmd.contains(name)) writeCmd = writeCmd.replaceFirst( name + "=((0xBB)|(0xA5)) ", "");

						if(newValue)
						{	writeCmd += name + "=0xBB ";
						}
						else
						{	writeCmd += name + "=0xA5 ";
						}
					}
					else  // all other ones
					{
						// The leading space makes a name match only at the start of a token, so
						// "X" does not hit "NX". Toggling X turns "-ob  X=1 " into "-ob  X=0 ".
						name='\u0020'+name;
						if(writeCmd.contains(name)) writeCmd = writeCmd.replaceFirst( name + "=(0|1) ", "");
						if(newValue)
						{	writeCmd += name + "=1 ";
						}
						else
						{	writeCmd += name + "=0 ";
						}
					}
				}      
			};
			check.selectedProperty().addListener(listener); 
		}


		// ---------------------------  ComboBx Activity  ---------------------------
		@SuppressWarnings("unchecked")
		private void comboBoxCell() {

			combo = new ComboBox<String>();
			this.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			this.setAlignment(Pos.CENTER);
			this.setEditable(true);

			// The selected hex item is written in decimal after any earlier decimal token for this
			// name is removed: choosing "A" appends " NAME=10 ".
			handler = new EventHandler<ActionEvent>() {
				public void handle(ActionEvent event) {

					String name = ((TableColumn<OptionBytesModel,String>)getTableView().getColumns().get(0)).getCellData(getIndex());

					if(writeCmd.contains(" " + name + "=")) writeCmd = writeCmd.replaceFirst( '\u0020' + name + "=([0-9]+) ", "");

					writeCmd +=  '\u0020' + name + "=" + Integer.parseInt(combo.getSelectionModel().getSelectedItem(), 16) + " ";
				}  
			};
		}

		// --------------  TwoTextFields Equation Manager  --------------------------
		@SuppressWarnings("unchecked")
		private void twoTextFieldsCell(final int multiplier,final int offset) {

			// text1 holds the value and text2 the derived address; their listeners update each
			// other.
			text1 = new TextField(); // left : Value
			text1.setMaxWidth(60);
			text2 = new TextField();              // right: Address
			text2.setMaxWidth(100);

			HBox hbox1 = new HBox(new Label("Value"), text1);
			hbox1.setSpacing(2);
			hbox1.setAlignment(Pos.CENTER);
			HBox hbox2 = new HBox(new Label("Address"), text2);
			hbox2.setSpacing(2);
			hbox2.setAlignment(Pos.CENTER);

			hbox = new HBox();
			hbox.setSpacing(10);
			hbox.getChildren().addAll(hbox1,hbox2);
			hbox.setAlignment(Pos.CENTER);

			this.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			this.setEditable(true);

			// Reacts only to "0x" followed by more characters. It detaches text2Listener so the
			// computed address does not feed back, then re-attaches it inside runLater after
			// setting the address.
			text1Listener = new ChangeListener<String>() {
				public void changed(ObservableValue<? extends String> observable, final String oldValue, String newValue) 
				{
					if(newValue.startsWith("0x") &&  newValue.length() > 2 )
					{
						text2.textProperty().removeListener(text2Listener);
						int newInt=0;
						try{
							newInt = Integer.decode(newValue);
						}catch(NumberFormatException e) { 
							return;
						}
						// Example: "0x3" with multiplier 4 and offset 0x100 gives 0x10C in the
						// address field.
						final int value = newInt * multiplier + offset;

						Platform.runLater(new Runnable() 
						{
							@Override
							public void run() {
								text2.setText("0x" + Integer.toHexString(value));
								text2.textProperty().addListener(text2Listener);
							}
						});

						// An empty old value means the field is being filled for display, so only
						// real edits replace the earlier hex or decimal token and append
						// NAME=<value text>.
						if(!oldValue.isEmpty())
						{
							if(!newValue.equals(oldValue))
							{							

								String name = ((TableColumn<OptionBytesModel,String>)getTableView().getColumns().get(0)).getCellData(getIndex());

								if(writeCmd.contains(name)) writeCmd = writeCmd.replaceFirst( name + "=((0x[0-9a-fA-F]{1,8})|[0-9]+) ", "");

								writeCmd +=  name + "=" + text1.getText() + " "; // the changed value by the user
							}
						}
					} 
				}
			};

			// The inverse mapping uses integer division and shows "0x0" for negative results:
			// 0x10E with offset 0x100 and multiplier 4 gives 14/4 = 3. The token is built from
			// text1 inside runLater, so the command carries the value, not the address.
			text2Listener = new ChangeListener<String>() 
			{
				public void changed(ObservableValue<? extends String> observable, final String oldValue, String newValue) 
				{
					if(newValue.startsWith("0x") &&  newValue.length() > 2)
					{
						text1.textProperty().removeListener(text1Listener);
						int newInt=0;
						try{
							newInt = Integer.decode(newValue);
						}catch(NumberFormatException e) { 
							return;
						}

						final int value = (newInt - offset) / multiplier;

						Platform.runLater(new Runnable() 
						{

							@Override public void run() 
							{
								if(value < 0) text1.setText("0x0");
								else text1.setText("0x" + Integer.toHexString(value));

								text1.textProperty().addListener(text1Listener);

								if(!oldValue.isEmpty() && getIndex() >= 0)
								{
									if(!newValue.equals(oldValue))
									{		
										String name = ((TableColumn<OptionBytesModel,String>)getTableView().getColumns().get(0)).getCellData(getIndex());

										if(writeCmd.contains(name)) writeCmd = writeCmd.replaceFirst( name + "=((0x[0-9a-fA-F]{1,8})|[0-9]+) ", "");

										writeCmd +=  name + "=" + text1.getText() + " ";
									}
								}
							}
						});

					} 
				}
			};

			text1.textProperty().addListener(text1Listener);
			text2.textProperty().addListener(text2Listener);

			// Text with any character outside hex digits is reduced to hex digits and 'x': "0x1G"
			// becomes "0x1". The 'x' is kept, so "0x1F" is set back unchanged.
			text1.textProperty().addListener(new ChangeListener<String>() {
				@Override 
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
				{
					if (!newValue.matches("[0-9a-fA-F]*")) 
						text1.setText(newValue.replaceAll("[^0-9a-fA-Fx]", ""));
				}
			});

			text2.textProperty().addListener(new ChangeListener<String>() {
				@Override 
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
				{
					if (!newValue.matches("[0-9a-fA-F]*")) 
						text2.setText(newValue.replaceAll("[^0-9a-fA-Fx]", ""));
				}
			});
		}

		// --------------  TextField Creation  --------------------------

		private void textFieldCell() {

			// A single hex field whose text becomes the bit's token; it is created fresh on each
			// update.
			text = new TextField(); 
			text.setMaxWidth(100);

			this.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			this.setAlignment(Pos.CENTER);
			this.setEditable(true);

			text.textProperty().addListener(new ChangeListener<String>() 
			{
				@SuppressWarnings("unchecked")
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
				{

					// Only "0x" text that NumberUtils.isCreatable accepts is used, for example
					// "0x1F". The display-time fill with an empty old value is skipped, and an
					// earlier hex or decimal token is replaced.
					if(newValue.startsWith("0x") &&  newValue.length() > 2 )
					{ 
						if(!NumberUtils.isCreatable(newValue)){
							return;
						}
						if(!oldValue.isEmpty()) // to solve the first input from user
						{
							if(!newValue.equals(oldValue))
							{		
								String name;
								name = ((TableColumn<OptionBytesModel,String>)getTableView().getColumns().get(0)).getCellData(getIndex());

								if(writeCmd.contains(name)) writeCmd = writeCmd.replaceFirst( name + "=((0x[0-9a-fA-F]{1,8})|[0-9]+) ", ""); // to remove the old cmd name and its value
								writeCmd +=  name + "=" + text.getText() + " ";

							}
						}
					} 
				}
			});

			// Same filter as the linked fields: only hex digits and 'x' are kept.
			text.textProperty().addListener(new ChangeListener<String>() 
			{
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
				{
					if (!newValue.matches("[0-9a-fA-F]*")) 
						text.setText(newValue.replaceAll("[^0-9a-fA-Fx]", ""));				
				}
			});
		}

		// ---------------------------  Set the CheckBox without triggering the listener  ---------------------------
		private void check(boolean value) {
			// Detaching around setSelected keeps a programmatic state change from editing
			// writeCmd.
			check.selectedProperty().removeListener(listener); 
			check.setSelected(value); 
			check.selectedProperty().addListener(listener);
		}
	}
}
