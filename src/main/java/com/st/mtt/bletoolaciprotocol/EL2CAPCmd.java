/*
 * Describes commands by a group byte and an id byte, each with ordered command-parameter and
 * event-parameter names taken from EHciCmdParameters, plus a version tag used to filter lookups.
 * Constants built from a Version array act as version selectors: they carry no bytes of their own,
 * and isCompatible rejects them. getOpCodeName therefore skips them, while getHalCmd, which
 * ignores versions, does not. Unmatched lookups fall back to DEFAULT_CMD.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EL2CAPCmd {

	ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_REQUEST((byte) 0x03 ,(byte) 0x01 	,new String[]{
									EHciCmdParameters.CONNECTION_HANDLE_L2CAP_UPDATE_REQUEST.name(),
									EHciCmdParameters.MIN_CONNECTION_INTERVAL.name(),
									EHciCmdParameters.MAX_CONNECTION_INTERVAL.name(),
									EHciCmdParameters.SLAVE_LATENCY.name(),
									EHciCmdParameters.TIMEOUT_MULTIPLIER.name()					 	},new String[]{
									EHciCmdParameters.STATUS.name()										}),
	
	ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_RESPONSE((byte) 0x03 ,(byte) 0x02 	,new String[]{
									EHciCmdParameters.CONNECTION_HANDLE_L2CAP_UPDATE_RESPONSE.name(),	
									EHciCmdParameters.MIN_CONNECTION_INTERVAL.name(),
									EHciCmdParameters.MAX_CONNECTION_INTERVAL.name(),
									EHciCmdParameters.SLAVE_LATENCY.name(),
									EHciCmdParameters.TIMEOUT_MULTIPLIER_L2CAP.name(),
									EHciCmdParameters.MIN_CE_LENGTH.name(),
									EHciCmdParameters.MAX_CE_LENGTH.name(),
									EHciCmdParameters.IDENTIFIER.name(),
									EHciCmdParameters.ACCEPT.name()									},new String[]{
									EHciCmdParameters.STATUS.name()										}),
	
	/**
	 * Selector constant: its cgid and cid keep the default 0 and its version stays null.
	 * isCompatible tolerates the null version only because it tests versionSelector first.
	 */
	DEFAULT_CMD_STACK(new Version[]{Version.BLE_STACK_V2_V3}),
	/**
	 * getName reports the alias "DEFAULT_CMD_STACK", so this matchable entry for the pair (0x00,
	 * 0x00) shows under the selector's name.
	 */
	DEFAULT_CMD_STACK_BLE42("DEFAULT_CMD_STACK"			,(byte) 0x00 ,(byte) 0x00 	,null															,null													,Version.BLE_STACK_V2_V3),
	
	/**
	 * The byte 0x01 is turned into a packet indicator by EHCIPacketIndicator.getPacketIndicator,
	 * unlike the other constructors, which fix HCI_COMMAND_PACKET.
	 */
	DEFAULT_CMD((byte) 0x01						,(byte) 0x00 ,(byte) 0x00 	,null															,null													,"paramCode_unknow");
	
	private byte cgid;
	private byte cid;
	private final byte ogf = 0x3f;
	private byte ocf;
	private String[] cmdParam;
	private String[] cmdParamName;
	private String[] eventParam;
	private String description;
	private EHCIPacketIndicator packetType;
	private String alias;
    private boolean versionSelector = false;
    private Version versions[] = null;
	private Version version;
	
	private EL2CAPCmd(byte packetType, byte cgid, byte cid, String[] cmdParam, String[] eventParam, String description){
		
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = description;
		version = Version.UNKNOWN;
		
	}
	private EL2CAPCmd(byte cgid, byte cid, String[] cmdParam, String[] eventParam){
		packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = null;
		version = Version.UNKNOWN;
	}
	
	private EL2CAPCmd(String alias, byte cgid, byte cid, String[] cmdParam, String[] eventParam,Version version){
		this.alias = alias;
		packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = null;
		this.version = version;
	}
	
	/**
	 * Leaves packetType, cmdParam, eventParam, description and version unset, so the getters on a
	 * selector return null for all of them.
	 */
	private EL2CAPCmd(Version[] version){
		alias = this.name();
		versionSelector = true;
		versions = version;
	}
	
	public byte getCGID(){
		return cgid;
	}
	
	public byte getCID(){
		return cid;
	}
	
	public byte getOGF(){
		return this.ogf;
	}
	
	public byte getOCF(){
		return ocf;
	}
	
	public String[] getCmdParam(){
		return cmdParam;
	}
	
	public String[] getCmdParamName(){
		// Builds a fresh array on each call and replaces the cached field. Each element holds the
		// display name from EHciCmdParameters.getName() for the parameter at the same index. A
		// null parameter list yields null.
		if(cmdParam != null){
			cmdParamName = new String[(cmdParam.length)];
			for(int i = 0; i < cmdParam.length ; i++){
				if(null != EHciCmdParameters.valueOf(cmdParam[i]))
					cmdParamName[i] = EHciCmdParameters.valueOf(cmdParam[i]).getName();
				else
					cmdParamName[i] = cmdParam[i];
			}
			return cmdParamName;
		}
		return cmdParam;
	}
	
		
	public String[] getEventParam(){
		return eventParam;
	}
	
	
	/**
	 * @param cgid
	 * @param cid
	 * @param ver
	 * @return opCodeName
	 * 
	 * 		Return the OpCode depending input parameter
	 */
	
	public static String getOpCodeName(byte cgid, byte cid, Version ver){
		for( EL2CAPCmd e : EL2CAPCmd.values()){
			if(	(e.isCompatible(ver))){
				// The version filter runs before the byte compare. For (0x00, 0x00) the selector
				// is skipped, and DEFAULT_CMD_STACK_BLE42 answers only if
				// Version.BLE_STACK_V2_V3.isCompatible(ver) is true.
				if(	(e.getCGID() == cgid ) && (e.getCID() == cid))
					return e.name();
			}
		}
		return EL2CAPCmd.DEFAULT_CMD.name();
	}
	
	/**
	 * @param cgid
	 * @param cid
	 * @return command
	 * 
	 * 	return the command depending input parameter
	 */
	public static EL2CAPCmd getHalCmd(byte cgid, byte cid){
		// There is no version filter here, so (0x00, 0x00) returns DEFAULT_CMD_STACK, the first
		// constant declared with that pair.
		for(EL2CAPCmd e : EL2CAPCmd.values()){
			if(	(e.getCGID() == cgid ) && (e.getCID() == cid))
				return e;
		}
		return EL2CAPCmd.DEFAULT_CMD;
	}
	
	public EHCIPacketIndicator getPacketType(){
		return packetType;
	}
	
	public String getDescription(){
		return description;
	}
	
	

	public String getName() {
		return alias==null?this.name():alias;
	}

	public Version getVersion() {
		return version;
	}
	
    public boolean isVersionSelector() {
        return versionSelector;
    }

    public Version[] getVersions() {
        return versions;
    }
	
	public boolean isCompatible(Version deviceVersion){
		// Order matters: versionSelector is tested first, so a selector's null version is never
		// dereferenced.
		return !versionSelector && version.isCompatible(deviceVersion);
	}
}
