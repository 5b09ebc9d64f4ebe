/*
 * Describes the parameters that HCI and ACI commands, their return values and HCI event headers
 * carry, as constants of one enum whose fields hold both the wire layout and what the command
 * editor offers. The shorter constructors fill in defaults and all delegate to the ten-argument
 * constructor, which alone assigns the fields. Which shorter form a constant uses is picked by its
 * argument types: a String in second place gives a 1-byte length parameter (four Strings) or a
 * parameter sized by another one (three Strings), and an int gives a fixed-size field. Getters
 * return the stored fields, while isEditable, isEnumerable, isNeedCheck and getTypeOfValue derive
 * their answers from which fields are set. getVariableParameter turns the value of a selecting
 * parameter into the name of the parameter that comes after it.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * Parameters of the HCI and ACI commands, of their return parameters and of the HCI event headers.
 * <p>
 * Each parameter gives its display name, its length in bytes on the wire (0xFF: sized by a previous parameter or up to
 * the end of the packet) and, for command parameters, what the command editor shows: info, default, minimum and
 * maximum values, pick list. The selector gives the layout of variable parameters:
 * <ul>
 * <li>{@code "variable size"}: this parameter is the length (or count) of the next one;</li>
 * <li>the name of a length parameter: this parameter is sized by the value of the length parameter just before it
 * (typed {@code "table"}: count x length);</li>
 * <li>value / parameter pairs starting at {@code "0x01"}: the value selects which parameter comes next.</li>
 * </ul>
 */
public enum EHciCmdParameters {

