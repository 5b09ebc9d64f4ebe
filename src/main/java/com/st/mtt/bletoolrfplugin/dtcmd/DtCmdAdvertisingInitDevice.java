/*
 * Builds the ordered command list that resets and sets up a device for advertising: HCI reset, an
 * optional public-address config write, TX power level, GATT init, GAP init, then a characteristic
 * update carrying the local name. Every value is read from dtCmdCurrent as a hex string. A
 * NumberFormatException from any parse clears the whole list and sets errorCode, so either every
 * command is returned or none is.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdAdvertisingInitDevice extends DtCmdAciAbstract implements ItfAciCmd{

	/** internal logger */
	private static final Logger logger = LogManager.getLogger(DtCmdAdvertisingInitDevice.class.getName());
	
	@Override
	public ItfDtCmd newCopy() {
		return  new DtCmdAdvertisingInitDevice();
	}
	
	@Override
	public LinkedList<AciCmd> getAciCommands() {
		logger.trace("Get AciCmd BEGIN");
		LinkedList<AciCmd> result = new LinkedList<AciCmd>();
		try {
		result.add(new AciCmd(EHciCmd.HCI_RESET));
		logger.debug("Add HCI_RESET aciCmd in the AciList");
		
		logger.trace("END");
		
		// The config write is added only when the address parameter exists and something remains
		// after the 0x prefix is removed.
		if(dtCmdCurrent.getParameterValue("Public Address of the device")!=null && !GenericFunctions.remove0x(dtCmdCurrent.getParameterValue("Public Address of the device")).isEmpty())
		{
			byte[] publicAddress = new byte[8];
			publicAddress[0]=(byte)0;
			// Derived from the raw string length, so a 12-character string gives 12 / 2 - 1 = 5.
			publicAddress[1]=(byte) ((dtCmdCurrent.getParameterValue("Public Address of the device").length()/2)-1 & 0xff);
			// Bytes 2 to 7 copy the first six parsed address bytes in order, and the string is
			// parsed again for each byte.
			publicAddress[2]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Public Address of the device"))[0];
			publicAddress[3]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Public Address of the device"))[1];
			publicAddress[4]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Public Address of the device"))[2];
			publicAddress[5]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Public Address of the device"))[3];
			publicAddress[6]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Public Address of the device"))[4];
			publicAddress[7]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Public Address of the device"))[5];
	
			
			result.add(new AciCmd(EHalCmd.ACI_HAL_WRITE_CONFIG_DATA,publicAddress));
		}

		byte[] param =  new byte[2];
		// The first byte is fixed at zero and the second carries the PA_LEVEL byte.
		param [0] = (byte)0x00;
		param [1] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("PA_LEVEL"));
		result.add(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL,param));

		// GATT init is sent without any parameter bytes.
		result.add(new AciCmd(EGATTCmd.ACI_GATT_INIT,null));
		
		byte[] roleSetting = new byte[3];
		// Layout: role byte, a fixed zero, then the local-name length.
		roleSetting[0] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Device_Role"));
		roleSetting[1] = 0x00;
		roleSetting[2] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Local_Name_Length"));
		
		
		
		result.add(new AciCmd(EGAPCmd.ACI_GAP_INIT,roleSetting));
		
		//ACI_GATT_UPDATE_CHAR_VALUE
		//Service_Handle The handle of the service
		//Char_Handle The handle of the characteristic
		//Val_Offset The offset to start the write operation
		//Char_Value_Length Length of the attribute to be written
		//Char_Value The value to be written
		int lengthOfParamSizable=0;
		// The buffer has 7 bytes plus (length - 1) when length exceeds 1. Example: a length of 4
		// gives 3 extra bytes, 10 in total, with the name in indexes 6 to 9. Lengths of 0 or 1
		// still give 7 bytes.
		if(GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Local_Name_Length"))>1)
		{
			lengthOfParamSizable=GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Local_Name_Length"))-1;
		}
		byte[] valueToBeUpdate = new byte[7+lengthOfParamSizable];
		valueToBeUpdate[0]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Service_Handle"))[0];
		valueToBeUpdate[1]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Service_Handle"))[1];
		valueToBeUpdate[2]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Dev_Name_Char_Handle"))[0];
		valueToBeUpdate[3]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Dev_Name_Char_Handle"))[1];
		valueToBeUpdate[4]=GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Val_Offset"));
		valueToBeUpdate[5]=GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Local_Name_Length"));
		int j=0;
		// Copies Local_Name_Length bytes of the parsed name, starting at index 6, right after the
		// length byte; the name string is parsed again on every iteration.
		for(int i=0;i<GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Local_Name_Length"));i++)
		{
			valueToBeUpdate[6+i]=GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Local_Name"))[j];
			j++;	
		}
		result.add(new AciCmd(EGATTCmd.ACI_GATT_UPDATE_CHAR_VALUE,valueToBeUpdate));
		
		


		} catch (NumberFormatException e) {
			errorCode = "Parameter not correct";
			logger.error("Bad parameter in getAciCommand");
			// Clearing drops commands already added before the failure, so no partial set is
			// returned.
			result.clear();
		}
		logger.trace("Get AciCmd END");
		return result;
	}


}
