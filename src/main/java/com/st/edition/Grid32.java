package com.st.edition;

import com.st.api.Programmer;
import com.st.controllers.ConfigController;
import com.st.controllers.EditionController;
import com.st.controllers.MainWindowController;
import com.st.files.FileData;
import com.st.files.FileTsvData;
import com.st.files.FileType;
import com.st.files.PartitionData;
import com.st.files.PartitionInfo;
import com.st.files.SegmentData;
import com.sun.jna.Memory;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.converter.DefaultStringConverter;

/**
 * Hexadecimal grid of the device memory or of an opened file, 32-bit words by line of 16 bytes;
 * it also lists the partitions of a TSV file or of an MPU reached over DFU.
 */
public class Grid32 extends TableView<GridModel32> {

	/** bytes of the last device memory read, null if the read failed or the grid was cleared */
	public static byte[] lastDataRead = null;

	/** hexadecimal value (without 0x) to highlight */
	public static String patternFind = "";

	/** the cells equal to patternFind are highlighted */
	public static boolean isGridFind = false;

	/** rows of the grid */
	public ObservableList<GridModel32> data = FXCollections.observableArrayList();

	/** opened file, null for the device memory */
	private final FileType file;

	/** number of bytes shown in a cell */
	private final int width;

	/** last device read, re-done after a cell is written */
	private Task<byte[]> reading = null;
	private int address, size;
	private EditionController editionController;
	private MainWindowController mainController;

	private final Programmer programmer = Programmer.getInstance();

	public Grid32(FileType file)
	{
		this(file, 4);
	}

	Grid32(FileType file, int width)
	{
		this.file = file;
		this.width = width;
		setItems(data);
		setEditable(file == null);
		getSelectionModel().setCellSelectionEnabled(true);
		setStyle("-fx-font-family: monospace;");
	}

	public boolean isDevice() {
		return file == null;
	}

	public FileData getFileData() {
		return (FileData) file;
	}

	public int getFileType() {
		return file.fileType;
	}

	/**
	 * Read the target memory in a background task and show it
	 * @param address first address to read
	 * @param size number of bytes to read
	 */
	public void readDeviceMemory(int address, int size, ConfigController ccontroller, EditionController econtroller, MainWindowController mcontroller)
	{
		this.address = address;
		this.size = size;
		editionController = econtroller;
		mainController = mcontroller;
		accessDevice(null, 0);
	}

