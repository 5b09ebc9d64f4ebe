/*
 * Catalogues HCI, vendor, GAP, GATT, L2CAP, HAL and updater commands as enum constants, each
 * flagged as available and/or validated, and lets callers filter them by BLE stack version. A
 * command whose entry differs between stack versions is split into a version-selector constant,
 * which holds only a list of versions, and one or more variant constants that hold one stack
 * version each and whose alias repeats the selector's name. cmdAvailable(Version) links a selector
 * to its variants by comparing getName() strings across values(). values() is always scanned in
 * declaration order, so the order of rows decides which variant answers first. The only shared
 * state is the two static lists, and each list-builder call replaces them.
 */
package com.st.mtt.bletoolaciprotocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Three kinds of constants share this table. Plain rows are built from (available, validated) and
 * apply to any stack version. Selector rows are built from a Version list and keep both flags
 * false. Variant rows are built from (alias, available, validated, version) and sit directly under
 * their selector.
 */
public enum EAciCmd
{						
    /* -----------All COmmands BLE stack 1.0 + BLE stack 2.0 ------------------------*/
                                                /*BLE_1_0 + BLE_2_0 */
    HCI_DISCONNECT (Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3),				/*Common Commands */
        /**
         * The alias must equal the selector's constant name exactly, because cmdAvailable(Version)
         * finds variants by getName(). A different string would make this row unreachable from
         * HCI_DISCONNECT. Both variants share the alias, so HCI_DISCONNECT_BLE40 is tried first
         * against BLE_STACK_V1, then HCI_DISCONNECT_BLE42 against BLE_STACK_V2_V3.
         */
        HCI_DISCONNECT_BLE40           ("HCI_DISCONNECT"                            , true , false , Version.BLE_STACK_V1),  
        HCI_DISCONNECT_BLE42           ("HCI_DISCONNECT"                            , true , false , Version.BLE_STACK_V2_V3),  
    
	/**
	 * Plain rows get no alias, so getName() returns the constant name. Their stack version stays
	 * UNKNOWN, which getListOfAvailableCmd(Version) accepts whatever version is requested.
	 */
	HCI_READ_REMOTE_VERSION_INFORMATION          ( true , false ),
	HCI_SET_EVENT_MASK                           ( true , false ),
	/**
	 * HCI_RESET is the only row in the table whose validated flag is true, so
	 * getListOfValidatedCmd() currently returns a one-element list.
	 */
	HCI_RESET                                    ( true , true  ),
	HCI_READ_TRANSMIT_POWER_LEVEL                ( true , false ),
	HCI_READ_LOCAL_VERSION_INFORMATION           ( true , false ),
	HCI_READ_LOCAL_SUPPORTED_COMMANDS            ( true , false ),
	HCI_READ_LOCAL_SUPPORTED_FEATURES            ( true , false ),
	HCI_READ_BD_ADDR                             ( true , false ),
	HCI_READ_RSSI                                ( true , false ),
                                                    
    /*HCI Commands Group  */
	HCI_LE_SET_EVENT_MASK                        ( true , false ),
	HCI_LE_READ_BUFFER_SIZE                      ( true , false ),
	HCI_LE_READ_LOCAL_SUPPORTED_FEATURE          ( true , false ),
	HCI_LE_SET_RANDOM_ADDRESS                    ( true , false ),
	HCI_LE_SET_ADVERTISING_PARAMETERS            ( true , false ),
	HCI_LE_READ_ADVERTISING_CHANNEL_TX_POWER     ( true , false ),
	HCI_LE_SET_ADVERTISING_DATA                  ( true , false ),
	HCI_LE_SET_SCAN_RESPONSE_DATA                ( true , false ),
	HCI_LE_SET_ADVERTISE_ENABLE                  ( true , false ),
	HCI_LE_SET_SCAN_PARAMETERS                   ( true , false ),
	HCI_LE_SET_SCAN_ENABLE                       ( true , false ),
	HCI_LE_CREATE_CONNECTION                     ( true , false ),
	HCI_LE_CREATE_CONNECTION_CANCEL              ( true , false ),
	HCI_LE_READ_WHITE_LIST_SIZE                  ( true , false ),
	HCI_LE_CLEAR_WHITE_LIST                      ( true , false ),
	HCI_LE_ADD_DEVICE_TO_WHITE_LIST              ( true , false ),
	HCI_LE_REMOVE_DEVICE_FROM_WHITE_LIST         ( true , false ),
	HCI_LE_CONNECTION_UPDATE                     ( true , false ),
	HCI_LE_SET_HOST_CHANNEL_CLASSIFICATION       ( true , false ),
	HCI_LE_READ_CHANNEL_MAP                      ( true , false ),
	HCI_LE_READ_REMOTE_USED_FEATURES             ( true , false ),
	HCI_LE_ENCRYPT                               ( true , false ),
	HCI_LE_RAND                                  ( true , false ),
	HCI_LE_START_ENCRYPTION                      ( true , false ),
	HCI_LE_LONG_TERM_KEY_REQUEST_REPLY           ( true , false ),
	HCI_LE_LONG_TERM_REQUEST_NEGATIVE_REPLY      ( true , false ),
	HCI_LE_READ_SUPPORTED_STATES                 ( true , false ),
	
