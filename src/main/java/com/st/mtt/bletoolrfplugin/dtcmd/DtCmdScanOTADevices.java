/*
 * Runs a BLE scan for peer devices and reports them to the data stream, either directly or after
 * each peer has been contacted in turn, depending on the Ota_Scan_Mode parameter. getAciCommands
 * flushes the shared PeerDeviceCache and returns the reset and GATT/GAP init sequence. Each
 * response then arrives through sendACIResultToDTCmdObject, which on the ACI_GAP_INIT reply queues
 * the name update and the general discovery procedure in the inherited aciCmdList. Advertising
 * reports fill a map of PeerDeviceBuilder objects keyed by address and a FIFO of addresses still
 * to contact. While currentPeerDevice is set, every event goes to that builder's nextAction
 * instead of the main-command handling, until the FIFO is empty.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEventsLeMeta;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceBuilder;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdScanOTADevices extends DtCmdAciAbstract implements ItfAciCmd {
    private static final Logger LOGGER = LogManager.getLogger(DtCmdScanOTADevices.class.getName());

    /**
     * Shared singleton set in getAciCommands; setOtaDeviceToUI writes to it, so getAciCommands
     * must run before any device is reported.
     */
    private PeerDeviceCache deviceCache;
    /**
     * Handles kept as strings, captured from the ACI_GAP_INIT reply and reused to build the
     * ACI_GATT_UPDATE_CHAR_VALUE payload.
     */
    private String serviceHandle = "";
    private String devNameCharHandle = "";
    private String appearanceCharHandle = "";
    /**
     * Last status seen on a main-command event. It keeps its value between calls, and any value
     * other than 0x00 clears the pending commands at the end of each response call.
     */
    private String status = "0x00";
    /**
     * Byte length of the device name, half the number of hex digits once 0x is removed; it is sent
     * in ACI_GAP_INIT and sizes the later name update.
     */
    private int sizeDeviceName = 0;
    /**
     * One builder per advertising address; keys are unique, so a device seen in several reports is
     * built only once.
     */
    private final HashMap<String, PeerDeviceBuilder> peerDevicesBuilderList;
    /**
     * Addresses still to contact, in discovery order; while a peer is active, the head is the
     * address currentPeerDevice was taken from.
     */
    private final LinkedList<String> peerDeviceToContact;
    /**
     * Null while the main scan handles events; non-null while a peer is being contacted, and then
     * every event is routed to it.
     */
    private PeerDeviceBuilder currentPeerDevice;
    /**
     * Read from Ota_Scan_Mode; setOtaDeviceToUI handles the values Profile, All and Adv.
     */
    private String scanMode;

    public DtCmdScanOTADevices()
    {
        peerDevicesBuilderList = new HashMap<>();
        peerDeviceToContact = new LinkedList<>();
        currentPeerDevice = null;
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdScanOTADevices();
    }

    @Override
    public LinkedList<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        final LinkedList<AciCmd> initialAciCmdList = new LinkedList<>();
        deviceCache = PeerDeviceCache.getInstance();

        // Flush the peer device cache
        deviceCache.flushCache();

        try{
            // Configure HCI Reset
            initialAciCmdList.add(new AciCmd(EHciCmd.HCI_RESET));
            LOGGER.trace("HCI_RESET is added in initialAciCmdList");

            // When an address is given, it is written as config data: a 0x00 byte, a length byte
            // of 6, then the six address bytes from the hex string, 8 bytes in all.
            if (!dtCmdCurrent.getParameterValue("Public Address of the device").isEmpty()) {
                //Configure the address
                final byte[] param = new byte[8];
                param[0] = (byte) 0x00;
                param[1] = (byte) 6;
                System.arraycopy(
                        GenericFunctions.getBytesFromHexadecimalString((dtCmdCurrent.getParameterValue("Public Address of the device")), 6), 0,
                        param,
                        2,
                        6);
                initialAciCmdList.add(new AciCmd(EHalCmd.ACI_HAL_WRITE_CONFIG_DATA, param));
                LOGGER.trace("ACI_HAL_WRITE_CONFIG_DATA is added in initialAciCmdList");
            }
            // Optional power setting: a 0x00 byte, then PA_LEVEL parsed as one hex byte.
            if (!dtCmdCurrent.getParameterValue("PA_LEVEL").isEmpty()) {
                //Configure the TX_POWER_LEVEL
                final byte[] param = new byte[2];
                param[0] = 0x00;
                param[1] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("PA_LEVEL"));
                initialAciCmdList.add(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL, param));
                LOGGER.trace("ACI_HAL_SET_TX_POWER_LEVEL is added in initialAciCmdList");
            }

            // Configure GATT Layer
            initialAciCmdList.add(new AciCmd(EGATTCmd.ACI_GATT_INIT));
            LOGGER.trace("ACI_GATT_INIT is added in initialAciCmdList");

            // Configure GAP Layer
            String name = dtCmdCurrent.getParameterValue("ASCII Name of the device (in hexa)");
            name = GenericFunctions.remove0x(name);
            // For example, the name 0x414243 becomes 414243, six digits, so sizeDeviceName is 3.
            sizeDeviceName = (name.length()/2);

            // ACI_GAP_INIT payload: the role byte from GAP_Role, a zero byte, then the name length
            // computed above.
            final byte[] param = new byte[3];
            param[0] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("GAP_Role"));
            param[1] = (byte) 0x00;
            param[2] = (byte)sizeDeviceName;
            initialAciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_INIT, param));
            LOGGER.trace("ACI_GAP_INIT is added in initialAciCmdList");

            // Stored for later use by the 0x0407 handling and by setOtaDeviceToUI.
            scanMode = dtCmdCurrent.getParameterValue("Ota_Scan_Mode");

        }catch(final NumberFormatException e){
            LOGGER.error("Bad parameter in initDevice command");
            initialAciCmdList.clear();
        }
        LOGGER.trace("END");
        return initialAciCmdList;
    }

    @Override
    public boolean sendACIEventToDTCmdObject(final AciCmd currentAciCommand, final AciResp aciResp) {
        LOGGER.trace("Send AciEvent to the DtCmdObject BEGIN ");
        // Events and results share one handler, so both paths return the same wait flag.
        final boolean result = sendACIResultToDTCmdObject(currentAciCommand, aciResp);
        LOGGER.trace("Send AciEvent to the DtCmdObject END, status : " + result);
        return result;
    }

    @Override
    public boolean sendACIResultToDTCmdObject(final AciCmd originAciCmd, final AciResp aciResp) {
        LOGGER.trace("BEGIN");
        // Returned to the caller: true asks for further responses, false means no further response
        // is awaited for the current ACI command.
        boolean waitNextAciResp = true;
        // Name of the command or sub-event that a main-command event answers. It stays empty for
        // other events and for every peer-routed event, which keeps the ACI_GAP_INIT block below
        // from running for them.
        String answer = "";

        // To be used by datastream object
        if(AciRespManager.isDecodedCmd(aciResp)) {
            LOGGER.info("Decoded CMD : [" + originAciCmd.getName() + "]");
            typeToDisplay = originAciCmd.getName();
        }

        if (AciRespManager.isEvent(aciResp)) {
            LOGGER.info("Decoded EVENT : [" + originAciCmd.getName() + "]");
            // To be used by datastream object
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);

            // if currentPeerDevice is null this feedback are for the main command
            if(currentPeerDevice == null)
            {
                // Events 0x0E and 0x0F carry the code of the command they answer, and 0x3E carries
                // an LE sub-event; the resulting name decides which of the handling below runs.
                if (AciRespManager.getEventCodeValue(aciResp).matches("0x0E") || AciRespManager.getEventCodeValue(aciResp).matches("0x0F")) {
                    answer = AciRespManager.getCommandCodeName(aciResp);
                } else if (AciRespManager.getEventCodeValue(aciResp).matches("0x3E")) {
                    answer = AciRespManager.getSubEventCodeName(aciResp);
                } else {
                    LOGGER.debug("Event sent only to Log");
                }
                status = AciRespManager.getStatus(aciResp);

                // Store the GAP service and characteristic handles
                if (answer.matches(EGAPCmd.ACI_GAP_INIT.name())) {
                    // Checks every element of the reply by parameter name; a handle missing from
                    // the reply keeps its previous value, which starts out empty.
                    for(final AciRespElement line_parameter : aciResp.getAciPacketResp()){
                        if(line_parameter.getParameters().equals("Service_Handle")) {
                            serviceHandle = GenericFunctions.convertRawToString(line_parameter.getValue());
                            LOGGER.trace("service_handler = [" + serviceHandle + "]");
                        }
                        if(line_parameter.getParameters().equals("Dev_Name_Char_Handle")) {
                            devNameCharHandle = GenericFunctions.convertRawToString(line_parameter.getValue());
                            LOGGER.trace("devNameCharHandle = [" + devNameCharHandle + "]");
                        }
                        if(line_parameter.getParameters().equals("Appearance_Char_Handle")) {
                            appearanceCharHandle = GenericFunctions.convertRawToString(line_parameter.getValue());
                            LOGGER.trace("appearanceCharHandle = [" + appearanceCharHandle + "]");
                        }
                    }

                }

                // Advertising reports received during discovery feed the peer map and the contact
                // queue.
                if (answer.matches(EHCIEventsLeMeta.HCI_LE_ADVERTISING_REPORT_EVENT.name())){
                    analyseAdvertizingEvent(aciResp);
                }

                // 0x0E (Command Complete in HCI) ends the wait for the current command.
                if (AciRespManager.getEventCodeValue(aciResp).matches("0x0E")){
                    waitNextAciResp = false;
                    LOGGER.debug("No more answer from ACI awaited. Set waitNextAciResp to FALSE.");
                }

                // Vendor event 0x0407: contact the first found peer (Profile mode) or report the found devices
                if (AciRespManager.getEventCodeValue(aciResp).matches("0xFF") && (AciRespManager.getEcodeValue(aciResp).matches("0x0407"))){
                    // With no peer found, the scan simply ends: nothing is reported and no peer is
                    // contacted.
                    if (peerDeviceToContact.isEmpty()) {
                        LOGGER.debug("No more answer from ACI awaited. Set waitNextAciResp to FALSE.");
                    } else {
                        // Profile mode hands the event stream to the first queued peer, and the
                        // null check keeps an active peer from being replaced. Every other mode
                        // reports the found devices right away without contacting any peer.
                        if ("Profile".equals(scanMode)) {
                            if (currentPeerDevice == null) {
                                currentPeerDevice = peerDevicesBuilderList.get(peerDeviceToContact.getFirst());
                                currentPeerDevice.takeOver();
                            }
                        } else
                            setOtaDeviceToUI();
                    }
                    waitNextAciResp = false;
                }

            } else // currentPeerDevice != null => feedback are for peerDevices
            {
                // Call the next peer device action and wait what it will return
                LOGGER.debug("Call currentPeerDevice.nextAction : typeToDisplay = ["+typeToDisplay+"]");
                // The builder interprets the event against its own step sequence and tells this
                // command how to proceed.
                PeerDeviceActionItf.ActionStatus result = currentPeerDevice.nextAction(aciResp);

                // Take the appropriate decision
                LOGGER.debug("Switch case with the result = [" + result.name() + "]");
                switch(result)
                {
                    // An error or a disconnect ends work with this peer, which is dropped from the
                    // queue. Either the next peer takes over, or, with none left, events return to
                    // the main-command handling and all devices are reported.
                    case CMD_STATUS_ERROR:
                    case PEER_DISCONNECTION:
                        peerDeviceToContact.removeFirst();
                        if(peerDeviceToContact.isEmpty()) {
                            currentPeerDevice = null;
                            setOtaDeviceToUI();
                        }
                        else
                        {
                            currentPeerDevice = peerDevicesBuilderList.get(peerDeviceToContact.getFirst());
                            currentPeerDevice.takeOver();
                        }
                        waitNextAciResp = false;
                        break;
                    // Both results stop the wait but keep the same peer active.
                    case SERVICES_IDENTIFIED:
                    case SEND_NEXT_CMD:
                        waitNextAciResp = false;
                        break;
                    case WAIT_MORE_EVENT:
                        waitNextAciResp = true;
                        break;
                    default:
                        LOGGER.error("next error is not in case statements");
                        break;
                }
            }

        }

        // Runs on the ACI_GAP_INIT reply. The handles it needs were stored earlier in this same
        // call, so they are already set.
        if(answer.matches(EGAPCmd.ACI_GAP_INIT.name()))
        {
            // Set the Name of the device
            if(!dtCmdCurrent.getParameterValue("ASCII Name of the device (in hexa)").isEmpty())
            {
                LOGGER.trace("ACI_GATT_UPDATE_CHAR_VALUE AciCmd is under building");
                // Build AciCommand
                final int sizeParam =  6 + sizeDeviceName;
                final byte[] param = new byte[sizeParam];

                System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(serviceHandle, 2), 0, param, 0, 2);
                System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(devNameCharHandle, 2), 0, param, 2, 2);
                param[4] = 0;
                param[5] = (byte)sizeDeviceName;
                System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("ASCII Name of the device (in hexa)"), sizeDeviceName), 0, param, 6, sizeDeviceName);

                aciCmdList.add(new AciCmd(EGATTCmd.ACI_GATT_UPDATE_CHAR_VALUE, param));
                LOGGER.trace("ACI_GATT_UPDATE_CHAR_VALUE AciCmd is added");
            }


            // Start the general discovery procedure
            LOGGER.trace("ACI_GAP_START_GENERAL_DISCOVERY_PROC AciCmd is under building");
            // Discovery payload: scan interval (2 bytes), scan window (2), own address type, then
            // filter duplicates, 6 bytes in all. When a name is given, this command is queued
            // after the name update.
            final byte[] param = new byte[6];

            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("LE_Scan_Interval"), 2), 0, param, 0, 2);
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("LE_Scan_Window"), 2), 0, param,2, 2);
            param[4] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Own_Address_Type"));
            param[5] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Filter_Duplicates"));
            aciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_START_GENERAL_DISCOVERY_PROC, param));
            LOGGER.trace("ACI_GAP_START_GENERAL_DISCOVERY_PROC AciCmd is added");
        }

        // Every response is forwarded to the log stream with the current display type, whichever
        // branch handled it.
        if (dataStreamItf != null)
            dataStreamItf.feedAciLogDataStream(
                    dtCmdCurrent.getParameterValue("COM PORT"),
                    typeToDisplay, aciResp); //Send Frame to display
        else
            LOGGER.error("Stream interface unkown");

        // Clear previous HS CMD in case of error
        if(!status.matches("0x00")){
            LOGGER.error("Status error : [" + status + "]");
            aciCmdList.clear();
            errorCode = status; //! errorCode is set only if the status is not 0x00
        }

        LOGGER.trace("END : return waitNextAciResp = [" + waitNextAciResp + "]" );
        return waitNextAciResp;
    }

    /**
     * Walks each report in the LE advertising event and keeps only those whose event type is 0x00.
     * A new address gets a PeerDeviceBuilder, with this command passed as its owner, and joins the
     * contact queue. Repeated addresses are ignored, so the address type and data of the first
     * report win.
     */
    private void analyseAdvertizingEvent(AciResp aciResp)
    {
        int nbReport = AciRespManager.getNumReports(aciResp);
        for(int i = 0; i < nbReport; i++)
        {
            String evType = AciRespManager.getEventType(aciResp, i);
            if("0x00".equals(evType))
            {
                String address = AciRespManager.getAddress(aciResp, i);
                String addressType = AciRespManager.getAddressType(aciResp, i);
                String data = AciRespManager.getData(aciResp, i);
                LOGGER.debug("Address = [" + address +"] and numreport = [" + nbReport + "] and event type = [" + evType + "] and data = [" + data + "]");
                if(!peerDevicesBuilderList.containsKey(address))
                {
                    peerDevicesBuilderList.put(address, new PeerDeviceBuilder(address, addressType,data, this));
                    peerDeviceToContact.addLast(address); // after that my list is not empty
                }
            }
        }
    }

    /**
     * Appends a command to the pending ACI command list; null commands are not added.
     * @param cmd the command to append
     */
    @Override
    public void setAdditionnalCommand(final AciCmd cmd) {
        LOGGER.info("Add Aci CMd [" + cmd + "] in the list");
        if(cmd != null)
            aciCmdList.addLast(cmd);
        else
            LOGGER.error("cmd is null. Will not add null command !");
    }

    /**
     * Adds every found device to the cache whatever the mode, then streams the names filtered by
     * scanMode. Profile keeps devices with OTA services or characteristics, All keeps every
     * device, and Adv keeps device id 134 or a group B value with bit 13 (mask 8192) set. Entries
     * come in HashMap order, not discovery order.
     */
    private void setOtaDeviceToUI()
    {
        LOGGER.trace("BEGIN");
        for (final Map.Entry<String, PeerDeviceBuilder> entry : peerDevicesBuilderList.entrySet()) {
            PeerDeviceBuilder pdb = entry.getValue();
            deviceCache.addDevice(pdb.getPeerDevice());
            switch (scanMode) {
                case "Profile":
                    if (pdb.isOtaServices() || pdb.isOtaCharacteristics())
                        dataStreamItf.feedScanServicesDataStream(pdb.getPeerDevice().getName());
                    break;
                case "All":
                        dataStreamItf.feedScanServicesDataStream(pdb.getPeerDevice().getName());
                    break;
                case "Adv":
                    int stDeviceInformationB = pdb.getPeerDevice().getStInfoGroupB();
                    int stDeviceId = pdb.getPeerDevice().getStInfoDeviceId();
                    // For example, group B 0x2001 has bit 13 set and passes, while 0x1FFF does
                    // not.
                    if (stDeviceId == 134 || ((stDeviceInformationB & 8192) == 8192))
                        dataStreamItf.feedScanServicesDataStream(pdb.getPeerDevice().getName());
                    break;
                default:
                    LOGGER.error("INVALID SCAN MODE");
                    break;
            }
        }
        LOGGER.trace("END");
    }

    @Override
    public AciWatchdog.Timeout getWatchdogMode() {
        // This command always uses the long watchdog timeout.
        return AciWatchdog.Timeout.LONG_TIMEOUT;
    }

    @Override
    public boolean abortCommand() {

        // Devices found so far are reported before stopping; the method always returns true.
        if(!peerDevicesBuilderList.isEmpty())
            setOtaDeviceToUI();

        // With no peer active, the scan itself is stopped: pending commands are dropped and only
        // the GAP terminate command is queued.
        if(currentPeerDevice == null) {
            aciCmdList.clear();

            final byte[] param = new byte[1];
            param[0] = 0x02; // Code of the GAP procedure to terminate
            setAdditionnalCommand(new AciCmd(EGAPCmd.ACI_GAP_TERMINATE_GAP_PROCEDURE, param));
        }
        else {
            // With a peer active, the contact sequence is abandoned: the remaining peers are
            // forgotten, pending commands are dropped and the result is set to OK, with no
            // terminate command queued.
            currentPeerDevice = null;
            peerDeviceToContact.clear();
            aciCmdList.clear();

            super.setResult("OK");

        }
        return true;
    }
}
