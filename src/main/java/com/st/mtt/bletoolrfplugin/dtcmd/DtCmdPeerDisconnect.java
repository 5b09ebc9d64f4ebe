/*
 * Disconnects a peer device, after looking it up in the peer cache by its "Peer_Address"
 * parameter, in a single stage driven by a PeerDeviceDisconnect actuator. The actuator queues ACI
 * commands through setAdditionnalCommand, and getAciCommands returns only the last one queued.
 * Each later response or event is status-checked, passed to the actuator and fed to the data
 * stream for logging.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceDisconnect;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdPeerDisconnect extends DtCmdAciAbstract implements ItfAciCmd {
    /**
     * Advances from INIT to DISCONNECTING only once the device is found; nothing in this class
     * reads it afterwards.
     */
    private enum ConnectState {
        INIT,
        DISCONNECTING
    }
    private final static Logger LOGGER = LogManager.getLogger(DtCmdPeerDisconnect.class.getName());
    private PeerDevice                  peerDevice;
    private PeerDeviceActionItf         deviceActuator;

    private ConnectState state;

    
    public DtCmdPeerDisconnect() {
        state = ConnectState.INIT;
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdPeerDisconnect();
    }

    @Override
    public LinkedList<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        LinkedList<AciCmd>  initialAciCmdList = new LinkedList<>();
        String deviceName = dtCmdCurrent.getParameterValue("Peer_Address");
        peerDevice = PeerDeviceCache.getInstance().getDevice(deviceName);
        if(peerDevice != null) {
            state = ConnectState.DISCONNECTING;
            deviceActuator = new PeerDeviceDisconnect(peerDevice, this);
            deviceActuator.takeOver();
            // takeOver should queue at least one command; an empty list means nothing can be sent,
            // so errorCode is set and an empty list is returned.
            if(aciCmdList.isEmpty()) {
                LOGGER.warn("no ACI cmd added by peer device");
                errorCode = "Error";
            } else {
                // The command handed back is the last one queued, not the head of the list.
                AciCmd firstCmd = aciCmdList.getLast();
                initialAciCmdList.add(firstCmd);
            }
        } else {
            LOGGER.error("Peer Device not found");
            errorCode = "Device not detected";
        }
        LOGGER.trace("END");
        return initialAciCmdList;
    }

    @Override
    public boolean sendACIEventToDTCmdObject(AciCmd currentAciCommand, AciResp aciResp) {
        return sendACIResultToDTCmdObject(currentAciCommand, aciResp);
    }

    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        LOGGER.trace("BEGIN");
        boolean waitNextAciResp = true;

        String status = AciRespManager.getStatus(aciResp);
        // Only statuses "0x00" and "0x64" are accepted; any other drops all pending commands and
        // sets errorCode, though processing continues.
        if(!"0x00".equals(status) && !"0x64".equals(status)) {
            LOGGER.error("Status error : [" + status + "]");
            aciCmdList.clear();
            errorCode = "Error";
        }

        if ( AciRespManager.isDecodedCmd(aciResp) ) {
            LOGGER.info("Decoded CMD : ["+originAciCmd.getName()+"]");
            typeToDisplay = originAciCmd.getName();
        }
        if ( AciRespManager.isEvent(aciResp) ) {
            LOGGER.info("Decoded EVENT : ["+originAciCmd.getName()+"]");
            typeToDisplay  = AciRespManager.getEventCodeName(aciResp);
        }

        // SEND_NEXT_CMD gets no branch here, so it and any other non-final status leave the return
        // at true and keep waiting. Completion or a status error ends the wait, and a status error
        // also sets errorCode.
        PeerDeviceActionItf.ActionStatus actionResult = deviceActuator.nextAction(aciResp);
        if(actionResult == PeerDeviceActionItf.ActionStatus.ACTION_COMPLETED) {
            waitNextAciResp = false;
        } else if(actionResult == PeerDeviceActionItf.ActionStatus.CMD_STATUS_ERROR) {
            waitNextAciResp = false;
            errorCode = "Error";
        }

        if (dataStreamItf != null) {
            dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
        } else {
            LOGGER.error("Stream interface unkown");
        }
        LOGGER.trace("END : return waitNextAciResp = ["+waitNextAciResp+"]" );
        return  waitNextAciResp;
    }

    @Override
    public void setAdditionnalCommand(AciCmd cmd) {
        LOGGER.info("Add Aci CMd [" + cmd + "] in the list");
        if(cmd != null) {
            aciCmdList.addLast(cmd);
        } else {
            LOGGER.error("cmd is null. Will not add null command !");
        }
    }
}
