/*
 * Catalogues the GATT/ATT and vendor-specific HCI commands as enum constants, each holding its
 * command group and command identifier bytes, packet type, ordered outgoing parameter names, reply
 * parameter names and the stack version it applies to. The parameter arrays store
 * EHciCmdParameters constant names as strings, and getCmdParamName turns them into display names
 * on demand. Selector constants carry no bytes and stand for a command that has version-specific
 * variants; those variants set an alias so getName shows one shared name. The static lookups scan
 * values() in declaration order to map a (cgid, cid) pair back to a constant, and both fall back
 * to DEFAULT_CMD.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * Enum for GATT HCI cmd list.
 * 
 */
public enum EGATTCmd {

	/**
	 * The cid values of the 0x02 group run from 0x01 here to 0x2D in ACI_GATT_DENY_READ_BLE42 with
	 * no repeats, so any pair in that range matches exactly one concrete entry. A null command
	 * array means the command sends no fields, so getCmdParam and getCmdParamName both return null
	 * here.
	 */
	ACI_GATT_INIT((byte) 0x02, (byte) 0x01, null,
			new String[] { EHciCmdParameters.STATUS.name() }),

	/**
	 * The third argument lists the fields sent and the fourth the fields the reply carries, both
	 * in wire order; here the reply is STATUS followed by SERVICE_HANDLE.
	 */
	ACI_GATT_ADD_SERVICE((byte) 0x02, (byte) 0x02, new String[] {
			EHciCmdParameters.SERVICE_UUID_TYPE.name(), EHciCmdParameters.SERVICE_UUID.name(),
			EHciCmdParameters.SERVICE_TYPE.name(), EHciCmdParameters.MAX_ATTRIBUTE_RECORDS.name() }, new String[] {
			EHciCmdParameters.STATUS.name(), EHciCmdParameters.SERVICE_HANDLE.name() }),

	ACI_GATT_INCLUDE_SERVICE((byte) 0x02, (byte) 0x03, new String[] {
			EHciCmdParameters.SERVICE_HANDLE_INCLUDE.name(), EHciCmdParameters.INCLUDE_START_HANDLE.name(),
			EHciCmdParameters.INCLUDE_END_HANDLE.name(), EHciCmdParameters.INCLUDE_UUID_TYPE.name(),
			EHciCmdParameters.INCLUDE_UUID.name() }, new String[] { EHciCmdParameters.STATUS.name(),
			EHciCmdParameters.INCLUDED_HANDLE.name() }),

