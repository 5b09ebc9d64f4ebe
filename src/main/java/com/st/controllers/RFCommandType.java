package com.st.controllers;

/**
 * Named commands of the RF tool.
 */
public enum RFCommandType {

	DEFAULT("DEFAULT"),

	/** Get all the COM ports on the PC */
	GET_COM_PORTS_CMD("GET_COM_PORTS"),
	/** Open a COM port */
	OPEN_COM_PORT_CMD("OPEN_COM_PORT"),
	/** Close opened COM port */
	CLOSE_COM_PORT_CMD("CLOSE_COM_PORT"),

	/** Get the versions */
	GET_VERSIONS_CMD("GET_VERSIONS"),
	/** HCI reset of the hardware */
	RESET_HW_CMD("HCI_RESET"),

	/** Start scanning to get all the surrounding OTA BLE devices */
	GET_OTA_DEVICES_CMD("SCAN_OTA_DEVICES"),
	/** configure the selected device */
	CONFIGURE_OTA_DEVICE_CMD("CONFIGURE_OTA_DEVICE"),
	/** Flash the selected device */
	FLASH_OTA_DEVICE_CMD("FLASH_OTA_DEVICE"),
	/** Stop the scan to stop getting OTA BLE devices */
	STOP_SCAN_CMD("STOP_SCAN"),;

	private final String cmdName;

	RFCommandType(String cmdName) {
		this.cmdName = cmdName;
	}

	/**
	 * Matches the command string, not the constant name. "HCI_RESET" gives RESET_HW_CMD, while
	 * "RESET_HW_CMD", unknown text and null give DEFAULT.
	 */
	public static RFCommandType getEnum(String s) {

		RFCommandType[] arr = RFCommandType.values();
		RFCommandType cmd = null;

		for (int i = 0; i < arr.length; i++) {
			cmd = arr[i];
			if (cmd.toString().equals(s))
				return cmd;
		}
		return DEFAULT;
	}

	@Override
	public String toString() {
		return cmdName;
	}
}