    /**
     * The five-argument form makes this a pick-list parameter: split(";")[0] gives the minimum
     * "0x00" and the text after the last ';' gives the maximum "0x01", so the range and the list
     * agree.
     */
    ACCEPT("Accept", 1, "0x00: reject, 0x01: accept the connection parameters", "0x01", "0x00;0x01"),
    /**
     * Range form with no pick list: any mask from 0x00 to 0x0F, that is any mix of the four
     * permission bits, passes the bounds; the default 0x01 sets only the read bit.
     */
    ACCESS_PERMISSIONS("Access_Permissions", 1, "Bit mask: 0x01 read, 0x02 write, 0x04 write without response, 0x08 signed write", "0x01", "0x00", "0x0F"),
    /**
     * Four-argument form with an int length: the bounds are built from the length, so a 4-byte
     * value gets minimum "0x00000000" and maximum "0xFFFFFFFF", eight hex digits each.
     */
    ADDRESS("Address", 4, "Register address", "0x00000000"),
    ADDRESS_06("Address", 6, "Public or random device address", "0x000000000000"),
    /**
     * Three-argument form: default, bounds, pick list and selector stay null, so isEditable,
     * isEnumerable and isNeedCheck all return false for it.
     */
    ADDRESS_GAP("Address", 6, "Address of the local device"),
    ADDRESS_PUBLIC_OR_STATIC("Actual_Address", 6, "Public or static random address of the peer"),
    ADDRESS_RESOLUTION_ENABLE("Address_Resolution_Enable", 1, "0x00: address resolution disabled, 0x01: enabled", "0x00", "0x00;0x01"),
    ADDRESS_TYPE("Address_Type", 1, "0x00: public device address, 0x01: random device address", "0x00", "0x00;0x01"),
    ADDRESS_TYPE_VAL("Address_Type", 1, "0x00: public device address, 0x01: random device address", "0x00", "0x00;0x01"),
    /**
     * 0x07 sets bits 0 to 2, so the default uses all three advertising channels; the minimum 0x01
     * keeps the mask above zero, and values such as 0x05 pass because no pick list restricts them.
     */
    ADVERTISING_CHANNEL_MAP("Advertising_Channel_Map", 1, "Bit 0: channel 37, bit 1: channel 38, bit 2: channel 39", "0x07", "0x01", "0x07"),
    /**
     * Fixed 31-byte field: the generated bounds have 62 hex digits, while the default "0x00" is
     * kept as written and is not padded to the field width.
     */
    ADVERTISING_DATA("Advertising_Data", 31, "31 octets of advertising data, the first Advertising_Data_Length ones are significant", "0x00"),
    /**
     * A plain 1-byte range parameter with no selector, so isNeedCheck is false; its maximum 0x1F
     * is 31, the size of ADVERTISING_DATA, unlike ADV_DATA_LEN which marks the next parameter as
     * variable.
     */
    ADVERTISING_DATA_LENGTH("Advertising_Data_Length", 1, "Number of significant octets in Advertising_Data", "0x00", "0x00", "0x1F"),
    ADVERTISING_ENABLE("Advertising_Enable", 1, "0x00: advertising disabled, 0x01: advertising enabled", "0x00", "0x00;0x01"),
    /**
     * The pick list skips 0x01, yet the bounds come from its first and last items, 0x00 and 0x03,
     * so 0x01 lies inside minValue..maxValue and only the list leaves it out.
     */
    ADVERTISING_EVENT_TYPE("Advertising_Type", 1, "0x00: ADV_IND, 0x02: ADV_SCAN_IND, 0x03: ADV_NONCONN_IND", "0x00", "0x00;0x02;0x03"),
    ADVERTISING_EVENT_TYPE_BLE42("Advertising_Type", 1, "0x00: ADV_IND, 0x02: ADV_SCAN_IND, 0x03: ADV_NONCONN_IND", "0x00", "0x00;0x02;0x03"),
    ADVERTISING_EVENT_TYPE_NON_CONN("Advertising_Event_Type", 1, "0x02: ADV_SCAN_IND, 0x03: ADV_NONCONN_IND", "0x03", "0x02;0x03"),
    ADVERTISING_FILTERING_POLICY("Adv_Filter_Policy", 1, "0x00: no white list, 0x03: white list for scan and connection requests", "0x00", "0x00;0x03"),
    ADVERTISING_FILTER_POLICY("Advertising_Filter_Policy", 1, "0x00: any request, 0x01: scan requests from white list, 0x02: connection requests from white list, 0x03: both from white list", "0x00", "0x00;0x01;0x02;0x03"),
    /**
     * Worked bounds: 0x0020 is 32 x 0.625 ms = 20 ms, 0x4000 is 16384 x 0.625 ms = 10240 ms, and
     * the default 0x0800 is 2048 x 0.625 ms = 1280 ms.
     */
    ADVERTISING_INTERVAL_MAX("Advertising_Interval_Max", 2, "Maximum advertising interval, N x 0.625 ms (20 ms to 10.24 s)", "0x0800", "0x0020", "0x4000"),
    ADVERTISING_INTERVAL_MIN("Advertising_Interval_Min", 2, "Minimum advertising interval, N x 0.625 ms (20 ms to 10.24 s)", "0x0800", "0x0020", "0x4000"),
    ADVERTISING_TYPE("Advertising_Type", 1, "0x00: ADV_IND, 0x01: ADV_DIRECT_IND high duty cycle, 0x02: ADV_SCAN_IND, 0x03: ADV_NONCONN_IND, 0x04: ADV_DIRECT_IND low duty cycle", "0x00", "0x00;0x01;0x02;0x03;0x04"),
    ADVERTISING_TYPE_GAP_BROADCAST_MODE("Advertising_Type", 1, "0x02: ADV_SCAN_IND, 0x03: ADV_NONCONN_IND", "0x03", "0x02;0x03"),
    ADVERTISING_TYPE_GAP_DIRECT_CONN("Directed_Advertising_Type", 1, "0x01: high duty cycle, 0x04: low duty cycle directed advertising", "0x04", "0x01;0x04"),
    /**
     * Sized form: length 0xFF, default "0x" (no bytes yet) and selector {{"ADV_DATA_LENGTH"}};
     * that row has a single item, so isNeedCheck is false and getVariableParameter returns null,
     * while isEditable is true because the default is not null.
     */
    ADV_DATA("AdvData", "Advertising data, as AD structures", "ADV_DATA_LENGTH"),
    ADV_DATA_ADVERTISING("Adv_Data", "Advertising data, as AD structures", "ADV_DATA_LEN"),
    /**
     * Length form (four Strings): a 1-byte parameter from "0x00" to "0x1F" with default "0x00" and
     * selector {{"variable size"}}, so isNeedCheck returns true; ADV_DATA_ADVERTISING names it as
     * the parameter that sizes it.
     */
    ADV_DATA_LEN("Adv_Data_Length", "Length of Adv_Data", "0x00", "0x1F"),
    ADV_DATA_LENGTH("AdvDataLen", "Length of AdvData", "0x00", "0x1F"),
    ADV_FILTER_POLICY("Adv_Filter_Policy", 1, "0x00: any request, 0x01: scan requests from white list, 0x02: connection requests from white list, 0x03: both from white list", "0x00", "0x00;0x01;0x02;0x03"),
    ADV_INTERVAL_MAX("Advertising_Interval_Max", 2, "Maximum advertising interval, N x 0.625 ms (20 ms to 10.24 s)", "0x0800", "0x0020", "0x4000"),
    ADV_INTERVAL_MAX_GAP("Advertising_Interval_Max", 2, "Maximum advertising interval, N x 0.625 ms (20 ms to 10.24 s)", "0x0800", "0x0020", "0x4000"),
    ADV_INTERVAL_MAX_GAP_DIRECT_CONN("Advertising_Interval_Max", 2, "Maximum advertising interval for low duty cycle, N x 0.625 ms (20 ms to 10.24 s)", "0x0800", "0x0020", "0x4000"),
    ADV_INTERVAL_MIN("Advertising_Interval_Min", 2, "Minimum advertising interval, N x 0.625 ms (20 ms to 10.24 s)", "0x0800", "0x0020", "0x4000"),
    ADV_INTERVAL_MIN_GAP("Advertising_Interval_Min", 2, "Minimum advertising interval, N x 0.625 ms (20 ms to 10.24 s)", "0x0800", "0x0020", "0x4000"),
    ADV_INTERVAL_MIN_GAP_DIRECT_CONN("Advertising_Interval_Min", 2, "Minimum advertising interval for low duty cycle, N x 0.625 ms (20 ms to 10.24 s)", "0x0800", "0x0020", "0x4000"),
    AD_TYPE("ADType", 1, "AD type to remove from the advertising data", "0x01", "0x01", "0xFF"),
    /**
     * The range 0x00 to 0x03 covers every mix of its two preference bits, transmitter in bit 0 and
     * receiver in bit 1.
     */
    ALL_PHYS("ALL_PHYS", 1, "Bit 0: no transmitter PHY preference, bit 1: no receiver PHY preference", "0x00", "0x00", "0x03"),
    ANCHOR_INTERVAL("Anchor_Period", 4, "Current anchor period, N x 0.625 ms"),
    APPEARANCE_CHAR_HANDLE("Appearance_Char_Handle", 2, "Handle of the appearance characteristic"),
    ATTRIBUTE_HANDLE_EVENT("Attr_Handle", 2, "Handle of the attribute given in the write permit request event", "0x0001", "0x0001", "0xFFFF"),
    ATTRIBUTE_HANDLE_READ("Attr_Handle", 2, "Handle of the attribute to read", "0x0001", "0x0001", "0xFFFF"),
    ATTRIBUTE_HANDLE_WRTTEN("Attr_Handle", 2, "Handle of the attribute to write", "0x0001", "0x0001", "0xFFFF"),
    ATTRIBUTE_VALUE_LENGTH("Length", 1, "Length of the value read"),
    /**
     * Returned-only and sized 0xFF, so getLength gives -1 and getLengthInt 255; no length
     * parameter is named for it, as it has no selector.
     */
    ATTRIBUTE_VALUE_OFFSET("Value", 0xFF, "Value read from the offset"),
    ATTR_HANDLE("Attr_Handle", 2, "Handle of the characteristic value to write", "0x0001", "0x0001", "0xFFFF"),
    ATTR_HANDLE_CHAR("Attr_Handle", 2, "Handle of the characteristic descriptor to read", "0x0001", "0x0001", "0xFFFF"),
    ATTR_HANDLE_DESC("Attr_Handle", 2, "Handle of the characteristic descriptor to read", "0x0001", "0x0001", "0xFFFF"),
    ATTR_HANDLE_READ_CHAR_VAL("Attr_Handle", 2, "Handle of the characteristic value to read", "0x0001", "0x0001", "0xFFFF"),
    ATTR_HANDLE_SECURITY_PERMISSION("Attr_Handle", 2, "Handle of the attribute whose security permissions change", "0x0001", "0x0001", "0xFFFF"),
    ATTR_HANDLE_VAL("Attr_Handle", 2, "Handle of the attribute to read", "0x0001", "0x0001", "0xFFFF"),
    ATTR_HANDLE_WRITE_ATTRIBUTE("Attr_Handle", 2, "Handle of the attribute to write", "0x0001", "0x0001", "0xFFFF"),
    ATTR_HANDLE_WRITE_CHAR_DESC("Attr_Handle", 2, "Handle of the attribute to write", "0x0001", "0x0001", "0xFFFF"),
    /**
     * Sized by VAL_LEN: the value of that 1-byte length parameter, up to 0xFF, is the number of
     * bytes this one takes; a length of 0x04 means four bytes of value.
     */
    ATTR_VAL("Attribute_Val", "Value to write", "VAL_LEN"),
    ATTR_VAL_ATT("Attribute_Val", "Value to write", "ATTR_VAL_LEN_ATT"),
    ATTR_VAL_ATT_WRITE("Attribute_Val", "Value to write", "VAL_LEN"),
    ATTR_VAL_EVENT("Attribute_Val", "Value as given in the write permit request event", "ATT_VAL_LEN"),
    ATTR_VAL_GATT("Attribute_Val", "Value to find", "ATTR_VAL_LEN_GATT"),
    ATTR_VAL_LEN_ATT("Attribute_Val_Length", "Length of Attribute_Val", "0x00", "0xFF"),
    ATTR_VAL_LEN_GATT("Attribute_Val_Length", "Length of Attribute_Val", "0x00", "0xFF"),
    ATT_VAL_LEN("Attribute_Val_Length", "Length of Attribute_Val", "0x00", "0xFF"),
    AUTHORIZATION_ENABLE("Authorization_Enable", 1, "0x00: authorization not required, 0x01: required", "0x00", "0x00;0x01"),
    AUTHORIZE("Authorize", 1, "0x01: authorize, 0x02: reject", "0x01", "0x01;0x02"),
    BD_ADDR("BD_ADDR", 6, "Public device address"),
    BONDING_MODE("Bonding_Mode", 1, "0x00: no bonding, 0x01: bonding", "0x01", "0x00;0x01"),
    /**
     * Pick list "0x01;0x02;0x04" gives bounds 0x01 and 0x04, so 0x03 lies within the range and is
     * kept out only by the list.
     */
    BUS_SIZE_ACCESS("Bus_Size_Access", 1, "Size of the register access in bytes: 0x01, 0x02 or 0x04", "0x04", "0x01;0x02;0x04"),
    CHANNEL_ID("RF_Channel", 1, "RF channel of the tone, 0x00 to 0x27 (2402 to 2480 MHz)", "0x00", "0x00", "0x27"),
    /**
     * Five bytes hold 40 bits, of which 37 are data channels: 0x1FFFFFFFFF has exactly the low 37
     * bits set, so the default and the maximum enable every data channel and the minimum enables
     * channel 0 only.
     */
    CHANNEL_MAP("Channel_Map", 5, "Bit n set: data channel n used (37 data channels)", "0x1FFFFFFFFF", "0x0000000001", "0x1FFFFFFFFF"),
    CHAR_DESC_HANDLE("Char_Desc_Handle", 2, "Handle of the characteristic descriptor"),
    CHAR_DESC_UUID("Char_Desc_UUID", 16, "128-bit UUID of the characteristic descriptor", "0x00"),
    /**
     * Full constructor with pick list "0x01;0x02" and a pair selector: its first row has two
     * items, so isNeedCheck is true, and getVariableParameter("0x01") returns "UUID_GATT" (2
     * bytes) while "0x02" returns "CHAR_DESC_UUID" (16 bytes).
     */
    CHAR_DESC_UUID_TYPE("Char_Desc_Uuid_Type", 1, "0x01: 16-bit UUID, 0x02: 128-bit UUID", "0x01", "0x01", "0x02", "0x01;0x02", null, false, new String[][] {{"0x01", "UUID_GATT"}, {"0x02", "CHAR_DESC_UUID"}}),
    CHAR_DESC_VALUE("Char_Desc_Value", "Value of the characteristic descriptor", "CHAR_DESC_VALUE_LENGTH"),
    CHAR_DESC_VALUE_LENGTH("Char_Desc_Value_Length", "Length of Char_Desc_Value", "0x00", "0xFF"),
    CHAR_DESC_VALUE_MAX_LENGTH("Char_Desc_Value_Max_Len", 1, "Maximum length of the characteristic descriptor value", "0x01", "0x00", "0xFF"),
    CHAR_HANDLE("Char_Handle", 2, "Handle of the characteristic", "0x0001", "0x0001", "0xFFFF"),
    CHAR_HANDLE_DELETED("Char_Handle", 2, "Handle of the characteristic or included service to delete", "0x0001", "0x0001", "0xFFFF"),
    CHAR_HANDLE_DESC("Char_Handle", 2, "Handle of the characteristic the descriptor belongs to", "0x0001", "0x0001", "0xFFFF"),
    CHAR_HANDLE_DESCRIPTOR("Char_Handle", 2, "Handle of the characteristic the descriptor belongs to", "0x0001", "0x0001", "0xFFFF"),
    CHAR_PROPERTIES("Char_Properties", 1, "Bit mask: 0x01 broadcast, 0x02 read, 0x04 write without response, 0x08 write, 0x10 notify, 0x20 indicate, 0x40 signed write, 0x80 extended properties", "0x02"),
    CHAR_UPDATE_VALUE("Value", "Part of the characteristic value to update", "VAL_UPDATE_LENGTH"),
    CHAR_UUID("Char_UUID", 16, "128-bit UUID of the characteristic", "0x00"),
    /**
     * Same selector shape as CHAR_DESC_UUID_TYPE: 0x02 leads to CHAR_UUID, a 16-byte UUID, and
     * 0x01 to the 2-byte UUID_GATT.
     */
    CHAR_UUID_TYPE("Char_UUID_Type", 1, "0x01: 16-bit UUID, 0x02: 128-bit UUID", "0x01", "0x01", "0x02", "0x01;0x02", null, false, new String[][] {{"0x01", "UUID_GATT"}, {"0x02", "CHAR_UUID"}}),
    CHAR_VALUE("Char_Value", "Characteristic value", "CHAR_VALUE_LENGTH01"),
    CHAR_VALUE_LENGTH01("Char_Value_Length", "Length of Char_Value", "0x00", "0xFF"),
    /**
     * Unlike CHAR_VALUE_LENGTH01 this is a 2-byte range parameter without selector; 0x0200 is 512,
     * the largest value length it accepts.
     */
    CHAR_VALUE_LENGTH02("Char_Value_Length", 2, "Maximum length of the characteristic value", "0x0001", "0x0000", "0x0200"),
    CHAR_VAL_HANDLE("Char_Handle", 2, "Handle of the characteristic value; descriptors are searched from the next handle", "0x0001", "0x0001", "0xFFFF"),
    CLEAR_RESOLVING_LIST("Clear_Resolving_List", 1, "0x00: add to the resolving list, 0x01: clear the list first", "0x00", "0x00;0x01"),
    CM0_AND_WIRELESS_FW_BLE_INFO("Wireless_FW_BLE_Info", 4, "BLE information of the wireless firmware"),
    CM0_AND_WIRELESS_FW_INFORMATION_FROM_SRAM2("CM0_Wireless_FW_Info", 4, "Version of the wireless firmware"),
    CM0_AND_WIRELESS_FW_MEMORY_SIZE("Wireless_FW_Memory_Size", 4, "Memory size of the wireless firmware"),
    CM0_AND_WIRELESS_FW_THREAD_INFO("Wireless_FW_Thread_Info", 4, "Thread information of the wireless firmware"),
    CM0_AND_WIRELESS_FW_VERSION("Wireless_FW_Version", 4, "Version of the wireless firmware"),
    CM4_FW_INFORMATION("CM4_FW_Info", 4, "Version of the application firmware"),
    COMMAND_OPCODE("Command_Opcode", 2, "Opcode of the command that caused this event"),
    CONFIRM_YES_NO("Confirm_Yes_No", 1, "0x00: the numbers are different, 0x01: the numbers are the same", "0x01", "0x00;0x01"),
    /**
     * Handles run from 0x0000 to 0x0EFF; several of the connection handle constants below repeat
     * the same name, bounds and default and differ only in constant name.
     */
    CONNECTION_HANDLE("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    /**
     * 16 bytes, read as 8 links x a 2-byte handle each.
     */
    CONNECTION_HANDLE_16_LINK_STATUS("Link_Connection_Handle", 16, "Connection handles of the 8 links"),
    CONNECTION_HANDLE_CHANNEL_MAP("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    CONNECTION_HANDLE_GATT_CMD("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    CONNECTION_HANDLE_IDENTIFY("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    CONNECTION_HANDLE_L2CAP_UPDATE_REQUEST("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    CONNECTION_HANDLE_L2CAP_UPDATE_RESPONSE("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    CONNECTION_HANDLE_REBOND("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    /**
     * Unlike its neighbours this handle has no default or range, so isEditable is false and it is
     * treated as returned-only.
     */
    CONNECTION_HANDLE_RESPONSE("Connection_Handle", 2, "Connection handle"),
    CONNECTION_HANDLE_SLAVE_SECURITY("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    CONNECTION_HANDLE_TRANSMIT_POWER("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    CONN_HANDLE_COMMAND("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    CONN_HANDLE_UPDATE_PROC("Connection_Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    /**
     * Worked bounds: 0x0006 is 6 x 1.25 ms = 7.5 ms, 0x0C80 is 3200 x 1.25 ms = 4000 ms, and the
     * default 0x0028 is 40 x 1.25 ms = 50 ms.
     */
    CONN_INTERVAL_MAX("Conn_Interval_Max", 2, "Maximum connection interval, N x 1.25 ms (7.5 ms to 4 s)", "0x0028", "0x0006", "0x0C80"),
    CONN_INTERVAL_MAX_DISC_PROC("Conn_Interval_Max", 2, "Maximum connection interval, N x 1.25 ms (7.5 ms to 4 s)", "0x0028", "0x0006", "0x0C80"),
    /**
     * Default 0x0018 is 24 x 1.25 ms = 30 ms, below the 50 ms default of CONN_INTERVAL_MAX, so the
     * two defaults form a valid minimum and maximum pair.
     */
    CONN_INTERVAL_MIN("Conn_Interval_Min", 2, "Minimum connection interval, N x 1.25 ms (7.5 ms to 4 s)", "0x0018", "0x0006", "0x0C80"),
    CONN_INTERVAL_MIN_DISC_PROC("Conn_Interval_Min", 2, "Minimum connection interval, N x 1.25 ms (7.5 ms to 4 s)", "0x0018", "0x0006", "0x0C80"),
    /**
     * 0x01F3 is 499 connection events, the largest latency the range accepts.
     */
    CONN_LATENCY("Conn_Latency", 2, "Slave latency, in connection events", "0x0000", "0x0000", "0x01F3"),
    CONN_LEN_MAX("Maximum_CE_Length", 2, "Maximum length of a connection event, N x 0.625 ms", "0x0000", "0x0000", "0xFFFF"),
    CONN_LEN_MIN("Minimum_CE_Length", 2, "Minimum length of a connection event, N x 0.625 ms", "0x0000", "0x0000", "0xFFFF"),
    DESC_HANDLE("Desc_Handle", 2, "Handle of the descriptor", "0x0001", "0x0001", "0xFFFF"),
    DESC_VAL("Desc_Value", "Value of the descriptor", "DESC_VAL_LEN"),
    DESC_VAL_LEN("Desc_Value_Len", "Length of Desc_Value", "0x00", "0xFF"),
    DEVICE_CODE_ID("Device_Code_ID", 2, "Device code identifier"),
    DEVICE_COMPANY_IDENTIFICATION("ST_Company_ID", 4, "Company identifier"),
    DEVICE_NAME_CHAR_LEN("Device_Name_Char_Len", 1, "Length of the device name characteristic", "0x07", "0x00", "0xFF"),
    DEVICE_PACKAGE("Package_Type", 1, "Package of the device"),
    DEVICE_REVISION_ID("Revision_ID", 2, "Revision of the device"),
    DEVICE_TYPE("Device_Type", 1, "0x00: local device, 0x01: remote device", "0x00", "0x00;0x01"),
    DEVICE_TYPE_IDENTIFICATION("Device_Type_ID", 1, "Device type identifier"),
    DEVICE_UID64("UID64", 8, "64-bit unique device identifier"),
    DEVICE_UID96("UID96", 12, "96-bit unique device identifier"),
    DEV_NAME_CHAR_HANDLE("Dev_Name_Char_Handle", 2, "Handle of the device name characteristic"),
    ECODE("Ecode", 2, "Code of the vendor specific event"),
    ENABLE_PRIVACY("Enable_Privacy", 1, "0x00: privacy disabled, 0x01: privacy enabled", "0x00", "0x00;0x01"),
    ENABLE_PRIVACY_BLE42("Privacy_Type", 1, "0x00: privacy disabled, 0x01: host privacy, 0x02: controller privacy", "0x00", "0x00;0x01;0x02"),
    ENCRYPTED_DATA("Encrypted_Data", 16, "Encrypted data"),
    ENCRYPTED_DIVERSIFIER("Encrypted_Diversifier", 2, "Encrypted diversifier", "0x0000"),
    /**
     * 0x07 to 0x10 is 7 to 16 bytes of key, the same bounds as MIN_ENCRYPTION_KEY_SIZE and
     * MAX_ENCRYPTION_KEY_SIZE.
     */
    ENCRYPTION_KEY_SIZE("Enc_Key_Size", 1, "Minimum encryption key size to access the attribute, 7 to 16", "0x07", "0x07", "0x10"),
    ENDING_HANDLE("End_Handle", 2, "End of the handle range", "0xFFFF", "0x0001", "0xFFFF"),
    END_ATTR_HANDLE("End_Handle", 2, "End of the handle range", "0xFFFF", "0x0001", "0xFFFF"),
    END_HANDLE("End_Handle", 2, "End of the handle range", "0xFFFF", "0x0001", "0xFFFF"),
    END_HANDLE_ATT("End_Handle", 2, "End of the handle range", "0xFFFF", "0x0001", "0xFFFF"),
    END_HANDLE_SERVICE("End_Handle", 2, "End handle of the service", "0xFFFF", "0x0001", "0xFFFF"),
    EN_HIGH_POWER("En_High_Power", 1, "0x00: standard power, 0x01: high power", "0x00", "0x00;0x01"),
    ERROR_CODE_WRITE_REJECTED("Error_Code", 1, "ATT error code sent when the write is rejected", "0x00", "0x00", "0xFF"),
    /**
     * Four-byte form with a default only: the bounds become "0x00000000" and "0xFFFFFFFF", and the
     * default enables all 32 bits.
     */
    EVENT_MASK("Event_Mask", 4, "Bit mask of the HAL events to enable", "0xFFFFFFFF"),
    EVENT_MASK_02("Event_Mask", 2, "Bit mask of the GAP events to enable", "0xFFFF"),
    /**
     * Eight-byte mask: the generated bounds have 16 hex digits, and the default has the low 45
     * bits set.
     */
    EVENT_MASK_08("Event_Mask", 8, "Bit mask of the HCI events to enable", "0x00001FFFFFFFFFFF"),
    EVENT_MASK_GATT("GATT_Evt_Mask", 4, "Bit mask of the GATT events to enable", "0xFFFFFFFF"),
    EXECUTE("Execute", 1, "0x00: cancel all prepared writes, 0x01: write all pending prepared values", "0x01", "0x00;0x01"),
    FILTER_DUPLICATES("Filter_Duplicates", 1, "0x00: duplicate filtering disabled, 0x01: enabled", "0x00", "0x00;0x01"),
    /**
     * The maximum 0x000F423F is 999999, so the range matches the six-digit pin limit given in the
     * info text; PASS_KEY uses the same maximum.
     */
    FIXED_PIN("Fixed_Pin", 4, "Fixed pin used for pairing, 0 to 999999", "0x0001E240", "0x00000000", "0x000F423F"),
    FORCE_REBOND("Force_Rebond", 1, "0x00: no rebond, 0x01: force rebond", "0x00", "0x00;0x01"),
    FREQUENCY_OFFSET("Freq_Offset", 1, "Frequency offset of the tone", "0x00", "0x00", "0xFF"),
    GATT_EVT_MASK("GATT_Evt_Mask", 1, "Bit mask: 0x01 attribute write event, 0x02 write permit request, 0x04 read permit request", "0x00", "0x00", "0x07"),
    HANDLE_RSSI("Handle", 2, "Connection handle, 0x0000 to 0x0EFF", "0x0000", "0x0000", "0x0EFF"),
    HCI_REVISION("HCI_Revision", 2, "Revision of the HCI implementation"),
    HCI_VERSION("HCI_Version", 1, "Bluetooth HCI version"),
    HC_LE_DATA_PACKET_LENGTH("HC_LE_ACL_Data_Packet_Length", 2, "Maximum length of an LE ACL data packet"),
    HC_TOTAL_NUM_LE_DATA_PACKETS("HC_Total_Num_LE_ACL_Data_Packets", 1, "Number of LE ACL data packets the controller can hold"),
    IDENTIFIER("Identifier", 1, "Identifier of the connection parameter update request", "0x01", "0x01", "0xFF"),
    IDENTITY_ADDRESS_TYPE("Identity_Address_Type", 1, "0x00: public identity address, 0x01: random static identity address", "0x00", "0x00;0x01"),
    INCLUDED_HANDLE("Include_Handle", 2, "Handle of the included service declaration"),
    INCLUDE_END_HANDLE("Include_End_Handle", 2, "End handle of the included service", "0xFFFF", "0x0001", "0xFFFF"),
    INCLUDE_HANDLE("Include_Handle", 2, "Handle of the included service declaration to delete", "0x0001", "0x0001", "0xFFFF"),
    INCLUDE_START_HANDLE("Include_Start_Handle", 2, "Start handle of the included service", "0x0001", "0x0001", "0xFFFF"),
    INCLUDE_UUID("Include_UUID", 16, "128-bit UUID of the included service", "0x00"),
    INCLUDE_UUID_TYPE("Include_Uuid_Type", 1, "0x01: 16-bit UUID, 0x02: 128-bit UUID", "0x01", "0x01", "0x02", "0x01;0x02", null, false, new String[][] {{"0x01", "UUID_GATT"}, {"0x02", "INCLUDE_UUID"}}),
    INITIATOR_ADDRESS_TYPE("Direct_Address_Type", 1, "0x00: public device address, 0x01: random device address", "0x00", "0x00;0x01"),
    INITIATOR_DIRECT_ADDRESS("Direct_Address", 6, "Address of the device to connect", "0x000000000000"),
    INITIATOR_FILTER_POLICY("Initiator_Filter_Policy", 1, "0x00: connect to the peer address, 0x01: connect to a device of the white list", "0x00", "0x00;0x01"),
    INPUT_TYPE("Input_Type", 1, "0x00: passkey entry started, 0x01: digit entered, 0x02: digit erased, 0x03: cleared, 0x04: completed", "0x00", "0x00;0x01;0x02;0x03;0x04"),
    IO_CAPABILITY("IO_Capability", 1, "0x00: display only, 0x01: display yes/no, 0x02: keyboard only, 0x03: no input no output, 0x04: keyboard display", "0x03", "0x00;0x01;0x02;0x03;0x04"),
    IS_VARIABLE("Is_Variable", 1, "0x00: fixed length value, 0x01: variable length value", "0x00", "0x00;0x01"),
    KEY("Key", 16, "128-bit key for the encryption", "0x00"),
    KEYPRESS_NOTIFICATION_SUPPORT("KeyPress_Notification_Support", 1, "0x00: keypress notification not supported, 0x01: supported", "0x00", "0x00;0x01"),
    LENGTH("Length", "Length of Value", "0x00", "0xFF"),
    /**
     * The default 0x25 is 37 bytes of payload; the range allows 0 to 255.
     */
    LENGTH_OF_TEST_DATA("Length_Of_Test_Data", 1, "Length in bytes of the payload of the test packets", "0x25", "0x00", "0xFF"),
    LENGTH_VALUE("Length", 2, "Length of the value read"),
    LE_EVENT_MASK("LE_Event_Mask", 8, "Bit mask of the LE meta events to enable", "0x000000000000001F"),
    LE_FEATURES("LE_Features", 8, "Bit mask of the LE features supported"),
    LE_SCAN_ENABLE("LE_Scan_Enable", 1, "0x00: scanning disabled, 0x01: scanning enabled", "0x00", "0x00;0x01"),
    /**
     * Worked bounds: 0x0004 is 4 x 0.625 ms = 2.5 ms and 0x4000 is 10240 ms; the default 0x0010 is
     * 16 x 0.625 ms = 10 ms.
     */
    LE_SCAN_INTERVAL("LE_Scan_Interval", 2, "Scan interval, N x 0.625 ms (2.5 ms to 10.24 s)", "0x0010", "0x0004", "0x4000"),
    LE_SCAN_TYPE("LE_Scan_Type", 1, "0x00: passive scanning, 0x01: active scanning", "0x00", "0x00;0x01"),
    LE_SCAN_WINDOW("LE_Scan_Window", 2, "Scan window, N x 0.625 ms (2.5 ms to 10.24 s), not above the scan interval", "0x0010", "0x0004", "0x4000"),
    LE_STATES("LE_States", 8, "Bit mask of the LE states supported"),
    LINK_STATUS("Link_Status", 8, "Status of the 8 links"),
    /**
     * Returned-only list sized 0xFF; NUMBER_OF_ADDRESSES_TO_FOLLOW carries the count, and each
     * entry is an address type followed by an address.
     */
    LIST_OF_ADDR_TYPE_ADDRESS("Address_Type_Address", 0xFF, "Address type and address of each bonded device"),
    LMP_FEATURES("LMP_Features", 8, "Bit mask of the LMP features supported"),
    LMP_SUBVERSION("LMP/PAL_Subversion", 2, "Subversion of the LMP or PAL"),
    LMP_VERSION("LMP/PAL_Version", 1, "Version of the LMP or PAL"),
    LOCAL_IRK("Local_IRK", 16, "Identity resolving key of the local device", "0x00"),
    /**
     * Sized by LOCAL_NAME_LENGTH; the AD type byte is part of the value, so a complete name "AB"
     * takes 3 bytes: 0x09 followed by the two characters.
     */
    LOCAL_NAME("Local_Name", "Local name, with its AD type (0x08 shortened, 0x09 complete) first", "LOCAL_NAME_LENGTH"),
    LOCAL_NAME_LENGTH("Local_Name_Length", "Length of Local_Name", "0x00", "0xFF"),
    LOCAL_RESOLVABLE_ADDRESS("Local_Resolvable_Address", 6, "Resolvable private address of the local device"),
    LONG_TERM_KEY("Long_Term_Key", 16, "128-bit long term key", "0x00"),
    LONG_TERM_KEY_FOR_GIVEN_CONNECTION("Long_Term_Key", 16, "128-bit long term key of the connection", "0x00"),
    MANUFACTURER_NAME("Manufacturer_Name", 2, "Company identifier of the manufacturer"),
    MASK("Mask", 4, "Bits of the register to write", "0xFFFFFFFF"),
    MAXIMUM_CE_LENGTH("Maximum_CE_Length", 2, "Maximum length of a connection event, N x 0.625 ms", "0x0000", "0x0000", "0xFFFF"),
    MAX_ATTRIBUTE_RECORDS("Max_Attribute_Records", 1, "Maximum number of attribute records of the service, service declaration included", "0x04", "0x01", "0xFF"),
    MAX_CE_LENGTH("Max_CE_Length", 2, "Maximum length of a connection event, N x 0.625 ms", "0x0000", "0x0000", "0xFFFF"),
    MAX_CONNECTION_INTERVAL("Interval_Max", 2, "Maximum connection interval, N x 1.25 ms (7.5 ms to 4 s)", "0x0028", "0x0006", "0x0C80"),
    MAX_ENCRYPTION_KEY_SIZE("Max_Encryption_Key_Size", 1, "Maximum encryption key size, 7 to 16", "0x10", "0x07", "0x10"),
    MAX_SLOT("Max_Free_Slot", 4, "Maximum free slot, N x 0.625 ms"),
    MIMT_MODE("MITM_Mode", 1, "0x00: MITM protection not required, 0x01: required", "0x00", "0x00;0x01"),
    MIMT_PROTECTION("MITM_Protection", 1, "0x00: MITM protection not required, 0x01: required", "0x00", "0x00;0x01"),
    MINIMUM_CE_LENGTH("Minimum_CE_Length", 2, "Minimum length of a connection event, N x 0.625 ms", "0x0000", "0x0000", "0xFFFF"),
    MIN_CE_LENGTH("Min_CE_Length", 2, "Minimum length of a connection event, N x 0.625 ms", "0x0000", "0x0000", "0xFFFF"),
    MIN_CONNECTION_INTERVAL("Interval_Min", 2, "Minimum connection interval, N x 1.25 ms (7.5 ms to 4 s)", "0x0018", "0x0006", "0x0C80"),
    MIN_ENCRYPTION_KEY_SIZE("Min_Encryption_Key_Size", 1, "Minimum encryption key size, 7 to 16", "0x07", "0x07", "0x10"),
    MODULATION_INDEX("Modulation_Index", 1, "0x00: standard modulation index, 0x01: stable modulation index", "0x00", "0x00;0x01"),
    NUMBER_OF_ADDRESSES_TO_FOLLOW("Num_of_Addresses", 1, "Number of bonded devices"),
    NUMBER_OF_PACKETS("Number_Of_Packets", 2, "Number of packets received"),
    /**
     * Full constructor marking a count of table entries: getTypeOfValue returns "table", and the
     * "variable size" selector makes isNeedCheck true, so its value gives the number of entries of
     * the next parameter.
     */
    NUM_HANDLES("Number_of_Handles", 1, "Number of handles in Handles", "0x00", "0x00", "0xFF", null, null, true, new String[][] {{"variable size"}}),
    NUM_HCI_COMMAND_PACKETS("Num_HCI_Command_Packets", 1, "Number of HCI command packets the host can send"),
    /**
     * Five-argument pick-list form with one item: the list has no ';', so split returns the whole
     * text and lastIndexOf gives -1, making minValue and maxValue both "0x01"; isEnumerable is
     * true with a single choice.
     */
    NUM_OF_RESOLVING_LIST_ENTRIES("Num_of_Resolving_List_Entries", 1, "Number of entries that follow", "0x01", "0x01"),
    /**
     * Count of white list entries from 0x00 to 0xFF; with the table flag and the "variable size"
     * selector it reports "table" and makes isNeedCheck true.
     */
    NUM_WHITELIST_ENTRIES("Num_of_Whitelist_Entries", 1, "Number of white list entries that follow", "0x00", "0x00", "0xFF", null, null, true, new String[][] {{"variable size"}}),
    OFFSET("Offset", 1, "Offset of the data in the configuration area (0x00: public address)", "0x00", "0x00", "0xFF"),
    OFFSET_GATT_READ("Offset", 2, "Offset from which the value is read", "0x0000", "0x0000", "0xFFFF"),
    OFFSET_OF_VALUE("Offset", 1, "Offset from which the value is read", "0x00", "0x00", "0xFF"),
    OOB_DATA("OOB_Data", 16, "OOB data"),
    OOB_DATA_BLE40("OOB_Data", 16, "OOB data used for pairing", "0x00"),
    OOB_DATA_LEN("OOB_Data_Len", 1, "Length of OOB_Data", "0x10", "0x00", "0x10"),
    /**
     * Four Strings pick the length form, not a range: minValue becomes the fixed "0x00" and "0x10"
     * the maximum, with default 0x10, that is 16 bytes, the size of the OOB data.
     */
    OOB_DATA_LEN_SET("OOB_Data_Len", "Length of OOB_Data", "0x10", "0x10"),
    OOB_DATA_PRESENT("OOB_Data", 1, "0x00: OOB data not present, 0x01: present"),
    OOB_DATA_SET("OOB_Data", "OOB data", "OOB_DATA_LEN"),
    OOB_DATA_TYPE("OOB_Data_Type", 1, "0x00: TK (legacy pairing), 0x01: random value, 0x02: confirm value (secure connections)", "0x00", "0x00;0x01;0x02"),
    OOB_ENABLE("OOB_Enable", 1, "0x00: OOB data not present, 0x01: present", "0x00", "0x00;0x01"),
    OWN_ADDRESS_TYPE("Own_Address_Type", 1, "0x00: public, 0x01: random, 0x02: resolvable private or public, 0x03: resolvable private or random", "0x00", "0x00;0x01;0x02;0x03"),
    OWN_ADDRESS_TYPE_GAP_DIR_CON("Own_Address_Type", 1, "0x00: public, 0x01: random, 0x02: resolvable private, 0x03: non resolvable private", "0x00", "0x00;0x01;0x02;0x03"),
    OWN_ADDRESS_TYPE_GAP_NON_CONN("Own_Address_Type", 1, "0x00: public, 0x01: random, 0x02: resolvable private, 0x03: non resolvable private", "0x00", "0x00;0x01;0x02;0x03"),
    PACKET_COUNTER("Packet_Counter", 4, "Number of packets sent"),
    PACKET_PAYLOAD("Packet_Payload", 1, "0x00: PRBS9, 0x01: 11110000, 0x02: 10101010, 0x03: PRBS15, 0x04: all 1, 0x05: all 0, 0x06: 00001111, 0x07: 01010101", "0x00", "0x00;0x01;0x02;0x03;0x04;0x05;0x06;0x07"),
    /**
     * Length 0 and no default, so getLengthInt returns 0 and isEditable false; it is the entry for
     * an unknown parameter code.
     */
    PARAM_CODE_UNKNOW("Unknown_Parameter", 0, "PARAM_CODE_UNKNOW"),
    PASSKEY_REQUIRED("Passkey_Required", 1, "0x00: no passkey required, 0x01: fixed pin, 0x02: passkey required"),
    PASS_KEY("Pass_Key", 4, "Passkey, 0 to 999999", "0x00000000", "0x00000000", "0x000F423F"),
    /**
     * 0x00 to 0x1F gives 32 output levels; the default 0x1F is the highest.
     */
    PA_LEVEL("PA_Level", 1, "Power amplifier output level, 0x00 lowest to 0x1F highest", "0x1F", "0x00", "0x1F"),
    PEER_ADDRESS("Peer_Address", 6, "Address of the peer device", "0x000000000000"),
    PEER_ADDRESS_GAP("Peer_Address", 6, "Address of the peer device", "0x000000000000"),
    PEER_ADDRESS_GAP_RESOLVE("Address", 6, "Private address to resolve", "0x000000000000"),
    PEER_ADDRESS_TYPE("Peer_Address_Type", 1, "0x00: public device address, 0x01: random device address", "0x00", "0x00;0x01"),
    PEER_ADDRESS_TYPE_04("Peer_Address_Type", 1, "0x00: public, 0x01: random, 0x02: public identity, 0x03: random static identity address", "0x00", "0x00;0x01;0x02;0x03"),
    /**
     * Table of 6-byte addresses: with NUM_WHITELIST_ENTRIES at 3 it spans 3 x 6 = 18 bytes; its
     * selector row has a single item, so isNeedCheck is false here and the count parameter carries
     * the check.
     */
    PEER_ADDR_ARRAY("Peer_Address", 6, "Address of each white list entry", "0x", null, null, null, null, true, new String[][] {{"NUM_WHITELIST_ENTRIES"}}),
    /**
     * One byte per entry counted by NUM_WHITELIST_ENTRIES, so 3 entries take 3 bytes; no minimum
     * or maximum is stored for it.
     */
    PEER_ADDR_TYPE_ARRAY("Peer_Address_Type", 1, "Address type of each white list entry: 0x00 public, 0x01 random", "0x", null, null, null, null, true, new String[][] {{"NUM_WHITELIST_ENTRIES"}}),
    PEER_IDENTITY_ADDRESS("Peer_Identity_Address", 6, "Identity address of the peer device", "0x000000000000"),
    PEER_IDENTITY_ADDRESS_TYPE("Peer_Identity_Address_Type", 1, "0x00: public identity address, 0x01: random static identity address", "0x00", "0x00;0x01"),
    PEER_IRK("Peer_IRK", 16, "Identity resolving key of the peer device", "0x00"),
    PEER_RESOLVABLE_ADDRESS("Peer_Resolvable_Address", 6, "Resolvable private address of the peer device"),
    PER_IDENTITY_ADDRESS("Peer_Identity_Address", 6, "Identity address of the peer device", "0x000000000000"),
    PER_IDENTITY_ADDRESS_TYPE("Peer_Identity_Address_Type", 1, "0x00: public identity address, 0x01: random static identity address", "0x00", "0x00;0x01"),
    PHY_OPTIONS("PHY_Options", 2, "Coding on LE Coded PHY: 0x0000 no preference, 0x0001 S=2, 0x0002 S=8", "0x0000", "0x0000;0x0001;0x0002"),
    PHY_RECEIVER("PHY", 1, "0x01: LE 1M, 0x02: LE 2M, 0x03: LE Coded", "0x01", "0x01;0x02;0x03"),
    PHY_TRANSMITTER("PHY", 1, "0x01: LE 1M, 0x02: LE 2M, 0x03: LE Coded S=8, 0x04: LE Coded S=2", "0x01", "0x01;0x02;0x03;0x04"),
    PLAINTEXT_DATA("Plaintext_Data", 16, "128-bit data to encrypt", "0x00"),
    /**
     * Each item of the list sets a single bit, so the bounds 0x01 and 0x80 enclose many values,
     * such as 0x03, that the list leaves out.
     */
    PROCEDURE_CODE_GAP("Procedure_Code", 1, "0x01: limited discovery, 0x02: general discovery, 0x04: name discovery, 0x08: auto connection, 0x10: general connection, 0x20: selective connection, 0x40: direct connection, 0x80: observation", "0x02", "0x01;0x02;0x04;0x08;0x10;0x20;0x40;0x80"),
    RADIO_ACTIVITY_MASK("Radio_Activity_Mask", 2, "Bit mask of the radio events that raise an end of radio activity event", "0x0000"),
    RADIO_REGISTER_VALUE("Value", 1, "Value of the radio register"),
    RANDOM_ADDRESS("Random_Address", 6, "Random device address", "0x000000000000"),
    RANDOM_NUMBER("Random_Number", 8, "64-bit random number", "0x0000000000000000"),
    RAW_RSSI_VALUE("Value", 3, "Raw RSSI: AGC value and RSSI register"),
    REASON("Reason", 1, "Reason of the disconnection"),
    /**
     * Pick-list form: the bounds become 0x05 and 0x29, so in-range values such as 0x06 are kept
     * out only by the list.
     */
    REASON_HCI_DISCONNECT("Reason", 1, "0x05: authentication failure, 0x13: remote user terminated, 0x14: low resources, 0x15: power off, 0x1A: unsupported remote feature, 0x29: pairing with unit key not supported", "0x13", "0x05;0x13;0x14;0x15;0x1A;0x29"),
    REASON_HCI_DISCONNECT_BLE42("Reason", 1, "0x05: authentication failure, 0x13: remote user terminated, 0x14: low resources, 0x15: power off, 0x1A: unsupported remote feature, 0x29: pairing with unit key not supported, 0x3B: unacceptable connection parameters", "0x13", "0x05;0x13;0x14;0x15;0x1A;0x29;0x3B"),
    REGISTER_ADDRESS("Register_Address", 1, "Address of the radio register", "0x00"),
    REGISTER_ADDRESS_WRITTEN("Register_Address", 1, "Address of the radio register", "0x00"),
    REGISTER_VALUE("Register_Value", 1, "Value to write in the radio register", "0x00"),
    /**
     * 64 bytes, the two 32-byte coordinates of a P-256 point; the generated bounds are 128 hex
     * digits long.
     */
    REMOTE_P256_PUBLIC_KEY("Remote_P-256_Public_Key", 64, "P-256 public key of the remote device", "0x00"),
    REMOVING_LIST_SIZE("Resolving_List_Size", 1, "Number of entries of the resolving list"),
    /**
     * Length 0 and returned-only: getLengthInt returns 0 and isEditable false.
     */
    RETURN_PARAMETERS("Return_Parameters", 0, "Return parameters of the command"),
    REVISION_NUMBER("Build_Number", 2, "Build number of the firmware"),
    ROLE("Role", 1, "Bit mask: 0x01 peripheral, 0x02 broadcaster, 0x04 central, 0x08 observer", "0x01", "0x01", "0x0F"),
    /**
     * Seconds: the default 0x0384 is 900 s (15 minutes) and the maximum 0xA1B8 is 41400 s (11.5
     * hours).
     */
    RPA_TIMEOUT("RPA_Timeout", 2, "Resolvable private address timeout in seconds", "0x0384", "0x0001", "0xA1B8"),
    RSSI("RSSI", 1, "RSSI in dBm, 0x7F: not available"),
    RSS_INFORMATION_FROM_SRAM2("RSS_Info", 4, "Version of the radio stack system"),
    RSS_INFORMATION_FROM_SRAM2_V3("RSS_Info", 4, "Version of the radio stack system"),
    /**
     * Worked example: N = 0x27 = 39 gives F = 2402 + 2 x 39 = 2480 MHz, the top of the range; N =
     * 0 is 2402 MHz.
     */
    RX_CHANNEL("RX_Channel", 1, "Channel N = (F - 2402 MHz) / 2, 0x00 to 0x27", "0x00", "0x00", "0x27"),
    RX_PHY("RX_PHY", 1, "0x01: LE 1M, 0x02: LE 2M, 0x03: LE Coded"),
    RX_PHYS("RX_PHYS", 1, "Bit 0: LE 1M, bit 1: LE 2M, bit 2: LE Coded", "0x01", "0x00", "0x07"),
    SAFE_BOOT_INFORMATION_FROM_SRAM2("SafeBoot_Info", 4, "Version of the safe boot"),
    SCANNING_FILTER_POLICY("Scanning_Filter_Policy", 1, "0x00: accept all, 0x01: white list only, 0x02 and 0x03: also directed advertising to a resolvable private address", "0x00", "0x00;0x01;0x02;0x03"),
    SCAN_RESPONSE_DATA("Scan_Response_Data", 31, "31 octets of scan response data, the first Scan_Response_Data_Length ones are significant", "0x00"),
    SCAN_RESPONSE_DATA_LENGTH("Scan_Response_Data_Length", 1, "Number of significant octets in Scan_Response_Data", "0x00", "0x00", "0x1F"),
    SCAN_TYPE("LE_Scan_Type", 1, "0x00: passive scanning, 0x01: active scanning", "0x00", "0x00;0x01"),
    SC_SUPPORT("SC_Support", 1, "0x00: secure connections not supported, 0x01: optional, 0x02: mandatory", "0x01", "0x00;0x01;0x02"),
    SECURITY_LEVEL("Security_Level", 1, "Security level of the link"),
    SECURITY_MODE("Security_Mode", 1, "Security mode of the link"),
    /**
     * 0x3F sets all six permission bits, so the range accepts any mix of them.
     */
    SECURITY_PERMISSIONS("Security_Permissions", 1, "Bit mask: 0x01 authenticated read, 0x02 authorized read, 0x04 encrypted read, 0x08 authenticated write, 0x10 authorized write, 0x20 encrypted write", "0x00", "0x00", "0x3F"),
    SERVICE_HANDLE("Service_Handle", 2, "Handle of the service", "0x0001", "0x0001", "0xFFFF"),
    SERVICE_HANDLE_CHAR_BELONGS("Service_Handle", 2, "Handle of the service the characteristic belongs to", "0x0001", "0x0001", "0xFFFF"),
    SERVICE_HANDLE_DELETE("Service_Handle", 2, "Handle of the service to delete", "0x0001", "0x0001", "0xFFFF"),
    SERVICE_HANDLE_DESCRIPTOR("Service_Handle", 2, "Handle of the service the descriptor belongs to", "0x0001", "0x0001", "0xFFFF"),
    SERVICE_HANDLE_INCLUDE("Service_Handle", 2, "Handle of the service that includes the other one", "0x0001", "0x0001", "0xFFFF"),
    SERVICE_HANDLE_SECURITY_PERMISSION("Service_Handle", 2, "Handle of the service the attribute belongs to", "0x0001", "0x0001", "0xFFFF"),
    SERVICE_TYPE("Service_Type", 1, "0x01: primary service, 0x02: secondary service", "0x01", "0x01;0x02"),
    SERVICE_UUID("Service_UUID", 16, "128-bit UUID of the service", "0x00"),
    SERVICE_UUID_LENGTH("Service_Uuid_Length", "Length of Service_Uuid_List", "0x00", "0xFF"),
    SERVICE_UUID_LIST("Service_Uuid_List", "Service UUIDs to advertise, with their AD type first", "SERVICE_UUID_LENGTH"),
    SERVICE_UUID_TYPE("Service_UUID_Type", 1, "0x01: 16-bit UUID, 0x02: 128-bit UUID", "0x01", "0x01", "0x02", "0x01;0x02", null, false, new String[][] {{"0x01", "UUID_GATT"}, {"0x02", "SERVICE_UUID"}}),
    SERV_HANDLE("Service_Handle", 2, "Handle of the service the characteristic belongs to", "0x0001", "0x0001", "0xFFFF"),
    /**
     * 2 bytes per handle, flagged as a table and counted by the parameter its selector names;
     * isNeedCheck is false because that row has one item.
     */
    SET_OF_HANDLES("Handles", 2, "Handles of the characteristic values to read", "0x", null, null, null, null, true, new String[][] {{"NUM_WHITELIST_ENTRIES"}}),
    /**
     * Full constructor with escapeValue "0xFFFF": the range stops at 0x0C80 and 0xFFFF is the one
     * value kept apart from it; 0x0000 is both the default and the minimum.
     */
    SLAVE_CONN_INTERVAL_MAX("Slave_Conn_Interval_Max", 2, "Maximum connection interval wished, N x 1.25 ms: 0x0006 to 0x0C80, 0x0000: not advertised, 0xFFFF: no specific maximum", "0x0000", "0x0000", "0x0C80", null, "0xFFFF", false, null),
    SLAVE_CONN_INTERVAL_MIN("Slave_Conn_Interval_Min", 2, "Minimum connection interval wished, N x 1.25 ms: 0x0006 to 0x0C80, 0x0000: not advertised, 0xFFFF: no specific minimum", "0x0000", "0x0000", "0x0C80", null, "0xFFFF", false, null),
    SLAVE_LATENCY("Slave_Latency", 2, "Slave latency, in connection events", "0x0000", "0x0000", "0x01F3"),
    STARTING_HANDLE("Start_Handle", 2, "Start of the handle range", "0x0001", "0x0001", "0xFFFF"),
    START_ATTR_HANDLE("Start_Handle", 2, "Start of the handle range", "0x0001", "0x0001", "0xFFFF"),
    START_HANDLE_ATT("Start_Handle", 2, "Start of the handle range", "0x0001", "0x0001", "0xFFFF"),
    START_HANDLE_SERVICE("Start_Handle", 2, "Start handle of the service", "0x0001", "0x0001", "0xFFFF"),
    STATUS("Status", 1, "0x00: success, otherwise error code"),
    SUBEVENT_CODE("Subevent_code", 1, "Code of the LE meta event"),
    /**
     * 0x001B is 27 and 0x00FB is 251 octets, the same bounds as TX_OCTETS.
     */
    SUGGESTTED_MAX_TX_OCTETS("SuggestedMaxTxOctets", 2, "Suggested maximum number of payload octets sent per packet, 0x001B to 0x00FB", "0x001B", "0x001B", "0x00FB"),
    /**
     * 0x0148 is 328 and 0x4290 is 17040 microseconds, the same bounds as TX_TIME.
     */
    SUGGESTTED_MAX_TX_TIME("SuggestedMaxTxTime", 2, "Suggested maximum time to send a packet in microseconds, 0x0148 to 0x4290", "0x0148", "0x0148", "0x4290"),
    /**
     * Worked bounds: 0x000A is 10 x 10 ms = 100 ms, 0x0C80 is 3200 x 10 ms = 32 s, and the default
     * 0x01F4 is 500 x 10 ms = 5 s.
     */
    SUPERVISION_TIMEOUT("Supervision_Timeout", 2, "Supervision timeout, N x 10 ms (100 ms to 32 s)", "0x01F4", "0x000A", "0x0C80"),
    SUPPORTED_COMMANDS("Supported_Commands", 64, "Bit mask of the HCI commands supported"),
    SUPPORTED_MAX_RX_OCTETS("supportedMaxRxOctets", 2, "Maximum number of payload octets received per packet"),
    SUPPORTED_MAX_RX_TIME("supportedMaxRxTime", 2, "Maximum time to receive a packet in microseconds"),
    SUPPORTED_MAX_TX_OCTETS("supportedMaxTxOctets", 2, "Maximum number of payload octets sent per packet"),
    SUPPORTED_MAX_TX_TIME("supportedMaxTxTime", 2, "Maximum time to send a packet in microseconds"),
    TIMEOUT_MULTIPLIER("Timeout_Multiplier", 2, "Supervision timeout, N x 10 ms (100 ms to 32 s)", "0x01F4", "0x000A", "0x0C80"),
    TIMEOUT_MULTIPLIER_L2CAP("Timeout_Multiplier", 2, "Supervision timeout, N x 10 ms (100 ms to 32 s)", "0x01F4", "0x000A", "0x0C80"),
    TRANSMIT_POWER_LEVEL("Transmit_Power_Level", 1, "Transmit power level in dBm"),
    TX_CHANNEL("TX_Channel", 1, "Channel N = (F - 2402 MHz) / 2, 0x00 to 0x27", "0x00", "0x00", "0x27"),
    TX_OCTETS("TxOctets", 2, "Preferred maximum number of payload octets sent per packet, 0x001B to 0x00FB", "0x001B", "0x001B", "0x00FB"),
    /**
     * Returned-only: no default, so isEditable is false, unlike TX_PHYS which takes a value.
     */
    TX_PHY("TX_PHY", 1, "0x01: LE 1M, 0x02: LE 2M, 0x03: LE Coded"),
    TX_PHYS("TX_PHYS", 1, "Bit 0: LE 1M, bit 1: LE 2M, bit 2: LE Coded", "0x01", "0x00", "0x07"),
    TX_TIME("TxTime", 2, "Preferred maximum time to send a packet in microseconds, 0x0148 to 0x4290", "0x0148", "0x0148", "0x4290"),
    TYPE("Type", 1, "0x00: current transmit power level, 0x01: maximum transmit power level", "0x00", "0x00;0x01"),
    UPDATE_TYPE("Update_Type", 1, "Bit mask: 0x01 notification, 0x02 indication, 0x04 disable flow control", "0x00", "0x00", "0x07"),
    USE_FIXED_PIN("Use_Fixed_Pin", 1, "0x00: use the fixed pin, 0x01: do not use a fixed pin", "0x00", "0x00;0x01"),
    UUID("UUID", 16, "128-bit UUID", "0x00"),
    UUID_GATT("UUID", 2, "16-bit UUID", "0x0000"),
    /**
     * Generic UUID selector: 0x01 selects UUID_GATT (2 bytes) and 0x02 selects UUID (16 bytes); a
     * value such as "0x03" matches no row and getVariableParameter returns null.
     */
    UUID_TYPE("UUID_Type", 1, "0x01: 16-bit UUID, 0x02: 128-bit UUID", "0x01", "0x01", "0x02", "0x01;0x02", null, false, new String[][] {{"0x01", "UUID_GATT"}, {"0x02", "UUID"}}),
    VALUE("Value", "Value to write in the configuration area", "LENGTH"),
    VALUE04("Value", 4, "Register value", "0x00000000"),
    /**
     * Returned-only and sized 0xFF, with no selector naming a length parameter for it.
     */
    VALUE_READ("Value", 0xFF, "Value read"),
    VAL_LEN("Attribute_Val_Length", "Length of Attribute_Val", "0x00", "0xFF"),
    VAL_LENGTH_REQUESTED("Value_Length_Requested", 2, "Maximum length of the value to read", "0x0000", "0x0000", "0xFFFF"),
    VAL_LEN_BIS("Attribute_Val_Length", "Length of Attribute_Val", "0x00", "0xFF"),
    VAL_OFFSET("Val_Offset", 1, "Offset from which the characteristic value is updated", "0x00", "0x00", "0xFF"),
    VAL_OFFSET_ATTRIBUTE_WRITTEN("Val_Offset", 2, "Offset from which the value is written", "0x0000", "0x0000", "0xFFFF"),
    VAL_OFFSET_DESCRIPTOR("Val_Offset", 2, "Offset from which the descriptor value is written", "0x0000", "0x0000", "0xFFFF"),
    VAL_OFFSET_GATT_READ("Val_Offset", 2, "Offset from which the value is read", "0x0000", "0x0000", "0xFFFF"),
    VAL_OFFSET_VALUE_WRITTEN("Val_Offset", 2, "Offset from which the value is written", "0x0000", "0x0000", "0xFFFF"),
    VAL_TOTAL_LENGTH("Char_Length", 2, "Total length of the characteristic value", "0x0001", "0x0000", "0x0200"),
    VAL_UPDATE_LENGTH("Value_Length", "Length of Value", "0x00", "0xFF"),
    VAL_UPDATE_OFFET("Value_Offset", 2, "Offset of the part of the value to update", "0x0000", "0x0000", "0xFFFF"),
    /**
     * Each 7-byte entry is 1 address-type byte plus a 6-byte address; with 2 entries counted the
     * table spans 14 bytes.
     */
    WHITELIST("Whitelist_Entry", 7, "Address type and address of each white list entry", "0x", null, null, null, null, true, new String[][] {{"NUM_WHITELIST_ENTRIES"}}),
    WHITE_LIST_SIZE("White_List_Size", 1, "Number of entries of the white list"),
    WRITE_STATUS("Write_status", 1, "0x00: the value can be written, 0x01: the write is rejected", "0x00", "0x00;0x01"),

    // Names used as they are by the event tables of EHCIEvents and EHciCmd
    Encryption_Enabled("Encryption_Enabled", 1, "0x00: encryption off, 0x01: encryption on"),
    /**
     * Enum.valueOf is case-sensitive, so "VERSION" would not find this constant; the mixed case is
     * part of the name that is matched.
     */
    Version("Version", 1, "Version of the remote controller"),
    Subversion("Subversion", 2, "Subversion of the remote controller"),
    Hardware_Code("Hardware_Code", 1, "Code of the hardware failure"),
    Number_of_Handles("Number_of_Handles", 1, "Number of connection handles"),
    HC_Num_Of_Completed_Packets("HC_Num_Of_Completed_Packets", 2, "Number of packets completed since the previous event"),
    Link_Type("Link_Type", 1, "0x00: synchronous buffer overflow, 0x01: ACL buffer overflow"),
    /**
     * Same values as PARAM_CODE_UNKNOW but a distinct constant, so the two are not equal and each
     * is found only by its own name.
     */
    paramCode_unknow("Unknown_Parameter", 0, "PARAM_CODE_UNKNOW");

    /** Display name */
    private final String paramName;

    /** Length in bytes, 0xFF when sized by another parameter or up to the end of the packet */
    private final byte length;

    /**
     * Help text of the parameter, listing the meaning of coded values and the unit of scaled ones.
     */
    private final String info;

    /** Default value of a command parameter, null for a parameter that is only returned */
    private final String defaultValue;

    /**
     * Lowest accepted value as hex text: the first pick-list item, "0x" plus zeros for the
     * default-only form, "0x00" for length parameters, or null for returned-only, sized and most
     * table constants.
     */
    private final String minValue;

    /**
     * Highest accepted value: the last pick-list item, "0x" plus "FF" per byte for the
     * default-only form, or the given maximum; null exactly where minValue is null.
     */
    private final String maxValue;

    /** Values offered, separated by ';' */
    private final String pickListValue;

    /** Special value accepted outside the range */
    private final String escapeValue;

    /** True for a table of entries and for the count of its entries */
    private final boolean table;

    /**
     * Rows of the selector: one row {{"variable size"}} on a length or count, one row holding a
     * length parameter name on a sized parameter, or value/name pairs on a selecting parameter;
     * null when the layout is fixed.
     */
    private final String[][] paramSelector;

    /** Parameter only returned by the controller */
    EHciCmdParameters(String paramName, int length, String info) {
        // Every optional field is null and table false, so isEditable, isEnumerable and
        // isNeedCheck return false and getTypeOfValue returns "value".
        this(paramName, length, info, null, null, null, null, null, false, null);
    }

    /** Parameter taking any value of its size */
    EHciCmdParameters(String paramName, int length, String info, String defaultValue) {
        // Two hex digits per byte of length: length 2 gives "0x0000" to "0xFFFF". The default is
        // stored as written, whatever its digit count.
        this(paramName, length, info, defaultValue, "0x" + "00".repeat(length), "0x" + "FF".repeat(length), null, null, false, null);
    }

    /** Parameter taking a value of a range */
    EHciCmdParameters(String paramName, int length, String info, String defaultValue, String minValue, String maxValue) {
        // Bounds are stored as written; no pick list, escape value or selector.
        this(paramName, length, info, defaultValue, minValue, maxValue, null, null, false, null);
    }

    /** Parameter taking a value of a pick list, from its first to its last item */
    EHciCmdParameters(String paramName, int length, String info, String defaultValue, String pickList) {
        // First and last items become the bounds: "0x00;0x02;0x03" gives min "0x00" and max
        // "0x03". With no ';' the substring starts at 0 and returns the whole text, so min and max
        // are equal. A null list makes split throw.
        this(paramName, length, info, defaultValue, pickList.split(";")[0], pickList.substring(pickList.lastIndexOf(';') + 1), pickList, null, false, null);
    }

    /** Length, from 0x00 to maxValue, of the next parameter */
    EHciCmdParameters(String paramName, String info, String defaultValue, String maxValue) {
        // Length fixed at 1 byte and minimum at "0x00", so the counted size can reach 255 at most,
        // and maxValue narrows that, e.g. "0x1F" for 31 bytes.
        this(paramName, 1, info, defaultValue, "0x00", maxValue, null, null, false, new String[][] {{"variable size"}});
    }

    /** Parameter sized by the value of the length parameter just before it, lengthParam or one of the same default */
    EHciCmdParameters(String paramName, String info, String lengthParam) {
        // Length 0xFF and default "0x", which holds no bytes; minValue and maxValue stay null, so
        // the size comes from the named length parameter alone.
        this(paramName, 0xFF, info, "0x", null, null, null, null, false, new String[][] {{lengthParam}});
    }

    /**
     * Only this constructor assigns the fields; each shorter form delegates here, and the
     * constants with an escape value, a table flag or a pair selector call it directly.
     */
    EHciCmdParameters(String paramName, int length, String info, String defaultValue, String minValue, String maxValue, String pickList, String escapeValue, boolean table, String[][] paramSelector) {
        this.paramName = paramName;
        // Narrowed to a byte: 0xFF is stored as -1 and values up to 127 are kept as they are,
        // which covers every fixed length used here (0 to 64).
        this.length = (byte) length;
        this.info = info;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.pickListValue = pickList;
        this.escapeValue = escapeValue;
        this.table = table;
        this.paramSelector = paramSelector;
    }

    /**
     * @return the display name
     */
    public String getName() {
        // Several constants share a display name, such as the many "Attr_Handle" entries, so the
        // display name does not identify a constant; name() does.
        return paramName;
    }

    /**
     * @return the length in bytes, 0xFF (-1) when variable
     */
    public byte getLength() {
        // Signed: the 0xFF marker reads as -1, so compare against (byte) 0xFF or use getLengthInt
        // for arithmetic.
        return length;
    }

    /**
     * @return the length in bytes, 255 when variable
     */
    public int getLengthInt() {
        // Masking undoes the sign extension: -1 & 0xFF = 255, while 16 stays 16.
        return length & 0xFF;
    }

    /**
     * Each constant passes an info text, so this is not null.
     */
    public String getInfo() {
        return info;
    }

    /**
     * Null for returned-only constants; "0x" for sized and table entries, which start with no
     * bytes.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * For a pick-list constant this is its first item; the lists here are written in ascending
     * order, so it is also the smallest.
     */
    public String getMinValue() {
        return minValue;
    }

    /**
     * For a pick-list constant this is the last item of the list.
     */
    public String getMaxValue() {
        return maxValue;
    }

    /**
     * Raw ';'-separated text, e.g. "0x01;0x02;0x04"; split it to get the items.
     */
    public String getPickListValue() {
        return pickListValue;
    }

    /**
     * Only SLAVE_CONN_INTERVAL_MIN and SLAVE_CONN_INTERVAL_MAX set it, to "0xFFFF"; elsewhere it
     * is null.
     */
    public String getEscapeValue() {
        return escapeValue;
    }

    /**
     * @return "table" for a table of entries or the count of its entries, else "value"
     */
    public String getTypeOfValue() {
        // The flag is set on NUM_HANDLES, NUM_WHITELIST_ENTRIES, PEER_ADDR_ARRAY,
        // PEER_ADDR_TYPE_ARRAY, SET_OF_HANDLES and WHITELIST, so counts and their tables both
        // report "table".
        return table ? "table" : "value";
    }

    /**
     * @return true for a command parameter the user can set
     */
    public boolean isEditable() {
        // A non-null default is the sole test: sized entries with "0x" count as editable, while
        // constants built with three arguments do not.
        return defaultValue != null;
    }

    /**
     * @return true when the value changes the layout of the next parameter
     */
    public boolean isNeedCheck() {
        // Worked cases: a null selector gives false; {{"variable size"}} gives true; {{"0x01",
        // "UUID_GATT"}, ...} gives true because the first row has two items; {{"VAL_LEN"}} gives
        // false. Only the first row is examined.
        return paramSelector != null && ("variable size".equals(paramSelector[0][0]) || paramSelector[0].length > 1);
    }

    /**
     * @return true when the value is chosen from the pick list
     */
    public boolean isEnumerable() {
        // True for the pick-list form and for full constructor calls that pass a list, such as the
        // UUID type selectors.
        return pickListValue != null;
    }

    /**
     * @return the selector, null for a parameter of fixed size
     */
    public String[][] getparamSelector() {
        // Returns the stored array itself, shared by all users of the constant, so writing into it
        // changes the enum for everyone.
        return paramSelector;
    }

    /**
     * Get the parameter that follows a selecting parameter.
     *
     * @param value value of this parameter
     * @return the name of the next parameter for this value, null if the value selects none
     */
    public String getVariableParameter(String value) {
        // Length and sized selectors have one-item rows, which the length test below skips, so
        // they always yield null here.
        if (paramSelector != null) {
            for (String[] choice : paramSelector) {
                // Case-insensitive match: "0X02" and "0x02" both select, but a differently padded
                // value such as "0x2" matches no row; a null value makes equalsIgnoreCase return
                // false.
                if (choice.length > 1 && choice[0].equalsIgnoreCase(value)) {
                    return choice[1];
                }
            }
        }
        // Null also comes back for constants without a selector, so the result does not tell a
        // missing selector from an unmatched value.
        return null;
    }
}
