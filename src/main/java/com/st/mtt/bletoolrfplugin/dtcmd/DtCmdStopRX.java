package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DT command StopRX implementation.
 * 
 *
 */
public class DtCmdStopRX extends DtCmdAciAbstract implements ItfAciCmd {
	private static final Logger logger = LogManager.getLogger(DtCmdStopRX.class.getName());

	/**
	 * Raw Number_Of_Packets bytes from the completion event. Stays null until that event arrives,
	 * and is decoded in setResult.
	 */
	private byte[] numberOfPacketsReceived;

	@Override
	public ItfDtCmd newCopy() {
		return (new DtCmdStopRX());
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

		// Only the test end command is sent; the packet count comes back in its event.
		result.add(new AciCmd(EHciCmd.HCI_LE_TEST_END));

		logger.trace("Get AciCmd END");
		return (result);
	}

	/**
	 * Analyze the ACI Response and display it.
	 *
	 * @param originAciCmd
	 *            Aci Command that receive the response.
	 * @param aciResp
	 *            Aci Response.
	 *
	 * @return True if we need to wait for next response. False otherwise.
	 */
	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		logger.trace("Send ACI result to dtCmdObject BEGIN : [" + originAciCmd.getName() + "].");

		// Defaults to true: a decoded command response alone does not end the wait, only an event
		// does.
		boolean waitNextAciResp = true;

		String typeToDisplay = "";

		logger.debug("DtCmdStopRX :sendACIResultToDTCmdObject\t " + originAciCmd.getName());
		if (AciRespManager.isDecodedCmd(aciResp)) {
			typeToDisplay = originAciCmd.getName();
		}
		// Checked after isDecodedCmd, so an event name replaces the command name.
		if (AciRespManager.isEvent(aciResp)) {
			typeToDisplay = AciRespManager.getEventCodeName(aciResp);

			// If several elements are named Number_Of_Packets, the last one is kept.
			for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
				if (line_parameter.getParameters().equals("Number_Of_Packets")) {
					// Keep the result nbr of packet received
					this.numberOfPacketsReceived = line_parameter.getValue();
					logger.debug("DtCmdStopRX :sendACIResultToDTCmdObject \t " + line_parameter.getParameters()
							+ " with value = " + line_parameter.getValue());
				}
			}
			waitNextAciResp = false;
		}

		// Every response is logged, whatever its type, on the port given by the COM PORT
		// parameter.
		if (dataStreamItf != null) {
			dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
		} else {
			logger.error("DtCmdStopRX : Plungin unkown");
		}

		logger.trace("Send ACI result to dtCmdObject END");
		return (waitNextAciResp);
	}

	/**
	 * The passed string is ignored; the result is always the stored packet count.
	 */
	@Override
	public void setResult(String result) {
		int val = 0;

		// Decoded only when exactly 2 bytes are present, otherwise "0". The masks stop sign
		// extension: {0x01, 0x2C} gives 300, {0xFF, 0xFF} gives 65535.
		if ((numberOfPacketsReceived != null) && (numberOfPacketsReceived.length == 2)) {
			val = ((numberOfPacketsReceived[0] << 8) & 0xFF00) + (numberOfPacketsReceived[1] & 0x00FF);
		}

		super.setResult(Integer.toString(val));
	}

}