    /**
     * This selector has a single variant. cmdAvailable(Version) on HCI_LE_SET_DATA_LENGTH returns
     * the variant's true only when the requested version is compatible with BLE_STACK_V2_V3;
     * otherwise the scan finds no match and returns false.
     */
    HCI_LE_SET_DATA_LENGTH                          (Version.BLE_STACK_V2_V3),
        HCI_LE_SET_DATA_LENGTH_BLE42             ("HCI_LE_SET_DATA_LENGTH"                         , true , false , Version.BLE_STACK_V2_V3),
        
    HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH       (Version.BLE_STACK_V2_V3),
        HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH_BLE42  ("HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH"          , true , false , Version.BLE_STACK_V2_V3),
        
    HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH      (Version.BLE_STACK_V2_V3),
        HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH_BLE42("HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH"         , true , false , Version.BLE_STACK_V2_V3),
        
    HCI_LE_READ_LOCAL_P256_PUBLIC_KEY               (Version.BLE_STACK_V2_V3), 
        HCI_LE_READ_LOCAL_P256_PUBLIC_KEY_BLE42          ("HCI_LE_READ_LOCAL_P256_PUBLIC_KEY",  true   , false , Version.BLE_STACK_V2_V3), 
        
    HCI_LE_GENERATE_DHKEY                           (Version.BLE_STACK_V2_V3), 
        HCI_LE_GENERATE_DHKEY_BLE42                      ("HCI_LE_GENERATE_DHKEY",  true   , false , Version.BLE_STACK_V2_V3), 
        
    HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST             (Version.BLE_STACK_V2_V3), 
        HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST_BLE42        ("HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST",  true   , false , Version.BLE_STACK_V2_V3), 
        
    HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST        (Version.BLE_STACK_V2_V3), 
        HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST_BLE42   ("HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST",  true   , false , Version.BLE_STACK_V2_V3), 
        
    HCI_LE_CLEAR_RESOLVING_LIST                     (Version.BLE_STACK_V2_V3), 
        HCI_LE_CLEAR_RESOLVING_LIST_BLE42                ("HCI_LE_CLEAR_RESOLVING_LIST",  true   , false , Version.BLE_STACK_V2_V3), 
        
    HCI_LE_READ_RESOLVING_LIST_SIZE                 (Version.BLE_STACK_V2_V3), 
        HCI_LE_READ_RESOLVING_LIST_SIZE_BLE42            ("HCI_LE_READ_RESOLVING_LIST_SIZE",  true   , false , Version.BLE_STACK_V2_V3), 
        
    HCI_LE_READ_PEER_RESOLVABLE_ADDRESS             (Version.BLE_STACK_V2_V3), 
        HCI_LE_READ_PEER_RESOLVABLE_ADDRESS_BLE42        ("HCI_LE_READ_PEER_RESOLVABLE_ADDRESS",  true   , false , Version.BLE_STACK_V2_V3), 
        
    HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS            (Version.BLE_STACK_V2_V3), 
        HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS_BLE42       ("HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS",  true   , false , Version.BLE_STACK_V2_V3), 
        
    HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE            (Version.BLE_STACK_V2_V3), 
        HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE_BLE42       ("HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE",  true   , false , Version.BLE_STACK_V2_V3), 
        
    HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT   (Version.BLE_STACK_V2_V3), 
        HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT_BLE42("HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT",  true   , false , Version.BLE_STACK_V2_V3), 
    
    HCI_LE_READ_MAXIMUM_DATA_LENGTH                 (Version.BLE_STACK_V2_V3),
        HCI_LE_READ_MAXIMUM_DATA_LENGTH_BLE42            ("HCI_LE_READ_MAXIMUM_DATA_LENGTH" , true , false , Version.BLE_STACK_V2_V3), 
        
    HCI_LE_READ_PHY                                 (Version.BLE_STACK_V2_V3),
        /**
         * The variant's constant name ends in _V2 rather than _BLE42. That makes no difference,
         * because lookup compares the alias "HCI_LE_READ_PHY", not the constant name.
         */
        HCI_LE_READ_PHY_V2                                 ("HCI_LE_READ_PHY" , true , false , Version.BLE_STACK_V2_V3),
        
