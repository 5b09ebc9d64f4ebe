package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciResp;

/**
 * The Interface PeerDeviceActionItf.
 */
public interface PeerDeviceActionItf{
	
	/**
	 * Take over.
	 */
	void takeOver();
	
	/**
	 * Proceed next action.
	 *
	 * @param aciRsp
	 *            the aci rsp
	 * @return the action status
	 */
	ActionStatus nextAction(AciResp aciRsp);
	
	/**
	 * The Enum ActionStatus.
	 */
	public enum ActionStatus { SERVICES_IDENTIFIED, 
		PEER_DISCONNECTION, 
		CMD_STATUS_ERROR,
		/**
		 * The event belongs to another connection, or the action needs further events before it
		 * can finish.
		 */
		WAIT_MORE_EVENT, 
		ACTION_COMPLETED, 
		 SEND_NEXT_CMD
	}

}
