/*
 * Builds the single HCI command that switches advertising on or off, based on the Enable_Advertise
 * parameter.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdAdvertisingEnable extends DtCmdAciAbstract implements ItfAciCmd{

	/** internal logger */
	private static final Logger logger = LogManager.getLogger(DtCmdAdvertisingEnable.class.getName());
	
	@Override
	public ItfDtCmd newCopy() {
		return  new DtCmdAdvertisingEnable();
	}
	
	@Override
	public LinkedList<AciCmd> getAciCommands() {
		logger.trace("Get AciCmd BEGIN");
		LinkedList<AciCmd> result = new LinkedList<AciCmd>();
		try {
		byte[] param =  new byte[1];
			Boolean.valueOf(dtCmdCurrent.getParameterValue("Enable_Advertise"));
			// Boolean.valueOf yields true only for "true" in any letter case, so "1", "yes" or
			// null all send 0x00.
			if(Boolean.valueOf(dtCmdCurrent.getParameterValue("Enable_Advertise")))
			{
				param [0] = (byte)0x01;
			}
			else
			{
				param[0] = (byte)0x00;
			}
			result.add(new AciCmd(EHciCmd.HCI_LE_SET_ADVERTISE_ENABLE,param));
			} 
		catch (NumberFormatException e) {
			// On failure the list is emptied, so the caller receives no commands and only
			// errorCode reports the problem.
			errorCode = "Parameter not correct";
			logger.error("Bad parameter in getAciCommand");
			result.clear();
			}
		
		logger.trace("Get AciCmd END");
		return result;
	}


}
