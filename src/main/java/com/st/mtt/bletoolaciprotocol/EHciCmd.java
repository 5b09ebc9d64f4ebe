/*
 * Describes each HCI command the tool knows as an enum constant that carries its opcode group and
 * command fields, its packet indicator, and the EHciCmdParameters constant names of its command
 * parameters and return parameters, plus the stack Version it applies to. Commands whose layout
 * differs between stack versions appear as a selector constant, which only lists the Versions that
 * have a variant, next to variant constants whose alias repeats the selector's name so they
 * display the same. Lookups scan values() in declaration order. getOpCodeName keeps only constants
 * compatible with a given Version and skips selectors, while getHCICmd matches on ogf and ocf
 * alone. A lookup that matches nothing falls back to DEFAULT_CMD, whose opcode bytes are both
 * zero.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * Enumeration of hci command
 */
public enum EHciCmd {

    // --------------------------------------------------
    // LINK CONTROL COMMANDS
    // --------------------------------------------------
    /** HCI Disconnect command */
    HCI_DISCONNECT(new Version[] { Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3 }),

    /** HCI Disconnect command */
    HCI_DISCONNECT_BLE40("HCI_DISCONNECT", (byte) 0x01,
            (byte) 0x01, (byte) 0x0006, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(),
                    EHciCmdParameters.REASON_HCI_DISCONNECT.name() },
            null, Version.BLE_STACK_V1),

    /** HCI Disconnect command */
    HCI_DISCONNECT_BLE42("HCI_DISCONNECT", (byte) 0x01,
            (byte) 0x01, (byte) 0x0006, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(),
                    EHciCmdParameters.REASON_HCI_DISCONNECT_BLE42.name() },
            null, Version.BLE_STACK_V2_V3),

    /** Read remote version information command */
    HCI_READ_REMOTE_VERSION_INFORMATION((byte) 0x01, (byte) 0x001d,
            new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    // --------------------------------------------------
    // CONTROLER AND BASE BAND COMMANDS
    // --------------------------------------------------
    /** Set event mask page 1 command */
    HCI_SET_EVENT_MASK((byte) 0x03, (byte) 0x0001,
            new String[] { EHciCmdParameters.EVENT_MASK_08.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

    /** Reset command */
    HCI_RESET((byte) 0x03, (byte) 0x0003, null,
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Read transmit power level command */
    HCI_READ_TRANSMIT_POWER_LEVEL((byte) 0x03, (byte) 0x002d,
            new String[] { EHciCmdParameters.CONNECTION_HANDLE_TRANSMIT_POWER.name(), EHciCmdParameters.TYPE.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE_TRANSMIT_POWER.name(),
                    EHciCmdParameters.TRANSMIT_POWER_LEVEL.name() }),

    // --------------------------------------------------
    // INFORMATIONAL PARAMETERS
    // --------------------------------------------------
    /** Read local version information command */
    HCI_READ_LOCAL_VERSION_INFORMATION((byte) 0x04, (byte) 0x0001, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.HCI_VERSION.name(),
                    EHciCmdParameters.HCI_REVISION.name(), EHciCmdParameters.LMP_VERSION.name(),
                    EHciCmdParameters.MANUFACTURER_NAME.name(), EHciCmdParameters.LMP_SUBVERSION.name() }),

    /** Read local supported commands */
    HCI_READ_LOCAL_SUPPORTED_COMMANDS((byte) 0x04, (byte) 0x0002, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SUPPORTED_COMMANDS.name() }),

    /** Read local supported features */
    HCI_READ_LOCAL_SUPPORTED_FEATURES((byte) 0x04, (byte) 0x0003, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LMP_FEATURES.name() }),

    /** Read BD_ADDR command */
    HCI_READ_BD_ADDR((byte) 0x04, (byte) 0x0009, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.BD_ADDR.name() }),

    // --------------------------------------------------
    // STATUS PARAMETERS
    // --------------------------------------------------
    /** Read RSSI command */
    HCI_READ_RSSI((byte) 0x05, (byte) 0x0005, new String[] { EHciCmdParameters.HANDLE_RSSI.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.HANDLE_RSSI.name(),
                    EHciCmdParameters.RSSI.name() }),

    // --------------------------------------------------
    // LE CONTROL COMMANDS
    // --------------------------------------------------

    /** Set LE event mask command */
    HCI_LE_SET_EVENT_MASK((byte) 0x08, (byte) 0x01,
            new String[] { EHciCmdParameters.LE_EVENT_MASK.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Read buffer size command */
    HCI_LE_READ_BUFFER_SIZE((byte) 0x08, (byte) 0x02, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.HC_LE_DATA_PACKET_LENGTH.name(),
                    EHciCmdParameters.HC_TOTAL_NUM_LE_DATA_PACKETS.name() }),

    /** Read local supported features command */
    HCI_LE_READ_LOCAL_SUPPORTED_FEATURE((byte) 0x08, (byte) 0x03, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LE_FEATURES.name() }),

    /** Set random Address command */
    HCI_LE_SET_RANDOM_ADDRESS((byte) 0x08, (byte) 0x05,
            new String[] { EHciCmdParameters.RANDOM_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

    /** Set advertising parameters command */
    HCI_LE_SET_ADVERTISING_PARAMETERS((byte) 0x08, (byte) 0x06,
            new String[] { EHciCmdParameters.ADVERTISING_INTERVAL_MIN.name(),
                    EHciCmdParameters.ADVERTISING_INTERVAL_MAX.name(), EHciCmdParameters.ADVERTISING_TYPE.name(),
                    EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS_TYPE.name(),
                    EHciCmdParameters.PEER_ADDRESS.name(), EHciCmdParameters.ADVERTISING_CHANNEL_MAP.name(),
                    EHciCmdParameters.ADVERTISING_FILTER_POLICY.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Read advertising channel tx power */
    HCI_LE_READ_ADVERTISING_CHANNEL_TX_POWER((byte) 0x08, (byte) 0x07, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.TRANSMIT_POWER_LEVEL.name() }),

    /** Set advertising data command */
    HCI_LE_SET_ADVERTISING_DATA((byte) 0x08, (byte) 0x08,
            new String[] { EHciCmdParameters.ADVERTISING_DATA_LENGTH.name(),
                    EHciCmdParameters.ADVERTISING_DATA.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Set scan response data command */
    HCI_LE_SET_SCAN_RESPONSE_DATA((byte) 0x08, (byte) 0x09,
            new String[] { EHciCmdParameters.SCAN_RESPONSE_DATA_LENGTH.name(),
                    EHciCmdParameters.SCAN_RESPONSE_DATA.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Set advertise enable */
    HCI_LE_SET_ADVERTISE_ENABLE((byte) 0x08, (byte) 0x0a,
            new String[] { EHciCmdParameters.ADVERTISING_ENABLE.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Set scan parameters */
    HCI_LE_SET_SCAN_PARAMETERS((byte) 0x08, (byte) 0x0b,
            new String[] { EHciCmdParameters.LE_SCAN_TYPE.name(), EHciCmdParameters.LE_SCAN_INTERVAL.name(),
                    EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(),
                    EHciCmdParameters.SCANNING_FILTER_POLICY.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Set scan enable command */
    HCI_LE_SET_SCAN_ENABLE((byte) 0x08, (byte) 0x0c,
            new String[] { EHciCmdParameters.LE_SCAN_ENABLE.name(), EHciCmdParameters.FILTER_DUPLICATES.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Create connection command */
    HCI_LE_CREATE_CONNECTION((byte) 0x08, (byte) 0x0d,
            new String[] { EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(),
                    EHciCmdParameters.INITIATOR_FILTER_POLICY.name(), EHciCmdParameters.PEER_ADDRESS_TYPE_04.name(),
                    EHciCmdParameters.PEER_ADDRESS.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(),
                    EHciCmdParameters.CONN_INTERVAL_MIN.name(), EHciCmdParameters.CONN_INTERVAL_MAX.name(),
                    EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(),
                    EHciCmdParameters.MINIMUM_CE_LENGTH.name(), EHciCmdParameters.MAXIMUM_CE_LENGTH.name() },
            null),

    /** Cancels create connection procedure */
    HCI_LE_CREATE_CONNECTION_CANCEL((byte) 0x08, (byte) 0x0e, null,
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Read white list size command */
    HCI_LE_READ_WHITE_LIST_SIZE((byte) 0x08, (byte) 0x0f, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.WHITE_LIST_SIZE.name() }),

    /** Clear white list command */
    HCI_LE_CLEAR_WHITE_LIST((byte) 0x08, (byte) 0x10, null,
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Add devices to white list command */
    HCI_LE_ADD_DEVICE_TO_WHITE_LIST((byte) 0x08, (byte) 0x11,
            new String[] { EHciCmdParameters.ADDRESS_TYPE.name(), EHciCmdParameters.ADDRESS_06.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Remove devices from white list command */
    HCI_LE_REMOVE_DEVICE_FROM_WHITE_LIST((byte) 0x08, (byte) 0x12,
            new String[] { EHciCmdParameters.ADDRESS_TYPE.name(), EHciCmdParameters.ADDRESS_06.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Update the parameters of a connection */
    HCI_LE_CONNECTION_UPDATE((byte) 0x08, (byte) 0x13,
            new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.CONN_INTERVAL_MIN.name(),
                    EHciCmdParameters.CONN_INTERVAL_MAX.name(), EHciCmdParameters.CONN_LATENCY.name(),
                    EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.MINIMUM_CE_LENGTH.name(),
                    EHciCmdParameters.MAXIMUM_CE_LENGTH.name() },
            null),

    /** Set the host channel classification */
    HCI_LE_SET_HOST_CHANNEL_CLASSIFICATION((byte) 0x08, (byte) 0x14,
            new String[] { EHciCmdParameters.CHANNEL_MAP.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

    /** Used to get the channel map of a connection */
    HCI_LE_READ_CHANNEL_MAP((byte) 0x08, (byte) 0x15,
            new String[] { EHciCmdParameters.CONNECTION_HANDLE_CHANNEL_MAP.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE_CHANNEL_MAP.name(),
                    EHciCmdParameters.CHANNEL_MAP.name() }),

    /** Used to get the used LE feature set of a connected device */
    HCI_LE_READ_REMOTE_USED_FEATURES((byte) 0x08, (byte) 0x16,
            new String[] { EHciCmdParameters.CONNECTION_HANDLE_IDENTIFY.name() }, null),

    /** Encrypt plaintext data */
    HCI_LE_ENCRYPT((byte) 0x08, (byte) 0x17,
            new String[] { EHciCmdParameters.KEY.name(), EHciCmdParameters.PLAINTEXT_DATA.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.ENCRYPTED_DATA.name() }),

    /** Get a random number from the controller */
    HCI_LE_RAND((byte) 0x08, (byte) 0x18, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.RANDOM_NUMBER.name() }),

    /** Start encryption on a connection */
    HCI_LE_START_ENCRYPTION((byte) 0x08, (byte) 0x19,
            new String[] { EHciCmdParameters.CONNECTION_HANDLE_IDENTIFY.name(),
                    EHciCmdParameters.RANDOM_NUMBER.name(), EHciCmdParameters.ENCRYPTED_DIVERSIFIER.name(),
                    EHciCmdParameters.LONG_TERM_KEY.name() },
            null),

    /** Long term key request reply */
    HCI_LE_LONG_TERM_KEY_REQUEST_REPLY((byte) 0x08, (byte) 0x1a,
            new String[] { EHciCmdParameters.CONNECTION_HANDLE_IDENTIFY.name(),
                    EHciCmdParameters.LONG_TERM_KEY_FOR_GIVEN_CONNECTION.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE_IDENTIFY.name() }),

    /** Long term key request negative reply */
    HCI_LE_LONG_TERM_REQUEST_NEGATIVE_REPLY((byte) 0x08, (byte) 0x1b,
            new String[] { EHciCmdParameters.CONNECTION_HANDLE_IDENTIFY.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE_IDENTIFY.name() }),

    /** Read the LE states supported by the controller */
    HCI_LE_READ_SUPPORTED_STATES((byte) 0x08, (byte) 0x1c, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LE_STATES.name() }),

    /** Start a receiver test */
    HCI_LE_RECEIVER_TEST((byte) 0x08, (byte) 0x1d,
            new String[] { EHciCmdParameters.RX_CHANNEL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

    /** Start a transmitter test */
    HCI_LE_TRANSMITTER_TEST((byte) 0x08, (byte) 0x1e,
            new String[] { EHciCmdParameters.TX_CHANNEL.name(), EHciCmdParameters.LENGTH_OF_TEST_DATA.name(),
                    EHciCmdParameters.PACKET_PAYLOAD.name() },
            new String[] { EHciCmdParameters.STATUS.name() }),

    /** Stop the test in progress */
    HCI_LE_TEST_END((byte) 0x08, (byte) 0x1f, null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.NUMBER_OF_PACKETS.name() }),

    // --------------------------------------------------
    // LE CONTROL VERSION DEPENDENT COMMANDS
    // --------------------------------------------------
    /** Version selector */
    HCI_LE_ENHANCED_RECEIVER_TEST(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_ENHANCED_RECEIVER_TEST_BLE42("HCI_LE_ENHANCED_RECEIVER_TEST",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x33, new String[] { EHciCmdParameters.RX_CHANNEL.name(), EHciCmdParameters.PHY_RECEIVER.name(),
                    EHciCmdParameters.MODULATION_INDEX.name() },
            new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_ENHANCED_TRANSMITTER_TEST(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_ENHANCED_TRANSMITTER_TEST_BLE42("HCI_LE_ENHANCED_TRANSMITTER_TEST",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x34, new String[] { EHciCmdParameters.TX_CHANNEL.name(), EHciCmdParameters.LENGTH_OF_TEST_DATA.name(),
                    EHciCmdParameters.PACKET_PAYLOAD.name(), EHciCmdParameters.PHY_TRANSMITTER.name() },
            new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_SET_DATA_LENGTH(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_SET_DATA_LENGTH_BLE42("HCI_LE_SET_DATA_LENGTH",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x22, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.TX_OCTETS.name(),
                    EHciCmdParameters.TX_TIME.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH_BLE42("HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x23,
            null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SUGGESTTED_MAX_TX_OCTETS.name(),
                    EHciCmdParameters.SUGGESTTED_MAX_TX_TIME.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH_BLE42("HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x24,
            new String[] { EHciCmdParameters.SUGGESTTED_MAX_TX_OCTETS.name(),
                    EHciCmdParameters.SUGGESTTED_MAX_TX_TIME.name() },
            new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_READ_LOCAL_P256_PUBLIC_KEY(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_READ_LOCAL_P256_PUBLIC_KEY_BLE42("HCI_LE_READ_LOCAL_P256_PUBLIC_KEY",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x25,
            null,
            new String[] { EHciCmdParameters.STATUS.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_GENERATE_DHKEY(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_GENERATE_DHKEY_BLE42("HCI_LE_GENERATE_DHKEY",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x26, new String[] { EHciCmdParameters.REMOTE_P256_PUBLIC_KEY.name() },
            new String[] { EHciCmdParameters.STATUS.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST_BLE42("HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x27, new String[] { EHciCmdParameters.PEER_IDENTITY_ADDRESS_TYPE.name(),
                    EHciCmdParameters.PEER_IDENTITY_ADDRESS.name(), EHciCmdParameters.PEER_IRK.name(),
                    EHciCmdParameters.LOCAL_IRK.name() },
            new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST_BLE42("HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x28,
            new String[] { EHciCmdParameters.PEER_IDENTITY_ADDRESS_TYPE.name(),
                    EHciCmdParameters.PEER_IDENTITY_ADDRESS.name() },
            new String[] { EHciCmdParameters.STATUS.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_CLEAR_RESOLVING_LIST(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_CLEAR_RESOLVING_LIST_BLE42("HCI_LE_CLEAR_RESOLVING_LIST",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x29, null,
            new String[] { EHciCmdParameters.STATUS.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_READ_RESOLVING_LIST_SIZE(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_READ_RESOLVING_LIST_SIZE_BLE42("HCI_LE_READ_RESOLVING_LIST_SIZE",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x2a,
            null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.REMOVING_LIST_SIZE.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_READ_PEER_RESOLVABLE_ADDRESS(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_READ_PEER_RESOLVABLE_ADDRESS_BLE42("HCI_LE_READ_PEER_RESOLVABLE_ADDRESS",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x2b,
            new String[] { EHciCmdParameters.PEER_IDENTITY_ADDRESS_TYPE.name(),
                    EHciCmdParameters.PEER_IDENTITY_ADDRESS.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.PEER_RESOLVABLE_ADDRESS.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS_BLE42("HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x2c,
            new String[] { EHciCmdParameters.PEER_IDENTITY_ADDRESS_TYPE.name(),
                    EHciCmdParameters.PEER_IDENTITY_ADDRESS.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LOCAL_RESOLVABLE_ADDRESS.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE_BLE42("HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x2d,
            new String[] { EHciCmdParameters.ADDRESS_RESOLUTION_ENABLE.name() },
            new String[] { EHciCmdParameters.STATUS.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT_BLE42("HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x2e,
            new String[] { EHciCmdParameters.RPA_TIMEOUT.name() },
            new String[] { EHciCmdParameters.STATUS.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_READ_MAXIMUM_DATA_LENGTH(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_READ_MAXIMUM_DATA_LENGTH_BLE42("HCI_LE_READ_MAXIMUM_DATA_LENGTH",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x2f,
            null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SUPPORTED_MAX_TX_OCTETS.name(),
                    EHciCmdParameters.SUPPORTED_MAX_TX_TIME.name(), EHciCmdParameters.SUPPORTED_MAX_RX_OCTETS.name(),
                    EHciCmdParameters.SUPPORTED_MAX_RX_TIME.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_READ_PHY(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_READ_PHY_V2("HCI_LE_READ_PHY",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x30,
            new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE_RESPONSE.name(),
                    EHciCmdParameters.TX_PHY.name(), EHciCmdParameters.RX_PHY.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_SET_DEFAULT_PHY(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_SET_DEFAULT_PHY_V2("HCI_LE_SET_DEFAULT_PHY",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x31,
            new String[] { EHciCmdParameters.ALL_PHYS.name(), EHciCmdParameters.TX_PHYS.name(),
                    EHciCmdParameters.RX_PHYS.name() },
            new String[] { EHciCmdParameters.STATUS.name() },
            Version.BLE_STACK_V2_V3),

    /** Version selector */
    HCI_LE_SET_PHY(new Version[] { Version.BLE_STACK_V2_V3 }),

    /** Stack v2/v3 variant */
    HCI_LE_SET_PHY_V2("HCI_LE_SET_PHY",
            (byte) 0x01, (byte) 0x08,
            (byte) 0x32,
            new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ALL_PHYS.name(),
                    EHciCmdParameters.TX_PHYS.name(), EHciCmdParameters.RX_PHYS.name(),
                    EHciCmdParameters.PHY_OPTIONS.name() },
            new String[] { EHciCmdParameters.STATUS.name() },
            Version.BLE_STACK_V2_V3),

    // --------------------------------------------------
    // VENDOR SPECIFICS COMMANDS
    // --------------------------------------------------

    /** Write C1 register */
    VS_HCI_C1_WRITE_REGISTER(new Version[] { Version.BLE_STACK_V1_V2, Version.BLE_STACK_V3 }),

    /** Write C1 register */
    VS_HCI_C1_WRITE_REGISTER_V1("VS_HCI_C1_WRITE_REGISTER",
            (byte) 0x01, (byte) 0x11,
            (byte) 0x32,
            new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.MASK.name(),
                    EHciCmdParameters.ADDRESS.name(), EHciCmdParameters.VALUE04.name() },
            null,
            Version.BLE_STACK_V1_V2),

    /** Read C1 register */
    VS_HCI_C1_READ_REGISTER(new Version[] { Version.BLE_STACK_V1_V2, Version.BLE_STACK_V3 }),

    /** Read C1 register */
    VS_HCI_C1_READ_REGISTER_V1("VS_HCI_C1_READ_REGISTER",
            (byte) 0x01, (byte) 0x11,
            (byte) 0x33,
            new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.ADDRESS.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.VALUE04.name() },
            Version.BLE_STACK_V1_V2),

    /** Write C2 register */
    VS_HCI_C2_WRITE_REGISTER(new Version[] { Version.BLE_STACK_V1_V2, Version.BLE_STACK_V3 }),

    /** Write C2 register */
    VS_HCI_C2_WRITE_REGISTER_V1("VS_HCI_C2_WRITE_REGISTER",
            (byte) 0x01, (byte) 0x10,
            (byte) 0x30,
            new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.MASK.name(),
                    EHciCmdParameters.ADDRESS.name(), EHciCmdParameters.VALUE04.name() },
            null,
            Version.BLE_STACK_V1_V2),

    /** Read C2 register */
    VS_HCI_C2_READ_REGISTER(new Version[] { Version.BLE_STACK_V1_V2, Version.BLE_STACK_V3 }),

    /** Read C2 register */
    VS_HCI_C2_READ_REGISTER_V1("VS_HCI_C2_READ_REGISTER",
            (byte) 0x01, (byte) 0x10,
            (byte) 0x31,
            new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.ADDRESS.name() },
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.VALUE04.name() },
            Version.BLE_STACK_V1_V2),

    /** C1 device information command */
    VS_HCI_C1_DEVICE_INFORMATION(new Version[] { Version.BLE_STACK_V2, Version.BLE_STACK_V3 }),

    /** C1 device information command */
    VS_HCI_C1_DEVICE_INFORMATION_V2("VS_HCI_C1_DEVICE_INFORMATION",
            (byte) 0x01, (byte) 0x11,
            (byte) 0x34,
            null,
            new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SAFE_BOOT_INFORMATION_FROM_SRAM2.name(),
                    EHciCmdParameters.RSS_INFORMATION_FROM_SRAM2.name(),
                    EHciCmdParameters.CM0_AND_WIRELESS_FW_INFORMATION_FROM_SRAM2.name(),
                    EHciCmdParameters.CM4_FW_INFORMATION.name(), EHciCmdParameters.DEVICE_PACKAGE.name(),
                    EHciCmdParameters.DEVICE_CODE_ID.name(),
                    EHciCmdParameters.DEVICE_TYPE_IDENTIFICATION.name() },
            Version.BLE_STACK_V2),

    // Default value
    DEFAULT_CMD((byte) 0x00, (byte) 0x00, null, new String[] { "paramCode_unknow" });

    // --------------------------------------------------
    // HCI CMD ATTRIBUTES
    // --------------------------------------------------
    /** Opcode group field */
    private byte ogf;

    /** Opcode command field */
    private byte ocf;

    /** Packet indicator type */
    private EHCIPacketIndicator packetType;

    /** Parameters of command */
    private String[] cmdParam;

    /** Parameter name */
    private String[] cmdParamName;

    /** Return parameter of command */
    private String[] eventParam;

    /** Command description */
    private String description;

    /**
     * @param ogf
     *            opcode group field
     * @param ocf
     *            opcode command field
     * @param cmdParam
     *            command parameter names
     * @param eventParam
     *            return parameter names
     */
    EHciCmd(byte ogf, byte ocf, String[] cmdParam, String[] eventParam) {
        // Unversioned command: the packet indicator is fixed to the command packet and the version
        // is Version.UNKNOWN. Whether getOpCodeName can find such a constant therefore depends on
        // what Version.UNKNOWN.isCompatible returns for the device version.
        this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
        this.ogf = ogf;
        this.ocf = ocf;
        // cmdParam and eventParam hold EHciCmdParameters constant names produced with name(), or
        // null when the command has no parameters of that kind, as HCI_RESET has no command
        // parameters.
        this.cmdParam = cmdParam;
        this.eventParam = eventParam;
        // No constructor ever gives description a value, so getDescription returns null for every
        // constant.
        this.description = null;
        // alias is not assigned on this path, so it stays null and getName falls back to the
        // constant's own enum name.
        this.version = Version.UNKNOWN;
    }

    /** Versioned command with an explicit packet indicator */
    EHciCmd(String alias, byte packetType, byte ogf, byte ocf, String[] cmdParam, String[] eventParam, Version version) {
        // The versioned variant with an explicit packet indicator byte decodes that byte through
        // EHCIPacketIndicator.getPacketIndicator instead of fixing it to the command packet. Its
        // alias is the base command name, so HCI_DISCONNECT_BLE40 displays as HCI_DISCONNECT.
        this.alias = alias;
        // Every variant constant declared above passes 0x01 as this byte; which indicator that
        // yields is decided by getPacketIndicator.
        this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
        // Argument order matters: after the alias and packet byte, the third argument is the ogf
        // and the fourth the ocf. HCI_DISCONNECT_BLE40 therefore gets ogf 0x01 and ocf 0x06, and
        // HCI_LE_SET_DATA_LENGTH_BLE42 gets ogf 0x08 and ocf 0x22.
        this.ogf = ogf;
        this.ocf = ocf;
        this.cmdParam = cmdParam;
        this.eventParam = eventParam;
        this.description = null;
        // The stored version is what isCompatible consults, so it decides which device versions
        // this variant answers for in getOpCodeName.
        this.version = version;
    }

    /**
     * @param alias
     *            displayed command name
     * @param ogf
     *            opcode group field
     * @param ocf
     *            opcode command field
     * @param cmdParam
     *            command parameter names
     * @param eventParam
     *            return parameter names
     * @param version
     *            stack version of the command
     */
    EHciCmd(String alias, byte ogf, byte ocf, String[] cmdParam, String[] eventParam, Version version) {
        // This constructor is the same as the previous one but has no packet byte, so the first
        // byte argument is the ogf. The indicator is fixed to the command packet, as with
        // unversioned constants.
        this.alias = alias;
        this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
        this.ogf = ogf;
        this.ocf = ocf;
        this.cmdParam = cmdParam;
        this.eventParam = eventParam;
        this.description = null;
        // Unlike the four-argument constructor, this one stores a real version, so isCompatible
        // can tell this constant apart from others with the same opcode.
        this.version = version;
    }

    /** Version selector entry listing the versions that have a variant */
    EHciCmd(Version [] versions) {
        // A selector takes its own enum name as alias, so getName shows it unchanged. It assigns
        // none of ogf, ocf, packetType, parameters or version: the opcode bytes keep their default
        // 0 and the reference fields stay null.
        this.alias = this.name();
        // Marking the constant as a selector makes isCompatible return false before it touches the
        // null version, which keeps selectors out of getOpCodeName results.
        this.versionSelector = true;
        // Records the stack versions the selector was declared with; for example, HCI_DISCONNECT
        // lists BLE_STACK_V1 and BLE_STACK_V2_V3, matching the versions of HCI_DISCONNECT_BLE40
        // and HCI_DISCONNECT_BLE42.
        this.versions = versions;
    }

    /**
     * @return the ogf
     */
    public byte getOGF() {
        // This is 0 for selector constants, which never set it, and for DEFAULT_CMD, which
        // declares 0x00.
        return ogf;
    }

    /**
     * @return the ocf
     */
    public byte getOCF() {
        // The field is stored as a byte, so a literal such as (byte) 0x001d simply becomes 0x1d.
        // It is compared with == against the caller's byte in both lookups.
        return ocf;
    }

    /**
     * @return the cmdParam
     */
    public String[] getCmdParam() {
        // Returns the stored array reference itself, holding EHciCmdParameters constant names
        // rather than display names. It is null for commands without parameters and for every
        // selector.
        return cmdParam;
    }

    /**
     * @return the display names of the command parameters
     */
    public String[] getCmdParamName() {
        // A null cmdParam, as for parameterless commands and selectors, skips the mapping and is
        // passed back as null.
        if (cmdParam != null) {
            // A fresh array is built on every call and also kept in the cmdParamName field of this
            // shared enum constant. Each caller gets its own array, while the field reflects only
            // the latest call.
            this.cmdParamName = new String[cmdParam.length];
            for (int i = 0; i < cmdParam.length; i++) {
                // Each entry was produced by an EHciCmdParameters constant's name() in the
                // declarations above. valueOf therefore maps it back to that parameter constant,
                // whose getName supplies the display text placed at the same index.
                if (EHciCmdParameters.valueOf(cmdParam[i]) != null) {
                    cmdParamName[i] = EHciCmdParameters.valueOf(cmdParam[i]).getName();
                } else {
                    cmdParamName[i] = cmdParam[i];
                }
            }
            // Order follows cmdParam: HCI_LE_SET_SCAN_ENABLE yields the display name of
            // LE_SCAN_ENABLE at index 0 and FILTER_DUPLICATES at index 1.
            return this.cmdParamName;
        } else {
            // This branch is reached only when cmdParam is null, so it returns null.
            return this.cmdParam;
        }
    }

    /**
     * @return the eventParam
     */
    public String[] getEventParam() {
        // Like getCmdParam, this returns the stored array reference of EHciCmdParameters names for
        // the return event. It is null where none was declared, as for HCI_LE_CREATE_CONNECTION
        // and every selector; DEFAULT_CMD holds a single literal string.
        return eventParam;
    }

    /**
     * Get return hci command name.
     *
     * @param ogf
     *            get ogf of command
     * @param ocf
     *            get ocf of command
     * @param ver
     *            device version
     * @return hci command name
     */
    public static String getOpCodeName(byte ogf, byte ocf, Version ver) {
        // Starting from DEFAULT_CMD means that, when no compatible constant matches, the method
        // returns the string DEFAULT_CMD rather than null.
        EHciCmd opcodeName = EHciCmd.DEFAULT_CMD;
        // values() lists constants in declaration order and the loop breaks at the first hit. When
        // two compatible constants share an opcode, the one declared earlier wins.
        for (EHciCmd command : EHciCmd.values()) {
            // Selectors always fail this test, and unversioned constants pass only if
            // Version.UNKNOWN.isCompatible(ver) holds. This lets the device version choose between
            // HCI_DISCONNECT_BLE40 and HCI_DISCONNECT_BLE42, which share ogf 0x01 and ocf 0x06.
            if (command.isCompatible(ver)) {
                // Both opcode bytes must be equal; a constant with the right ocf under another
                // ogf, such as ocf 0x01 under ogf 0x03 versus 0x08, is passed over.
                if ((command.getOGF() == ogf) && (command.getOCF() == ocf)) {
                    opcodeName = command;
                    break;
                }
            }
        }

        // This returns name(), not getName(), so a variant comes back with its suffix. For
        // example, it returns HCI_DISCONNECT_BLE42 rather than the alias HCI_DISCONNECT.
        return opcodeName.name();
    }

    /**
     * Get command by using opcode group field (ogf) & opcode command field (ocf)
     *
     * @param ogf
     *            get ogf of command
     * @param ocf
     *            get ocf of command
     * @return hci command
     */
    public static EHciCmd getHCICmd(byte ogf, byte ocf) {
        // There is no version filter here: the first constant in declaration order with both bytes
        // equal is returned. For ogf 0x01 and ocf 0x06 that is HCI_DISCONNECT_BLE40, whatever the
        // device version is.
        for (EHciCmd hciCmd : EHciCmd.values()) {
            if ((hciCmd.getOGF() == ogf) && (hciCmd.getOCF() == ocf)) {
                return hciCmd;
            }
        }
        // Reached only when no constant has both bytes equal; the caller then gets the DEFAULT_CMD
        // constant instead of null.
        return DEFAULT_CMD;
    }

    /**
     * @return the packetType
     */
    public EHCIPacketIndicator getPacketType() {
        // This is null for selectors, which never set it, and the HCI command packet for
        // unversioned constants. For versioned variants it is whatever getPacketIndicator returned
        // for their packet byte.
        return packetType;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        // Always null, since no constructor assigns description.
        return description;
    }

    /**
     * @return the alias
     */
    public String getName() {
        // Only constants built with the four-argument constructor leave alias null, so they
        // display their enum name. Selectors store name() as alias, and variants store the base
        // command name without their suffix.
        if (alias == null){
        return this.name();}
        return alias;
    }

    /**
     * @return the version
     */
    public Version getVersion() {
        // This is Version.UNKNOWN for unversioned constants and the declared version for variants.
        // For selectors it is null, so callers may receive null here.
        return version;
    }

    /**
     * Reports whether this constant applies to a device of the given version by deferring to the
     * constant's own Version.isCompatible. getOpCodeName relies on it to choose among constants
     * that share an opcode.
     */
    public boolean isCompatible(Version deviceVersion) {
        // Checked first because selectors hold a null version; calling isCompatible on it would
        // throw NullPointerException.
        if (this.versionSelector) {
            // A selector is never compatible with any device version, since it carries no opcode
            // or parameter layout of its own.
            return false;
        }
        return version.isCompatible(deviceVersion);
    }

    /**
     * True only for constants built from a Version array, which name a command whose actual layout
     * is held by version-specific variant constants.
     */
    public boolean isVersionSelector() {
        return this.versionSelector;
    }

    /**
     * Null for every constant except selectors; for a selector it returns the same array reference
     * that was passed to its constructor.
     */
    public Version [] getVersions() {
        return versions;
    }

    /**
     * Field initializers run before each constructor body even though these fields are declared
     * after the constructors. This false is therefore in place first, and only the Version-array
     * constructor overwrites it.
     */
    private boolean versionSelector = false;

    /**
     * Assigned only by the selector constructor; it stays null for all other constants.
     */
    private Version[] versions = null;

    /**
     * Display name used by getName; for variants it is the base command name shared with their
     * selector, and for four-argument constants it stays null.
     */
    private String alias;

    /**
     * Not assigned by the selector constructor, which is why isCompatible tests versionSelector
     * before using it.
     */
    private Version version;
}
