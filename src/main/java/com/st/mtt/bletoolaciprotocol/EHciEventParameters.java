/*
 * Each constant describes one parameter of the LE meta events and vendor events by a display name,
 * a length in bytes and a text on its values; a length field can also name, as a string, the
 * constant whose size it gives. The constructor stores the length as a byte, so the variable
 * marker 0xFF reads back as -1 from getLength, while fixed lengths read back unchanged. Many
 * constants share the same name, length and text and differ only in the constant itself. So only
 * the constant, never its name or its fields, tells them apart. Nothing in the type changes after
 * construction.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * Parameters of the LE meta events and of the vendor specific (HAL, GAP, GATT, L2CAP) events.
 * <p>
 * Each parameter gives its display name, its length in bytes on the wire (0xFF: sized by the previous parameter or up
 * to the end of the packet) and, for a length field, the parameter whose size it gives.
 */
public enum EHciEventParameters {

    /**
     * ADDRESS_06 and ADDRESS_I carry the same name, length and text, so only the constant tells
     * them apart.
     */
    ADDRESS_06("Address", 6, "Address of the advertiser"),
    ADDRESS_I("Address", 6, "Address of the advertiser"),
    ADDRESS_TYPE("Address_Type", 1, "0x00: public, 0x01: random, 0x02: public identity, 0x03: random static identity address"),
    ADDRESS_TYPE_ADV_REPORT("Address_Type", 1, "0x00: public, 0x01: random, 0x02: public identity, 0x03: random static identity address"),
    /**
     * Gives the size of each entry of the list, not of the whole list, so it has no sizing
     * parameter. The total length comes from ATTRIBUTE_DATA_LIST_LENGTH.
     */
    ATTRIBUTE_DATA_LENGTH("attribute_data_length", 1, "Size of each attribute data"),
    ATTRIBUTE_DATA_LIST("attribute_data_list", 0xFF, "Attribute handle, end group handle and value of each attribute"),
    /**
     * Every sizing parameter in this table is a 1-byte field naming a constant of length 0xFF.
     * Here, a value of 12 means that the ATTRIBUTE_DATA_LIST following it takes 12 bytes.
     */
    ATTRIBUTE_DATA_LIST_LENGTH("attribute_data_list_length", 1, "Length of attribute_data_list in octets", "ATTRIBUTE_DATA_LIST"),
    ATTRIBUTE_HANDLE("Attr_Handle", 2, "Handle of the modified attribute"),
    ATTRIBUTE_HANDLE_CLIENT("Attribute_Handle", 2, "Handle of the attribute the client wants to write"),
    ATTRIBUTE_HANDLE_CLIENT_TO_BE_READ("Attribute_Handle", 2, "Handle of the attribute the client wants to read"),
    ATTRIBUTE_HANDLE_INDICATOR("Attribute_Handle", 2, "Handle of the attribute"),
    ATTRIBUTE_HANDLE_WRTTEN("Attribute_Handle", 2, "Handle of the attribute to write"),
    ATTRIBUTE_VALUE("Attribute_Value", 0xFF, "Value of the attribute"),
    ATTRIBUTE_VALUE_LENGTH("Attribute_Value_Length", 1, "Length of Attribute_Value", "ATTRIBUTE_VALUE"),
    ATTR_DATA_LENGTH("Attr_Data_Length", 1, "Length of the modified data"),
    ATTR_HANDLE_RESP("Attribute_Handle", 2, "Handle of the attribute that caused the error"),
    AVAILABLE_BUFFERS("Available_Buffers", 2, "Number of buffers available"),
    CODE("Code", 1, "Code of the L2CAP response"),
    CONFIRM_YES_NO("Numeric_Value", 4, "Number to compare with the one of the peer"),
    CONNECTION_HANDLE("Connection_Handle", 2, "Connection handle"),
    CONNECTION_HANDLE_COS_CHANNEL("Connection_Handle", 2, "Connection handle"),
    CONNECTION_HANDLE_GATT_CMD("Connection_Handle", 2, "Connection handle"),
    CONNECTION_HANDLE_GATT_PROC("Connection_Handle", 2, "Connection handle"),
    CONNECTION_HANDLE_GATT_PROC_RUNNING("Connection_Handle", 2, "Connection handle"),
    CONNECTION_HANDLE_GATT_RESP("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE_ATTRIBUTE("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE_COMMAND("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE_EVENT("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE_EVENT_AUTORIZATION("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE_EVENT_PASSKEY("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE_PRIVATE_ADDRESS("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE_REQ_TO_READ_ATTRIBUTE("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE_REQ_TO_WRITE_ATTRIBUTE("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE_TIMEOUT("Connection_Handle", 2, "Connection handle"),
    CONN_HANDLE_TO_READ_ATTRIBUTE("Connection_Handle", 2, "Connection handle"),
    // Last of the connection handles: PeerDeviceBuilder matches names ignoring case, keeps the last and expects this one
    CONN_HANDLE_UPDATE("Connection_handle", 2, "Connection handle"),
    /**
     * The wire value counts 1.25 ms units, so 0x0028 (40) is a 50 ms interval.
     */
    CONN_INTERVAL("Conn_Interval", 2, "Connection interval, N x 1.25 ms"),
    CONN_LATENCY("Conn_Latency", 2, "Slave latency, in connection events"),
    CRASH_TYPE("Crash_Type", 1, "0x00: assert failed, 0x01: NMI fault, 0x02: hard fault"),
    /**
     * DATA is named as sized by two length fields, DATA_LENGTH and LENGTH_OF_DATA.
     */
    DATA("Data", 0xFF, "Data"),
    DATA_BUFFER("Data", 0xFF, "Data the client wants to write"),
    DATA_BUFFER_ATTRIBUTES("Data", 0xFF, "Handles of the attributes the client wants to read"),
    DATA_HAS_REQ_TO_WRITE("Data", 0xFF, "Data the client wants to write"),
    DATA_LENGTH("Data_Length", 1, "Length of Data", "DATA"),
    DATA_LENGTH_DATA_FEILD("Data_Length", 1, "Length of Data", "DATA_HAS_REQ_TO_WRITE"),
    DATA_LENGTH_OF_DATA_TO_FOLLOW("Data_Length", 1, "Length of Data", "DATA_BUFFER_ATTRIBUTES"),
    /**
     * Unlike the other Data_Length constants, it names no parameter to size, so getSizingParam
     * returns null for it.
     */
    DATA_LENGTH_OF_DATA_TO_FOLLOW_READ("Data_Length", 1, "Length of the data that follow"),
    DATA_LENGTH_OF_PAIR_DATA("Data_Length", 1, "Length of Handle_Value_Pair in octets", "HANDLES_VALUE_PAIR"),
    DATA_REASON("Data", 0xFF, "Data of the rejected command"),
    DEBUG_DATA("Debug_Data", 0xFF, "Debug data"),
    DEBUG_DATA_LENGTH("Debug_Data_Length", 1, "Length of Debug_Data", "DEBUG_DATA"),
    /**
     * Fixed lengths such as 32 and 64 stay positive after the byte cast. Any fixed length added
     * above 127 would read back negative.
     */
    DH_KEY("DHKey", 32, "Diffie Hellman key"),
    DIRECT_ADDRESS("Direct_Address", 6, "Address the advertising is directed to"),
    DIRECT_ADDRESS_TYPE("Direct_Address_Type", 1, "0x01: random device address"),
    ENCRYPTED_DIVERSIFIER("Encrypted_Diversifier", 2, "Encrypted diversifier"),
    ERROR_CODE("Error_Code", 1, "0x00: procedure completed with success, otherwise error code"),
    ERROR_CODE_RESP("Error_Code", 1, "ATT error code"),
    /**
     * The EVENT_DATA_LENGTH constants that have no sizing parameter only describe the length of
     * what follows. Only the ATTIBUTE_VALUE and INFO_LIST variants name the field they size.
     */
    EVENT_DATA_LENGTH("Event_Data_Length", 1, "Length of the data that follow"),
    EVENT_DATA_LENGTH_ALWAYS0("Event_Data_Length", 1, "Length of the data that follow, always 0"),
    EVENT_DATA_LENGTH_ALWAYS1("Event_Data_Length", 1, "Length of the data that follow, always 1"),
    EVENT_DATA_LENGTH_ATTIBUTE_VALUE("Event_Data_Length", 1, "Length of Attribute_Value", "VALUE_OF_ATTRIBUTE"),
    EVENT_DATA_LENGTH_INFO_LIST("Event_Data_Length", 1, "Length of Handles_Info_List", "HANDLES_INFO_LIST"),
    EVENT_TYPE("Event_Type", 1, "0x00: ADV_IND, 0x01: ADV_DIRECT_IND, 0x02: ADV_SCAN_IND, 0x03: ADV_NONCONN_IND, 0x04: SCAN_RSP"),
    EVENT_TYPE_I("Event_Type", 1, "0x01: ADV_DIRECT_IND"),
    FORMAT("Format", 1, "0x01: 16-bit UUIDs, 0x02: 128-bit UUIDs"),
    FW_ERROR_TYPE("FW_Error_Type", 1, "Type of the firmware error"),
    HANDLES_INFO_LIST("Handles_Info_List", 0xFF, "Found attribute handle and group end handle of each attribute"),
    HANDLES_VALUE_PAIR("Handle_Value_Pair", 0xFF, "Attribute handle and value of each attribute"),
    /**
     * Like ATTRIBUTE_DATA_LENGTH, this gives the size of one pair, not of the whole
     * HANDLES_VALUE_PAIR list.
     */
    HANDLES_VALUE_PAIR_LENGTH("Handle_Value_Pair_Length", 1, "Size of each handle value pair"),
    HANDLE_UUID_PAIR("Handle_UUID_Pair", 0xFF, "Handle and UUID of each attribute"),
    IDENTIFIER_EVENT("Identifier", 1, "Identifier of the L2CAP request"),
    IDENTIFIER_IDENTIFIER_RESPONSE("Identifier", 1, "Identifier of the rejected L2CAP command"),
    INTERVAL_MAX_EVENT("Interval_Max", 2, "Maximum connection interval, N x 1.25 ms"),
    INTERVAL_MIN_EVENT("Interval_Min", 2, "Minimum connection interval, N x 1.25 ms"),
    L2CAP_LENGTH("L2CAP_Length", 2, "Length of the L2CAP data"),
    LAST_STATE("Last_State", 1, "State of the radio activity that ended"),
    LENGTH_OF_DATA("Length", 1, "Length of Data", "DATA"),
    LE_FEATURES("LE_Features", 8, "Bit mask of the LE features used"),
    LOCAL_P256_PUBLIC_KEY("Local_P-256_Public_Key", 64, "P-256 public key of the local device"),
    LOCAL_RESOLVABLE_PRIVAE_ADDRESS("Local_Resolvable_Private_Address", 6, "Resolvable private address of the local device"),
    LOST_EVENTS_MAP("Lost_Events", 8, "Bit map of the lost events"),
    LR("LR", 4, "Link register at the crash"),
    MASTER_CLOCK_ACCURACY("Master_Clock_Accuracy", 1, "0x00: 500 ppm to 0x07: 20 ppm"),
    MAX_RX_OCTETS("MaxRxOctets", 2, "Maximum number of payload octets received per packet"),
    MAX_RX_TIME("MaxRxTime", 2, "Maximum time to receive a packet in microseconds"),
    MAX_TX_OCTETS("MaxTxOctets", 2, "Maximum number of payload octets sent per packet"),
    MAX_TX_TIME("MaxTxTime", 2, "Maximum time to send a packet in microseconds"),
    NEXT_STATE("Next_State", 1, "State of the next radio activity"),
    NEXT_STATE_SYSTIME("Next_State_SysTime", 4, "Start time of the next radio activity"),
    NOTIFICATION_TYPE("Notification_Type", 1, "0x00: passkey entry started, 0x01: digit entered, 0x02: digit erased, 0x03: cleared, 0x04: completed"),
    NUM_REPORTS("Num_Reports", 1, "Number of reports in the event"),
    OFFSET("Offset", 2, "Offset from which the value is read"),
    OFFSET_ATTRIBUTE("Offset", 2, "Offset of the modified data"),
    OFFSET_WRITTEN("Offset", 2, "Offset of the value to write"),
    /**
     * It is the only constant of length 0, and its text is its own constant name.
     */
    PARAM_CODE_UNKNOW("Unknown_Parameter", 0, "PARAM_CODE_UNKNOW"),
    PART_OF_VALUE("Part_Attribute_Value", 0xFF, "Part of the value to write"),
    PC("PC", 4, "Program counter at the crash"),
    PEER_ADDRESS("Peer_Address", 6, "Address of the peer device"),
    PEER_ADDRESS_TYPE("Peer_Address_Type", 1, "0x00: public device address, 0x01: random device address"),
    PEER_ADDRESS_TYPE_3ENUM("Peer_Address_Type", 1, "0x00: public, 0x01: random, 0x02: public identity, 0x03: random static identity address"),
    PEER_RESOLVABLE_PRIVAE_ADDRESS("Peer_Resolvable_Private_Address", 6, "Resolvable private address of the peer device"),
    PROCEDURE_CODE("Procedure_Code", 1, "GAP procedure that completed"),
    PROCEDURE_SPECIFIC_DATA("Procedure_Data", 0xFF, "Data of the procedure"),
    R0("R0", 4, "Register R0 at the crash"),
    R1("R1", 4, "Register R1 at the crash"),
    R12("R12", 4, "Register R12 at the crash"),
    R2("R2", 4, "Register R2 at the crash"),
    R3("R3", 4, "Register R3 at the crash"),
    RANDOM_NUMBER("Random_Number", 8, "64-bit random number"),
    REASON_CODE("Reason_Code", 1, "0x01: firmware started, 0x02 to 0x04: updater mode, 0x05 to 0x09: reset after watchdog, lockup, brownout, crash or ECC error"),
    REASON_L2CAP("Reason", 2, "Reason of the rejection"),
    REQ_OPCODE("Req_Opcode", 1, "Opcode of the request that caused the error"),
    RESULT("Result", 2, "0x0000: connection parameters accepted, 0x0001: rejected"),
    ROLE("Role", 1, "0x00: master, 0x01: slave"),
    ROLE_CONN_EVENT("Role", 1, "0x00: master, 0x01: slave"),
    /**
     * RSSI and RSSI_I are identical apart from the constant. The 1-byte value is read in dBm, with
     * 0x7F meaning not available.
     */
    RSSI("RSSI", 1, "RSSI in dBm, 0x7F: not available"),
    RSSI_I("RSSI", 1, "RSSI in dBm, 0x7F: not available"),
    RX_PHY("RX_PHY", 1, "0x01: LE 1M, 0x02: LE 2M, 0x03: LE Coded"),
    SERVER_RX_MTU("Server_RX_MTU", 2, "ATT MTU of the server"),
    SET_OF_VALUE("Set_Of_Values", 0xFF, "Values of the attributes read"),
    SLAVE_LATENCY_EVENT("Slave_Latency", 2, "Slave latency, in connection events"),
    SP("SP", 4, "Stack pointer at the crash"),
    STATUS("Status", 1, "0x00: success, otherwise error code"),
    STATUS_EVENT("Status", 1, "0x00: pairing success, 0x01: timeout, 0x02: failed"),
    STATUS_GAP_PROC("Status", 1, "0x00: success, otherwise error code"),
    SUBEVENT_CODE("Subevent_code", 1, "Code of the LE meta event"),
    /**
     * The wire value counts 10 ms units, so 0x0064 (100) is a 1 s timeout. TIMEOUT_MULT uses the
     * same unit.
     */
    SUPERVISION_TIMEOUT("Supervision_Timeout", 2, "Supervision timeout, N x 10 ms"),
    TIMEOUT_MULT("Timeout_Multiplier", 2, "Supervision timeout, N x 10 ms"),
    TX_PHY("TX_PHY", 1, "0x01: LE 1M, 0x02: LE 2M, 0x03: LE Coded"),
    VALUE_OF_ATTRIBUTE("Attribute_Value", 0xFF, "Value of the attribute"),
    VAL_OFFSET_PREPARE_WRITE("Offset", 2, "Offset of the value to write"),
    XPSR("xPSR", 4, "Program status register at the crash");

    /** Display name */
    private final String paramName;

    /** Length in bytes, 0xFF when sized by the previous parameter or up to the end of the packet */
    private final byte length;

    /**
     * Free text on the meaning or unit of the parameter's values. It is not used to compute
     * lengths.
     */
    private final String info;

    /** For a length field, the parameter that follows and whose size it gives */
    private final String sizingParam;

    /**
     * Used by every parameter that sizes nothing: the sizing parameter is left null.
     */
    EHciEventParameters(String paramName, int length, String info) {
        this(paramName, length, info, null);
    }

    EHciEventParameters(String paramName, int length, String info, String sizingParam) {
        this.paramName = paramName;
        // The narrowing cast keeps 0 to 127 as they are and turns 0xFF into -1. A reader must
        // compare with (byte) 0xFF or -1, because comparing the byte with the int 0xFF is always
        // false.
        this.length = (byte) length;
        this.info = info;
        this.sizingParam = sizingParam;
    }

    /**
     * @return the display name
     */
    public String getName() {
        return paramName;
    }

    /**
     * @return the length in bytes, 0xFF (-1) when variable
     */
    public byte getLength() {
        // Returns the stored byte, so a variable length is -1 here, not 255.
        return length;
    }

    public String getInfo() {
        return info;
    }

    /**
     * @return for a length field, the name of the next parameter, whose size is the value of this one; else null
     */
    public String getSizingParam() {
        // The returned text spells a constant name exactly, so Enum.valueOf on this type turns it
        // into the sized parameter. A null result means the parameter sizes nothing.
        return sizingParam;
    }
}
