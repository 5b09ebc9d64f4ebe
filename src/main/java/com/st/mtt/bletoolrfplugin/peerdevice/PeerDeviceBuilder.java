/*
 * Drives one BLE peer through connection, GATT service, characteristic and descriptor discovery,
 * and then disconnection, as a state machine fed by ACI responses. The constructor queues a GAP
 * create-connection command. takeOver hands the first queued command to the ItfAciCmd object and
 * moves the device to CONNECTING. Each response then goes through nextAction, which rejects a
 * non-zero status and routes on the PeerDevice state to a per-phase handler; a matching completion
 * event advances the state and sends the next command, ending with a terminate and a return to
 * NOT_CONNECTED. The catchData methods parse event parameters into the PeerDevice profile and
 * record the connection handle and the OTA flags that the handlers and getters read.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolaciprotocol.EHCIEventsLeMeta;
import com.st.mtt.bletoolaciprotocol.EHciEventParameters;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;
import java.util.SortedSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Progress is kept in peerDevice's DeviceState plus the fields below; the discovery and
 * disconnection handlers compare each incoming handle with connectionHandle, so events for other
 * connections only produce WAIT_MORE_EVENT.
 */
public class PeerDeviceBuilder implements PeerDeviceActionItf {
    /**
     * Its state selects the handler in nextAction, and its profile collects the discovered
     * services, characteristics and descriptors.
     */
    protected PeerDevice       peerDevice;

    /**
     * Receiver of every outgoing command, handed over one at a time through setAdditionnalCommand.
     */
    protected ItfAciCmd        dtCmdObject;
    /**
     * Set when a parsed service response makes the profile report the UUID checked in
     * catchDataOfServices; nothing in this class clears it.
     */
    protected boolean      otaServiceAvailable = false;
    /**
     * Set by characteristic or descriptor parsing when the profile reports the UUID checked there;
     * nothing in this class clears it.
     */
    protected boolean      otaCharAvailable = false;
    /**
     * Empty means no connection yet; every create and terminate method refuses to build a command
     * while it is empty, and it is filled only from the connection-complete event.
     */
    protected String connectionHandle = "";
    /**
     * Overwritten by nextAction for every response and by catchDataOfDevice; only the exact text
     * "0x00" counts as success.
     */
    protected String lastStatus = "0x00";
    /**
     * FIFO of commands not yet handed to dtCmdObject. Despite its name it also carries the
     * connection and terminate commands. Each producer adds at the tail and then polls the head at
     * once, so at most one command, the constructor's connection command, is ever left waiting.
     */
    protected final LinkedList<AciCmd> aciCmdListForPrimaryServices = new LinkedList<>();
    /**
     * Snapshot of the profile's handles, taken when descriptor discovery starts.
     */
    protected SortedSet<Integer> deviceHandleList;



    private static final Logger LOGGER = LogManager.getLogger(PeerDeviceBuilder.class.getName());

    /**
     * Leaves peerDevice and dtCmdObject null and the queue empty; a subclass that uses it has to
     * set them before takeOver or nextAction runs.
     */
    protected PeerDeviceBuilder () { }

    /**
     * Creates the device in NOT_CONNECTED and queues the create-connection command without sending
     * it; nothing reaches dtCmdObject until takeOver.
     */
    public PeerDeviceBuilder(final String address, final String addressType, final String data, final ItfAciCmd dtCmdObject) {
        super();
        peerDevice = new PeerDevice(address, addressType, data);
        this.dtCmdObject = dtCmdObject;
        peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
        createGAPConnectionAciCmd();
    }

    /**
     * Stays false until service discovery has parsed a response that sets the flag.
     */
    public boolean  isOtaServices() {
        return otaServiceAvailable;
    }

    /**
     * Stays false until characteristic or descriptor parsing sets the flag.
     */
    public boolean  isOtaCharacteristics() {
        return otaCharAvailable;
    }


