package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

/**
 * The Class PeerDeviceCharWriterNoResp.
 */
public class PeerDeviceCharWriterNoResp extends PeerDeviceCharWriter implements PeerDeviceActionItf {
	
	/**
	 * Instantiates a new peer device char writer no resp.
	 *
	 * @param peerDevice the peer device
	 * @param attrHandle the attr handle
	 * @param attributeValLength the attribute val length
	 * @param attributeValue the attribute value
	 * @param dtMttCmd the dt cmd
	 */
	public PeerDeviceCharWriterNoResp(PeerDevice peerDevice, String attrHandle, int attributeValLength,
			byte[] attributeValue, ItfAciCmd dtMttCmd) {
		// This uses the superclass's no-arg constructor, so only this class's private builder sets
		// writeAciCmd.
		this.peerDevice = peerDevice;
		this.dtCmdObject = dtMttCmd;
		createWriteAciCmd(attrHandle, attributeValLength, attributeValue);
	}
	
	/**
	 * Instantiates a new PeerDeviceCharWriterNoResp.
	 *
	 * @param peerDevice the peer device
	 * @param attrHandle the attr handle
	 * @param attributeValLength the attribute val length
	 * @param attributeValue the attribute value in formated hexadecimal
	 * @param dtMttCmd the ItfAciCmd
	 */
	public PeerDeviceCharWriterNoResp(PeerDevice peerDevice, String attrHandle, int attributeValLength,
			String attributeValue, ItfAciCmd dtMttCmd) {
		this.peerDevice = peerDevice;
		this.dtCmdObject = dtMttCmd;
		createWriteAciCmd(attrHandle, attributeValLength, 
				GenericFunctions.getBytesFromHexadecimalString(attributeValue, attributeValLength));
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
		// The vendor code is fetched for every event, not only for vendor events.
		String eCodeValue = AciRespManager.getEcodeValue(aciResp);

		LOGGER.trace("BEGIN PeerDeviceWriter nextAction");
		lastStatus = AciRespManager.getStatus(aciResp);		

		LOGGER.debug("Status is [" + lastStatus + "] and eventName is [" + eventName + "]");

		// Convert a string to an enum for CAS
		for(EHCIEvents cas : EHCIEvents.values()){
			if(eventName.equals(cas.getLiteral())){
				casSwitch=cas;
				break;
			}
		}

		// Unlike the superclass, events are not filtered by connection handle here. Only the
		// disconnection case checks it.
		if((peerDevice.getState() == PeerDevice.DeviceState.WRITING) && casSwitch != null){
			LOGGER.debug("The write and the Switch eventName is [" + eventName + "]");

			switch (casSwitch) {

			case HCI_VENDOR_EVENT:
				
				// Vendor code 0x0C16 queues the same write again and keeps the state at WRITING.
				if("0x0C16".equals(eCodeValue)){
					
					this.dtCmdObject.setAdditionnalCommand(writeAciCmd);
					returnStatus = ActionStatus.SEND_NEXT_CMD;
					break;
				}
				LOGGER.trace("return : wait more event");
				returnStatus = ActionStatus.WAIT_MORE_EVENT;
				break;
			case HCI_COMMAND_COMPLETE_EVENT:
				// Status 0x00 completes the write, 0x64 keeps waiting, and any other status is an
				// error. In every case except 0x00 the state stays WRITING.
				if("0x00".equals(lastStatus)){
					peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
					returnStatus = ActionStatus.ACTION_COMPLETED;
					break;
				} else if("0x64".equals(lastStatus)){
					returnStatus = ActionStatus.WAIT_MORE_EVENT;
					break;
				}
				else{
					returnStatus = ActionStatus.CMD_STATUS_ERROR;
					break;
				}
			case  HCI_DISCONNECTION_COMPLETE_EVENT:
				// A disconnection on another connection falls through to the default case and is
				// ignored.
				if(peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp))){
					peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
					returnStatus = ActionStatus.PEER_DISCONNECTION;
					break;
				}
				//$FALL-THROUGH$
			default:
				LOGGER.trace("default case : return WAIT_MORE_EVENT");
				enumStatus = ActionStatus.WAIT_MORE_EVENT;
				returnStatus = enumStatus;
				break;
			}
			
		} else {
			// Outside WRITING, or for an unknown event, status 0x00 waits and any other status is
			// an error.
			if( "0x00".equals(lastStatus)) {
				LOGGER.trace("return : wait more event");
				returnStatus = ActionStatus.WAIT_MORE_EVENT;
			}
			else
				returnStatus = ActionStatus.CMD_STATUS_ERROR;
		}

		return returnStatus;
	}

	/*
	 * Create Write Aci Cmd with Write Without Response 
	 */
	private void createWriteAciCmd(String attrHandle, int attributeValLength, byte[] attributeValue){
		// Same layout as the superclass command, but sent as ACI_GATT_WRITE_WITHOUT_RESPONSE.
		byte[] param = new byte[(5 + attributeValLength)];
		System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(peerDevice.getConnectionHandle(),2), 0, 
				param, 0, 2);
		System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(attrHandle,2), 0, 
				param, 2, 2);
		param[4] = (byte) attributeValLength;
		System.arraycopy(attributeValue, 0, 
				param, 5, attributeValLength);
		this.writeAciCmd = new AciCmd(EGATTCmd.ACI_GATT_WRITE_WITHOUT_RESPONSE,param);
	    LOGGER.debug("ACI_GATT_WRITE_WITHOUT_RESPONSE AciCmd is added for the device [" + this.peerDevice.getName() + "]");

	}
}
