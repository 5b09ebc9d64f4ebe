/*
 * Waits for an indication from a connected peer device and answers it with a confirmation.
 * takeOver only starts the long ACI watchdog. nextAction watches the events, and when a vendor
 * event with ecode 0x0C0E arrives for this device's connection handle, it cancels the watchdog,
 * queues a GATT confirm-indication command and returns SEND_NEXT_CMD. A disconnection on this
 * device's handle, or any command status or command complete event, ends the action with the
 * device set to NOT_CONNECTED.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that waits for an indication from the Peer Device and confirms it
 *
 */
public class PeerDeviceWaitIndicate implements PeerDeviceActionItf {

	/**
	 * Fields are protected and not final, so subclasses can read and replace the device and
	 * command object.
	 */
	protected PeerDevice peerDevice;
	protected static final Logger LOGGER = LogManager.getLogger(PeerDeviceWaitIndicate.class.getName());
	protected ItfAciCmd dtCmdObject;
	
	
	
	public PeerDeviceWaitIndicate(PeerDevice peerDevice, ItfAciCmd dtCmdObject) {
		this.peerDevice = peerDevice;
		this.dtCmdObject = dtCmdObject;
	}
	

	
	@Override
	public void takeOver() {
	    LOGGER.info("TAKE OVER address :"+peerDevice.getAddress());
	    // Nothing is sent here. The watchdog limits how long the wait for an indication may last
	    // and is cancelled only when the indication is received.
	    AciWatchdog.start(AciWatchdog.Timeout.LONG_TIMEOUT);
	}

	/* (non-Javadoc)
	 * @see com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf#nextAction(com.st.mtt.bletoolaciprotocol.AciResp)
	 */
	@Override
	public ActionStatus nextAction(AciResp aciResp) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        LOGGER.trace("BEGIN PeerDeviceWriter nextAction");
        // Unlike the other actions, the status is only logged, so a status other than 0x00 does
        // not end the wait.
        String lastStatus = AciRespManager.getStatus(aciResp);
        LOGGER.debug("Status is ["+lastStatus+"] and eventName is ["+eventName+"]");

        EHCIEvents casSwitch = null;

        for (EHCIEvents cas : EHCIEvents.values()) {
            if (eventName.equals(cas.getLiteral())) {
            	casSwitch = cas;
            	break;
            }
        }
        
        if (casSwitch != null) {
           LOGGER.debug("The Switch eventName is ["+eventName+"]");
           switch (casSwitch) {
	           
	        	 case HCI_COMMAND_STATUS_EVENT:
	       			 case HCI_COMMAND_COMPLETE_EVENT :
	       				 peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
	       				 return ActionStatus.ACTION_COMPLETED;
			       case HCI_LE_META_EVENT:
			    	LOGGER.trace("return : wait more event");
			        return ActionStatus.WAIT_MORE_EVENT;
			       
			       case HCI_VENDOR_EVENT:
		        		String eCodeValue = AciRespManager.getEcodeValue(aciResp);
		        		String handle = AciRespManager.getConnectionHandleValue(aciResp);
		        		// Both the handle and the ecode must match. Other vendor events, including
		        		// indications on another handle, keep waiting.
		        		if (peerDevice.getConnectionHandle().equals(handle) && (eCodeValue.equals("0x0C0E"))) {
		        			LOGGER.debug("INDICATION RECEIVED");
		        			AciWatchdog.cancel();
		        			createConfirmIndicateAciCmd();
		        			return ActionStatus.SEND_NEXT_CMD;
		        		} 
		        		LOGGER.trace("return : wait more event");
		        		return ActionStatus.WAIT_MORE_EVENT;
		        		
		        
			        case HCI_DISCONNECTION_COMPLETE_EVENT:
			        	// For another handle there is no return here, so control falls into
			        	// default and waits.
			        	if (peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp))) {
			        		    peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
								return ActionStatus.ACTION_COMPLETED;
			        	}
			        	 
		           default:
			        	LOGGER.trace("default case : return WAIT_MORE_EVENT");
			            return ActionStatus.WAIT_MORE_EVENT; 
           }
        } else {
        	LOGGER.trace("return : wait more event");
        	return ActionStatus.WAIT_MORE_EVENT;
        }
    } 
	
   protected void createConfirmIndicateAciCmd() {
		// Two bytes holding this device's connection handle, written at offset 0.
		byte[] param = new byte[2];
		GenericFunctions.paramCopyBytesFromHexadecimalString(peerDevice.getConnectionHandle(), 2,param ,0);
		dtCmdObject.setAdditionnalCommand(new AciCmd(EGATTCmd.ACI_GATT_CONFIRM_INDICATION,param));
		LOGGER.debug("ACI_GATT_CONFIRM_INDICATION AciCmd is added for the device ["+peerDevice.getName()+"]");
    }
	
}
