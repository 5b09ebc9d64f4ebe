/*
 * Drives one peer device from not connected to connected over the ACI command link. takeOver
 * queues a GAP create-connection command on the shared command object and moves the device to
 * CONNECTING. Each response is then passed to nextAction, which rejects any non-zero status and
 * keeps waiting on command-status, command-complete, vendor and unknown events. An LE meta
 * connection-complete event whose peer address matches the device copies the connection handle
 * into the device, sets it CONNECTED and completes the action. The device state gates every step,
 * so takeOver must run before responses are processed.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolaciprotocol.EHCIEventsLeMeta;
import com.st.mtt.bletoolaciprotocol.EHciEventParameters;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that connect to a peer device
 *
 */
public class PeerDeviceConnect implements PeerDeviceActionItf {

	private final PeerDevice peerDevice;

	private static final Logger LOGGER = LogManager.getLogger(PeerDeviceConnect.class.getName());

	private final ItfAciCmd dtCmdObject;

	public PeerDeviceConnect(PeerDevice peerDevice, ItfAciCmd dtCmdObject) {
		this.peerDevice = peerDevice;
		this.dtCmdObject = dtCmdObject;
		// The handle starts empty and is only filled by catchDataOfDevice once a matching
		// connection-complete event arrives.
		peerDevice.setConnectionHandle("");
	}

	@Override
	public void takeOver() {
		LOGGER.info("TAKE OVER address :"+peerDevice.getAddress());
		// Only a NOT_CONNECTED device gets a command; in any other state nothing is queued and the
		// state is left unchanged, so a repeated takeOver while connecting adds no second command.
		if (peerDevice.getState().equals(PeerDevice.DeviceState.NOT_CONNECTED)) {
			addGAPConnectionAciCmd();
			// nextAction only inspects meta events while the device is CONNECTING, so this state
			// is what lets the connection complete.
			peerDevice.setState(PeerDevice.DeviceState.CONNECTING);
		} else {
			LOGGER.warn("Peer Device state is not correct");
		}
	}
	
	
	/**
	 *  (non-Javadoc)
	 * @see com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf#nextAction(com.st.mtt.bletoolaciprotocol.AciResp)
	 */
	@Override
	public ActionStatus nextAction(AciResp aciResp) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        LOGGER.trace("BEGIN PeerDeviceconnector nextAction");
        String lastStatus = AciRespManager.getStatus(aciResp);
        LOGGER.debug("Status is ["+lastStatus+"] and eventName is ["+eventName+"]");
        // Any status other than exactly "0x00" ends the action with an error before the event type
        // is checked; calling equals on the literal keeps a null status on this path too.
        if (!"0x00".equals(lastStatus)) {
           return ActionStatus.CMD_STATUS_ERROR;
         }
        
        // Maps the event name to its enum by literal; with no break the last match wins, and an
        // unknown name leaves null and falls to the waiting branch.
        EHCIEvents casSwitch = null;
        for (EHCIEvents cas : EHCIEvents.values()) {
            if (eventName.equals(cas.getLiteral())) {
            	casSwitch = cas;
            }
        }
        