    HCI_LE_SET_DEFAULT_PHY                          (Version.BLE_STACK_V2_V3),
        HCI_LE_SET_DEFAULT_PHY_V2                         ("HCI_LE_SET_DEFAULT_PHY" , true , false , Version.BLE_STACK_V2_V3),
        
    HCI_LE_SET_PHY                                  (Version.BLE_STACK_V2_V3),
        HCI_LE_SET_PHY_V2                                 ("HCI_LE_SET_PHY" , true , false , Version.BLE_STACK_V2_V3),
        
    /**
     * These test commands are plain rows, so their position after the selector groups has no
     * effect on any lookup.
     */
    HCI_LE_RECEIVER_TEST                              ( true , false ),
    HCI_LE_TRANSMITTER_TEST                           ( true , false ),
    HCI_LE_TEST_END                                   ( true , false ),
                                                                                              
    /* Vendor Specific Command                                      */
    VS_HCI_C2_WRITE_REGISTER (Version.BLE_STACK_V1_V2, Version.BLE_STACK_V3),
        /**
         * Vendor commands are split into a BLE_STACK_V1_V2 row and a BLE_STACK_V3 row. Because
         * values() is scanned in declaration order, a requested version compatible with both would
         * get its answer from the _V1 row.
         */
        VS_HCI_C2_WRITE_REGISTER_V1                   ("VS_HCI_C2_WRITE_REGISTER"                  , true  , false  , Version.BLE_STACK_V1_V2), 
        VS_HCI_C2_WRITE_REGISTER_V3                   ("VS_HCI_C2_WRITE_REGISTER"                  , true  , false  , Version.BLE_STACK_V3), 
    VS_HCI_C2_READ_REGISTER (Version.BLE_STACK_V1_V2, Version.BLE_STACK_V3),
        VS_HCI_C2_READ_REGISTER_V1                    ("VS_HCI_C2_READ_REGISTER"                   , true  , false  , Version.BLE_STACK_V1_V2), 
        VS_HCI_C2_READ_REGISTER_V3                    ("VS_HCI_C2_READ_REGISTER"                   , true  , false  , Version.BLE_STACK_V3), 
    VS_HCI_C1_WRITE_REGISTER (Version.BLE_STACK_V1_V2, Version.BLE_STACK_V3),
        VS_HCI_C1_WRITE_REGISTER_V1                   ("VS_HCI_C1_WRITE_REGISTER"                  , true  , false  , Version.BLE_STACK_V1_V2), 
        VS_HCI_C1_WRITE_REGISTER_V3                   ("VS_HCI_C1_WRITE_REGISTER"                  , true  , false  , Version.BLE_STACK_V3), 
    VS_HCI_C1_READ_REGISTER (Version.BLE_STACK_V1_V2, Version.BLE_STACK_V3),
        VS_HCI_C1_READ_REGISTER_V1                    ("VS_HCI_C1_READ_REGISTER"                   , true  , false  , Version.BLE_STACK_V1_V2), 
        VS_HCI_C1_READ_REGISTER_V3                    ("VS_HCI_C1_READ_REGISTER"                   , true  , false  , Version.BLE_STACK_V3),
    /**
     * DEVICE_INFORMATION has no BLE_STACK_V1 variant. A requested version compatible with neither
     * BLE_STACK_V2 nor BLE_STACK_V3 therefore gets false from cmdAvailable(Version).
     */
    VS_HCI_C1_DEVICE_INFORMATION (Version.BLE_STACK_V2, Version.BLE_STACK_V3),
        VS_HCI_C1_DEVICE_INFORMATION_V2               ("VS_HCI_C1_DEVICE_INFORMATION"              , true  , false  , Version.BLE_STACK_V2), 
        VS_HCI_C1_DEVICE_INFORMATION_V3               ("VS_HCI_C1_DEVICE_INFORMATION"              , true  , false  , Version.BLE_STACK_V3),  

    /* Direct Test Mode*/
    HCI_LE_ENHANCED_RECEIVER_TEST (Version.BLE_STACK_V2,Version.BLE_STACK_V2_V3),
        HCI_LE_ENHANCED_RECEIVER_TEST_BLE42              ("HCI_LE_ENHANCED_RECEIVER_TEST" , true  , false , Version.BLE_STACK_V2_V3),
    HCI_LE_ENHANCED_TRANSMITTER_TEST (Version.BLE_STACK_V2, Version.BLE_STACK_V2_V3),
        HCI_LE_ENHANCED_TRANSMITTER_TEST_BLE42           ("HCI_LE_ENHANCED_TRANSMITTER_TEST"       , true  , false , Version.BLE_STACK_V2_V3),

    
    
