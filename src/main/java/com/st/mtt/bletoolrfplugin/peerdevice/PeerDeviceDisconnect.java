/*
 * Terminates the connection of a peer device and waits for confirmation. takeOver queues a GAP
 * terminate command built from the connection handle stored on the PeerDevice and sets
 * DISCONNECTION_ONGOING. nextAction then waits until a disconnection-complete event for that same
 * handle arrives, and returns the device to NOT_CONNECTED.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that manage the disconnection of a Peer Device
 *
 */
public class PeerDeviceDisconnect implements PeerDeviceActionItf {
	
	private final PeerDevice peerDevice;
	
	private static final Logger LOGGER = LogManager.getLogger(PeerDeviceDisconnect.class.getName());

	private final ItfAciCmd dtCmdObject;
	
	public PeerDeviceDisconnect(PeerDevice peerDevice, ItfAciCmd dtCmdObject) {
		this.peerDevice = peerDevice;
		this.dtCmdObject = dtCmdObject;

	}
	
	@Override
	public void takeOver() {
		LOGGER.info("TAKE OVER address :"+peerDevice.getAddress());

		// Any state other than NOT_CONNECTED, such as CONNECTED or CONNECTING, triggers a
		// terminate that uses whatever handle the device currently holds.
		if (!peerDevice.getState().equals(PeerDevice.DeviceState.NOT_CONNECTED)) {
				addGAPDisonnectionAciCmd();
				peerDevice.setState(PeerDevice.DeviceState.DISCONNECTION_ONGOING);
		} else {
			LOGGER.warn("Peer Device state is not correct");
		}
	}

	
	
	@Override
	public ActionStatus nextAction(AciResp aciResp) {

        LOGGER.trace("BEGIN PeerDevicedisconnect nextAction");
        String eventName = AciRespManager.getEventCodeName(aciResp);
        String lastStatus = AciRespManager.getStatus(aciResp);
        LOGGER.debug("Status is ["+lastStatus+"] and eventName is ["+eventName+"]");
        // A status other than 0x00 ends the action with CMD_STATUS_ERROR and leaves the state at
        // DISCONNECTION_ONGOING.
        if (!"0x00".equals(lastStatus)) {
		   return ActionStatus.CMD_STATUS_ERROR;
		}
        
        // An unknown event name leaves casSwitch null and falls through to WAIT_MORE_EVENT below.
        EHCIEvents casSwitch = null;
        for (EHCIEvents cas : EHCIEvents.values()) {
            if (eventName.equals(cas.getLiteral())) {
            	casSwitch = cas;
            }
        }
        
        if ((peerDevice.getState() == PeerDevice.DeviceState.DISCONNECTION_ONGOING) && (casSwitch != null)) {
           LOGGER.debug("The Connection is on going and the Switch eventName is ["+eventName+"]");
           switch (casSwitch) {
           
	        // Acknowledgements and LE meta events never end a disconnection.
	        case HCI_COMMAND_STATUS_EVENT :
	        case HCI_COMMAND_COMPLETE_EVENT :
	        case HCI_VENDOR_EVENT :
	        case HCI_LE_META_EVENT :
	        		LOGGER.trace("return : wait more event");
	        		return ActionStatus.WAIT_MORE_EVENT;
	        
			case HCI_DISCONNECTION_COMPLETE_EVENT:
				// Only a disconnection-complete event for this device's own handle completes the
				// action; a disconnection on another handle keeps the wait going.
				String handle = AciRespManager.getConnectionHandleValue(aciResp);
				if (peerDevice.getConnectionHandle().equals(handle)) {
					LOGGER.debug("HCI_DISCONNECTION_COMPLETE_EVENT, handle match");
					peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
					return ActionStatus.ACTION_COMPLETED;
				} else {
					LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, handle do not match");
					return ActionStatus.WAIT_MORE_EVENT;
				}
				
	        default:
	        	LOGGER.trace("default case : return WAIT_MORE_EVENT");
	            return ActionStatus.WAIT_MORE_EVENT;
           }
        }
        LOGGER.trace("return : wait more event");
        return ActionStatus.WAIT_MORE_EVENT;
	}


    /**
     *  Update AciCmd List with Gap Disconnection parameters
     */
    private void addGAPDisonnectionAciCmd() {
    	 
		// Three bytes: the two-byte connection handle at offset 0 and the one-byte reason at
		// offset 2.
		byte[] param = new byte[3];
		 // CONNECTION HANDLE  
		System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(peerDevice.getConnectionHandle(),2),0,param,0,2);
		//  0x13: Remote User Terminated Connection
		param[2] = 0x0013;
		AciCmd newAciCmd = new AciCmd(EGAPCmd.ACI_GAP_TERMINATE,param);
		dtCmdObject.setAdditionnalCommand(newAciCmd);
		LOGGER.info("Add ACI_GAP_TERMINATE AciCmd with connectionHandle = [" + peerDevice.getConnectionHandle() + "]");
    }


	
}
