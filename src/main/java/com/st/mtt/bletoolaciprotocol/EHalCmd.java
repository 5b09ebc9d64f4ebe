/*
 * Catalogues HAL commands by command group and command id, each with the names of its input
 * parameters and returned fields, a packet type and a stack version. A command whose layout
 * differs between stack versions appears twice over: once as a selector constant built from a
 * Version array, and once per version as a variant whose alias is the selector's name.
 * getOpCodeName resolves a code against a device version, getHalCmd resolves it without one, and
 * both fall back to DEFAULT_CMD. getCmdParamName turns the stored parameter names into display
 * names.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EHalCmd {
	
    
	ACI_HAL_WRITE_CONFIG_DATA((byte)0x0, (byte)0x0c,
				new String[]{ EHciCmdParameters.OFFSET.name(),
												EHciCmdParameters.LENGTH.name(),
												EHciCmdParameters.VALUE.name()
			},
				new String[]{ EHciCmdParameters.STATUS.name()
			}
	),
	
	ACI_HAL_READ_CONFIG_DATA((byte)0x0, (byte)0x0d,
				new String[]{EHciCmdParameters.OFFSET.name()
			},
				new String[]{ EHciCmdParameters.STATUS.name(),
			                                          EHciCmdParameters.VALUE.name()
			}
	),
	ACI_HAL_SET_TX_POWER_LEVEL((byte)0x00, (byte)0x0f, 
				new String[]{ EHciCmdParameters.EN_HIGH_POWER.name (),
				 		   EHciCmdParameters.PA_LEVEL.name()
				 		},
				new String[]{ EHciCmdParameters.STATUS.name ()}),
	
	
	ACI_HAL_DEVICE_STANDBY((byte)0x0, (byte)0x13, 
				null,
				new String[]{ EHciCmdParameters.STATUS.name ()}),
	ACI_HAL_LE_TX_TEST_PACKET_NUMBER((byte)0x0, (byte)0x14, 
				null,
				new String[]{ EHciCmdParameters.STATUS.name(),
			                                          EHciCmdParameters.PACKET_COUNTER.name()
			}
	),
	/**
	 * Selector entry. It has no codes or parameter lists of its own, and both lookups pass over
	 * it; the two versioned variants below hold the real data.
	 */
	ACI_HAL_TONE_START(new Version[]{Version.BLE_STACK_V1,Version.BLE_STACK_V2_V3}), 
	
	/**
	 * Both tone start variants share code 0x15 and the alias ACI_HAL_TONE_START. They differ in
	 * their parameter list, the BLE42 variant adding FREQUENCY_OFFSET.
	 */
	ACI_HAL_TONE_START_BLE40("ACI_HAL_TONE_START",(byte)0x0, (byte)0x15, 
			 	new String[]{
			 		   EHciCmdParameters.CHANNEL_ID.name()
			 		},

   		 	new String[]{ EHciCmdParameters.STATUS.name()
		   },
	    Version.BLE_STACK_V1
   ),
	ACI_HAL_TONE_START_BLE42("ACI_HAL_TONE_START",(byte)0x0, (byte)0x15, 
			 	new String[]{
			 		   EHciCmdParameters.CHANNEL_ID.name(),
			 		   EHciCmdParameters.FREQUENCY_OFFSET.name()
			 		},

		 	new String[]{ EHciCmdParameters.STATUS.name()
		   },
	  Version.BLE_STACK_V2_V3
),

	ACI_HAL_TONE_STOP((byte)0x0, (byte)0x16, 
				null,
				new String[]{EHciCmdParameters.STATUS.name()
	}),

	ACI_HAL_SET_RADIO_ACTIVITY_MASK(	  (byte)0x0, (byte)0x18, 
				        new String[]{EHciCmdParameters.RADIO_ACTIVITY_MASK.name()},
				        new String[]{EHciCmdParameters.STATUS.name()
	}),

	ACI_HAL_PROPRIETARY1(	  (byte)0x0, (byte)0x30, 
					new String[]{EHciCmdParameters.REGISTER_ADDRESS.name()},
				    new String[]{EHciCmdParameters.STATUS.name(),EHciCmdParameters.RADIO_REGISTER_VALUE.name()}),

	ACI_HAL_PROPRIETARY2(	  (byte)0x0, (byte)0x31, 
					new String[]{EHciCmdParameters.REGISTER_ADDRESS_WRITTEN.name(), EHciCmdParameters.REGISTER_VALUE.name()},
				    new String[]{EHciCmdParameters.STATUS.name()}),

	ACI_HAL_READ_RAW_RSSI(	  (byte)0x0, (byte)0x32, 
					null,
				    new String[]{EHciCmdParameters.STATUS.name(), EHciCmdParameters.RAW_RSSI_VALUE.name()}),

	ACI_HAL_RX_START(	  (byte)0x0, (byte)0x33, 
			                      new String[]{EHciCmdParameters.RX_CHANNEL.name()},
			              	    new String[]{EHciCmdParameters.STATUS.name()}),
	ACI_HAL_RX_STOP(	  (byte)0x0, (byte)0x34, 
			          null,
			  	new String[]{EHciCmdParameters.STATUS.name()}),

	ACI_HAL_GET_LINK_STATUS(	  (byte)0x0, (byte)0x17, 
           null,
    	new String[]{EHciCmdParameters.STATUS.name(),
    								EHciCmdParameters.LINK_STATUS.name(),
    								EHciCmdParameters.CONNECTION_HANDLE_16_LINK_STATUS.name()}),

	ACI_HAL_GET_FW_BUILD_NUMBER(	  (byte)0x0, (byte)0x00, 
			           null,
			   	new String[]{EHciCmdParameters.STATUS.name(),EHciCmdParameters.REVISION_NUMBER.name()}),

	ACI_HAL_GET_ANCHOR_PERIOD(	  (byte)0x0, (byte)0x19, 
			                    null,
			            	new String[]{EHciCmdParameters.STATUS.name(), EHciCmdParameters.ANCHOR_INTERVAL.name(), EHciCmdParameters.MAX_SLOT.name()}),

	ACI_HAL_SET_EVENT_MASK(   new Version[]{Version.BLE_STACK_V2_V3}),

	ACI_HAL_SET_EVENT_MASK_BLE42(   "ACI_HAL_SET_EVENT_MASK", (byte)0x0, (byte)0x1a, 
								 new String[]{EHciCmdParameters.EVENT_MASK.name()},
							     new String[]{EHciCmdParameters.STATUS.name()},
		                         Version.BLE_STACK_V2_V3),
	ACI_UPDATER_START(	  (byte)0x0, (byte)0x20, 
                (String[])null,
                (String[])null),
	ACI_HAL_UPDATER_REBOOT(	  (byte)0x0, (byte)0x21, 
            (String[])null,
            (String[])null),
	ACI_HAL_GET_UPDATER_VERSION(	  (byte)0x0, (byte)0x22, 
            (String[])null,
            (String[])null),
	ACI_HAL_GET_UPDATER_BUFSIZE(	  (byte)0x0, (byte)0x23, 
            (String[])null,
            (String[])null),
	ACI_HAL_UPDATER_ERASE_BLUE_FLAG(	  (byte)0x0, (byte)0x24, 
            (String[])null,
            (String[])null),
	ACI_HAL_UPDATER_RESET_BLUE_FLAG(	  (byte)0x0, (byte)0x25, 
            (String[])null,
            (String[])null),
	ACI_HAL_UPDATER_ERASE_SECTOR(	  (byte)0x0, (byte)0x26, 
            (String[])null,
            (String[])null),
	ACI_HAL_UPDATER_PROG_DATA_BLK(	  (byte)0x0, (byte)0x27, 
            (String[])null,
            (String[])null),
	ACI_HAL_UPDATER_READ_DATA_BLK(	  (byte)0x0, (byte)0x28, 
            (String[])null,
            (String[])null),
	ACI_HAL_UPDATER_CALC_CRC(	  (byte)0x0, (byte)0x29, 
            (String[])null,
            (String[])null),
	ACI_HAL_UPDATER_HW_VERSION(	  (byte)0x0, (byte)0x2a, 
            (String[])null,
            (String[])null),

  /**
   * Built with the six-argument constructor, so its leading 0x0 is a packet type and resolves to
   * HCI_UNKNOW_PACKET_INDICATOR. Its parameter strings are not constant names, so getCmdParamName
   * returns them unchanged.
   */
  TEST_CMD((byte)0x0,(byte)0x00,(byte)0x00,
		  new String[]{"Test", "GetCmdParam"},
		new String[]{"Test", "GetEventParam"},
		  new String(EHciCmdParameters.PARAM_CODE_UNKNOW.name())),
	
	/**
	 * Packet type byte 0x10 resolves to HCI_M0_COMMAND_PACKET, unlike entries built without a
	 * packet type, which get HCI_COMMAND_PACKET.
	 */
	VS_HCI_C2_WRITE_REGISTER_V3(
	"VS_HCI_C2_WRITE_REGISTER",(byte)0x10, (byte)0x00, (byte)0x50, new String[]{EHciCmdParameters.BUS_SIZE_ACCESS.name() ,EHciCmdParameters.MASK.name(), EHciCmdParameters.ADDRESS.name(), EHciCmdParameters.VALUE04.name()}, (String[])null,Version.BLE_STACK_V3),
	
	VS_HCI_C2_READ_REGISTER_V3(
	"VS_HCI_C2_READ_REGISTER",(byte)0x10, (byte)0x00, (byte)0x51, new String[]{EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.ADDRESS.name()}, new String[]{EHciCmdParameters.STATUS.name(),EHciCmdParameters.VALUE04.name()},Version.BLE_STACK_V3),
	
       /**
        * Fallback returned by both lookups and the point where getOpCodeName stops scanning.
        * Constants declared after it would never be found by that method.
        */
       DEFAULT_CMD((byte)0x0,(byte)0x00,(byte)0x00, null,null,new String(EHciCmdParameters.PARAM_CODE_UNKNOW.name()));
	
	
	
	
	
    /**
     * Fixed at 0x3f for every constant; no constructor sets it.
     */
    private final byte ogf=0x3f;
	private  byte cgid;
    private  byte cid;
    private byte ocf;
    private  String[] cmdParam, cmdParamName, eventParam;
	private String description;
	private EHCIPacketIndicator packetType;
	private String alias;
	/**
	 * True only for constants built from a Version array. Those constants leave cgid and cid at 0
	 * and leave packetType and version null.
	 */
	private boolean versionSelector=false;
	private Version[] versions = null;
	private Version version;


	


	/**
	 * Resolves the packet type byte through EHCIPacketIndicator, so 0x0 becomes
	 * HCI_UNKNOW_PACKET_INDICATOR. The version is set to Version.UNKNOWN.
	 */
	private EHalCmd(byte packetType, byte cgid, byte cid, String[] cmdParam, String[] eventParam, String description ){
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description =description;
		this.version=Version.UNKNOWN;

	}
	/**
	 * Default form for plain commands: packet type HCI_COMMAND_PACKET and no description or alias,
	 * so getName returns the constant name.
	 */
	private EHalCmd(byte cgid, byte cid, String[] cmdParam, String[] eventParam){
		this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = cgid;
		this.cid = cid;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = null;
		this.version=Version.UNKNOWN;
		
	}
	
	/**
	 * Versioned variant. The alias is the name it shares with its siblings, e.g.
	 * ACI_HAL_TONE_START for both tone start variants.
	 */
	private EHalCmd(String alias,byte cgid, byte cid, String[] cmdParam, String[] eventParam, Version version){
		this.alias=alias;
		this.packetType=EHCIPacketIndicator.HCI_COMMAND_PACKET;
	    this.cgid=cgid;
	    this.cid=cid;
	    this.cmdParam=cmdParam;
	    this.eventParam=eventParam;
	    this.description=null;
	    this.version=version;
	 

	}
	
