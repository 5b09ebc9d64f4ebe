/*
 * Connects to a peer device in two stages, after looking it up in the peer cache by its
 * "Peer_Address" parameter. A PeerDeviceConnect actuator runs first, then a PeerDeviceProfile
 * actuator reads the device profile. Each actuator queues ACI commands into the inherited
 * aciCmdList through setAdditionnalCommand. Every ACI response or event is passed to the current
 * actuator, whose status decides whether to wait, send the next command or move on. The finished
 * device is put back in the cache, and responses are fed to the data stream for logging.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceConnect;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceProfile;
import com.st.mtt.datatreatmentapi.exception.DTException;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdPeerConnect extends DtCmdAciAbstract implements ItfAciCmd {
    /**
     * INIT holds until getAciCommands finds the device; CONNECTING and READ_PROFILE name the
     * actuator in charge, and nextAction moves from the first to the second.
     */
    private enum ConnectState {
        INIT,
        CONNECTING,
        READ_PROFILE
    }
    private final static Logger LOGGER = LogManager.getLogger(DtCmdPeerConnect.class.getName());
    private PeerDevice                  peerDevice;
    private PeerDeviceActionItf         deviceActuator;

    private ConnectState state;

    
    public DtCmdPeerConnect() {
        state = ConnectState.INIT;
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdPeerConnect();
    }

    @Override
    public LinkedList<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        LinkedList<AciCmd>  initialAciCmdList = new LinkedList<>();
        String deviceName = dtCmdCurrent.getParameterValue("Peer_Address");
        peerDevice = PeerDeviceCache.getInstance().getDevice(deviceName);
        if(peerDevice != null) {
            state = ConnectState.CONNECTING;
            deviceActuator = new PeerDeviceConnect(peerDevice, this);
            deviceActuator.takeOver();
            // takeOver should queue at least one command via setAdditionnalCommand; an empty list
            // means nothing can be sent, so errorCode is set and an empty list is returned.
            if(aciCmdList.isEmpty()) {
                LOGGER.warn("no ACI cmd added by peer device");
                errorCode = "Error";
            } else {
                // The command handed back is the last one queued, not the head of the list.
                AciCmd firstCmd = aciCmdList.getLast();
                initialAciCmdList.add(firstCmd);
            }
        }  else {
            LOGGER.error("Peer Device not found : " + deviceName);
            errorCode = "Device not detected";
        }
        LOGGER.trace("END");
        return initialAciCmdList;
    }

    @Override
    public boolean sendACIEventToDTCmdObject(AciCmd currentAciCommand, AciResp aciResp) {
        return sendACIResultToDTCmdObject(currentAciCommand, aciResp);
    }

    /**
     * Runs when the current actuator reports completion and always returns false, so the caller
     * stops waiting. From CONNECTING it starts the profile actuator, which queues its own
     * commands; from READ_PROFILE it stores the updated device in the cache.
     */
    private boolean nextAction()
    {
        boolean waitMoreAci = false;

        switch(state) {
        case CONNECTING:
            state = ConnectState.READ_PROFILE;
            deviceActuator = new PeerDeviceProfile(peerDevice, this);
            deviceActuator.takeOver();
            break;

        case READ_PROFILE:
            peerDevice = ((PeerDeviceProfile)deviceActuator).getPeerDevice();
            PeerDeviceCache.getInstance().addDevice(peerDevice);
            break;

        default:
            LOGGER.error("Switch case not managed : " + state.toString());
            break;
        }
        return waitMoreAci;
    }

    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        LOGGER.trace("BEGIN");
        boolean waitNextAciResp = true;

        String status = AciRespManager.getStatus(aciResp);
        // Only statuses "0x00" and "0x64" are accepted; any other drops all pending commands and
        // sets errorCode, but the response still goes to the actuator and the log below.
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
            typeToDisplay  = AciRespManager.getEventCodeName(aciResp);
            LOGGER.info("Decoded EVENT : ["+typeToDisplay+"]");
        }

        // The return follows the actuator: true keeps waiting, false comes on completion, on
        // SEND_NEXT_CMD, or on a status error, which also sets errorCode.
        PeerDeviceActionItf.ActionStatus actionResult = deviceActuator.nextAction(aciResp);
        if(actionResult == PeerDeviceActionItf.ActionStatus.ACTION_COMPLETED) {
            waitNextAciResp = nextAction();
        } else if(actionResult == PeerDeviceActionItf.ActionStatus.SEND_NEXT_CMD) {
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
    public AciWatchdog.Timeout getWatchdogMode() {
        return AciWatchdog.Timeout.LONG_TIMEOUT;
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

    @Override
    public void setResult( String result ) {
        LOGGER.trace("setResult for [" + dtCmdCurrent.getId() + "]");
        try
        {
            dtCmdCurrent.setResult(peerDevice.profile.getSerialized());
        }
        catch (DTException ex) {
            LOGGER.error(dtCmdCurrent.toString() + " is not in the right level");
            throw ex;
        }
    }
}