    /* ---------------------GAP Commands------------------------------------------*/        
	ACI_GAP_SET_NON_DISCOVERABLE                ( true , false ),
	
    /**
     * GAP pairs follow the same pattern: a _BLE40 row for BLE_STACK_V1 and a _BLE42 row for
     * BLE_STACK_V2_V3. getListOfAvailableCmd() with no argument returns both rows of each pair.
     */
    ACI_GAP_SET_LIMITED_DISCOVERABLE            (Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3),
    	ACI_GAP_SET_LIMITED_DISCOVERABLE_BLE40     ("ACI_GAP_SET_LIMITED_DISCOVERABLE"         , true , false , Version.BLE_STACK_V1),
    	ACI_GAP_SET_LIMITED_DISCOVERABLE_BLE42	   ("ACI_GAP_SET_LIMITED_DISCOVERABLE"         , true , false , Version.BLE_STACK_V2_V3),
    
    ACI_GAP_SET_DISCOVERABLE                    (Version.BLE_STACK_V1 , Version.BLE_STACK_V2_V3),
    	ACI_GAP_SET_DISCOVERABLE_BLE40             ("ACI_GAP_SET_DISCOVERABLE"                 , true , false , Version.BLE_STACK_V1),
    	ACI_GAP_SET_DISCOVERABLE_BLE42             ("ACI_GAP_SET_DISCOVERABLE"                 , true , false , Version.BLE_STACK_V2_V3),
    	
	/**
	 * Plain GAP rows such as this one sit between version groups. They are available and
	 * unvalidated, and they appear in every version-filtered list.
	 */
	ACI_GAP_SET_DIRECT_CONNECTABLE              ( true , false ),
	ACI_GAP_SET_IO_CAPABILITY                   ( true , false ),
	
	ACI_GAP_SET_AUTHENTICATION_REQUIREMENT      (Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3),
		ACI_GAP_SET_AUTHENTICATION_REQUIREMENT_BLE40  ("ACI_GAP_SET_AUTHENTICATION_REQUIREMENT" , true, false, Version.BLE_STACK_V1),
		ACI_GAP_SET_AUTHENTICATION_REQUIREMENT_BLE42  ("ACI_GAP_SET_AUTHENTICATION_REQUIREMENT" , true, false, Version.BLE_STACK_V2_V3),
		
	ACI_GAP_SET_AUTHORIZATION_REQUIREMENT       ( true , false ),
	ACI_GAP_PASS_KEY_RESPONSE                   ( true , false ),
	ACI_GAP_AUTHORIZATION_RESPONSE              ( true , false ),
	
	ACI_GAP_INIT                                (Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3),
		ACI_GAP_INIT_BLE40                         ("ACI_GAP_INIT", true, false , Version.BLE_STACK_V1 ),
		ACI_GAP_INIT_BLE42					       ("ACI_GAP_INIT", true, false , Version.BLE_STACK_V2_V3),
    
	ACI_GAP_SET_NON_CONNECTABLE                 ( true , false ),
	ACI_GAP_SET_UNDIRECTED_CONNECTABLE          ( true , false ),
	
	ACI_GAP_SLAVE_SECURITY_REQUEST              (Version.BLE_STACK_V1,Version.BLE_STACK_V2_V3),
		ACI_GAP_SLAVE_SECURITY_REQUEST_BLE40       ("ACI_GAP_SLAVE_SECURITY_REQUEST",true, false, Version.BLE_STACK_V1),
		ACI_GAP_SLAVE_SECURITY_REQUEST_BLE42       ("ACI_GAP_SLAVE_SECURITY_REQUEST",true, false, Version.BLE_STACK_V2_V3),
	
	ACI_GAP_UPDATE_ADV_DATA                     ( true , false ),
	ACI_GAP_DELETE_AD_TYPE                      ( true , false ),
	
	ACI_GAP_GET_SECURITY_LEVEL                  (Version.BLE_STACK_V1,Version.BLE_STACK_V2_V3),
		ACI_GAP_GET_SECURITY_LEVEL_BLE40          ("ACI_GAP_GET_SECURITY_LEVEL" , true, false, Version.BLE_STACK_V1),
		ACI_GAP_GET_SECURITY_LEVEL_BLE42          ("ACI_GAP_GET_SECURITY_LEVEL" , true, false, Version.BLE_STACK_V2_V3),
	
	ACI_GAP_SET_EVENT_MASK                      ( true , false ),
	ACI_GAP_CONFIGURE_WHITELIST                 ( true , false ),
	