        // Events arriving in any state other than CONNECTING, or with unrecognised names, never
        // complete the action.
        if ((peerDevice.getState() == PeerDevice.DeviceState.CONNECTING) && (casSwitch != null)) {
           LOGGER.debug("The Connection is on going and the Switch eventName is ["+eventName+"]");
           switch (casSwitch) {
        
             case HCI_COMMAND_STATUS_EVENT:
             case HCI_COMMAND_COMPLETE_EVENT:
             case HCI_VENDOR_EVENT:
            	 LOGGER.trace("return : wait more event");
                 return ActionStatus.WAIT_MORE_EVENT;
               
             case HCI_LE_META_EVENT:
                 return nextActionCheckMetaEvent(aciResp); 
                       
            default:
           	 LOGGER.trace("default case : return WAIT_MORE_EVENT");
                return ActionStatus.WAIT_MORE_EVENT;
            }
        } else {
          LOGGER.trace("return : wait more event");
          return ActionStatus.WAIT_MORE_EVENT;
        }
	}


	/**
	 * Checks whether the LE meta event completes the connection of this device
	 */
	private ActionStatus nextActionCheckMetaEvent(AciResp aciResp) {
		ActionStatus actionStatus = ActionStatus.WAIT_MORE_EVENT;
		String subEventCodeName = AciRespManager.getSubEventCodeName(aciResp);

		// The sub-event is compared with the enum constant's name, unlike the outer lookup, which
		// uses literals.
		if (subEventCodeName.equals(EHCIEventsLeMeta.HCI_LE_CONNECTION_COMPLETE_EVENT.name())) {
			// Addresses are compared as exact strings, so the response's address text must match
			// the stored address character for character; an event for another device keeps this
			// action waiting.
			if (peerDevice.getAddress().equals(AciRespManager.getPeerAddress(aciResp))) {
				// The handle is stored before the state becomes CONNECTED, so a connected device
				// already carries its handle.
				catchDataOfDevice(aciResp);
				LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, address match");
				LOGGER.debug("return : HCI_LE_CONNECTION_COMPLETE_EVENT - Move to CONNECTED state");
				actionStatus = ActionStatus.ACTION_COMPLETED;
				peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
			} else {
				LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, address do not match");
				actionStatus = ActionStatus.WAIT_MORE_EVENT;
			}
		} else {
			LOGGER.trace("return : wait more event");
			actionStatus = ActionStatus.WAIT_MORE_EVENT;
		}
		return actionStatus;
	}


	
	
    /**
     * Adds an ACI_GAP_CREATE_CONNECTION command with the connection parameters
     */
    private void addGAPConnectionAciCmd() {
    	
    	// 24 bytes laid out at running offsets: scan interval 0–1, scan window 2–3, peer address
    	// type 4, peer address 5–10, own address type 11, then six 2-byte connection fields at
    	// 12–23.
    	byte[] param = new byte[24];
    	// SCAN_INTERVAL
    	System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x01D0",2),0,param,0,2);
    	// SCAN_WINDOW
    	System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x01D0",2),0,param,2,2);
    	// PEER_ADDRESS_TYPE
    	System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(peerDevice.getAddressType(),1),0,param,4,1);
    	// PEER_ADDRESS       
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(peerDevice.getAddress(),6),0,param,5,6);
    	// OWN_ADDRESS_TYPE 00 
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x00",1),0,param,11,1);
    	// CONN_INTERVAL_MIN  
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x010",2),0,param,12,2);
    	// CONN_INTERVAL_MAX  
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x010",2),0,param,14,2);
    	// CONN_LATENCY  
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0000",2),0,param,16,2);
        // SUPERVISION_TIMEOUT
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0064",2),0,param,18,2);
        // MINIMUM_CE_LENGTH
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0040",2),0,param,20,2);
        // MAXIMUM_CE_LENGTH
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0040",2),0,param,22,2);
        // The command is handed to the command object as an additional command rather than sent
        // from this class.
        AciCmd newAciCmd = new AciCmd(EGAPCmd.ACI_GAP_CREATE_CONNECTION,param);
		dtCmdObject.setAdditionnalCommand(newAciCmd);
        LOGGER.debug("ACI_GAP_CREATE_CONNECTION AciCmd is added for the device ["+peerDevice.getName()+"] ");
    }


    /**
     * Stores the connection handle found in the response parameters
     */
    private void catchDataOfDevice(AciResp aciResp) {
		LOGGER.trace("BEGIN");

		// Each parameter name is matched case-insensitively against the enum names, stopping at
		// the first hit; names with no match are skipped.
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			LOGGER.debug("Param = " + line_parameter.getParameters());

			EHciEventParameters casSwitch = null;
			for (EHciEventParameters cas : EHciEventParameters.values()) {
				if (line_parameter.getParameters().equalsIgnoreCase(cas.name())) {
					casSwitch = cas;
					break;
				}
			}
			if (casSwitch != null) {
					// Only CONNECTION_HANDLE changes anything; the other listed parameters are
					// read and ignored, and if several handle entries appear the last one is kept.
					switch (casSwitch) {
						case SUBEVENT_CODE :
						break;
						case STATUS :
						break;
						case CONNECTION_HANDLE :
							peerDevice.setConnectionHandle(GenericFunctions.convertRawToString(line_parameter.getValue()));
							LOGGER.debug("Connection Handle = [" + peerDevice.getConnectionHandle() + "]");
							break;
						case ROLE :
						break;
						case PEER_ADDRESS_TYPE :
						break;
						case PEER_ADDRESS :
						break;
						case CONN_INTERVAL :
						break;
						case CONN_LATENCY : 
						break;
						case SUPERVISION_TIMEOUT : 
						break;
						case MASTER_CLOCK_ACCURACY :
						break;
						case ADDRESS_TYPE :
						break;
						default :
							LOGGER.warn("Unexpected value in switch case" + casSwitch);
							break;
	
					}
			}
		}
	}

}
