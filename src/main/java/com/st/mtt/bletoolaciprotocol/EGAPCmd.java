package com.st.mtt.bletoolaciprotocol;

/**
 * GAP Commands
 * 
 */
public enum EGAPCmd {

	//This command will put the device in non-discoverable mode.
    ACI_GAP_SET_NON_DISCOVERABLE((byte)0x01, (byte)0x01, null, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command will put the device in Limited Discoverable Mode.
    ACI_GAP_SET_LIMITED_DISCOVERABLE(new Version[]{Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3}),
    /**
     * A versioned command is a selector entry followed by one variant per stack. The variants
     * share the alias and the cgid/cid and differ only in their parameter lists. Here the BLE42
     * variant swaps only the advertising event type key.
     */
    ACI_GAP_SET_LIMITED_DISCOVERABLE_BLE40("ACI_GAP_SET_LIMITED_DISCOVERABLE",(byte)0x01, (byte)0x02, new String[]{ EHciCmdParameters.ADVERTISING_EVENT_TYPE.name(),  EHciCmdParameters.ADV_INTERVAL_MIN.name(),  EHciCmdParameters.ADV_INTERVAL_MAX.name(),  EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(),  EHciCmdParameters.ADV_FILTER_POLICY.name(),  EHciCmdParameters.LOCAL_NAME_LENGTH.name(),  EHciCmdParameters.LOCAL_NAME.name(), EHciCmdParameters.SERVICE_UUID_LENGTH.name(), EHciCmdParameters.SERVICE_UUID_LIST.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MIN.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MAX.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V1),
    ACI_GAP_SET_LIMITED_DISCOVERABLE_BLE42("ACI_GAP_SET_LIMITED_DISCOVERABLE",(byte)0x01, (byte)0x02, new String[]{ EHciCmdParameters.ADVERTISING_EVENT_TYPE_BLE42.name(),  EHciCmdParameters.ADV_INTERVAL_MIN.name(),  EHciCmdParameters.ADV_INTERVAL_MAX.name(),  EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(),  EHciCmdParameters.ADV_FILTER_POLICY.name(),  EHciCmdParameters.LOCAL_NAME_LENGTH.name(),  EHciCmdParameters.LOCAL_NAME.name(), EHciCmdParameters.SERVICE_UUID_LENGTH.name(), EHciCmdParameters.SERVICE_UUID_LIST.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MIN.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MAX.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V2_V3),

    //This command initializes GAP service.
    ACI_GAP_INIT(new Version[]{Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3}),
    /**
     * The variants differ only in the privacy key, ENABLE_PRIVACY versus ENABLE_PRIVACY_BLE42.
     */
    ACI_GAP_INIT_BLE40("ACI_GAP_INIT",(byte)0x01, (byte)0x0A, new String[]{ EHciCmdParameters.ROLE.name(),  EHciCmdParameters.ENABLE_PRIVACY.name(),  EHciCmdParameters.DEVICE_NAME_CHAR_LEN.name()}, new String[]{EHciCmdParameters.STATUS.name(), EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.DEV_NAME_CHAR_HANDLE.name(), EHciCmdParameters.APPEARANCE_CHAR_HANDLE.name()},Version.BLE_STACK_V1),
    ACI_GAP_INIT_BLE42("ACI_GAP_INIT",(byte)0x01, (byte)0x0A, new String[]{ EHciCmdParameters.ROLE.name(),  EHciCmdParameters.ENABLE_PRIVACY_BLE42.name(),  EHciCmdParameters.DEVICE_NAME_CHAR_LEN.name()}, new String[]{EHciCmdParameters.STATUS.name(), EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.DEV_NAME_CHAR_HANDLE.name(), EHciCmdParameters.APPEARANCE_CHAR_HANDLE.name()},Version.BLE_STACK_V2_V3),
    
    //This command will put the device in non-connectable mode.
    ACI_GAP_SET_NON_CONNECTABLE((byte)0x01, (byte)0x0B, new String[]{EHciCmdParameters.ADVERTISING_EVENT_TYPE_NON_CONN.name(), EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command puts the device into connectable mode. The user should input filter policy as parameter.
    ACI_GAP_SET_UNDIRECTED_CONNECTABLE((byte)0x01, (byte)0x0C, new String[]{EHciCmdParameters.ADVERTISING_FILTERING_POLICY.name(), EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command allows the slave to send a request to the master for security.
    ACI_GAP_SLAVE_SECURITY_REQUEST(new Version[]{Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3}),
    /**
     * The BLE42 variant takes only the connection handle and drops the bonding and MITM entries
     * listed here.
     */
    ACI_GAP_SLAVE_SECURITY_REQUEST_BLE40("ACI_GAP_SLAVE_SECURITY_REQUEST",(byte)0x01, (byte)0x0D, new String[]{ EHciCmdParameters.CONNECTION_HANDLE_SLAVE_SECURITY.name(),  EHciCmdParameters.BONDING_MODE.name(),  EHciCmdParameters.MIMT_PROTECTION.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V1),
    ACI_GAP_SLAVE_SECURITY_REQUEST_BLE42("ACI_GAP_SLAVE_SECURITY_REQUEST",(byte)0x01, (byte)0x0D, new String[]{ EHciCmdParameters.CONNECTION_HANDLE_SLAVE_SECURITY.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V2_V3),

    //This command enables the IO capablities of the device.
    ACI_GAP_SET_IO_CAPABILITY((byte)0x01, (byte)0x05, new String[]{EHciCmdParameters.IO_CAPABILITY.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command enables the user to change the default authentication requirements of the device. The changes are not permanent, that means, after the reset the values will return to their default values.
    ACI_GAP_SET_AUTHENTICATION_REQUIREMENT(new Version[]{Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3}),
    /**
     * The two lists differ in content and order. BLE42 starts with BONDING_MODE, drops the OOB
     * entries, and adds secure connection, keypress and identity address type.
     */
    ACI_GAP_SET_AUTHENTICATION_REQUIREMENT_BLE40("ACI_GAP_SET_AUTHENTICATION_REQUIREMENT",(byte)0x01, (byte)0x06, new String[]{ EHciCmdParameters.MIMT_MODE.name(),  EHciCmdParameters.OOB_ENABLE.name(),  EHciCmdParameters.OOB_DATA_BLE40.name(),  EHciCmdParameters.MIN_ENCRYPTION_KEY_SIZE.name(),  EHciCmdParameters.MAX_ENCRYPTION_KEY_SIZE.name(),  EHciCmdParameters.USE_FIXED_PIN.name(),  EHciCmdParameters.FIXED_PIN.name(),  EHciCmdParameters.BONDING_MODE.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V1),
    ACI_GAP_SET_AUTHENTICATION_REQUIREMENT_BLE42("ACI_GAP_SET_AUTHENTICATION_REQUIREMENT",(byte)0x01, (byte)0x06, new String[]{ EHciCmdParameters.BONDING_MODE.name(),  EHciCmdParameters.MIMT_MODE.name(),  EHciCmdParameters.SC_SUPPORT.name(),  EHciCmdParameters.KEYPRESS_NOTIFICATION_SUPPORT.name(),  EHciCmdParameters.MIN_ENCRYPTION_KEY_SIZE.name(),  EHciCmdParameters.MAX_ENCRYPTION_KEY_SIZE.name(),  EHciCmdParameters.USE_FIXED_PIN.name(),  EHciCmdParameters.FIXED_PIN.name(),  EHciCmdParameters.IDENTITY_ADDRESS_TYPE.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V2_V3),

    //This command sets the authorization requirement of device during pairing process. Once the device is conifuured to need authorization of user applicaltion for pairing then an event is raised to indicate it.
    ACI_GAP_SET_AUTHORIZATION_REQUIREMENT((byte)0x01, (byte)0x07, new String[]{EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.AUTHORIZATION_ENABLE.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command sets the pass key for pairing if the slave device has IO capabilities as “Display Only” and it is initiating a pairing process.
    ACI_GAP_PASS_KEY_RESPONSE((byte)0x01, (byte)0x08, new String[]{EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.PASS_KEY.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command sends the response from application authorizing or denying the access.
    ACI_GAP_AUTHORIZATION_RESPONSE((byte)0x01, (byte)0x09, new String[]{EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.AUTHORIZE.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command will put the device in discoverable mode.
    ACI_GAP_SET_DISCOVERABLE(new Version[]{Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3}),
    ACI_GAP_SET_DISCOVERABLE_BLE40("ACI_GAP_SET_DISCOVERABLE",(byte)0x01, (byte)0x03, new String[]{ EHciCmdParameters.ADVERTISING_EVENT_TYPE.name(),  EHciCmdParameters.ADV_INTERVAL_MIN.name(),  EHciCmdParameters.ADV_INTERVAL_MAX.name(),  EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(),  EHciCmdParameters.ADV_FILTER_POLICY.name(),  EHciCmdParameters.LOCAL_NAME_LENGTH.name(),  EHciCmdParameters.LOCAL_NAME.name(), EHciCmdParameters.SERVICE_UUID_LENGTH.name(), EHciCmdParameters.SERVICE_UUID_LIST.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MIN.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MAX.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V1),
    ACI_GAP_SET_DISCOVERABLE_BLE42("ACI_GAP_SET_DISCOVERABLE",(byte)0x01, (byte)0x03, new String[]{ EHciCmdParameters.ADVERTISING_EVENT_TYPE_BLE42.name(),  EHciCmdParameters.ADV_INTERVAL_MIN.name(),  EHciCmdParameters.ADV_INTERVAL_MAX.name(),  EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(),  EHciCmdParameters.ADV_FILTER_POLICY.name(),  EHciCmdParameters.LOCAL_NAME_LENGTH.name(),  EHciCmdParameters.LOCAL_NAME.name(), EHciCmdParameters.SERVICE_UUID_LENGTH.name(), EHciCmdParameters.SERVICE_UUID_LIST.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MIN.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MAX.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V2_V3),

    //Allows slave to enter connectable mode with standard directed advertising event type.
    ACI_GAP_SET_DIRECT_CONNECTABLE((byte)0x01, (byte)0x04, new String[]{EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_DIR_CON.name(), EHciCmdParameters.ADVERTISING_TYPE_GAP_DIRECT_CONN.name(), EHciCmdParameters.INITIATOR_ADDRESS_TYPE.name(), EHciCmdParameters.INITIATOR_DIRECT_ADDRESS.name(), EHciCmdParameters.ADV_INTERVAL_MIN_GAP_DIRECT_CONN.name(), EHciCmdParameters.ADV_INTERVAL_MAX_GAP_DIRECT_CONN.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command allows the user to update the advertisement data during the connection of discoverablity mode.
    ACI_GAP_UPDATE_ADV_DATA((byte)0x01, (byte)0x0E, new String[]{EHciCmdParameters.ADV_DATA_LENGTH.name(), EHciCmdParameters.ADV_DATA.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command allows the user to delete one of the AD type from advertisement data.
    ACI_GAP_DELETE_AD_TYPE((byte)0x01, (byte)0x0F, new String[]{EHciCmdParameters.AD_TYPE.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is to be sent by the application to get the GAP security level.
    ACI_GAP_GET_SECURITY_LEVEL(new Version[]{Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3}),
    /**
     * The BLE40 variant takes no parameters (null). The BLE42 variant takes a connection handle
     * and returns security mode and level instead of the four flags listed here.
     */
    ACI_GAP_GET_SECURITY_LEVEL_BLE40("ACI_GAP_GET_SECURITY_LEVEL",(byte)0x01, (byte)0x10, null, new String[]{EHciCmdParameters.STATUS.name(), EHciCmdParameters.MIMT_PROTECTION.name(), EHciCmdParameters.BONDING_MODE.name(), EHciCmdParameters.OOB_DATA_PRESENT.name(), EHciCmdParameters.PASSKEY_REQUIRED.name()}, Version.BLE_STACK_V1),
    ACI_GAP_GET_SECURITY_LEVEL_BLE42("ACI_GAP_GET_SECURITY_LEVEL",(byte)0x01, (byte)0x10, new String[]{EHciCmdParameters.CONNECTION_HANDLE.name()}, new String[]{EHciCmdParameters.STATUS.name(), EHciCmdParameters.SECURITY_MODE.name(), EHciCmdParameters.SECURITY_LEVEL.name()}, Version.BLE_STACK_V2_V3),

    //This command allows to set event masks.
    ACI_GAP_SET_EVENT_MASK((byte)0x01, (byte)0x11, new String[]{EHciCmdParameters.EVENT_MASK_02.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command allows user to configure whitelist entry.
    ACI_GAP_CONFIGURE_WHITELIST((byte)0x01, (byte)0x12, null, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command to be given to terminate an existing connection.
    ACI_GAP_TERMINATE(new Version[]{Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3}),
    /**
     * The variants differ only in the key used for the disconnect reason.
     */
    ACI_GAP_TERMINATE_BLE40("ACI_GAP_TERMINATE",(byte)0x01, (byte)0x13, new String[]{ EHciCmdParameters.CONNECTION_HANDLE.name(),  EHciCmdParameters.REASON_HCI_DISCONNECT.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V1),
    ACI_GAP_TERMINATE_BLE42("ACI_GAP_TERMINATE",(byte)0x01, (byte)0x13, new String[]{ EHciCmdParameters.CONNECTION_HANDLE.name(),  EHciCmdParameters.REASON_HCI_DISCONNECT_BLE42.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V2_V3),

    //This command allows to clear the security database for that peer device with which the connection is established.
    ACI_GAP_CLEAR_SECURITY_DATABASE((byte)0x01, (byte)0x14, null, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command allows the user to explicitly allow rebonding with bonded device despite it is already bonded with it.
    ACI_GAP_ALLOW_REBOND((byte)0x01, (byte)0x15, new String[]{EHciCmdParameters.CONNECTION_HANDLE_REBOND.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is to be given at the GAP Observer to start the discovery procedure over LE.
    ACI_GAP_START_LIMITED_DISCOVERY_PROC((byte)0x01, (byte)0x16, new String[]{EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(), EHciCmdParameters.FILTER_DUPLICATES.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is to be given at the GAP Observer to start the discovery procedure over LE.
    ACI_GAP_START_GENERAL_DISCOVERY_PROC((byte)0x01, (byte)0x17, new String[]{EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(), EHciCmdParameters.FILTER_DUPLICATES.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is to be given at the GAP Observer to start the Name discovery procedure over LE.
    ACI_GAP_START_NAME_DISCOVERY_PROC((byte)0x01, (byte)0x18, new String[]{EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.PEER_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS_GAP.name(), EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(), EHciCmdParameters.CONN_INTERVAL_MIN_DISC_PROC.name(), EHciCmdParameters.CONN_INTERVAL_MAX_DISC_PROC.name(), EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.CONN_LEN_MIN.name(), EHciCmdParameters.CONN_LEN_MAX.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is to be sent only at a GAP observer device. A master device can give this command to have the auto connection establishment procedure.
    ACI_GAP_START_AUTO_CONNECTION_ESTABLISH_PROC((byte)0x01, (byte)0x19, new String[]{EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(), EHciCmdParameters.CONN_INTERVAL_MIN_DISC_PROC.name(), EHciCmdParameters.CONN_INTERVAL_MAX_DISC_PROC.name(), EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.CONN_LEN_MIN.name(), EHciCmdParameters.CONN_LEN_MAX.name(), EHciCmdParameters.NUM_WHITELIST_ENTRIES.name(), EHciCmdParameters.PEER_ADDR_TYPE_ARRAY.name(), EHciCmdParameters.PEER_ADDR_ARRAY.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is to be sent only at a GAP observer device. A master device can give this command to have the general connection establishment procedure.
    ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC(new Version[]{Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3}),
    /**
     * BLE42 inserts SCANNING_FILTER_POLICY before FILTER_DUPLICATES. The list is otherwise
     * identical.
     */
    ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC_BLE40("ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC",(byte)0x01, (byte)0x1A, new String[]{ EHciCmdParameters.SCAN_TYPE.name(),  EHciCmdParameters.LE_SCAN_INTERVAL.name(),  EHciCmdParameters.LE_SCAN_WINDOW.name(),  EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(),  EHciCmdParameters.FILTER_DUPLICATES.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V1),
    ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC_BLE42("ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC",(byte)0x01, (byte)0x1A, new String[]{ EHciCmdParameters.SCAN_TYPE.name(),  EHciCmdParameters.LE_SCAN_INTERVAL.name(),  EHciCmdParameters.LE_SCAN_WINDOW.name(),  EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(),  EHciCmdParameters.SCANNING_FILTER_POLICY.name(),   EHciCmdParameters.FILTER_DUPLICATES.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V2_V3),

    //This command is to be sent only at a GAP observer device. A master device can send this command to start the Selective connection establishment procedure.
    ACI_GAP_START_SELECTIVE_CONNECTION_ESTABLISH_PROC((byte)0x01, (byte)0x1B, new String[]{EHciCmdParameters.SCAN_TYPE.name(), EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(), EHciCmdParameters.FILTER_DUPLICATES.name(), EHciCmdParameters.NUM_WHITELIST_ENTRIES.name(), EHciCmdParameters.PEER_ADDR_TYPE_ARRAY.name(), EHciCmdParameters.PEER_ADDR_ARRAY.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is used to connect to a peer device over LE.  This command will cause the GAP Layer to be in Auto-connection establishment procedure. So the device to be connected needs to be in the White List.
    ACI_GAP_CREATE_CONNECTION((byte)0x01, (byte)0x1C, new String[]{EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.PEER_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS.name(), EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(), EHciCmdParameters.CONN_INTERVAL_MIN.name(), EHciCmdParameters.CONN_INTERVAL_MAX.name(), EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.MINIMUM_CE_LENGTH.name(), EHciCmdParameters.MAXIMUM_CE_LENGTH.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is to be given to cancel the initiated discovery procedure, connection establishment procedure or the name discovery procedure.
    ACI_GAP_TERMINATE_GAP_PROCEDURE((byte)0x01, (byte)0x1D, new String[]{EHciCmdParameters.PROCEDURE_CODE_GAP.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is to be given to start a connection parameter update procedure.
    ACI_GAP_START_CONNECTION_UPDATE((byte)0x01, (byte)0x1E, new String[]{EHciCmdParameters.CONN_HANDLE_UPDATE_PROC.name(), EHciCmdParameters.CONN_INTERVAL_MIN_DISC_PROC.name(), EHciCmdParameters.CONN_INTERVAL_MAX_DISC_PROC.name(), EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.CONN_LEN_MIN.name(), EHciCmdParameters.CONN_LEN_MAX.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command can be given to start a Pairing procedure.
    ACI_GAP_SEND_PAIRING_REQUEST((byte)0x01, (byte)0x1F, new String[]{EHciCmdParameters.CONN_HANDLE_UPDATE_PROC.name(), EHciCmdParameters.FORCE_REBOND.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command can be used to resolve the private address.
    ACI_GAP_RESOLVE_PRIVATE_ADDRESS((byte)0x01, (byte)0x20, new String[]{EHciCmdParameters.PEER_ADDRESS_GAP_RESOLVE.name()}, new String[]{EHciCmdParameters.STATUS.name(), EHciCmdParameters.ADDRESS_PUBLIC_OR_STATIC.name()}),

    //This command is to be given to get the list of device’s address that are bonded.
    ACI_GAP_GET_BONDED_DEVICES((byte)0x01, (byte)0x23, null, new String[]{EHciCmdParameters.STATUS.name(), EHciCmdParameters.NUMBER_OF_ADDRESSES_TO_FOLLOW.name(), EHciCmdParameters.LIST_OF_ADDR_TYPE_ADDRESS.name()}),

    //This command is to be given to enter in the peripheral role and start advertising.
    ACI_GAP_SET_BROADCAST_MODE((byte)0x01, (byte)0x21, new String[]{EHciCmdParameters.ADV_INTERVAL_MIN_GAP.name(), EHciCmdParameters.ADV_INTERVAL_MAX_GAP.name(), EHciCmdParameters.ADVERTISING_TYPE_GAP_BROADCAST_MODE.name(), EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(), EHciCmdParameters.ADV_DATA_LEN.name(), EHciCmdParameters.ADV_DATA_ADVERTISING.name(), EHciCmdParameters.NUM_WHITELIST_ENTRIES.name(), EHciCmdParameters.WHITELIST.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is to be given in the end device to enter the observation mode procedure.
    ACI_GAP_START_OBSERVATION_PROC((byte)0x01, (byte)0x22, new String[]{EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.SCAN_TYPE.name(), EHciCmdParameters.OWN_ADDRESS_TYPE_GAP_NON_CONN.name(), EHciCmdParameters.FILTER_DUPLICATES.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is to be used to check if a device is bonded when its address is given.
    ACI_GAP_IS_DEVICE_BONDED((byte)0x01, (byte)0x24, new String[]{EHciCmdParameters.PEER_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS.name()}, new String[]{EHciCmdParameters.STATUS.name()}),

    //This command is used to confirmed or denied numeric comparison for Bluetooth v4.2 pairing.
    ACI_GAP_NUMERIC_COMPARAISON_VALUE_CONFIRM_YESNO(new Version[]{Version.BLE_STACK_V2_V3}),
    /**
     * This command and the ones below it have a selector that lists only BLE_STACK_V2_V3, so only
     * a BLE42 variant exists.
     */
    ACI_GAP_NUMERIC_COMPARAISON_VALUE_CONFIRM_YESNO_BLE42("ACI_GAP_NUMERIC_COMPARAISON_VALUE_CONFIRM_YESNO",(byte)0x01, (byte)0x25, new String[]{ EHciCmdParameters.CONNECTION_HANDLE.name(),  EHciCmdParameters.CONFIRM_YES_NO.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V2_V3),
    
    //This command is used to send a passkey to the peer device in the pairing process.
    ACI_GAP_PASSKEY_INPUT(new Version[]{Version.BLE_STACK_V2_V3}),
    ACI_GAP_PASSKEY_INPUT_BLE42("ACI_GAP_PASSKEY_INPUT",(byte)0x01, (byte)0x26, new String[]{ EHciCmdParameters.CONNECTION_HANDLE.name(),  EHciCmdParameters.INPUT_TYPE.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V2_V3),

    //This command is used to send Out Of Band Data for Secure Connection (SC) during the pairing process.
    ACI_GAP_GET_OOB_DATA(new Version[]{Version.BLE_STACK_V2_V3}),
    /**
     * OOB_DATA_TYPE appears both as the input and as a returned field.
     */
    ACI_GAP_GET_OOB_DATA_BLE42("ACI_GAP_GET_OOB_DATA",(byte)0x01, (byte)0x27, new String[]{EHciCmdParameters.OOB_DATA_TYPE.name()}, new String[]{EHciCmdParameters.STATUS.name(), EHciCmdParameters.ADDRESS_TYPE_VAL.name(), EHciCmdParameters.ADDRESS_GAP.name(), EHciCmdParameters.OOB_DATA_TYPE.name(), EHciCmdParameters.OOB_DATA_LEN.name(), EHciCmdParameters.OOB_DATA.name()}, Version.BLE_STACK_V2_V3),

    //This command is used to set Out Of Band Data for Secure Connection (SC) during the pairing process.
    ACI_GAP_SET_OOB_DATA(new Version[]{Version.BLE_STACK_V2_V3}),
    ACI_GAP_SET_OOB_DATA_BLE42("ACI_GAP_SET_OOB_DATA",(byte)0x01, (byte)0x28, new String[]{ EHciCmdParameters.DEVICE_TYPE.name(),  EHciCmdParameters.ADDRESS_TYPE_VAL.name(),  EHciCmdParameters.ADDRESS_06.name(),  EHciCmdParameters.OOB_DATA_TYPE.name(),  EHciCmdParameters.OOB_DATA_LEN_SET.name(),  EHciCmdParameters.OOB_DATA_SET.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V2_V3),

    //This commands is used to add the device address to controller's resolving list.
    ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST(new Version[]{Version.BLE_STACK_V2_V3}),
    ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST_BLE42("ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST",(byte)0x01, (byte)0x29, new String[]{ EHciCmdParameters.NUM_OF_RESOLVING_LIST_ENTRIES.name(),  EHciCmdParameters.PER_IDENTITY_ADDRESS_TYPE.name(),  EHciCmdParameters.PER_IDENTITY_ADDRESS.name(),  EHciCmdParameters.CLEAR_RESOLVING_LIST.name()}, new String[]{EHciCmdParameters.STATUS.name()}, Version.BLE_STACK_V2_V3),

    /**
     * The fallback entry is the only one built through the six-argument constructor with an
     * explicit packet indicator byte. Its cgid and cid are both 0x00, and its description is
     * "paramCode_unknow".
     */
    DEFAULT_CMD((byte)0x01, (byte)0x00, (byte)0x00, null,null, new String("paramCode_unknow"));



	/**
	 * Together with cid, this forms the code pair that both lookups match on. Selector entries
	 * leave both at 0.
	 */
	private byte cgid;
	/// Command ID
	private byte cid;

	/**
	 * This value is fixed for every entry, and getOGF returns it unchanged.
	 */
	private final byte ogf = 0x3F;

	private byte ocf;

	private String[] cmdParam;

	private String[] cmdParamName;

	private String[] eventParam;

	private String description;

	private EHCIPacketIndicator packetType;

	private String alias;

	/**
	 * true if some particularities between versions.
	 */
	private boolean versionSelector=false;

	/**
	 * List of versions for which this command is supported
	 */
	private Version[] versions=null;

	/**
	 * Lowest Version for which the command is available
	 */
	private Version version;

	/**
	 * The packet type is converted from its raw byte through EHCIPacketIndicator, while the other
	 * constructors fix it to HCI_COMMAND_PACKET. The version is UNKNOWN, so compatibility for this
	 * entry rests on how Version.UNKNOWN answers isCompatible.
	 */
	EGAPCmd(byte packetType, byte cgid, byte cid, String[] cmdParam, String[] eventParam, String description)
	{
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = description;

		version = Version.UNKNOWN;

	}
	/**
	 * This is for commands that are the same on every stack. There is no alias, so getName falls
	 * back to name(), and the version is UNKNOWN, as in the constructor above.
	 */
	EGAPCmd(byte cgid, byte cid, String[] cmdParam, String[] eventParam)
	{
		this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = null;

		version = Version.UNKNOWN;
	}

	/**
	 * A per-stack variant gets the shared command name as alias, so both variants display the
	 * same. The version ties each variant to one stack, and isCompatible checks against it.
	 */
	EGAPCmd(String aliasName,byte cgid, byte cid, String[] cmdParam, String[] eventParam,Version version)
	{
		this.alias = aliasName;
		this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = null;

		this.version = version;
	}


	/**
	 * Selector entry listing the versions that have their own variant of the command.
	 */
	EGAPCmd( Version[] version ) {
		// A selector takes only its own name as alias and its version list. It leaves cgid and cid
		// at 0, cmdParam, eventParam, packetType and version at null, and never matches in
		// getOpCodeName.
		this.alias=this.name();
		versionSelector=true;
		versions=version;
	}

	public byte getCGID()
	{
		return cgid;
	}

	public byte getCID()
	{
		return cid;
	}

	public byte getOGF()
	{
		return ogf;
	}

	public byte getOCF()
	{
		return ocf;
	}

	public String[] getCmdParam()
	{
	    return cmdParam;
	}

	/**
	 * This maps each parameter key to its display name and returns null when the command takes no
	 * parameters, as ACI_GAP_SET_NON_DISCOVERABLE does. The array is rebuilt on every call.
	 */
	public String[] getCmdParamName()
	{

	    if(cmdParam != null)
	    {
		cmdParamName = new String[cmdParam.length];

		    for(int i = 0; i < cmdParam.length; i++)
		    {
			// Every key in cmdParam comes from an EHciCmdParameters constant's name(), so valueOf
			// resolves it. Enum valueOf throws on a name that is not a constant, so keys added
			// here must stay constant names.
			if(EHciCmdParameters.valueOf(cmdParam[i]) != null)
			{
			    cmdParamName[i] = EHciCmdParameters.valueOf(cmdParam[i]).getName();
			}
			else
			{
			    cmdParamName[i] = cmdParam[i];
			}
		    }

		    return cmdParamName;
	    }
	    else
	    {
		return cmdParam;
	    }


	}

	public String[] getEventParam()
	{
		return eventParam;
	}

	public static String getOpCodeName( byte cgid, byte cid, Version ver )
	{
		for (EGAPCmd GapCmd : EGAPCmd.values()) {
			if(  GapCmd.isCompatible( ver ) ) {
				// The two variants of a versioned command carry the same cgid and cid, for example
				// 0x01/0x0A for both ACI_GAP_INIT variants. The isCompatible filter above is what
				// picks the right one, and the first compatible match in declaration order wins.
				if(GapCmd.getCGID() == cgid && GapCmd.getCID() == cid) {
					// This returns the constant name, so a variant yields for instance
					// "ACI_GAP_INIT_BLE42", not the shared alias that getName gives.
					return GapCmd.name();
				}
			}
		}

		// A code pair with no compatible entry falls back to the name of DEFAULT_CMD.
		return DEFAULT_CMD.name();
	}

	/**
	 * Unlike getOpCodeName, this lookup applies no version filter. For codes shared by two
	 * variants it returns the first one declared, which is the BLE40 variant. For example, (0x01,
	 * 0x0A) gives ACI_GAP_INIT_BLE40 on any stack.
	 */
	public static EGAPCmd getHalCmd(byte cgid, byte cid)
	{
		for (EGAPCmd halCmd : EGAPCmd.values())
		{
			// Entries are scanned in declaration order, so moving a BLE42 variant above its BLE40
			// twin changes what this returns.
			if(halCmd.getCGID() == cgid && halCmd.getCID() == cid)
			{
				return halCmd;
			}
		}

		return DEFAULT_CMD;
	}

	public EHCIPacketIndicator getPacketType()
	{
		return packetType;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Variants and selectors answer their alias, for example ACI_GAP_INIT_BLE42 gives
	 * "ACI_GAP_INIT". Entries built without an alias answer their own constant name.
	 */
	public String getName()
	{

	    if(alias==null)return name();
	    else
	    return this.alias;
	}

	/**
	 * This is null for selector entries and UNKNOWN for entries built without a version.
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * Callers use this to tell selector entries apart, since selectors carry no code, parameters
	 * or packet type.
	 */
	public boolean isVersionSelector() {
		return versionSelector;
	}

	/**
	 * This is non-null only for selector entries, where it lists the stacks that have a variant.
	 */
	public Version[] getVersions() {
		return versions;
	}

	public boolean isCompatible(Version deviceVersion) {
		// The selector test must come first, because a selector entry never sets version and so
		// leaves it null. Thanks to the short-circuit, selectors always answer false without
		// dereferencing it.
		return !versionSelector && this.version.isCompatible(deviceVersion);
	}

}