	ACI_GAP_TERMINATE                           (Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3),
		ACI_GAP_TERMINATE_BLE40                    ("ACI_GAP_TERMINATE", true, false, Version.BLE_STACK_V1),
		ACI_GAP_TERMINATE_BLE42                    ("ACI_GAP_TERMINATE", true, false, Version.BLE_STACK_V2_V3),
	
	ACI_GAP_START_CONNECTION_UPDATE             ( true , false ),
	ACI_GAP_SEND_PAIRING_REQUEST                ( true , false ),
	ACI_GAP_RESOLVE_PRIVATE_ADDRESS             ( true , false ),
	ACI_GAP_GET_BONDED_DEVICES                  ( true , false ),
	ACI_GAP_SET_BROADCAST_MODE                  ( true , false ),
	ACI_GAP_START_OBSERVATION_PROC              ( true , false ),
	ACI_GAP_IS_DEVICE_BONDED                    ( true , false ),
	ACI_GAP_CLEAR_SECURITY_DATABASE             ( true , false ),
	ACI_GAP_ALLOW_REBOND                        ( true , false ),
	
	ACI_GAP_START_LIMITED_DISCOVERY_PROC        ( true , false ),
	ACI_GAP_START_GENERAL_DISCOVERY_PROC        ( true , false ),
	ACI_GAP_START_NAME_DISCOVERY_PROC           ( true , false ),
	ACI_GAP_START_AUTO_CONNECTION_ESTABLISH_PROC( true , false ),
	
	ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC (Version.BLE_STACK_V1,Version.BLE_STACK_V2_V3),
		ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC_BLE40 ("ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC",true, false, Version.BLE_STACK_V1),
		ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC_BLE42 ("ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC",true, false, Version.BLE_STACK_V2_V3),
	
	ACI_GAP_START_SELECTIVE_CONNECTION_ESTABLISH_PROC ( true , false ),
	ACI_GAP_CREATE_CONNECTION                   ( true , false ),
	ACI_GAP_TERMINATE_GAP_PROCEDURE             ( true , false ),

    /**
     * A command found only on newer stacks has just one variant. getListOfAvailableCmd(Version)
     * includes the _BLE42 row only when BLE_STACK_V2_V3.isCompatible(requested) is true. The
     * selector row never appears in any list, because its available flag is false.
     */
    ACI_GAP_NUMERIC_COMPARAISON_VALUE_CONFIRM_YESNO (Version.BLE_STACK_V2_V3),
    	ACI_GAP_NUMERIC_COMPARAISON_VALUE_CONFIRM_YESNO_BLE42 ("ACI_GAP_NUMERIC_COMPARAISON_VALUE_CONFIRM_YESNO" , true, false, Version.BLE_STACK_V2_V3),
    	
    ACI_GAP_PASSKEY_INPUT (Version.BLE_STACK_V2_V3),
        ACI_GAP_PASSKEY_INPUT_BLE42                      ("ACI_GAP_PASSKEY_INPUT"    , true, false, Version.BLE_STACK_V2_V3),
        
    ACI_GAP_GET_OOB_DATA (Version.BLE_STACK_V2_V3),
        ACI_GAP_GET_OOB_DATA_BLE42                       ("ACI_GAP_GET_OOB_DATA"     , true, false, Version.BLE_STACK_V2_V3),
        
    ACI_GAP_SET_OOB_DATA (Version.BLE_STACK_V2_V3),
        ACI_GAP_SET_OOB_DATA_BLE42                       ("ACI_GAP_SET_OOB_DATA"     , true, false, Version.BLE_STACK_V2_V3),
    
    ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST (Version.BLE_STACK_V2_V3),
        ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST_BLE42      ("ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST"                , true, false, Version.BLE_STACK_V2_V3),
    
    /* --------------- GATT Commands --------------------------------------------------*/
	ACI_GATT_INIT                               ( true , false ),
	/**
	 * Every GATT row from ACI_GATT_INIT through ACI_GATT_UPDATE_CHAR_VALUE_EXT is plain and
	 * available. Each one appears in getListOfAvailableCmd() and in every version-filtered list.
	 */
	ACI_GATT_ADD_SERVICE                        ( true , false ),
	ACI_GATT_INCLUDE_SERVICE                    ( true , false ),
	ACI_GATT_ADD_CHAR                           ( true , false ),
	ACI_GATT_ADD_CHAR_DESC                      ( true , false ),
	ACI_GATT_UPDATE_CHAR_VALUE                  ( true , false ),
	ACI_GATT_DEL_CHAR                           ( true , false ),
	ACI_GATT_DEL_SERVICE                        ( true , false ),
	ACI_GATT_DEL_INCLUDE_SERVICE                ( true , false ),
	
	ACI_GATT_SET_EVENT_MASK                     ( true , false ),
	
