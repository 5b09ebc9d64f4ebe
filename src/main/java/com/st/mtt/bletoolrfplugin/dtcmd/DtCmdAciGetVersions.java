/*
 * Reads a BLE device's local version information over HCI, picks a protocol generation from it
 * and, when that generation is compatible with V2 or V3, adds a C1 device-information command
 * whose reply is decoded into chip identifiers and firmware versions. getAciCommands supplies only
 * the first command; sendACIResultToDTCmdObject routes each response event by its originating
 * command, filling the shared fields through the two decoders and updateProtocolVersion. The
 * chosen protocol is saved in AciDeviceMaster and passed to the data stream. setResult later
 * formats everything both steps gathered into one semicolon-separated string.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdAciGetVersions extends DtCmdAciAbstract implements ItfAciCmd, ConstantsDef{

	/** internal logger */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdAciGetVersions.class.getName());
	
	/**
	 * Unpacks a four-byte firmware version: bytes 0 to 2 give major, minor and sub-version, and
	 * byte 3 holds the branch in its high nibble and the build in its low nibble, so the array
	 * must have at least four bytes.
	 */
	private class VersionInfo{
		private int major;
		private int minor;
		private int subVersion;
		private int branch;
		private int build;

		
		VersionInfo(byte[] info){
			major = info[0] & 0xFF;
			minor = info[1] & 0xFF;
			subVersion = info[2] & 0xFF;
			branch = (info[3] & 0xF0)>>4;
			build = info[3] & 0x0F;
		}
		
		public String getValue() {
			String version = "";
			if(branch > 0) {
				version = "/"+(char)(branch+'a');
			}
			if(build != 0xF && build != 0) {
				version = "."+Integer.toString(build)+version;
			}
			return major+"."+minor+"."+subVersion+version;
		}
	}
	
	/**
	 * Each constant's ordinal is both its slot in buildVersionString's array and its position in
	 * the output; VERSION_LAST_ELEMENT only sizes the array, so a new entry must go before it.
	 */
	private enum revisionStringInfo {
		DEVICE_NAME,
		DEVICE_ID, 
		DEVICE_REVISION_IDENTIFICATION, 
		DEVICE_PACKAGE, 
		MANUFACTURER_INFO, 
		VERSION_CM4_FW_INFO,
		CM0_WIRELESS_VERSION,
		SAFE_BOOT_INFO_VERSION,
		RSS_INFORMATION_VERSION,
		THREAD_INFO,
		BLE_INFO,
		VERSION_LAST_ELEMENT
		}
	
	/**
	 * Zero-filled default buffers let updateProtocolVersion and buildVersionString index them
	 * before any version response arrives; decodeHciVersionResult replaces them with the arrays
	 * taken from the response.
	 */
	private byte [] hciVersion           = new byte[1];
	private byte [] hciRevision          = new byte[2];
	private byte [] lmpPalVersion        = new byte[1];
	private byte [] lmpPalSubversion     = new byte[2];
	private byte [] manufacturerBytes    = new byte[2];
	/**
	 * HCI version placed in bits 16 and up, plus the revision; updateProtocolVersion compares it
	 * against fixed values.
	 */
	private int deviceGetVersionResult = 0;

	private int devicePackage;
	private int deviceCodeId = 0;
	private int deviceRevisionId = 0;
	private VersionInfo safeBootVersion;
	private VersionInfo rssVersion;
	/**
	 * Set by either of two C1 parameters; if a reply carries both, the one that comes later in the
	 * reply wins.
	 */
	private VersionInfo cm0Version;
	private VersionInfo cm4Version;
	private int bleInfo = 0;
	private int threadInfo = 0;

	private Version bleStackVersion;

	@Override
	public ItfDtCmd newCopy() {
		return  new DtCmdAciGetVersions();
	}
	
	/**
	 * Only the version read is returned here; the C1 information command is added to aciCmdList
	 * later, once the version reply has been decoded.
	 */
	@Override
	public LinkedList<AciCmd> getAciCommands() {
		LOGGER.trace("Get AciCmd BEGIN");
		LinkedList<AciCmd> retour = new LinkedList<AciCmd>();
		retour.add(new AciCmd(EHciCmd.HCI_READ_LOCAL_VERSION_INFORMATION));
		LOGGER.trace("Get AciCmd END");
		return retour;
	}
	
	/**
	 * The argument is not used; the result is built from the fields that the response decoders
	 * filled in.
	 */
	@Override
	public void setResult(String result) {
		dtCmdCurrent.setResult(buildVersionString());
	}
	
	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		LOGGER.trace("Send ACI result to dtCmdObject BEGIN : ["+originAciCmd.getName()+"].");
		// The command name is only the first display label; an Event_Code element in a later event
		// overwrites typeToDisplay.
		if(AciRespManager.isDecodedCmd(aciResp)){
			typeToDisplay=originAciCmd.getName();
		}
		if(AciRespManager.isEvent(aciResp)){
			// Events from the version read take this branch, and every other event is treated as
			// the C1 information reply.
			if(EHciCmd.HCI_READ_LOCAL_VERSION_INFORMATION.getName().equals(originAciCmd.getName())) {
				decodeHciVersionResult(aciResp);
				updateProtocolVersion();
				// V2 is tested before V3, so a version compatible with both gets the V2 command;
				// if neither matches, no C1 command is added and the available commands are fed to
				// the data stream immediately.
				if(bleStackVersion.isCompatible(Version.BLE_STACK_V2))	{
					aciCmdList.add(new AciCmd(EHciCmd.VS_HCI_C1_DEVICE_INFORMATION));
				} else if (bleStackVersion.isCompatible(Version.BLE_STACK_V3)){
					aciCmdList.add(new AciCmd(EGATTCmd.VS_HCI_C1_DEVICE_INFORMATION));
				} else {
					dataStreamItf.dtFeedAvailAciCmdsDataStream(dtCmdCurrent.getParameterValue("COM PORT"), bleStackVersion);
				}
			} else {
				decodeC1InfoResult(aciResp);
				// Runs again with unchanged version fields, so it stores the same protocol a
				// second time before the data stream is fed.
				updateProtocolVersion();
				dataStreamItf.dtFeedAvailAciCmdsDataStream(dtCmdCurrent.getParameterValue("COM PORT"), bleStackVersion);
			}
		}
		
		if(dataStreamItf!=null)
		{
			dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"),typeToDisplay,aciResp);
		}
		else
		{
			LOGGER.error("DtCmdGetVersions :\t ERROR unknown plugin toset the display of the ACI LOG");
		}
		// matches("") is true only for an empty errorCode; any decoder failure makes the method
		// return false.
		if(errorCode.matches("")) {
			LOGGER.trace("Send ACI result to dtCmdObject END");
			return AciRespManager.isDecodedCmd(aciResp);
		}
		LOGGER.trace("Send ACI result to dtCmdObject END");
		return false;
	}

	/**
	 * Big-endian fold: {0x01, 0x02} gives 258. With more than four bytes, the earlier bytes are
	 * shifted out of the int.
	 */
	private int convByteToInt(byte[] myByte){
	     int value = 0;
	    for(int i = 0; i < myByte.length; i++){
	        value = (value << 8) | (int)(0xFF & myByte[i]);
	    }
	    return value;
	}
	
	private void decodeHciVersionResult(AciResp aciResp){
		// Cleared first so that an error from an earlier response does not survive a successful
		// one.
		errorCode = "";
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if(line_parameter.getParameters().equals("HCI_Revision"))
				hciRevision = line_parameter.getValue();
			if(line_parameter.getParameters().equals("HCI_Version"))
				hciVersion = line_parameter.getValue();
			if(line_parameter.getParameters().equals("LMP/PAL_Subversion"))
				lmpPalSubversion = line_parameter.getValue();
			if(line_parameter.getParameters().equals("Manufacturer_Name"))
				manufacturerBytes = line_parameter.getValue();
			if(line_parameter.getParameters().equals("Event_Code"))
				typeToDisplay = line_parameter.getLiteral();
			if(line_parameter.getParameters().equals("Status") &&
					!line_parameter.getLiteral().matches("SUCCESS"))
				errorCode = "No response";
		}
		// Example: version byte 2 and revision bytes {0x01, 0x02} give 2 * 65536 + 258 = 131330.
		deviceGetVersionResult = ((hciVersion[0] & 0xFF) << 16) + convByteToInt(hciRevision);
	}

	/**
	 * errorCode is not cleared here, so an error recorded for the version reply stays in place.
	 */
	private void decodeC1InfoResult(AciResp aciResp){
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if(line_parameter.getParameters().equals("Event_Code"))
				typeToDisplay = line_parameter.getLiteral();
			if(line_parameter.getParameters().equals("Status") &&
					!line_parameter.getLiteral().matches("SUCCESS"))
				errorCode = "No response";
			if(line_parameter.getParameters().equals(EHciCmdParameters.DEVICE_CODE_ID.getName())) {
				deviceCodeId = convByteToInt(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.DEVICE_REVISION_ID.getName())) {
				deviceRevisionId = convByteToInt(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.DEVICE_PACKAGE.getName())) {
				devicePackage = line_parameter.getValue()[0];
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.SAFE_BOOT_INFORMATION_FROM_SRAM2.getName())) {
				safeBootVersion = new VersionInfo(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.RSS_INFORMATION_FROM_SRAM2.getName())) {
				rssVersion = new VersionInfo(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.CM0_AND_WIRELESS_FW_INFORMATION_FROM_SRAM2.getName())) {
				cm0Version = new VersionInfo(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.CM0_AND_WIRELESS_FW_VERSION.getName())) {
				cm0Version = new VersionInfo(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.CM4_FW_INFORMATION.getName())) {
				cm4Version = new VersionInfo(line_parameter.getValue());
			}
			
			if(line_parameter.getParameters().equals(EHciCmdParameters.CM0_AND_WIRELESS_FW_THREAD_INFO.getName())) {
				threadInfo = convByteToInt(line_parameter.getValue());
			}
			
			if(line_parameter.getParameters().equals(EHciCmdParameters.CM0_AND_WIRELESS_FW_BLE_INFO.getName())) {
				bleInfo = convByteToInt(line_parameter.getValue());
			}
		}
	}

	private void updateProtocolVersion(){
		// Only a manufacturer of {0, 48} with no error code reaches the table; anything else falls
		// back to V1.
		if(manufacturerBytes[0]==0 && manufacturerBytes[1] == 48 && errorCode.isEmpty()){
			switch(deviceGetVersionResult) {
			case 471303: case 528401: case 528402:
				bleStackVersion = Version.BLE_STACK_V1;
				break;
			case 589847:
				 bleStackVersion = Version.BLE_STACK_V2;
				break;
			case 589848: case 589851:
				bleStackVersion = Version.BLE_STACK_V3; 
				break;			
			default:
				// Values not listed above are split at 589848: 589850 gives VLAST, and 500000
				// gives V1.
				if(deviceGetVersionResult > 589848) {
					bleStackVersion = Version.BLE_STACK_VLAST;
				} else {
					bleStackVersion = Version.BLE_STACK_V1;
				}
			}
		}
		else{ 
			bleStackVersion = Version.BLE_STACK_V1;
		}
		LOGGER.info("version information : "+deviceGetVersionResult+
				 " protocol used : " + bleStackVersion.toString());
		
		// The same device information is saved twice, once under the command's COM PORT value and
		// once with an empty port value.
		AciDeviceMaster aciMaster = AciDeviceMaster.getAciDeviceMaster();
		aciMaster.saveDeviceInformation(Integer.toHexString(deviceGetVersionResult), dtCmdCurrent.getParameterValue("COM PORT"), bleStackVersion);
		aciMaster.saveDeviceInformation(Integer.toHexString(deviceGetVersionResult), "",bleStackVersion);
	}
	
	private String buildVersionString(){
		StringBuilder versionInfo = new StringBuilder();
		// One slot per enum constant before VERSION_LAST_ELEMENT, which makes 11 slots, and every
		// slot is assigned below.
		String [] versionInfos = new String[revisionStringInfo.VERSION_LAST_ELEMENT.ordinal()];

		// The two exact code IDs are checked first; a tentative name is given only when the
		// protocol is V2 and some non-zero ID was decoded.
		if(1173 == deviceCodeId) {
			versionInfos[revisionStringInfo.DEVICE_NAME.ordinal()]="Device : STM32WB55";
		}
		else if(1174 == deviceCodeId) {
			versionInfos[revisionStringInfo.DEVICE_NAME.ordinal()]="Device : STM32WB33";
		}
		else if(bleStackVersion.equals(Version.BLE_STACK_V2) && 0 != deviceCodeId) {
			versionInfos[revisionStringInfo.DEVICE_NAME.ordinal()]="Device : STM32WB55 ?";
		}else {
			versionInfos[revisionStringInfo.DEVICE_NAME.ordinal()]="Unknown device";
		}
		
		if(manufacturerBytes[0]==0 && manufacturerBytes[1] == 48)
		{
			versionInfos[revisionStringInfo.MANUFACTURER_INFO.ordinal()]="Manufacturer : STMicroelectronics";
		}
		else
		{
			versionInfos[revisionStringInfo.MANUFACTURER_INFO.ordinal()]="Undefined manufacturer code";
		}

		
		versionInfos[revisionStringInfo.DEVICE_ID.ordinal()]="Device Id : 0x"+Integer.toHexString(deviceCodeId);
		versionInfos[revisionStringInfo.DEVICE_REVISION_IDENTIFICATION.ordinal()]="Device Revision : 0x"+Integer.toHexString(deviceRevisionId);
		versionInfos[revisionStringInfo.DEVICE_PACKAGE.ordinal()]="Device package type : "+ Integer.toHexString(devicePackage);		

		if(null != cm4Version) {
			versionInfos[revisionStringInfo.VERSION_CM4_FW_INFO.ordinal()]="CM4 version : "+cm4Version.getValue();
		} else {
			versionInfos[revisionStringInfo.VERSION_CM4_FW_INFO.ordinal()]="CM4 version : No information";
		}
		
		if(null != cm0Version) {
			versionInfos[revisionStringInfo.CM0_WIRELESS_VERSION.ordinal()]="CM0 version : "+cm0Version.getValue();
		} else {
			versionInfos[revisionStringInfo.CM0_WIRELESS_VERSION.ordinal()]="CM0 version : No information";
		}
		
		if(null != safeBootVersion) {
			versionInfos[revisionStringInfo.SAFE_BOOT_INFO_VERSION.ordinal()]="CM0 Safeboot version : "+safeBootVersion.getValue();
		} else {
			versionInfos[revisionStringInfo.SAFE_BOOT_INFO_VERSION.ordinal()]="CM0 Safeboot version : No information";
		}
		
		if(null != rssVersion) {
			versionInfos[revisionStringInfo.RSS_INFORMATION_VERSION.ordinal()]="CM0 RSS version : "+rssVersion.getValue();
		} else {
			versionInfos[revisionStringInfo.RSS_INFORMATION_VERSION.ordinal()]="CM0 RSS version :  No information";
		}
		
		versionInfos[revisionStringInfo.THREAD_INFO.ordinal()]="Thread info : 0x"+Integer.toHexString(threadInfo);
		versionInfos[revisionStringInfo.BLE_INFO.ordinal()]="BLE info : 0x"	+Integer.toHexString(bleInfo);
	
		
		// Each entry is followed by ';', so the result has 11 segments in enum order, ending with
		// a trailing separator.
		for(String s : versionInfos) {
			versionInfo.append(s);
			versionInfo.append(";");
		}
		
		return versionInfo.toString();
	}

}