	/**
	 * This four-argument form always yields an HCI_COMMAND_PACKET entry with Version.UNKNOWN and
	 * no description. This command sends nine fields.
	 */
	ACI_GATT_ADD_CHAR((byte) 0x02, (byte) 0x04, new String[] {
			EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.CHAR_UUID_TYPE.name(),
			EHciCmdParameters.CHAR_UUID.name(), EHciCmdParameters.CHAR_VALUE_LENGTH02.name(),
			EHciCmdParameters.CHAR_PROPERTIES.name(), EHciCmdParameters.SECURITY_PERMISSIONS.name(),
			EHciCmdParameters.GATT_EVT_MASK.name(), EHciCmdParameters.ENCRYPTION_KEY_SIZE.name(),
			EHciCmdParameters.IS_VARIABLE.name() },

	new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CHAR_HANDLE.name() }),

	/**
	 * The same parameter constant, such as SECURITY_PERMISSIONS or GATT_EVT_MASK, can recur across
	 * entries, and getCmdParamName resolves every occurrence to the same display name.
	 */
	ACI_GATT_ADD_CHAR_DESC((byte) 0x02, (byte) 0x05, new String[] {
			EHciCmdParameters.SERVICE_HANDLE_CHAR_BELONGS.name(), EHciCmdParameters.CHAR_HANDLE_DESC.name(),
			EHciCmdParameters.CHAR_DESC_UUID_TYPE.name(), EHciCmdParameters.CHAR_DESC_UUID.name(),
			EHciCmdParameters.CHAR_DESC_VALUE_MAX_LENGTH.name(), EHciCmdParameters.CHAR_DESC_VALUE_LENGTH.name(),
			EHciCmdParameters.CHAR_DESC_VALUE.name(), EHciCmdParameters.SECURITY_PERMISSIONS.name(),
			EHciCmdParameters.ACCESS_PERMISSIONS.name(), EHciCmdParameters.GATT_EVT_MASK.name(),
			EHciCmdParameters.ENCRYPTION_KEY_SIZE.name(), EHciCmdParameters.IS_VARIABLE.name() }, new String[] {
			EHciCmdParameters.STATUS.name(), EHciCmdParameters.CHAR_DESC_HANDLE.name() }),

	ACI_GATT_UPDATE_CHAR_VALUE((byte) 0x02, (byte) 0x06, new String[] {
			EHciCmdParameters.SERV_HANDLE.name(), EHciCmdParameters.CHAR_HANDLE.name(),
			EHciCmdParameters.VAL_OFFSET.name(), EHciCmdParameters.CHAR_VALUE_LENGTH01.name(),
			EHciCmdParameters.CHAR_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_DEL_CHAR((byte) 0x02, (byte) 0x07, new String[] {
			EHciCmdParameters.SERVICE_HANDLE_CHAR_BELONGS.name(), EHciCmdParameters.CHAR_HANDLE_DELETED.name() },
			new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_DEL_SERVICE((byte) 0x02, (byte) 0x08, new String[] { EHciCmdParameters.SERVICE_HANDLE_DELETE
			.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_DEL_INCLUDE_SERVICE((byte) 0x02, (byte) 0x09, new String[] {
			EHciCmdParameters.CHAR_HANDLE_DELETED.name(), EHciCmdParameters.INCLUDE_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS
			.name() }),

	ACI_GATT_SET_EVENT_MASK((byte) 0x02, (byte) 0x0A, new String[] { EHciCmdParameters.EVENT_MASK_GATT
			.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_EXCHANGE_CONFIGURATION((byte) 0x02, (byte) 0x0B,

	new String[] { EHciCmdParameters.CONN_HANDLE_COMMAND.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_ATT_FIND_INFORMATION_REQ((byte) 0x02, (byte) 0x0C,

	new String[] { EHciCmdParameters.CONN_HANDLE_COMMAND.name(), EHciCmdParameters.STARTING_HANDLE.name(),
			EHciCmdParameters.ENDING_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_ATT_FIND_BY_TYPE_VALUE_REQ((byte) 0x02, (byte) 0x0D,

	new String[] { EHciCmdParameters.CONN_HANDLE_COMMAND.name(), EHciCmdParameters.STARTING_HANDLE.name(),
			EHciCmdParameters.ENDING_HANDLE.name(), EHciCmdParameters.UUID_GATT.name(),
			EHciCmdParameters.ATTR_VAL_LEN_GATT.name(), EHciCmdParameters.ATTR_VAL_GATT.name(), }, new String[] {
			EHciCmdParameters.STATUS.name() }),

	ACI_ATT_READ_BY_TYPE_REQ((byte) 0x02, (byte) 0x0E,

	new String[] { EHciCmdParameters.CONN_HANDLE_COMMAND.name(), EHciCmdParameters.START_HANDLE_ATT.name(),
			EHciCmdParameters.END_HANDLE_ATT.name(), EHciCmdParameters.UUID_TYPE.name(),
			EHciCmdParameters.UUID.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_ATT_READ_BY_GROUP_TYPE_REQ((byte) 0x02, (byte) 0x0F,

	new String[] { EHciCmdParameters.CONN_HANDLE_COMMAND.name(), EHciCmdParameters.START_HANDLE_ATT.name(),
			EHciCmdParameters.END_HANDLE_ATT.name(), EHciCmdParameters.UUID_TYPE.name(),
			EHciCmdParameters.UUID.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_ATT_PREPARE_WRITE_REQ((byte) 0x02, (byte) 0x10,

	new String[] { EHciCmdParameters.CONN_HANDLE_COMMAND.name(), EHciCmdParameters.ATTR_HANDLE_WRITE_ATTRIBUTE.name(),
			EHciCmdParameters.VAL_OFFSET_VALUE_WRITTEN.name(), EHciCmdParameters.ATTR_VAL_LEN_ATT.name(),
			EHciCmdParameters.ATTR_VAL_ATT.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_ATT_EXECUTE_WRITE_REQ((byte) 0x02, (byte) 0x11,

	new String[] { EHciCmdParameters.CONN_HANDLE_COMMAND.name(), EHciCmdParameters.EXECUTE.name(), },
			new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_DISC_ALL_PRIM_SERVICES((byte) 0x02, (byte) 0x12,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_DISC_PRIM_SERVICE_BY_UUID((byte) 0x02, (byte) 0x13,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.UUID_TYPE.name(),
			EHciCmdParameters.UUID.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_FIND_INCLUDED_SERVICES((byte) 0x02, (byte) 0x14,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.START_HANDLE_SERVICE.name(),
			EHciCmdParameters.END_HANDLE_SERVICE.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_DISC_ALL_CHAR_OF_SERV((byte) 0x02, (byte) 0x15,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.START_ATTR_HANDLE.name(),
			EHciCmdParameters.END_ATTR_HANDLE.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_DISC_CHAR_BY_UUID((byte) 0x02, (byte) 0x16,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.START_ATTR_HANDLE.name(),
			EHciCmdParameters.END_ATTR_HANDLE.name(), EHciCmdParameters.UUID_TYPE.name(),
			EHciCmdParameters.UUID.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_DISC_ALL_CHAR_DESC((byte) 0x02, (byte) 0x17,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.CHAR_VAL_HANDLE.name(),
			EHciCmdParameters.END_HANDLE.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_READ_CHAR_VAL((byte) 0x02, (byte) 0x18,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(),
			EHciCmdParameters.ATTR_HANDLE_READ_CHAR_VAL.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_READ_USING_CHAR_UUID((byte) 0x02, (byte) 0x19,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.START_ATTR_HANDLE.name(),
			EHciCmdParameters.END_ATTR_HANDLE.name(), EHciCmdParameters.UUID_TYPE.name(),
			EHciCmdParameters.UUID.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_READ_LONG_CHAR_VAL((byte) 0x02, (byte) 0x1A,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(),
			EHciCmdParameters.ATTR_HANDLE_READ_CHAR_VAL.name(), EHciCmdParameters.VAL_OFFSET_GATT_READ.name(), }, new String[] { EHciCmdParameters.STATUS
			.name() }),

	ACI_GATT_READ_MULTIPLE_CHAR_VAL((byte) 0x02, (byte) 0x1B,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.NUM_HANDLES.name(),
			EHciCmdParameters.SET_OF_HANDLES.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_WRITE_CHAR_VALUE((byte) 0x02, (byte) 0x1C,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE_WRITE_CHAR_DESC.name(),
			EHciCmdParameters.VAL_LEN_BIS.name(), EHciCmdParameters.ATTR_VAL.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_WRITE_LONG_CHAR_VAL((byte) 0x02, (byte) 0x1D,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(),
			EHciCmdParameters.VAL_OFFSET_VALUE_WRITTEN.name(), EHciCmdParameters.VAL_LEN.name(),
			EHciCmdParameters.ATTR_VAL_ATT_WRITE.name() },

	new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_WRITE_CHAR_RELIABLE((byte) 0x02, (byte) 0x1E,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(),
			EHciCmdParameters.ATTRIBUTE_HANDLE_WRTTEN.name(), EHciCmdParameters.VAL_OFFSET_ATTRIBUTE_WRITTEN.name(),
			EHciCmdParameters.VAL_LEN.name(), EHciCmdParameters.ATTR_VAL_ATT_WRITE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_WRITE_LONG_CHAR_DESC((byte) 0x02, (byte) 0x1F,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.ATTR_HANDLE_WRITE_CHAR_DESC.name(),
			EHciCmdParameters.VAL_OFFSET_ATTRIBUTE_WRITTEN.name(), EHciCmdParameters.VAL_LEN.name(),
			EHciCmdParameters.ATTR_VAL_ATT_WRITE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_READ_LONG_CHAR_DESC((byte) 0x02, (byte) 0x20,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.ATTR_HANDLE_CHAR.name(),
			EHciCmdParameters.VAL_OFFSET_GATT_READ.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_WRITE_CHAR_DESCRIPTOR((byte) 0x02, (byte) 0x21,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.ATTR_HANDLE_WRITE_CHAR_DESC.name(),
			EHciCmdParameters.VAL_LEN_BIS.name(), EHciCmdParameters.ATTR_VAL.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_READ_CHAR_DESC((byte) 0x02, (byte) 0x22,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.ATTR_HANDLE_DESC.name(), }, new String[] { EHciCmdParameters.STATUS
			.name() }),

	ACI_GATT_WRITE_WITHOUT_RESPONSE((byte) 0x02, (byte) 0x23,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.ATTR_HANDLE_WRITE_CHAR_DESC.name(),
			EHciCmdParameters.VAL_LEN_BIS.name(), EHciCmdParameters.ATTR_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_SIGNED_WRITE_WITHOUT_RESP((byte) 0x02, (byte) 0x24,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.ATTR_HANDLE_WRITE_CHAR_DESC.name(),
			EHciCmdParameters.VAL_LEN_BIS.name(), EHciCmdParameters.ATTR_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_CONFIRM_INDICATION((byte) 0x02, (byte) 0x25,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_WRITE_RESPONSE((byte) 0x02, (byte) 0x26,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), EHciCmdParameters.ATTRIBUTE_HANDLE_EVENT.name(),
			EHciCmdParameters.WRITE_STATUS.name(), EHciCmdParameters.ERROR_CODE_WRITE_REJECTED.name(),
			EHciCmdParameters.ATT_VAL_LEN.name(), EHciCmdParameters.ATTR_VAL_EVENT.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_ALLOW_READ((byte) 0x02, (byte) 0x27,

	new String[] { EHciCmdParameters.CONNECTION_HANDLE_GATT_CMD.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_SET_SECURITY_PERMISSION((byte) 0x02, (byte) 0x28,

	new String[] { EHciCmdParameters.SERVICE_HANDLE_SECURITY_PERMISSION.name(),
			EHciCmdParameters.ATTR_HANDLE_SECURITY_PERMISSION.name(), EHciCmdParameters.SECURITY_PERMISSIONS.name() },
			new String[] { EHciCmdParameters.STATUS.name() }),

	ACI_GATT_SET_DESC_VALUE((byte) 0x02, (byte) 0x29,

	new String[] { EHciCmdParameters.SERVICE_HANDLE_DESCRIPTOR.name(), EHciCmdParameters.CHAR_HANDLE_DESCRIPTOR.name(),
			EHciCmdParameters.DESC_HANDLE.name(), EHciCmdParameters.VAL_OFFSET_DESCRIPTOR.name(),
			EHciCmdParameters.DESC_VAL_LEN.name(), EHciCmdParameters.DESC_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),

	/**
	 * One of the few commands whose reply carries data beyond STATUS: the length and then the
	 * value that was read.
	 */
	ACI_GATT_READ_HANDLE_VALUE((byte) 0x02, (byte) 0x2A,

	new String[] { EHciCmdParameters.ATTR_HANDLE_VAL.name(), EHciCmdParameters.OFFSET_GATT_READ.name(),
			EHciCmdParameters.VAL_LENGTH_REQUESTED.name(), }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LENGTH_VALUE.name(),
			EHciCmdParameters.VALUE_READ.name(), }),

	ACI_GATT_READ_HANDLE_VALUE_OFFSET((byte) 0x02, (byte) 0x2B,

	new String[] { EHciCmdParameters.ATTRIBUTE_HANDLE_READ.name(), EHciCmdParameters.OFFSET_OF_VALUE.name(), }, new String[] {
			EHciCmdParameters.STATUS.name(), EHciCmdParameters.ATTRIBUTE_VALUE_LENGTH.name(),
			EHciCmdParameters.ATTRIBUTE_VALUE_OFFSET.name(), }),

	ACI_GATT_UPDATE_CHAR_VALUE_EXT((byte) 0x02, (byte) 0x2C,

	new String[] { EHciCmdParameters.SERVICE_HANDLE_CHAR_BELONGS.name(), EHciCmdParameters.CHAR_HANDLE.name(),
			EHciCmdParameters.UPDATE_TYPE.name(), EHciCmdParameters.VAL_TOTAL_LENGTH.name(),
			EHciCmdParameters.VAL_UPDATE_OFFET.name(), EHciCmdParameters.VAL_UPDATE_LENGTH.name(),
			EHciCmdParameters.CHAR_UPDATE_VALUE.name(), }, new String[] { EHciCmdParameters.STATUS.name() }),

	/**
	 * Selector entry: cgid and cid stay at their default 0, and version and packetType stay null.
	 * isCompatible is false for it, so getOpCodeName never returns it. The concrete bytes are in
	 * the next entry.
	 */
	ACI_GATT_DENY_READ(new Version[] { Version.BLE_STACK_V2_V3 }),

	/**
	 * The alias makes getName return ACI_GATT_DENY_READ, the same as the selector above, while
	 * name() and so getOpCodeName still give ACI_GATT_DENY_READ_BLE42. The entry is matched only
	 * when Version.isCompatible accepts the device version against BLE_STACK_V2_V3.
	 */
	ACI_GATT_DENY_READ_BLE42("ACI_GATT_DENY_READ", (byte) 0x02, (byte) 0x2D,

	null, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),

	/**
	 * Passes an explicit packet-type byte, which getPacketIndicator converts, instead of
	 * defaulting to a command packet. The null reply array makes getEventParam return null for
	 * this entry.
	 */
	VS_HCI_C1_WRITE_REGISTER_V3("VS_HCI_C1_WRITE_REGISTER", (byte) 0x20, (byte) 0x02, (byte) 0x60,

	new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.MASK.name(),
			EHciCmdParameters.ADDRESS.name(), EHciCmdParameters.VALUE04.name() }, null, Version.BLE_STACK_V3),

	VS_HCI_C1_READ_REGISTER_V3("VS_HCI_C1_READ_REGISTER", (byte) 0x20, (byte) 0x02, (byte) 0x61,

	new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.ADDRESS.name(), }, new String[] { EHciCmdParameters.STATUS.name(),
			EHciCmdParameters.VALUE04.name() }, Version.BLE_STACK_V3),

	/**
	 * Lists two versions, but among these constants only the V3 variant below carries bytes, and
	 * it shares this selector's display name through its alias.
	 */
	VS_HCI_C1_DEVICE_INFORMATION(new Version[] { Version.BLE_STACK_V2, Version.BLE_STACK_V3 }),

	VS_HCI_C1_DEVICE_INFORMATION_V3("VS_HCI_C1_DEVICE_INFORMATION", (byte) 0x20, (byte) 0x02, (byte) 0x62, null,
			new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.DEVICE_REVISION_ID.name(),
					EHciCmdParameters.DEVICE_CODE_ID.name(), EHciCmdParameters.DEVICE_PACKAGE.name(),
					EHciCmdParameters.DEVICE_TYPE_IDENTIFICATION.name(),
					EHciCmdParameters.DEVICE_COMPANY_IDENTIFICATION.name(), EHciCmdParameters.DEVICE_UID64.name(),
					EHciCmdParameters.DEVICE_UID96.name(), EHciCmdParameters.SAFE_BOOT_INFORMATION_FROM_SRAM2.name(),
					EHciCmdParameters.RSS_INFORMATION_FROM_SRAM2_V3.name(),
					EHciCmdParameters.CM0_AND_WIRELESS_FW_VERSION.name(),
					EHciCmdParameters.CM0_AND_WIRELESS_FW_MEMORY_SIZE.name(),
					EHciCmdParameters.CM0_AND_WIRELESS_FW_THREAD_INFO.name(),
					EHciCmdParameters.CM0_AND_WIRELESS_FW_BLE_INFO.name(),
					EHciCmdParameters.CM4_FW_INFORMATION.name() }, Version.BLE_STACK_V3),

	/**
	 * Fallback that both lookups return when no entry matches. It is the only entry built with a
	 * description, and that description is the sixth argument.
	 */
	DEFAULT_CMD((byte) 0x00, (byte) 0x00, (byte) 0x00, null, null, "paramCode_unknow");

	/**
	 * Resolved from a raw byte by the first and fourth constructors; the other two fix it at
	 * HCI_COMMAND_PACKET, and selectors leave it null.
	 */
	private EHCIPacketIndicator	packetType;
	/**
	 * Compared together with cid in both lookups; 0x02 for every GATT/ATT and vendor entry here.
	 */
	private byte				cgid;
	/**
	 * Position of the command within its group; only the (cgid, cid) pair identifies an entry.
	 */
	private byte				cid;
	// Opcode Group Field, fixed at 0x3F
	private final byte			ogf	= (byte) 0x003F;
	// Opcode Command Field
	private byte				ocf;
	/**
	 * Set only by the first constructor, so getDescription returns null for every entry except
	 * DEFAULT_CMD.
	 */
	private String			description;
	/**
	 * EHciCmdParameters constant names in send order, or null when the command has no fields.
	 */
	private String[]		cmdParam;
	/**
	 * Rebuilt and overwritten on each getCmdParamName call, so an array returned earlier is no
	 * longer the one this field holds.
	 */
	private String[]		cmdParamName;
	/**
	 * Reply field names as EHciCmdParameters constant names; null for VS_HCI_C1_WRITE_REGISTER_V3
	 * and for selectors.
	 */
	private String[]		eventParam;

	/**
	 * True only for entries built with the Version[] constructor; isCompatible uses it to exclude
	 * them before touching version.
	 */
	private boolean versionSelector = false;

	/**
	 * Non-null only on selectors; lists the stack versions whose variants the selector stands for.
	 */
	private Version[] versions = null;

	/**
	 * Version.UNKNOWN for unversioned entries, a concrete version for variants, and null on
	 * selectors.
	 */
	private Version version;

	/**
	 * When set, getName returns it instead of name(); variants use it to share a name with their
	 * selector.
	 */
	private String alias;

	/**
	 * Used only by DEFAULT_CMD; the packet type comes from a raw byte, which lets that entry use
	 * 0x00.
	 */
	EGATTCmd(byte packetType, byte cgid, byte cid, String[] param, String[] eventParam,String description) {
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = param;
		this.eventParam = eventParam;
		this.description = description;
		this.version = Version.UNKNOWN;
	}

	/**
	 * Form used by the plain GATT/ATT entries: command packet, no alias, no description and
	 * Version.UNKNOWN.
	 */
	EGATTCmd(byte cgid, byte cid, String[] param, String[] eventParam) {
		this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = param;
		this.eventParam = eventParam;
		this.description = null;
		this.version = Version.UNKNOWN;
	}

	/**
	 * Variant form: adds an alias and a concrete version, and keeps the command packet type.
	 */
	EGATTCmd(String alias, byte cgid, byte cid, String[] param,	String[] eventParam, Version version) {
		this.alias = alias;
		this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = param;
		this.eventParam = eventParam;
		this.description = null;
		this.version = version;
	}

	/**
	 * Variant form with an explicit packet-type byte, used by the vendor register and
	 * device-information entries.
	 */
	EGATTCmd(String alias, byte packetType, byte cgid, byte cid, String[] param, String[] eventParam,Version version) {
		this.alias = alias;
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = param;
		this.eventParam = eventParam;
		this.description = null;
		this.version = version;
	}

	// Selector entry: stands for the version-specific variants of a command
	EGATTCmd(Version[] version) {
		// name() is already set when an enum constructor body runs, so a selector's alias equals
		// its own constant name.
		this.alias=this.name();
		this.versionSelector = true;
		this.versions = version;
	}

	/**
	 * get Command Group Identifier
	 */
	public byte getCGID() {
		return cgid;
	}

	/**
	 * get Command Identifier
	 */
	public byte getCID() {
		return cid;
	}

	/**
	 * get Opcode Group Field
	 */
	public byte getOGF() {
		return ogf;
	}

	/**
	 * get OCF
	 */
	public byte getOCF() {
		return ocf;
	}

	/**
	 * get command parameters
	 */
	public String[] getCmdParam() {
		return cmdParam;
	}

	/**
	 * get command parameters names
	 */
	public String[] getCmdParamName() {

		// Each stored constant name is looked up in EHciCmdParameters and replaced by that
		// parameter's getName(). For example, ACI_GATT_DEL_SERVICE yields a one-element array for
		// SERVICE_HANDLE_DELETE.
		if (cmdParam != null) {
			// A fresh array is allocated on every call, so the result is never shared with an
			// earlier call's result.
			cmdParamName = new String[cmdParam.length];
			for (int i = 0; i < cmdParam.length; i++) {
				if (EHciCmdParameters.valueOf(cmdParam[i]) != null)
					cmdParamName[i] = EHciCmdParameters.valueOf(cmdParam[i]).getName();
				else
					cmdParamName[i] = cmdParam[i];
			}
			// Returned at the same length and in the same order as getCmdParam, so index i in both
			// arrays refers to the same field.
			return cmdParamName;
		} else
			return cmdParam;

	}

	/**
	 * get event parameters
	 */
	public String[] getEventParam() {
		return eventParam;
	}

	/**
	 * get opcode name
	 */
	public static String getOpCodeName(byte cgid, byte cid, Version version) {
		// Scans in declaration order and returns the first compatible entry whose pair matches;
		// selectors are skipped because isCompatible is false for them.
		for (EGATTCmd gattCmd : EGATTCmd.values()) {
			// Version filtering happens before the byte comparison, so an entry whose version the
			// device does not accept is passed over even if its bytes match.
			if (gattCmd.isCompatible(version))
				if (gattCmd.getCGID() == cgid && gattCmd.getCID() == cid)
					return gattCmd.name();
		}
		// No compatible match gives "DEFAULT_CMD". For (0x00, 0x00) the result is the same either
		// way, because the zero-byte selectors are filtered out and only DEFAULT_CMD is left to
		// match.
		return DEFAULT_CMD.name();
	}

	public static EGATTCmd getHalCmd(byte cgid, byte cid) {
		// Unlike getOpCodeName, this lookup ignores version, selector status and packet type; it
		// compares only the two bytes, in declaration order.
		for (EGATTCmd halCmd : EGATTCmd.values()) {
			// Returns the constant itself, so the caller can read its parameter arrays and version
			// directly.
			if ((halCmd.getCGID() == cgid) && (halCmd.getCID() == cid))
				return halCmd;
		}
		// Callers receive DEFAULT_CMD rather than null when nothing matches, so a non-null result
		// does not by itself mean the pair was found.
		return DEFAULT_CMD;
	}

	public EHCIPacketIndicator getPacketType() {
		return packetType;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		// For example, ACI_GATT_DENY_READ_BLE42 returns ACI_GATT_DENY_READ and
		// VS_HCI_C1_READ_REGISTER_V3 returns VS_HCI_C1_READ_REGISTER, while the plain entries
		// return name().
		if(alias == null)
			return this.name();
		else
			return alias;
	}

	public Version getVersion() {
		return version;
	}

	public boolean isVersionSelector(){
		return this.versionSelector;
	}

	public Version[] getVersions() {
		return versions;
	}

	public boolean isCompatible(Version deviceVersion) {
		// The operands must stay in this order: selectors hold a null version, and the
		// short-circuit on versionSelector keeps version.isCompatible from being called on null.
		return (!versionSelector )&& (version.isCompatible(deviceVersion));
	}
}