    /**
     * Builds the 24-byte ACI_GAP_CREATE_CONNECTION block from fixed timing values and the peer's
     * address type and address, then appends it to the queue. The fields sit back to back,
     * 2+2+1+6+1+2+2+2+2+2+2 = 24 bytes, so widening any field means moving every later offset and
     * growing the array. Each conversion must yield at least the requested byte count, or
     * arraycopy throws.
     */
    private void createGAPConnectionAciCmd() {
        byte[] param = new byte[24];
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x01D0", 2), 0, param, 0, 2);// scanInterval
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x01D0", 2), 0, param, 2, 2);// scanWindow
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(peerDevice.getAddressType(), 1), 0, param, 4, 1);//peer_Address_Type
        // The peer address text fills bytes 5 to 10; the same text is later compared with
        // String.equals against the connection-complete event's address, so both must have the
        // same textual form.
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(peerDevice.getAddress(), 6), 0, param, 5, 6);//peer_Address
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x00", 1), 0, param, 11, 1);// own_Address_Type
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0014", 2), 0, param, 12, 2);// connIntervalMin
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0028", 2), 0, param, 14, 2);// connIntervalMax
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0000", 2), 0, param, 16, 2);// connLatency
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0064", 2), 0, param, 18, 2);// supervisionTimeout
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0002", 2), 0, param, 20, 2);// minCeLength
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0002", 2), 0, param, 22, 2);// maxCeLength
        // Only queued here; takeOver sends it.
        aciCmdListForPrimaryServices.add(new AciCmd(EGAPCmd.ACI_GAP_CREATE_CONNECTION, param));
        LOGGER.debug("ACI_GAP_CREATE_CONNECTION AciCmd is added for the address ["+ peerDevice.getAddress() + "] param = [" + param + "]");
    }

    /**
     * Queues ACI_GATT_DISC_ALL_PRIM_SERVICES for the current connection and sends the head of the
     * queue. It is called right after catchDataOfDevice has stored the handle. With an empty
     * handle it logs an error and sends nothing, while the caller still returns SEND_NEXT_CMD.
     */
    protected void  createDiscoveryAllPrimaryServices () {
        if (!"".equals(connectionHandle)) {
            byte[] param = new byte[2];
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(connectionHandle, 2), 0, param, 0, 2);// Connection_Handle
            aciCmdListForPrimaryServices.add(new AciCmd(EGATTCmd.ACI_GATT_DISC_ALL_PRIM_SERVICES, param));
            LOGGER.info("ACI_GATT_DISC_ALL_PRIM_SERVICES AciCmd is added for the address ["+ peerDevice.getAddress() + "] with connectionHandle = [" + connectionHandle + "]");
            // pollFirst hands over the oldest queued command; once takeOver has taken the
            // connection command, this is the one just added.
            dtCmdObject.setAdditionnalCommand(aciCmdListForPrimaryServices.pollFirst());
        } else
            LOGGER.error("Try list GATT service without Connection_Handle defined");
    }

    /**
     * Same pattern for characteristic discovery. The 6-byte block holds the handle, then the full
     * range 0x0001 to 0xFFFF, so a single procedure covers every service found before rather than
     * one request per service.
     */
    protected void  createDiscoveryAllCharacServices () {
        if(!"".equals(connectionHandle) ) {

            byte[] param = new byte[6];
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(connectionHandle, 2), 0, param, 0, 2);// Connection_Handle
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0001", 2), 0, param, 2, 2);// Start_Handle
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0xFFFF", 2), 0, param, 4, 2);// End_Handle
            aciCmdListForPrimaryServices.add(new AciCmd(EGATTCmd.ACI_GATT_DISC_ALL_CHAR_OF_SERV, param));
            LOGGER.warn("ACI_GATT_DISC_ALL_CHARAC_OF_SERV AciCmd is added for the address ["+ peerDevice.getAddress() + "] with connectionHandle = [" + connectionHandle + "]");
            dtCmdObject.setAdditionnalCommand(aciCmdListForPrimaryServices.pollFirst());
        } else
            LOGGER.error("Try list characteristics without Connection_Handle defined");
    }

    /**
     * Same pattern for descriptor discovery over the full handle range; the profile's handle set
     * is recorded in deviceHandleList before the command is queued.
     */
    protected void  createDiscoveryAllDescriptors () {
        if(!"".equals(connectionHandle) ) {
            deviceHandleList = peerDevice.profile.listHandleInProfile();

            byte[] param = new byte[6];
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(connectionHandle, 2), 0, param, 0, 2);// Connection_Handle
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0001", 2), 0, param, 2, 2);// Start_Handle
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0xFFFF", 2), 0, param, 4, 2);// End_Handle
            aciCmdListForPrimaryServices.add(new AciCmd(EGATTCmd.ACI_GATT_DISC_ALL_CHAR_DESC, param));
            LOGGER.warn("ACI_GATT_DISC_ALL_CHAR_DESC AciCmd is added for the address ["+ peerDevice.getAddress() + "] with connectionHandle = [" + connectionHandle + "]");
            dtCmdObject.setAdditionnalCommand(aciCmdListForPrimaryServices.pollFirst());
        } else
            LOGGER.error("Try list characteristics without Connection_Handle defined");
    }


    /**
     * Queues ACI_GAP_TERMINATE with a 3-byte block, the connection handle and then one reason
     * byte, and sends it at once; the DISCONNECTION_ONGOING handler then waits for the matching
     * disconnection-complete event.
     */
    private void  terminateConnection() {
        if (!"".equals(connectionHandle)) {
            byte[] param = new byte[3];
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(connectionHandle, 2), 0, param, 0, 2);// Connection_Handle
            param[2] = 0x13;// Reason
            aciCmdListForPrimaryServices.add(new AciCmd(EGAPCmd.ACI_GAP_TERMINATE, param));
            LOGGER.info("ACI_GAP_TERMINATE AciCmd with connectionHandle = [" + connectionHandle + "]");
            dtCmdObject.setAdditionnalCommand(aciCmdListForPrimaryServices.pollFirst());
        } else
            LOGGER.error("Try create a GATT service without Connection_Handle defined");
    }

    /**
     * Starts the sequence: sends the queued connection command and marks the device CONNECTING. If
     * the queue is empty, for example on a second call, it only logs and leaves the state
     * unchanged, so nextAction keeps routing on the old state.
     */
    @Override
    public void takeOver() {
        LOGGER.warn("TAKE OVER address :" + peerDevice.getAddress());
        if(!aciCmdListForPrimaryServices.isEmpty()) {
            dtCmdObject.setAdditionnalCommand(aciCmdListForPrimaryServices.pollFirst());
            peerDevice.setState(PeerDevice.DeviceState.CONNECTING);
        }else{
            LOGGER.debug(" aciCmdListForPrimaryServices is empty");
        }
    }

    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        final String  eventName;
        eventName = AciRespManager.getEventCodeName(aciResp);
        LOGGER.trace("BEGIN PeerDevice nextAction");
        lastStatus = AciRespManager.getStatus(aciResp);
        LOGGER.debug("Status is [" + lastStatus + "] and eventName is ["+ eventName +"]");

        if(!"0x00".equals(lastStatus)) {
            return  ActionStatus.CMD_STATUS_ERROR;
        }

        EHCIEvents casSwitch = null;
        // Linear scan with no break; if two constants shared a literal, the last one would win.
        for(EHCIEvents cas : EHCIEvents.values()) {
            if(eventName.equals(cas.getLiteral())) {
                casSwitch = cas;
            }
        }
        switch (peerDevice.getState()) {

            // CONNECTING is served by the handler named NotConnected.
            case CONNECTING:
                return nextActionNotConnected(aciResp,casSwitch);
            case SERVICE_DISCOVERY_ONGOING:
                return nextActionServiceDiscoveryOngoing(aciResp,casSwitch);
            case CHARACTERISTICS_DISCOVERY_ONGOING:
                return nextActionCharacteristicsDiscoveryOngoing(aciResp,casSwitch);
            case DESCRIPTOR_DISCOVERY_ONGOING:
                return nextActionDescriptorsDiscoveryOngoing(aciResp,casSwitch);
            case DISCONNECTION_ONGOING:
                return nextActionDisconnectionOngoing(aciResp,casSwitch);
            default:
                break;
        }
        LOGGER.trace("return : WAIT_MORE_EVENT");
        return ActionStatus.WAIT_MORE_EVENT;
    }

    /**
     * Waits in CONNECTING for an LE connection-complete sub-event whose peer address equals this
     * device's; command status, command complete and other sub-events are ignored. On a match,
     * catchDataOfDevice runs first because createDiscoveryAllPrimaryServices refuses to run
     * without the handle it stores. The state then changes before the command is sent, so the
     * reply is routed to the service handler.
     */
    private ActionStatus nextActionNotConnected(AciResp aciResp, EHCIEvents casSwitch) {
        final String eventName;
        eventName = AciRespManager.getEventCodeName(aciResp);
        final String subEventCodeName;
        final String eCodeValue;

        // Unknown event names never reach the switch.
        if(casSwitch == null) {
            return  ActionStatus.WAIT_MORE_EVENT;
        }

        LOGGER.debug("The Connection is on going and the Switch eventName is ["+ eventName +"]");
        switch (casSwitch) {
            case HCI_COMMAND_STATUS_EVENT:
            case HCI_COMMAND_COMPLETE_EVENT:
                LOGGER.trace("return : wait more event");
                return ActionStatus.WAIT_MORE_EVENT;

            case HCI_LE_META_EVENT:
                subEventCodeName = AciRespManager.getSubEventCodeName(aciResp);
                if (subEventCodeName.equals(EHCIEventsLeMeta.HCI_LE_CONNECTION_COMPLETE_EVENT.name())) {

                    // The event is taken only when it names this peer; any other address leaves
                    // this builder waiting.
                    if (peerDevice.getAddress().equals(AciRespManager.getPeerAddress(aciResp))) {
                        catchDataOfDevice(aciResp);
                        LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, address match");
                        LOGGER.debug("return : HCI_LE_CONNECTION_COMPLETE_EVENT - Move to CONNECTED state");
                        peerDevice.setState(PeerDevice.DeviceState.SERVICE_DISCOVERY_ONGOING);
                        createDiscoveryAllPrimaryServices();
                        return ActionStatus.SEND_NEXT_CMD;
                    }
                    else {
                        LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, address do not match");
                        return ActionStatus.WAIT_MORE_EVENT;
                    }
                }
                else{
                    LOGGER.trace("return : wait more event");
                    return ActionStatus.WAIT_MORE_EVENT;
                }

            case HCI_VENDOR_EVENT:

                eCodeValue = AciRespManager.getEcodeValue(aciResp);
                // Ecode 0x0407 and every other vendor event give the same WAIT_MORE_EVENT; only
                // the log line differs.
                if ( eCodeValue.equals("0x0407")) {
                    LOGGER.debug("ACI_GAP_PROC_COMPLETE_EVENT - SEND_NEXT_CMD");
                    return ActionStatus.WAIT_MORE_EVENT;
                }
                else{
                    LOGGER.trace("return : wait more event");
                    return ActionStatus.WAIT_MORE_EVENT;
                }
            default:
                LOGGER.trace("default case : return WAIT_MORE_EVENT");
                return ActionStatus.WAIT_MORE_EVENT;
        }
    }
    /**
     * Collects services until ecode 0x0C10 arrives for this handle. 0x0C0A responses with a
     * matching handle are parsed into the profile, and those with other handles are logged and
     * dropped. A matching disconnection-complete returns PEER_DISCONNECTION but, unlike the later
     * phases, leaves the device state as it is.
     */
    protected ActionStatus nextActionServiceDiscoveryOngoing(AciResp aciResp, EHCIEvents casSwitch) {
        final String eventName;
        eventName = AciRespManager.getEventCodeName(aciResp);
        final String handle;
        final String eCodeValue;
        if(casSwitch == null) {
            return  ActionStatus.WAIT_MORE_EVENT;
        }
        LOGGER.debug("The Connection is Done and the services discovery is ongoing and the Switch eventName is ["+ eventName +"]");
        switch (casSwitch) {
            case HCI_COMMAND_STATUS_EVENT:
            case HCI_COMMAND_COMPLETE_EVENT:
                LOGGER.trace("return : wait more event");
                return ActionStatus.WAIT_MORE_EVENT;

            case HCI_VENDOR_EVENT:
                eCodeValue = AciRespManager.getEcodeValue(aciResp);
                // After parsing, control leaves the switch and reaches the final WAIT_MORE_EVENT,
                // so further 0x0C0A responses can follow.
                if (eCodeValue.equals("0x0C0A")) {
                    handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - catch data of service " + this);
                        catchDataOfServices(aciResp);
                    } else
                        LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - Handle do not match");

                }
                else if ( eCodeValue.equals("0x0C10")){
                    handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT, handle match");
                        LOGGER.debug("return : SERVICES_IDENTIFIED");
                        // The state is changed before the next command is queued, so the reply to
                        // it is routed to the characteristics handler.
                        peerDevice.setState(PeerDevice.DeviceState.CHARACTERISTICS_DISCOVERY_ONGOING);
                        createDiscoveryAllCharacServices();
                        return ActionStatus.SEND_NEXT_CMD;
                    }
                    else {
                        LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT, handle do not match");
                        return ActionStatus.WAIT_MORE_EVENT;
                    }
                }
                else{
                    LOGGER.trace("return : wait more event");
                    return ActionStatus.WAIT_MORE_EVENT;
                }
                break;
            case HCI_DISCONNECTION_COMPLETE_EVENT:
                handle = AciRespManager.getConnectionHandleValue(aciResp);
                if (connectionHandle.equals(handle)) {
                    LOGGER.trace("handle match, return PEER_DISCONNECTION");
                    return ActionStatus.PEER_DISCONNECTION;
                }
                else{
                    LOGGER.trace("handle do not math, return : wait more event");
                    return ActionStatus.WAIT_MORE_EVENT;
                }
            default:
                LOGGER.trace("default case return : wait more event");
                return ActionStatus.WAIT_MORE_EVENT;
        }
        // Reached only after a 0x0C0A response, whether or not its handle matched.
        LOGGER.trace("return : wait more event");
        return ActionStatus.WAIT_MORE_EVENT;
    }

    /**
     * 0x0C04 responses for this handle feed catchDataOfDescriptor. 0x0C10 for this handle ends
     * discovery, moves to DISCONNECTION_ONGOING and sends the terminate. A disconnection-complete
     * for this handle resets the device to NOT_CONNECTED. Command status and complete events have
     * no case of their own here and reach the default, with the same WAIT_MORE_EVENT result.
     */
    protected ActionStatus nextActionDescriptorsDiscoveryOngoing(AciResp aciResp, EHCIEvents casSwitch) {
        final String eventName;
        eventName = AciRespManager.getEventCodeName(aciResp);
        final String handle;
        final String eCodeValue;
        if(casSwitch == null) {
            return  ActionStatus.WAIT_MORE_EVENT;
        }
        LOGGER.debug("The Connection is on going and the Switch eventName is ["+ eventName +"]");

        switch (casSwitch) {
            case HCI_VENDOR_EVENT:
                eCodeValue = AciRespManager.getEcodeValue(aciResp);
                if ( eCodeValue.equals("0x0C04")) {
                    handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - catch data of service " + this);
                        catchDataOfDescriptor(aciResp);
                    }
                    else
                        LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - Handle do not match");

                }
                else if ( eCodeValue.equals("0x0C10")){
                    handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT, handle match");
                        LOGGER.debug("return : End of descriptor discovery");
                        // The state is set before terminateConnection, so the
                        // disconnection-complete event is handled by
                        // nextActionDisconnectionOngoing.
                        peerDevice.setState(PeerDevice.DeviceState.DISCONNECTION_ONGOING);
                        terminateConnection();
                        return ActionStatus.SEND_NEXT_CMD;
                    }
                    else {
                        LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT, handle do not match");
                        return ActionStatus.WAIT_MORE_EVENT;
                    }
                }
                else{
                    LOGGER.trace("return : wait more event");
                    return ActionStatus.WAIT_MORE_EVENT;
                }
                break;
            case HCI_DISCONNECTION_COMPLETE_EVENT:
                handle = AciRespManager.getConnectionHandleValue(aciResp);
                if (connectionHandle.equals(handle)) {
                    LOGGER.trace("handle match, return : PEER_DISCONNECTION");
                    peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                    return ActionStatus.PEER_DISCONNECTION;
                }
                else{
                    LOGGER.trace("handle do not math, return : wait more event");
                    return ActionStatus.WAIT_MORE_EVENT;
                }
            default:
                LOGGER.trace("default case : return : wait more event");
                return ActionStatus.WAIT_MORE_EVENT;
        }
        // Reached only after a 0x0C04 response.
        LOGGER.trace("return : wait more event");
        return ActionStatus.WAIT_MORE_EVENT;
    }

    /**
     * 0x0C06 responses for this handle feed catchDataOfCharacteristics; 0x0C10 for this handle
     * moves the device to descriptor discovery and sends that command. A matching
     * disconnection-complete resets the device to NOT_CONNECTED.
     */
    protected ActionStatus nextActionCharacteristicsDiscoveryOngoing(AciResp aciResp, EHCIEvents casSwitch) {
        final String  eventName;
        eventName = AciRespManager.getEventCodeName(aciResp);
        final String handle;
        final String  eCodeValue;
        if(casSwitch == null) {
            return  ActionStatus.WAIT_MORE_EVENT;
        }
        LOGGER.debug("The Connection is on going and the Switch eventName is ["+ eventName +"]");

        switch (casSwitch) {
            case HCI_VENDOR_EVENT:
                eCodeValue = AciRespManager.getEcodeValue(aciResp);
                if ( eCodeValue.equals("0x0C06")) {
                    handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - catch data of service " + this);
                        catchDataOfCharacteristics(aciResp);
                    }
                    else
                        LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - Handle do not match");

                }
                else if ( eCodeValue.equals("0x0C10")){
                    handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT, handle match");
                        LOGGER.debug("return : CHARACTERISTICS_IDENTIFIED");
                        peerDevice.setState(PeerDevice.DeviceState.DESCRIPTOR_DISCOVERY_ONGOING);
                        createDiscoveryAllDescriptors();
                        return ActionStatus.SEND_NEXT_CMD;
                    }
                    else {
                        LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT, handle do not match");
                        return ActionStatus.WAIT_MORE_EVENT;
                    }
                }
                else{
                    LOGGER.trace("return : wait more event");
                    return ActionStatus.WAIT_MORE_EVENT;
                }
                break;
            case HCI_DISCONNECTION_COMPLETE_EVENT:
                handle = AciRespManager.getConnectionHandleValue(aciResp);
                if (connectionHandle.equals(handle)) {
                    LOGGER.trace("handle match, return : PEER_DISCONNECTION");
                    peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                    return ActionStatus.PEER_DISCONNECTION;
                }
                else{
                    LOGGER.trace("handle do not math, return : wait more event");
                    return ActionStatus.WAIT_MORE_EVENT;
                }
            default:
                LOGGER.trace("default case : return : wait more event");
                return ActionStatus.WAIT_MORE_EVENT;
        }
        // Reached only after a 0x0C06 response.
        LOGGER.trace("return : wait more event");
        return ActionStatus.WAIT_MORE_EVENT;
    }


    /**
     * Only a disconnection-complete for this handle ends the sequence; every other event waits.
     * The == comparison keeps a null casSwitch harmless here, since this handler has no null
     * guard.
     */
    private ActionStatus nextActionDisconnectionOngoing(AciResp aciResp, EHCIEvents casSwitch) {
        final String eventName;
        eventName = AciRespManager.getEventCodeName(aciResp);
        final String handle;
        LOGGER.debug("The Disconnection is on going and the Switch eventName is ["+ eventName +"]");
        if (EHCIEvents.HCI_DISCONNECTION_COMPLETE_EVENT == casSwitch) {
            handle = AciRespManager.getConnectionHandleValue(aciResp);
            if (connectionHandle.equals(handle)) {
                LOGGER.trace("handle match, return : PEER_DISCONNECTION");
                peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                return ActionStatus.PEER_DISCONNECTION;
            }
            else{
                LOGGER.trace("handle do not match, return : wait more event");
                return ActionStatus.WAIT_MORE_EVENT;
            }

        }
        return ActionStatus.WAIT_MORE_EVENT;
    }


    /**
     * Reads the connection-complete parameters, matching each element name case-insensitively to
     * an EHciEventParameters constant name. Status overwrites lastStatus, and Connection_Handle
     * sets connectionHandle, on which every later command and handle comparison depends; a second
     * call replaces it. Names with no constant are skipped silently, and matched constants outside
     * the listed cases only log a warning.
     */
    protected void catchDataOfDevice(AciResp aciResp) {
        String address = "";
        LOGGER.trace("BEGIN");

        for(AciRespElement line_parameter : aciResp.getAciPacketResp() ) {
            LOGGER.debug("Param = " + line_parameter.getParameters());
            EHciEventParameters casSwitch = null;
            for(EHciEventParameters cas : EHciEventParameters.values()) {
                if(line_parameter.getParameters().equalsIgnoreCase(cas.name())) {
                    casSwitch = cas;
                }
            }
            if(casSwitch != null) {
                switch (casSwitch) {
                    case SUBEVENT_CODE:
                        break;
                    case STATUS:
                        lastStatus = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case CONNECTION_HANDLE:
                        connectionHandle = GenericFunctions.convertRawToString(line_parameter.getValue());
                        LOGGER.debug("Connection Handle = [" + connectionHandle + "]");
                        break;
                    case ROLE:
                        break;
                    case PEER_ADDRESS_TYPE:
                        break;
                    case PEER_ADDRESS:
                        address = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case CONN_LATENCY:
                    case CONN_INTERVAL:
                    case SUPERVISION_TIMEOUT:
                    case ADDRESS_TYPE:
                    case MASTER_CLOCK_ACCURACY:
                        break;
                        default:
                            LOGGER.warn("Unexpected value in switch case" + casSwitch);
                            break;
                }
            }
        }
        // The address is used only for this warning; the caller has already compared addresses
        // before calling.
        if (!address.equals(peerDevice.getAddress()))
            LOGGER.warn("Confusion on destination of the message");
        LOGGER.trace("END");
    }

    /**
     * Parses one service-discovery response and adds its attribute list to the profile, but only
     * when the response's handle equals connectionHandle. Names are matched case-insensitively,
     * but casSwitch takes the constant's getName() spelling, so the case labels must match those
     * spellings exactly.
     */
    protected void  catchDataOfServices(AciResp aciResp) {
        String  oneAttributeSize = "";
        String  totalAttributeSize = "";
        String  attributeList = "";
        String  handle = "";
        LOGGER.debug("BEGIN");
        for(AciRespElement  line_parameter : aciResp.getAciPacketResp() ) {
            String casSwitch = null;
            for(EHciEventParameters cas : EHciEventParameters.values()) {
                if(line_parameter.getParameters().equalsIgnoreCase(cas.getName())) {
                    casSwitch = cas.getName();
                }
            }
            if(casSwitch != null) {
                switch (casSwitch ) {
                    case "Connection_handle":

                        handle = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "attribute_data_list_length":

                        totalAttributeSize = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "attribute_data_length":

                        oneAttributeSize = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "attribute_data_list":

                        attributeList = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "Ecode" :
                        /* Not used */
                        break;
                    default:
                        LOGGER.warn("Event param not managed " + casSwitch);
                }
            }
            else {
                LOGGER.debug("Event code not found " + line_parameter.getParameters());
            }
        }
        if(handle.equals(connectionHandle)) {
            LOGGER.trace("totalAttributeSize = [" + totalAttributeSize + "] oneAttributeSize = [" + oneAttributeSize + "] attributeList= [" + attributeList + "]");
            // Both sizes are parsed as hex after dropping their first two characters; a parameter
            // missing from the response leaves an empty string, and substring(2) then throws.
            int oneSize = Integer.parseInt(oneAttributeSize.substring(2),16);
            int totalSize = Integer.parseInt(totalAttributeSize.substring(2),16);
            // Chosen when the per-entry size exceeds the list size. For example,
            // attribute_data_length 0x15 and attribute_data_list_length 0x06 give oneSize 21 >
            // totalSize 6, so oneSize becomes 6 and totalSize 21 - 1 = 20.
            if(oneSize > totalSize )
            {
                // Sizes came swapped: rebuild the attribute list from the raw packet
                oneSize = Integer.parseInt(totalAttributeSize.substring(2),16);
                totalSize = Integer.parseInt(oneAttributeSize.substring(2),16) - 1;
                byte[] myRaw = aciResp.getRaw();
                int offset = 9;
                StringBuilder bld = new StringBuilder();
                bld.append("0x");
                // Walks from the last raw byte down to index 9, so the bytes are written last
                // first: 0x01 at index 9 and 0x02 at index 10 give "0x0201".
                for(int i = myRaw.length - 1; i >= offset ; i--) {
                    bld.append(String.format("%02X", myRaw[i]));
                }
                attributeList = bld.toString();
             }
            peerDevice.profile.addService(attributeList, oneSize, totalSize);
            // Tested after every response; once the flag is true it stays true.
            if ( peerDevice.profile.isMyServiceUUID("0000FE20CC7A482A984A7F2ED5B3E58F") ){
                LOGGER.info("The device has an OTA service");
                otaServiceAvailable = true;
            }
        }
        else   LOGGER.warn("Wrong handle");
    }


    /**
     * Same flow as the service parser, with case-sensitive name matching and different parameter
     * names. oneSize starts from Handle_Value_Pair_Length and totalSize from Data_Length, so the
     * local variable names do not match the sizes they end up holding.
     */
    protected void  catchDataOfCharacteristics(AciResp aciResp) {
        String  handleValuePairSize = "";
        String  totalHandleValueSize = "";
        String  attributeValuePairList = "";
        String  handle = "";
        LOGGER.debug("BEGIN");
        for(AciRespElement  line_parameter : aciResp.getAciPacketResp() ) {
            String casSwitch = null;
            for(EHciEventParameters cas : EHciEventParameters.values()) {
                if(line_parameter.getParameters().equals(cas.getName())){
                    casSwitch = cas.getName();
                }
            }
            if(casSwitch != null) {
                switch (casSwitch ) {
                    case "Connection_Handle":

                        handle = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "Handle_Value_Pair_Length":

                        totalHandleValueSize = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "Data_Length":

                        handleValuePairSize = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "Handle_Value_Pair":

                        attributeValuePairList = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "Ecode" :
                        /* Not used */
                        break;
                    default:
                        LOGGER.warn("Event param not managed " + casSwitch);
                }
            }
            else {
                LOGGER.debug("Event code not found " + line_parameter.getParameters());
            }
        }
        if(handle.equals(connectionHandle)) {
            LOGGER.trace("totalAttributeSize = [" + totalHandleValueSize + "] oneAttributeSize = [" + handleValuePairSize + "] attributeList= [" + attributeValuePairList + "]");
            int oneSize = Integer.parseInt(totalHandleValueSize.substring(2),16);
            int totalSize = Integer.parseInt(handleValuePairSize.substring(2),16);
            // For example, Handle_Value_Pair_Length 0x07 and Data_Length 0x15 keep 7 and 21. With
            // the values reversed, 0x15 and 0x07, oneSize becomes 7 and totalSize 20, and the pair
            // list is rebuilt from raw index 9 onward, last byte first.
            if(oneSize > totalSize )
            {
                // Sizes came swapped: rebuild the pair list from the raw packet
                oneSize = Integer.parseInt(handleValuePairSize.substring(2),16);
                totalSize = Integer.parseInt(totalHandleValueSize.substring(2),16) - 1;
                byte[] myRaw = aciResp.getRaw();
                int offset = 9;
                StringBuilder bld = new StringBuilder();
                bld.append("0x");
                for(int i = myRaw.length - 1; i >= offset ; i--) {
                    bld.append(String.format("%02X", myRaw[i]));
                }
                attributeValuePairList = bld.toString();
            }
            peerDevice.profile.addCharacteristic(attributeValuePairList, oneSize, totalSize);
            // The same UUID check runs again after descriptor parsing, so the flag can be set in
            // either phase.
            if ( peerDevice.profile.isMyCharacteristicUUID("0000FE118E2245419D4C21EDAE82ED19") ){
                LOGGER.info("The device has an Boot Request Characteristic");
                otaCharAvailable = true;
            }
        }
        else   LOGGER.warn("Wrong handle");
    }

    /**
     * Parses a descriptor-discovery response and passes the Format value and the Handle_UUID_Pair
     * list to addDescriptors when the handle matches. handleValuePairSize is fixed at 4, and
     * Event_Data_Length is read, but both are only logged; no sizes are checked here, so splitting
     * the list is left to addDescriptors.
     */
    protected void  catchDataOfDescriptor(AciResp aciResp) {
        int     handleValuePairSize = 4;
        String  totalHandleValueSize = "";
        String  attributeValuePairList = "";
        String  handle = "";
        String valuePairFormat = "";
        LOGGER.debug("BEGIN");
        for(AciRespElement  line_parameter : aciResp.getAciPacketResp() ) {
            String casSwitch = null;
            for(EHciEventParameters cas : EHciEventParameters.values()) {
                if(line_parameter.getParameters().equals(cas.getName())){
                    casSwitch = cas.getName();
                }
            }
            if(casSwitch != null) {
                switch (casSwitch ) {
                    case "Connection_Handle":
                        handle = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "Event_Data_Length":
                        totalHandleValueSize = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "Format":
                        valuePairFormat = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "Handle_UUID_Pair":

                        attributeValuePairList = GenericFunctions.convertRawToString(line_parameter.getValue());
                        break;
                    case "Ecode" :
                        /* Not used */
                        break;
                    default:
                        LOGGER.warn("Event param not managed " + casSwitch);
                }
            }
            else {
                LOGGER.debug("Event code not found " + line_parameter.getParameters());
            }
        }
        if(handle.equals(connectionHandle)) {
            LOGGER.trace("totalAttributeSize = [" + totalHandleValueSize + "] oneAttributeSize = [" + handleValuePairSize + "] attributeList= [" + attributeValuePairList + "]");
            peerDevice.profile.addDescriptors(attributeValuePairList,valuePairFormat);
            // Repeats the characteristic UUID check, so otaCharAvailable can also become true
            // during descriptor discovery.
            if ( peerDevice.profile.isMyCharacteristicUUID("0000FE118E2245419D4C21EDAE82ED19") ){
                LOGGER.info("The device has an Boot Request Characteristic");
                otaCharAvailable = true;
            }
        }
        else   LOGGER.warn("Wrong handle");
    }
    /**
     * Returns the field itself, so callers see state and profile changes as responses arrive.
     */
    public PeerDevice getPeerDevice(){
        return peerDevice;
    }
}
