/*
 * Builds the ACI sequence that starts a tone: a TX power command taken from PA_LEVEL, then a
 * tone-start command whose payload length depends on the BLE stack version reported by the data
 * stream.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdStartTone extends DtCmdAciAbstract implements ItfAciCmd, ConstantsDef {
	private static final Logger logger = LogManager.getLogger(DtCmdStartTone.class.getName());

	private Version bleStackVersion;

	@Override
	public ItfDtCmd newCopy() {
		return (new DtCmdStartTone());
	}

	/**
	 * Transform DtCmd in list of Aci command
	 * 
	 * @return LinkedList of ACI command.
	 */
	@Override
	public LinkedList<AciCmd> getAciCommands() {
		logger.trace("Get AciCmd BEGIN");
		LinkedList<AciCmd> result = new LinkedList<AciCmd>();

		try {

			byte[] param;
			// Set TX Power
			param = new byte[2];
			param[0] = 0;
			// The first byte is fixed at 0; the second is the PA_LEVEL parameter converted to a
			// byte.
			param[1] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("PA_LEVEL"));
			result.add(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL, param));

			// Queried again on every call and kept in the field; it selects the tone-start payload
			// format below.
			bleStackVersion = dataStreamItf.getBLEStackVersion();

			// Stacks compatible with V1 take only the channel byte; other stacks take a second
			// byte, sent as 0.
			if (bleStackVersion.isCompatible(Version.BLE_STACK_V1)) {
				// ChannelID
				param = new byte[1];

				param[0] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("CHANNEL_ID"));

				result.add(new AciCmd(EHalCmd.ACI_HAL_TONE_START, param));
			} else {
				// ChannelID
				param = new byte[2];

				param[0] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("CHANNEL_ID"));

				// Edr_Tone
				param[1] = 0;

				result.add(new AciCmd(EHalCmd.ACI_HAL_TONE_START, param));
			}

		} catch (NumberFormatException e) {
			// A parse failure in either parameter discards the whole list, including the power
			// command already added, so callers receive an empty list together with this error
			// code.
			errorCode = "Parameter not correct";
			logger.error("Bad parameter in getAciCommand");
			result.clear();
		}

		logger.trace("Get AciCmd END");
		return (result);
	}

}