	ACI_GATT_EXCHANGE_CONFIGURATION             ( true , false ),
	
	ACI_ATT_FIND_INFORMATION_REQ                ( true , false ),
	ACI_ATT_FIND_BY_TYPE_VALUE_REQ              ( true , false ),
	ACI_ATT_READ_BY_TYPE_REQ                    ( true , false ),
	ACI_ATT_READ_BY_GROUP_TYPE_REQ              ( true , false ),
	ACI_ATT_PREPARE_WRITE_REQ                   ( true , false ),
	ACI_ATT_EXECUTE_WRITE_REQ                   ( true , false ),
	ACI_GATT_DISC_ALL_PRIM_SERVICES             ( true , false ),
	ACI_GATT_DISC_PRIM_SERVICE_BY_UUID          ( true , false ),
	ACI_GATT_FIND_INCLUDED_SERVICES             ( true , false ),
	ACI_GATT_DISC_ALL_CHAR_OF_SERV              ( true , false ),
	ACI_GATT_DISC_CHAR_BY_UUID                  ( true , false ),
	ACI_GATT_DISC_ALL_CHAR_DESC                 ( true , false ),
	
	ACI_GATT_READ_CHAR_VAL                      ( true , false ),
	ACI_GATT_READ_USING_CHAR_UUID               ( true , false ),
	ACI_GATT_READ_LONG_CHAR_VAL                 ( true , false ),
	ACI_GATT_READ_MULTIPLE_CHAR_VAL             ( true , false ),
	ACI_GATT_WRITE_CHAR_VALUE                   ( true , false ),
	ACI_GATT_WRITE_LONG_CHAR_VAL                ( true , false ),
	
	ACI_GATT_WRITE_CHAR_RELIABLE                ( true , false ),
	ACI_GATT_WRITE_LONG_CHAR_DESC               ( true , false ),
	ACI_GATT_READ_LONG_CHAR_DESC                ( true , false ),
	ACI_GATT_WRITE_CHAR_DESCRIPTOR              ( true , false ),
	ACI_GATT_READ_CHAR_DESC                     ( true , false ),
	ACI_GATT_WRITE_WITHOUT_RESPONSE             ( true , false ),
	ACI_GATT_SIGNED_WRITE_WITHOUT_RESP          ( true , false ),
	ACI_GATT_CONFIRM_INDICATION                 ( true , false ),
	ACI_GATT_WRITE_RESPONSE                     ( true , false ),
	ACI_GATT_ALLOW_READ                         ( true , false ),
	ACI_GATT_SET_SECURITY_PERMISSION            ( true , false ),
	ACI_GATT_SET_DESC_VALUE                     ( true , false ),
	ACI_GATT_READ_HANDLE_VALUE                  ( true , false ),
	ACI_GATT_READ_HANDLE_VALUE_OFFSET           ( true , false ),
	ACI_GATT_UPDATE_CHAR_VALUE_EXT              ( true , false ),
	
	/**
	 * ACI_GATT_DENY_READ is the only version-gated GATT command; its one variant covers
	 * BLE_STACK_V2_V3.
	 */
	ACI_GATT_DENY_READ (Version.BLE_STACK_V2_V3),
		ACI_GATT_DENY_READ_BLE42                         ("ACI_GATT_DENY_READ"         ,true , false, Version.BLE_STACK_V2_V3),
	
	/*---L2CAP ---------------------------------------------------------------------------*/          
	ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_REQUEST( true , false ),
	/**
	 * The L2CAP rows are plain and available, so no version filtering applies to them.
	 */
	ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_RESPONSE( true , false ),
	
	/* -------  HAL Commands-----------------------------------------------------------------*/   
	ACI_HAL_WRITE_CONFIG_DATA                   ( true , false ),
	
    ACI_HAL_READ_CONFIG_DATA                    (true, false),
        
    ACI_HAL_SET_TX_POWER_LEVEL                  (true, false),
        
    ACI_HAL_DEVICE_STANDBY                      ( true , false ),
    ACI_HAL_LE_TX_TEST_PACKET_NUMBER            ( true , false ),
    
    /**
     * ACI_HAL_TONE_START is split like the GAP pairs, while ACI_HAL_TONE_STOP below stays a plain
     * row that is listed for every version.
     */
    ACI_HAL_TONE_START                          (Version.BLE_STACK_V1,Version.BLE_STACK_V2_V3),
        ACI_HAL_TONE_START_BLE40                   ("ACI_HAL_TONE_START", true, false, Version.BLE_STACK_V1),
        ACI_HAL_TONE_START_BLE42                   ("ACI_HAL_TONE_START", true, false, Version.BLE_STACK_V2_V3),
    
        
        
