/*
 * Writes one characteristic value to a connected peer with an ACI GATT write command, then follows
 * the controller's responses until the write ends. The public constructors build the command bytes
 * once from the peer's connection handle, the attribute handle and the value. takeOver queues that
 * command on the shared ItfAciCmd object and moves the peer from CONNECTED to WRITING. nextAction
 * is then called for each response and reports whether to wait, or that the write ended or failed.
 * The PeerDevice state is shared with other code and is set back to CONNECTED or NOT_CONNECTED
 * when the write ends.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class PeerDeviceCharWriter.
 */
public class PeerDeviceCharWriter  implements PeerDeviceActionItf{
	
	/**
	 * Leaves every field unset, so a subclass constructor must assign peerDevice and dtCmdObject
	 * and build writeAciCmd itself.
	 */
	protected PeerDeviceCharWriter(){}
	
	protected PeerDevice peerDevice;
	
    /** The Constant LOGGER. */
    protected static final Logger LOGGER = LogManager.getLogger(PeerDeviceCharWriter.class.getName());
	 /** The dt cmd. */
 	protected ItfAciCmd dtCmdObject;
	/**
	 * Built once and reused; it holds the connection handle read at construction, so a handle set
	 * on the peer later is not reflected.
	 */
	protected AciCmd writeAciCmd;
	
	public PeerDeviceCharWriter(PeerDevice peerDevice, String attrHandle, int attributeValLength,
			byte[] attributeValue, ItfAciCmd dtCmdObject){
		// peerDevice must be assigned before createWriteAciCmd runs, since that method reads the
		// peer's connection handle and name.
		this.peerDevice = peerDevice;
		this.dtCmdObject = dtCmdObject;
		createWriteAciCmd(attrHandle, attributeValLength, attributeValue);
	}
	
	public PeerDeviceCharWriter(PeerDevice peerDevice, String attrHandle, int attributeValLength,
			String attributeValue, ItfAciCmd dtCmdObject){
		this.peerDevice = peerDevice;
		this.dtCmdObject = dtCmdObject;
		createWriteAciCmd(attrHandle, attributeValLength, 
				GenericFunctions.getBytesFromHexadecimalString(attributeValue, attributeValLength));
	}
	

	/* (non-Javadoc)
	 * @see com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf#takeOver()
	 */
	@Override
	public void takeOver() {
		LOGGER.info("TAKE OVER address :" + peerDevice.getAddress());
		// In any other state the command is not queued and the state is unchanged, so nextAction
		// can then only return WAIT_MORE_EVENT or CMD_STATUS_ERROR.
		if(peerDevice.getState().equals(PeerDevice.DeviceState.CONNECTED)){
			this.dtCmdObject.setAdditionnalCommand(writeAciCmd);
			peerDevice.setState(PeerDevice.DeviceState.WRITING);
		}
	}

	/* (non-Javadoc)
	 * @see com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf#nextAction(com.st.mtt.bletoolaciprotocol.AciResp)
	 */

	@Override
	public ActionStatus nextAction(AciResp aciResp) {
		ActionStatus enumStatus;
		ActionStatus returnStatus = null;
		// CAS variable declaration
		EHCIEvents casSwitch = null;

		String lastStatus;
		String eventName = AciRespManager.getEventCodeName(aciResp);

		LOGGER.trace("BEGIN PeerDeviceWriter nextAction");
		lastStatus = AciRespManager.getStatus(aciResp);		


		//verify if the ConnectionHandle match with the currently selected peer device
		enumStatus = null;

		// Responses for other connections are skipped before the status check, so a failure status
		// on another link never ends this write.
		if (!peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp)))
			return ActionStatus.WAIT_MORE_EVENT;


		LOGGER.debug("Status is [" + lastStatus + "] and eventName is [" + eventName + "]");
		// Any status other than the string "0x00" gives CMD_STATUS_ERROR and leaves the peer state
		// unchanged.
		if("0x00".equals(lastStatus)){
			PeerDevice.DeviceState e = peerDevice.getState(); 
			// Convert a string to an enum for CAS
			for(EHCIEvents cas : EHCIEvents.values()){
				if(eventName.equals(cas.getLiteral()))
					casSwitch=cas;
			}

			if(e==PeerDevice.DeviceState.WRITING && casSwitch != null){
				LOGGER.debug("The Connection is on going and the Switch eventName is [" + eventName + "]");

				String eCodeValue ;
				switch (casSwitch) {

				case HCI_COMMAND_STATUS_EVENT:
					LOGGER.trace("return : wait more event");
					enumStatus = ActionStatus.WAIT_MORE_EVENT;
					break;
				case HCI_COMMAND_COMPLETE_EVENT:
					LOGGER.trace("return : wait more event");
					enumStatus = ActionStatus.WAIT_MORE_EVENT;
					break;
				case HCI_LE_META_EVENT:
					LOGGER.trace("return : wait more event");
					enumStatus = ActionStatus.WAIT_MORE_EVENT;
					break;
				case HCI_VENDOR_EVENT:
					eCodeValue = AciRespManager.getEcodeValue(aciResp);
					// Only a vendor event with ecode 0x0C10 ends the write, returning the peer to
					// CONNECTED; the inner WRITING check always holds because the outer condition
					// already required it.
					if(eCodeValue.equals("0x0C10")){
						if(e == PeerDevice.DeviceState.WRITING){
							LOGGER.debug("ACI_GATTPROC_COMPLETE_EVENT - SEND_NEXT_CMD");
							peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
							enumStatus = ActionStatus.ACTION_COMPLETED;
						}
					} else {
						LOGGER.trace("return : wait more event");
						enumStatus = ActionStatus.WAIT_MORE_EVENT;
					}
					break;

				// A disconnection also ends the action, reported as ACTION_COMPLETED rather than
				// PEER_DISCONNECTION.
				case  HCI_DISCONNECTION_COMPLETE_EVENT:
					peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
					enumStatus = ActionStatus.ACTION_COMPLETED;
					break;

				default:
					LOGGER.trace("default case : return WAIT_MORE_EVENT");
					enumStatus = ActionStatus.WAIT_MORE_EVENT;
					break;
				}
				returnStatus = enumStatus;

			} else {
				LOGGER.trace("return : wait more event");
				returnStatus = ActionStatus.WAIT_MORE_EVENT;
			}
		} else {
			returnStatus = ActionStatus.CMD_STATUS_ERROR;
		}

		return returnStatus;
		
	}
	/*
	 * Create Write Aci Cmd 
	 */
	private void createWriteAciCmd(String attrHandle, int attributeValLength, byte[] attributeValue){
		// Layout: bytes 0-1 connection handle, 2-3 attribute handle, 4 value length, then the
		// value; a 3-byte value gives an 8-byte array. The cast sends only the low 8 bits of the
		// length.
		byte[] param = new byte[(5 + attributeValLength)];
		System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(peerDevice.getConnectionHandle(),2), 0, 
				param, 0, 2);
		System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(attrHandle,2), 0, 
				param, 2, 2);
		param[4] = (byte) attributeValLength;
		// attributeValue must hold at least attributeValLength bytes, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(attributeValue, 0, 
				param, 5, attributeValLength);
		this.writeAciCmd = new AciCmd(EGATTCmd.ACI_GATT_WRITE_CHAR_VALUE,param);
	    LOGGER.debug("ACI_GATT_WRITE_CHAR_VALUE AciCmd is added for the device [" + this.peerDevice.getName() + "]");
	}

}
