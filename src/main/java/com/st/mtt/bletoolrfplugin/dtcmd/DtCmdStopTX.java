/*
 * Turns a stop-transmit request into an HCI test-end command followed by a packet-count query,
 * then forwards each response to the ACI log stream until an event arrives, capturing any packet
 * counter it carries for setResult.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DT command StopTX implementation.
 * 
 *
 */
public class DtCmdStopTX extends DtCmdAciAbstract implements ItfAciCmd {
	private static final Logger logger = LogManager.getLogger(DtCmdStopTX.class.getName());

	/**
	 * Raw Packet_Counter bytes from the last event that had them; still null if none did, which
	 * makes setResult report 0.
	 */
	private byte[] numberOfPacketsTransmitted;

	@Override
	public ItfDtCmd newCopy() {
		return (new DtCmdStopTX());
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

		result.add(new AciCmd(EHciCmd.HCI_LE_TEST_END));
		result.add(new AciCmd(EHalCmd.ACI_HAL_LE_TX_TEST_PACKET_NUMBER));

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

		boolean waitNextAciResp = true;

		logger.debug("Origin command : " + originAciCmd.getName(), 2);

		if (AciRespManager.isDecodedCmd(aciResp)) {
			typeToDisplay = originAciCmd.getName();

		}

		// An event overrides the label set above and ends the wait; a plain command response
		// leaves waitNextAciResp true so the caller keeps listening.
		if (AciRespManager.isEvent(aciResp)) {
			typeToDisplay = AciRespManager.getEventCodeName(aciResp);
			waitNextAciResp = false;

			for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
				if (line_parameter.getParameters().equals("Packet_Counter")) {
					// Keep the result nbr of packet send
					this.numberOfPacketsTransmitted = line_parameter.getValue();
				}
			}
		}

		// The COM PORT parameter selects the log stream; without a data stream interface the
		// response is only reported as an error.
		if (dataStreamItf != null) {
			dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
		} else {
			logger.error("DtCmdStopTXRX : plugin unknown");
		}

		logger.trace("Send ACI result to dtCmdObject END");
		return (waitNextAciResp);
	}

	@Override
	public void setResult(String result) {
		// The incoming string is ignored; the result is the stored counter, or 0 when it is
		// missing or not exactly 4 bytes.
		int val = 0;

		if ((this.numberOfPacketsTransmitted != null) && (this.numberOfPacketsTransmitted.length == 4)) {
			// Big-endian assembly; the masks drop the sign extension Java applies to bytes, e.g.
			// {0x00,0x00,0x01,0x2C} gives 0x12C = 300, while a first byte of 0x80 or more yields a
			// negative int.
			val = ((this.numberOfPacketsTransmitted[0] << 24) & 0xFF000000)
					+ ((this.numberOfPacketsTransmitted[1] << 16) & 0x00FF0000)
					+ ((this.numberOfPacketsTransmitted[2] << 8) & 0x0000FF00)
					+ (this.numberOfPacketsTransmitted[3] & 0x000000FF);
		}

		super.setResult(Integer.toString(val));
	}

}