    ACI_HAL_TONE_STOP                        ( true , false),
    ACI_HAL_SET_RADIO_ACTIVITY_MASK             (true  , false),
        
    /**
     * These rows are plain and available like most HAL rows, so every list builder that filters on
     * availability includes them.
     */
    ACI_HAL_PROPRIETARY1                     (true , false),
    ACI_HAL_PROPRIETARY2                     (true , false), 
    ACI_HAL_READ_RAW_RSSI                       (true, false),
        
    ACI_HAL_RX_START    (true, false),
    ACI_HAL_RX_STOP     (true, false),
        
    ACI_HAL_GET_LINK_STATUS( true , false ),
    
    ACI_HAL_GET_FW_BUILD_NUMBER     (true, false),  
    ACI_HAL_GET_ANCHOR_PERIOD   ( true, false),
    
    
    /**
     * Like ACI_HAL_TONE_START, this HAL command is version-gated. Its single variant covers
     * BLE_STACK_V2_V3.
     */
    ACI_HAL_SET_EVENT_MASK  (Version.BLE_STACK_V2_V3),
        ACI_HAL_SET_EVENT_MASK_BLE42 ("ACI_HAL_SET_EVENT_MASK", true, false, Version.BLE_STACK_V2_V3),
        
   /*----------------------------------------------------------------------------------------------------*/    
   /*                  UPDATER                                                                           */
   /*----------------------------------------------------------------------------------------------------*/          
   /*              Updater Standard Opcode                                                               */
    ACI_UPDATER_START                           ( false ,false ),
    /**
     * The updater rows are all built with (false, false). They never appear in any list, and
     * cmdAvailable(Version) on them always returns false, since the only row sharing their name is
     * the row itself.
     */
    ACI_UPDATER_REBOOT                          ( false , false ),
        
    ACI_GET_UPDATER_VERSION                     ( false , false),
    ACI_GET_UPDATER_BUFSIZE                         (false , false),
        
    ACI_UPDATER_ERASE_BLUE_FLAG                 ( false , false),            
    ACI_UPDATER_RESET_BLUE_FLAG                 ( false , false),
     /*---------------- Hal                        Only --------------------------------------------- */
    ACI_HAL_UPDATER_ERASE_SECTOR                ( false , false),
    /**
     * The HAL updater rows are also unavailable and unvalidated. The semicolon after the last of
     * them ends the constant list, so any new row must go before it.
     */
    ACI_HAL_UPDATER_PROG_DATA_BLK               (false , false),
    ACI_HAL_UPDATER_READ_DATA_BLK               (false , false),
    ACI_HAL_UPDATER_CALC_CRC                    (false , false),
    ACI_HAL_UPDATER_HW_VERSION                  (false , false);

    
    
    /**
     * This flag is set only by the plain and variant constructors; selectors keep the default
     * false.
     */
    private boolean cmdAvailable;
    /**
     * This is the validated flag read by getListOfValidatedCmd(). The variant constructor always
     * receives false for it in this table.
     */
    private boolean cmdValidated;
        
    /**
     * alias is null for plain rows. It is the shared command name for variants and the constant's
     * own name for selectors, so getName() yields the matching string for both.
     */
    private String  alias;
    /**
     * When true, the row only groups variants, and cmdAvailable(Version) skips it while scanning.
     */
    private boolean versionSelector;
    /**
     * versions is null for every row that is not a selector.
     */
    private Version[] versions;
    
    /**
     * Plain rows and selectors keep UNKNOWN. The versioned list builder treats UNKNOWN as "applies
     * to any version".
     */
    private Version bleStackVersion = Version.UNKNOWN;                 
    
    /**
     * Each builder call reassigns these fields to a fresh list. A list returned earlier is left
     * untouched, but only the latest one is held here.
     */
    private static ArrayList <EAciCmd> listOfAvailableCmd;
    private static ArrayList <EAciCmd> listOfValidatedCmd;
    
    /**
     * Used by plain rows. Leaves alias null, versionSelector false and bleStackVersion UNKNOWN.
     */
    private EAciCmd(boolean cmdAvailable, boolean cmdValidated )
    {   
        this.cmdAvailable  = cmdAvailable;
        this.cmdValidated  = cmdValidated;
    }
    
    /**
     * Used by variant rows. The alias ties the row to its selector, and bleStackVersion is the
     * single version it serves.
     */
    private EAciCmd(String alias, boolean cmdAvailable, boolean cmdValidated, Version bleStackVersion )
    {   
        this.cmdAvailable   = cmdAvailable;
        this.cmdValidated   = cmdValidated;   
        this.bleStackVersion = bleStackVersion;
        this.alias           = alias;
    }
    