	/**
	 * Write bytes to the target if any, then read the grid's memory again, in a background task
	 * @param bytes bytes to write, or null
	 * @param at address where the bytes are written
	 */
	private void accessDevice(byte[] bytes, int at)
	{
		int address = this.address, size = this.size;
		mainController.setProgress(-1);
		editionController.disableConnectionForEdition(true);
		editionController.disableRead(true);
		reading = new Task<byte[]>() {
			private int status = 0;

			@Override
			protected byte[] call()
			{
				if (bytes != null)
				{
					Memory memory = new Memory(bytes.length);
					memory.write(0, bytes, 0, bytes.length);
					status = programmer.WriteMemory(at, memory, bytes.length);
				}
				PointerByReference pointer = new PointerByReference();
				if (programmer.ReadMemory(address, pointer, size) != 0) return null;
				return pointer.getValue().getByteArray(0, size);
			}

			@Override
			protected void succeeded()
			{
				editionController.disableConnectionForEdition(false);
				editionController.disableRead(false);
				lastDataRead = getValue();
				showMemory(lastDataRead == null ? Map.of() : Map.of(address, lastDataRead));
				mainController.setProgress(lastDataRead == null || status != 0 ? 2 : 1);
			}
		};
		Thread thread = new Thread(reading, "Read memory");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Show the part of the opened file found between address and address + size
	 */
	public void readDataFromFile(int address, int size, ConfigController ccontroller)
	{
		showMemory(fileBytes(address, size));
	}

	/**
	 * Show the partitions of the opened TSV file, each with a check box selecting it for download
	 */
	public void readDataFromTSV(ConfigController ccontroller)
	{
		TableColumn<GridModel32, Boolean> sel = new TableColumn<>();
		sel.setCellValueFactory(row -> row.getValue().sel);
		sel.setCellFactory(CheckBoxTableCell.forTableColumn(sel));
		setEditable(true);
		getColumns().setAll(Arrays.asList(sel, column("Opt", 0), column("Id", 1), column("Name", 2), column("Type", 3),
				column("IP", 4), column("Offset", 5), column("Binary", 6)));
		data.clear();
		for (PartitionData p : ((FileTsvData) file).partitions)
		{
			data.add(new GridModel32(p.getOpt(), String.format("0x%02X", p.getPhaseID()), p.getPartName(), p.getPartType(),
					p.getPartIp(), String.format("0x%08X", p.getOffset()), p.getBinary().toString()));
		}
	}

	/**
	 * Show the partitions of the MPU found by ConfigController.fillAltSettingInfo
	 */
	public void displayPartitionInfo(ConfigController ccontroller)
	{
		getColumns().setAll(Arrays.asList(column("ID", 0), column("Name", 1), column("Size", 2), column("Access rights", 3)));
		data.clear();
		for (PartitionInfo p : ccontroller.partitionInfoG)
		{
			data.add(new GridModel32(String.format("0x%02X", p.partId), p.partitionName, p.partSize + " " + p.partSizeUnit, p.accessRights));
		}
	}

	/**
	 * Count the values equal to pattern between address and address + size, and highlight them
	 * @param pattern hexadecimal value without 0x
	 * @param widthIndex 0, 1 or 2 for 8, 16 or 32-bit values
	 * @return the number of values found
	 */
	public int getFindDataNumber(String pattern, int address, int size, int widthIndex)
	{
		Map<Integer, byte[]> chunks = Map.of();
		if (file != null)
		{
			chunks = fileBytes(address, size);
		}
		else if (reading != null)
		{
			try
			{
				byte[] bytes = reading.get();
				if (bytes != null) chunks = Map.of(address, bytes);
			}
			catch (Exception e)
			{
				// the read was interrupted, nothing found
			}
		}
		int number = 0;
		for (byte[] bytes : chunks.values())
		{
			for (int o = 0; o + (1 << widthIndex) <= bytes.length; o += 1 << widthIndex)
			{
				if (value(bytes, o, 1 << widthIndex).equalsIgnoreCase(pattern)) number++;
			}
		}
		refresh();
		return number;
	}

	public void clearGrid(ConfigController ccontroller)
	{
		data.clear();
		lastDataRead = null;
		reading = null;
	}

	public void destroyGrid(ConfigController ccontroller)
	{
		data.clear();
		getColumns().clear();
	}

	/**
	 * Bytes of the opened file's segments between address and address + size, by start address
	 */
	private Map<Integer, byte[]> fileBytes(int address, int size)
	{
		Map<Integer, byte[]> chunks = new LinkedHashMap<>();
		long from = Integer.toUnsignedLong(address);
		for (SegmentData segment : getFileData().getSegments())
		{
			long start = Integer.toUnsignedLong(segment.getAddress());
			long first = Math.max(from, start), end = Math.min(from + size, start + segment.getSize());
			if (first < end)
			{
				chunks.put((int) first, Arrays.copyOfRange(segment.getData(), (int) (first - start), (int) (end - start)));
			}
		}
		return chunks;
	}

	/**
	 * Show lines of 16 bytes: address, values of the grid's width and ASCII
	 * @param chunks bytes to show, by start address
	 */
	private void showMemory(Map<Integer, byte[]> chunks)
	{
		int columns = 16 / width;
		getColumns().setAll(Arrays.asList(column("Address", 0)));
		getColumns().get(0).setPrefWidth(100);
		for (int c = 1; c <= columns; c++)
		{
			TableColumn<GridModel32, String> column = column(Integer.toHexString((c - 1) * width).toUpperCase(), c);
			column.setCellFactory(col -> new ValueCell());
			column.setPrefWidth(24 + 16 * width);
			int offset = (c - 1) * width;
			column.setOnEditCommit(event -> write(event.getRowValue(), offset, event.getNewValue()));
			getColumns().add(column);
		}
		getColumns().add(column("ASCII", columns + 1));
		getColumns().get(columns + 1).setPrefWidth(160);
		data.clear();
		chunks.forEach((address, bytes) -> {
			for (int line = 0; line < bytes.length; line += 16)
			{
				String[] cells = new String[columns + 2];
				cells[0] = String.format("0x%08X", address + line);
				for (int c = 0; c < columns; c++)
				{
					int o = line + c * width;
					cells[c + 1] = o + width <= bytes.length ? value(bytes, o, width) : "";
				}
				StringBuilder ascii = new StringBuilder();
				for (int o = line; o < Math.min(line + 16, bytes.length); o++)
				{
					ascii.append(bytes[o] >= 0x20 && bytes[o] < 0x7F ? (char) bytes[o] : '.');
				}
				cells[columns + 1] = ascii.toString();
				data.add(new GridModel32(cells));
			}
		});
	}

	/**
	 * Write the value typed in a cell to the target, then read the memory again
	 * @param row line of the cell
	 * @param offset position of the cell in the line
	 * @param text the typed hexadecimal value
	 */
	private void write(GridModel32 row, int offset, String text)
	{
		String hex = text.trim().replaceFirst("^0[xX]", "");
		if (!hex.matches("[0-9a-fA-F]{1," + 2 * width + "}"))
		{
			refresh();
			return;
		}
		long value = Long.parseLong(hex, 16);
		byte[] bytes = new byte[width];
		for (int i = 0; i < width; i++)
		{
			bytes[i] = (byte) (value >> 8 * i);
		}
		accessDevice(bytes, Integer.parseUnsignedInt(row.cells[0].substring(2), 16) + offset);
	}

	/**
	 * Little-endian value of n bytes, in hexadecimal
	 */
	private static String value(byte[] bytes, int offset, int n)
	{
		long value = 0;
		for (int i = n - 1; i >= 0; i--)
		{
			value = value << 8 | (bytes[offset + i] & 0xFF);
		}
		return String.format("%0" + 2 * n + "X", value);
	}

	private TableColumn<GridModel32, String> column(String title, int index)
	{
		TableColumn<GridModel32, String> column = new TableColumn<>(title);
		column.setCellValueFactory(row -> new ReadOnlyStringWrapper(row.getValue().cells[index]));
		column.setSortable(false);
		return column;
	}

	/**
	 * Cell of a value: editable for the device memory, highlighted when equal to patternFind
	 */
	private static class ValueCell extends TextFieldTableCell<GridModel32, String> {

		ValueCell()
		{
			super(new DefaultStringConverter());
		}

		@Override
		public void updateItem(String item, boolean empty)
		{
			super.updateItem(item, empty);
			setEditable(item != null && !item.isEmpty());
			setStyle(isGridFind && item != null && item.equalsIgnoreCase(patternFind) ? "-fx-background-color: #FFD966;" : "");
		}
	}
}