private EHalCmd(String alias,byte packetType, byte cgid, byte cid, String[] cmdParam, String[] eventParam, Version version){
	this.alias=alias;
	this.packetType=EHCIPacketIndicator.getPacketIndicator(packetType);
    this.cgid=cgid;
    this.cid=cid;
    this.cmdParam=cmdParam;
    this.eventParam=eventParam;
    this.description=null;
    this.version=version;
 

}
	// Placeholder entry that groups the version-specific variants of a command
	private EHalCmd(Version[] version){
		// Using its own name as alias means getName on a selector returns, for example,
		// ACI_HAL_SET_EVENT_MASK.
		this.alias=this.name();
		this.versionSelector=true;
		this.versions=version;
	}

	

	public byte getCGID(){
		return this.cgid;
	}

	public byte getCID(){
		return this.cid;
	}

	public byte getOGF(){
		return this.ogf;
	}

	public byte getOCF(){
		return this.ocf;
	}

	public String[] getCmdParam(){
		return this.cmdParam;
	}

	public String[] getEventParam(){
		return this.eventParam;
	}

	/**
	 * Rebuilds the display-name array on every call and stores it in cmdParamName. A stored string
	 * that names an EHciCmdParameters constant is replaced by that constant's getName(), and any
	 * other string is copied as is. A null cmdParam list returns null.
	 */
	public String[] getCmdParamName(){
		if(this.cmdParam!=null){
			this.cmdParamName = new String[this.cmdParam.length];
			for(int i=0; i<this.cmdParam.length; i++){
				EHciCmdParameters param;
				try{
					param = EHciCmdParameters.valueOf(this.cmdParam[i]);
				}catch(IllegalArgumentException e){
					param = null;
				}
				if(param!=null)
					this.cmdParamName[i] = param.getName();
				else
					this.cmdParamName[i] = this.cmdParam[i];  
			}
			return this.cmdParamName;
		}
		return this.cmdParam;

	}

	/**
	 * Scans from the first constant up to, but not including, DEFAULT_CMD. It returns name() of
	 * the first constant that is compatible with ver and matches both codes. So a versioned match
	 * reports, e.g., ACI_HAL_TONE_START_BLE42 rather than its alias. Selectors never match,
	 * because isCompatible returns false for them.
	 */
	public static String getOpCodeName(byte cgid, byte cid, Version ver){
		EHalCmd cmd;
		for(cmd = EHalCmd.values()[0]; cmd != EHalCmd.DEFAULT_CMD; cmd=EHalCmd.values()[cmd.ordinal()+1]){
			if(cmd.isCompatible(ver)&& (cmd.getCGID()==(byte)cgid) && (cmd.getCID()==(byte)cid))
				return cmd.name();
		}
		return DEFAULT_CMD.name();
	}
	
	/**
	 * Ignores versions, skips selectors and returns the first match in declaration order. So code
	 * 0x15 always yields ACI_HAL_TONE_START_BLE40, and (0x00, 0x00) yields
	 * ACI_HAL_GET_FW_BUILD_NUMBER ahead of TEST_CMD and DEFAULT_CMD, which share that pair.
	 */
	public static EHalCmd getHalCmd(byte cgid, byte cid){
		for(EHalCmd halCmd:EHalCmd.values()){
			if(!halCmd.isVersionSelector()&&(byte)halCmd.getCGID()==(byte)cgid&&(byte)halCmd.getCID()==(byte)cid)
				return halCmd;
		}
		return DEFAULT_CMD;
		
	}
	
	

	public EHCIPacketIndicator getPacketType() {
		return this.packetType;
	}

	public String getDescription() {
		return this.description;
	}
	
	public String getName(){
		if(this.alias==null)
			return this.name();
		else
			return this.alias;
	}

	public Version getVersion() {
		return version;
	}
	public boolean isVersionSelector(){
		return this.versionSelector;
	}
	
	public Version[] getVersions(){
		return versions;
	}

	/**
	 * A selector returns false before version is read, since version is null for it; every other
	 * constant defers to Version.isCompatible.
	 */
	public boolean isCompatible(Version deviceVersion){
		if(versionSelector==false)
		return version.isCompatible(deviceVersion);
	    else
	    	return false;
	}

	



}