    /* Version selector: groups the per-version variants sharing this command name */
    private EAciCmd(Version... version )
    {   
        // name() is already set when an enum constructor body runs. The alias therefore equals the
        // constant name that variants repeat in their own alias.
        this.alias           = this.name();
        // Both availability flags are left false here, which keeps selectors out of every list
        // builder.
        this.versionSelector = true;
        this.versions        = version;
    }
    
    
    /**
     * Returns the availability of the first non-selector row with the same name whose stack
     * version the given version accepts. Example: HCI_DISCONNECT.cmdAvailable(v) skips
     * HCI_DISCONNECT itself (a selector), tests v.isCompatible(BLE_STACK_V1) on
     * HCI_DISCONNECT_BLE40, and returns true if that passes. Otherwise it tests
     * v.isCompatible(BLE_STACK_V2_V3) on HCI_DISCONNECT_BLE42. For a plain row, the only candidate
     * is the row itself, so the result depends on how Version.isCompatible treats UNKNOWN.
     */
    public boolean cmdAvailable(Version version)
    {
        for(EAciCmd cmd : EAciCmd.values()){
            // Compatibility is checked here as requested.isCompatible(rowVersion). The versioned
            // list builder calls it the other way round, as rowVersion.isCompatible(requested).
            if(getName().equals(cmd.getName()) && !cmd.isVersionSelector() && version.isCompatible(cmd.getBleStackVersion())){
                return cmd.cmdAvailable;
            }
        }
            // Reached when no row matches both the name and the version, as when the requested
            // version is covered by no variant.
            return false;
    }
    
    /**
     * This is the raw flag with no version check, so it is false for every selector even when its
     * variants are available.
     */
    public boolean cmdAvailable()
    {
        return this.cmdAvailable;
    }
    
    public boolean cmdValidated()
    {
        return this.cmdValidated;
    }

    /**
     * Returns UNKNOWN for plain rows and selectors, and the single constructor-supplied version
     * for variants.
     */
    public Version getBleStackVersion()
    {
        return this.bleStackVersion;
    }
       
    /**
     * Collects every row whose available flag is true, in declaration order. Plain rows and all
     * variants of every version are included; selectors and updater rows are not. The returned
     * List is raw, but it holds only EAciCmd constants.
     */
    public static List getListOfAvailableCmd()
    {
        // A new list is built on each call, so repeated calls never accumulate duplicates.
        listOfAvailableCmd = new ArrayList <EAciCmd> ();
        
        for (EAciCmd Cmd : values()){
            if (Cmd.cmdAvailable){
                listOfAvailableCmd.add(Cmd);
            }  
        }
        return listOfAvailableCmd;
    } 
    
    /**
     * Like the no-argument form, but keeps variants only when their stack version accepts the
     * requested one. Plain available rows are always kept, because their version is UNKNOWN.
     */
    public static List getListOfAvailableCmd(Version bleStackVersion)
    {
        listOfAvailableCmd = new ArrayList <EAciCmd> ();

        for (EAciCmd Cmd : values()){
            // The first clause admits plain rows without calling isCompatible. The second clause
            // admits variants such as ACI_GAP_INIT_BLE42 when
            // BLE_STACK_V2_V3.isCompatible(bleStackVersion) is true. Selectors fail both clauses,
            // because their available flag is false.
            if((Cmd.cmdAvailable && Cmd.bleStackVersion == Version.UNKNOWN) || 
               (Cmd.cmdAvailable && Cmd.getBleStackVersion().isCompatible(bleStackVersion))){
                listOfAvailableCmd.add(Cmd);
            }             
        }
        return listOfAvailableCmd;
    } 
    
    /**
     * Returns rows whose validated flag is true, in declaration order. With the current table,
     * that is only HCI_RESET.
     */
    public static List getListOfValidatedCmd()
    {
        listOfValidatedCmd = new ArrayList <EAciCmd> ();
        
        for (EAciCmd Cmd : values()){
            if (Cmd.cmdValidated){
                listOfValidatedCmd.add(Cmd);
            }  
        }
        return listOfValidatedCmd;
    } 

    /**
     * Plain rows have a null alias and fall back to name(). For selectors and variants, alias is
     * the shared command name, which is why a variant such as ACI_GAP_INIT_BLE40 reports
     * "ACI_GAP_INIT".
     */
    public String getName(){
        return this.alias == null ? this.name() : this.alias;
    }

    /**
     * True only for rows built with the Version-list constructor.
     */
    public boolean isVersionSelector(){
        return this.versionSelector;
    }

    /**
     * Returns the stored array itself, not a copy, and returns null for every row that is not a
     * selector.
     */
    public Version[] getVersions(){
        return this.versions;
    }
}
