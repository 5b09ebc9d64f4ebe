/*
 * Rediscovers the GATT profile of a connected peer device using the discovery steps inherited from
 * PeerDeviceBuilder. takeOver copies the device's connection handle into the builder, clears the
 * stored profile, queues the primary-service discovery and sets SERVICE_DISCOVERY_ONGOING.
 * nextAction routes each response by device state to the service, characteristic or descriptor
 * handler. This class overrides the descriptor step, which returns ACTION_COMPLETED and puts the
 * device back to CONNECTED.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class that discover all the profile of the peer device
 *
 */
public class PeerDeviceProfile extends PeerDeviceBuilder implements PeerDeviceActionItf {
	
    private static final Logger LOGGER = LogManager.getLogger(PeerDeviceProfile.class.getName());

	/**
	 * peerDevice and dtCmdObject are fields of PeerDeviceBuilder, assigned here after its
	 * no-argument constructor.
	 */
	public PeerDeviceProfile(PeerDevice peerDevice, ItfAciCmd dtCmdObject) {
		super();
		this.peerDevice = peerDevice;
		this.dtCmdObject = dtCmdObject;

	}

    /**
     * Clean the profile Packet Buffer and start a service discovery
     */
    @Override
    public void takeOver() {
		 LOGGER.warn("TAKE OVER address :"+this.peerDevice.getAddress());
		 // The handle is copied before discovery starts, and the descriptor handler below compares
		 // incoming handles against this copy.
		 connectionHandle = this.peerDevice.getConnectionHandle();
       this.peerDevice.profile.cleanProfile();
       createDiscoveryAllPrimaryServices();
       this.peerDevice.setState(PeerDevice.DeviceState.SERVICE_DISCOVERY_ONGOING);
    }


    /**
     * @param aciResp the received response
     * @return the status of the action
     */
    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        LOGGER.trace("BEGIN PeerDevice nextAction");
        lastStatus = AciRespManager.getStatus(aciResp);
        LOGGER.debug("Status is ["+lastStatus+"] and eventName is ["+eventName+"]");
        // Unlike the connect and disconnect actions, a failed status here also drops the device to
        // NOT_CONNECTED before reporting CMD_STATUS_ERROR.
        if (!"0x00".equals(lastStatus)) {
		     this.peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
		     return ActionStatus.CMD_STATUS_ERROR;
		}
        
        EHCIEvents casSwitch = null;
        for (EHCIEvents cas : EHCIEvents.values()) {
            if (eventName.equals(cas.getLiteral())) {
            	casSwitch = cas;
            	break;
            }
        }
        
        // The device state, not the event, selects the handler. Each handler receives casSwitch,
        // which is null for an unknown event name. Any state outside the three discovery states
        // just waits.
        switch (this.peerDevice.getState()) {
	        case  SERVICE_DISCOVERY_ONGOING:
	    		return nextActionServiceDiscoveryOngoing (aciResp, casSwitch);
	    	 case CHARACTERISTICS_DISCOVERY_ONGOING:
	    		return nextActionCharacteristicsDiscoveryOngoing (aciResp, casSwitch);
	    	 case DESCRIPTOR_DISCOVERY_ONGOING:
	    		return nextActionDescriptorsDiscoveryOngoing (aciResp, casSwitch);
		     default:
		    	    LOGGER.trace("return : WAIT_MORE_EVENT");
		            return ActionStatus.WAIT_MORE_EVENT;
        }
    }  
   
    
  
  
    /* (non-Javadoc)
     * @see com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceBuilder#nextActionDescriptorsDiscoveryOngoing(com.st.mtt.bletoolaciprotocol.AciResp, com.st.mtt.bletoolaciprotocol.EHCIEvents)
     */
    @Override
    protected ActionStatus nextActionDescriptorsDiscoveryOngoing (AciResp aciResp, EHCIEvents casSwitch) {

        String eventName = AciRespManager.getEventCodeName(aciResp);

        // An unknown event name can neither complete nor end this step.
        if (casSwitch == null) {
        	return ActionStatus.WAIT_MORE_EVENT;
        }
        
        LOGGER.debug("The Connection is on going and the Switch eventName is ["+eventName+"]");

        switch (casSwitch) {

            case HCI_VENDOR_EVENT:

                // Vendor events are split by ecode. 0x0C04 with this connection's handle has its
                // descriptor data captured and keeps waiting. 0x0C10 with this handle finishes
                // discovery. Any other ecode or handle waits.
                String eCodeValue = AciRespManager.getEcodeValue(aciResp);

				 if (eCodeValue.equals("0x0C04")) {
					String handle = AciRespManager.getConnectionHandleValue(aciResp);
					 if (connectionHandle.equals(handle)) {
						 LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - catch data of service "+this);
					 	catchDataOfDescriptor(aciResp);
					 } else {
						 LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - Handle do not match");
					 }
				 } else if (eCodeValue.equals("0x0C10")) {
					String handle = AciRespManager.getConnectionHandleValue(aciResp);
					 if (connectionHandle.equals(handle)) {
						 LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT, handle match");
						 LOGGER.debug("return : End of descriptor discovery");
						 this.peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
						 return ActionStatus.ACTION_COMPLETED;
					 } else {
						 LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT, handle do not match");
						 return ActionStatus.WAIT_MORE_EVENT;
					 }
				 }
       	 	LOGGER.trace("return : wait more event");
       	 	return ActionStatus.WAIT_MORE_EVENT;
   			// A disconnection of this device during descriptor discovery ends the action with
   			// PEER_DISCONNECTION and marks the device NOT_CONNECTED; another handle's
   			// disconnection is ignored.
   			case HCI_DISCONNECTION_COMPLETE_EVENT:
   				String handle = AciRespManager.getConnectionHandleValue(aciResp);
   				if (connectionHandle.equals(handle)) {
   					LOGGER.trace("handle match, return : PEER_DISCONNECTION");
   					this.peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
   					return ActionStatus.PEER_DISCONNECTION;
   				} else {
   					LOGGER.trace("handle do not math, return : wait more event");
   					return ActionStatus.WAIT_MORE_EVENT;
   				}
   			default:
   				LOGGER.trace("default case : return : wait more event");
   				return ActionStatus.WAIT_MORE_EVENT;
       }
    
    }





}
