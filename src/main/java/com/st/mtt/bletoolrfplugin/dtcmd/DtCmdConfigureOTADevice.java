/*
 * Moves a peer device into OTA mode with a state machine driven by incoming ACI events.
 * getAciCommands checks the data file, looks the device up in PeerDeviceCache and starts the first
 * peer-device action. Each later event goes to the current action in deviceActuator, and when that
 * action completes or the peer disconnects, nextState uses configState to start the next one.
 * Commands given to setAdditionnalCommand or built by writeScanCommand are appended to aciCmdList.
 * After the reboot write and disconnection, the cache is flushed, the address is incremented, and
 * a scan runs until a matching advertising report rebuilds and recaches the device.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEventsLeMeta;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceBuilder;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriterNoResp;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceConnect;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceDisconnect;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceProfile;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reconfigures a peer device in OTA mode: connects to it, writes the OTA
 * reboot characteristic and scans for the device restarted in OTA mode.
 */
public class DtCmdConfigureOTADevice extends DtCmdAciAbstract implements ItfDtCmd {

    /**
     * Logger attribute
     */
    private static final Logger LOGGER = LogManager.getLogger(DtCmdConfigureOTADevice.class.getName());

    /**
     * The device being configured; in the no-cache path it is replaced by the freshly profiled
     * device.
     */
    private PeerDevice peerDevice;
    /**
     * The peer-device action consuming events; while null, events go to checkAciResp, which is how
     * the scan phase is handled.
     */
    private PeerDeviceActionItf deviceActuator;
    /**
     * Cached profile without the OTA service: CACHE_OK_CONNECTING, WRITING_REBOOT,
     * DISCONNECTING_REBOOT, SCAN, OTA_UPDATE_DEVICE, DONE. Device with no known services:
     * NO_CACHE_CONNECTING, NO_CACHE_PROFILING, then either WRITING_REBOOT or
     * OTA_READY_DISCONNECTING and DONE.
     */
    private enum ConfigState {
        INIT, NO_CACHE_CONNECTING, NO_CACHE_PROFILING, OTA_READY_DISCONNECTING, CACHE_OK_CONNECTING,
        WRITING_REBOOT, DISCONNECTING_REBOOT, SCAN, OTA_UPDATE_DEVICE,
        DONE
    };
    private ConfigState configState;
    private File dataFile = null;
    /**
     * Count of 4096-byte blocks the file spans, or -1 when it is missing, unreadable or empty.
     */
    private int dataFileBlockNumber = 0;

    private static final int OTA_FLASH_SIZE_BLOCK = 4096;
    /**
     * Cache key and the address matched against advertising reports; after the reboot disconnect
     * it holds the incremented address that setResult reports.
     */
    private String deviceAddress;
    
    /**
     * DtCmd constructor
     */
    public DtCmdConfigureOTADevice() {
        super();
        // INIT remains when no action is started, and nextState treats it as unmanaged.
        configState = ConfigState.INIT;
    }

    /**
     * Creates a new instance of this command.
     *
     * @return a new instance
     */
    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdConfigureOTADevice();
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        this.dtCmdCurrent = currentDtCmd;
        // getAciCommands reads aciCmdList before this assignment replaces it, which is how the
        // first action's queued command reaches the new list.
        this.aciCmdList = this.getAciCommands();
    }

    @Override
    public LinkedList<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        LinkedList<AciCmd> initialAciCmdList = new LinkedList<>();

        // Keeps the first 14 characters; a shorter parameter throws
        // StringIndexOutOfBoundsException.
        deviceAddress = this.dtCmdCurrent.getParameterValue("ASCII Name of the device (in hexa)").substring(0, 14);
        
        dataFile = new File(this.dtCmdCurrent.getParameterValue("File Name"));
        dataFileBlockNumber = this.getFlashBlockNumber();

        // Stops before touching the device unless the file provides at least one block, returning
        // an empty list with errorCode set.
        if (dataFileBlockNumber <= 0) {
            LOGGER.error("file not found or empty");
            this.errorCode = "File not correct";
            return initialAciCmdList;
        }
        /*    On recherche si le device est connu    */
        peerDevice = PeerDeviceCache.getInstance().getDevice(deviceAddress);
        if (peerDevice == null) {
            LOGGER.error("Peer Device not found");
            this.errorCode = "Device not detected";
        } else {
            /*    Le Device est connu, on s'en sert    */
            if (peerDevice.profile.getNumberOfServices()>0) {
                // A cached profile with services skips profiling. A device already exposing the
                // OTA service gets no action, an empty list and configState left at INIT.
                boolean otaService = peerDevice.profile.isMyServiceUUID("0000FE20CC7A482A984A7F2ED5B3E58F");
                if (otaService == false) {
                    /*    Le device  n'est pas en mode OTA : 
                    connexion, reboot    */
                    this.configState = ConfigState.CACHE_OK_CONNECTING;
                    deviceActuator = new PeerDeviceConnect(peerDevice, this);
                    // The last entry of aciCmdList after takeOver becomes the only initial
                    // command; if the list is empty, only a warning is logged and nothing is
                    // returned to send.
                    deviceActuator.takeOver();
                    if (aciCmdList.isEmpty()) {
                        LOGGER.warn("no ACI cmd added by peer device");
                    } else {
                        initialAciCmdList.add(aciCmdList.getLast());
                    }
                } else {
                    /*    le device est en mode OTA    */
                    LOGGER.info("device  is already in OTA mode ");
                }
            } else {
                // With no services known, the device is connected and then profiled before the OTA
                // checks run.
                this.configState = ConfigState.NO_CACHE_CONNECTING;
                deviceActuator = new PeerDeviceConnect(peerDevice, this);
                deviceActuator.takeOver();
                if (aciCmdList.isEmpty()) {
                    LOGGER.warn("no ACI cmd added by peer device");
                } else {
                    initialAciCmdList.add(aciCmdList.getLast());
                }
            }

        }
        LOGGER.trace("END");
        return initialAciCmdList;
    }
    
    /**
     * Forwards the event to sendACIResultToDTCmdObject.
     *
     * @param currentAciCommand current aciCmd
     * @param aciResp received aciResp
     * @return false if the DT want to send the next aciCommand, true if the DT
     * want to be observer again before sending the next command.
     */
    @Override
    public boolean sendACIEventToDTCmdObject(AciCmd currentAciCommand, AciResp aciResp) {
        // sendACIResultToDTCmdObject separates events from command results itself through
        // AciRespManager.
        return sendACIResultToDTCmdObject(currentAciCommand, aciResp);
    }
    
    private void writeReboot() {
        this.configState = ConfigState.WRITING_REBOOT;
        // An empty handle is only logged; the write is still attempted with it.
        String characHandle = peerDevice.profile.getMyCharacteristicValueHandle("0000FE118E2245419D4C21EDAE82ED19");
        if ("".equals(characHandle)) {
            LOGGER.error("OTA REBOOT Handle not found");
        }
        // 4 KB sector index of the flash base address, on one byte
        String baseAddress = "000000" + GenericFunctions.remove0x(this.dtCmdCurrent.getParameterValue("Ota_Flash_Base_Address"));
        // Example: a stripped value of 7000 pads to 0000007000 and the substring keeps 07. The
        // padding ensures short values still have five characters.
        baseAddress = baseAddress.substring(baseAddress.length() - 5, baseAddress.length() - 3);
        // ecriture du numero de block
        String blockToEraze = Integer.toHexString(dataFileBlockNumber);
        // At least two hex digits, so 3 blocks give 03; a 3-block file at base 7000 sends
        // configData 030701.
        blockToEraze = StringUtils.leftPad(blockToEraze, 2, "0");
        String configData = blockToEraze + baseAddress + "01";

        deviceActuator = new PeerDeviceCharWriterNoResp(peerDevice, characHandle, 3, configData,this);
        deviceActuator.takeOver();
    }

    private void nextState() {
        switch (configState) {
            case CACHE_OK_CONNECTING:
                // Connected to a cached device, so the reboot characteristic is written at once.
                writeReboot();
                break;
            case WRITING_REBOOT:
                configState = ConfigState.DISCONNECTING_REBOOT;
                // Waits 500 ms after the write before disconnecting; an interrupt ends the wait
                // and restores the thread's interrupt flag.
                try {Thread.sleep(500);} catch (InterruptedException ex) {
                    LOGGER.error(ex);
                    Thread.currentThread().interrupt();
                }
                deviceActuator = new PeerDeviceDisconnect(peerDevice,this);
                deviceActuator.takeOver();
                break;
            case DISCONNECTING_REBOOT:
                configState = ConfigState.SCAN;
                // With no actuator, following events reach checkAciResp, where scan reports are
                // matched. The cache is flushed and deviceAddress is advanced before the scan
                // command is queued.
                deviceActuator = null;
                PeerDeviceCache.getInstance().flushCache();
                deviceAddress = GenericFunctions.increaseAddr(deviceAddress);
                writeScanCommand();
                break;
            case OTA_UPDATE_DEVICE:
                configState = ConfigState.DONE;
                // deviceActuator is the PeerDeviceBuilder from analyseAdvertizingEvent; its device
                // is cached and the actuator is kept.
                PeerDeviceCache.getInstance().addDevice(((PeerDeviceBuilder)deviceActuator).getPeerDevice());
                break;
            case NO_CACHE_CONNECTING:
                configState = ConfigState.NO_CACHE_PROFILING;
                deviceActuator = new PeerDeviceProfile(peerDevice, this);
                deviceActuator.takeOver();
                break;
            case NO_CACHE_PROFILING:
                // The cast requires the profiling action started in NO_CACHE_CONNECTING to be a
                // PeerDeviceBuilder; the profiled device replaces peerDevice and is cached before
                // the checks.
                this.peerDevice = ((PeerDeviceBuilder) deviceActuator).getPeerDevice();
                PeerDeviceCache.getInstance().addDevice(this.peerDevice);
                boolean otaService = peerDevice.profile.isMyServiceUUID("0000FE20CC7A482A984A7F2ED5B3E58F");
                boolean otaRebootEnabled = peerDevice.profile.isMyCharacteristicUUID("0000FE118E2245419D4C21EDAE82ED19");
                // Reboots only when the OTA service is absent and the reboot characteristic
                // exists. A device already in OTA mode just disconnects, and one with neither gets
                // errorCode Error and disconnects too.
                if (otaService == false && otaRebootEnabled == true) {
                    writeReboot();
                } else {
                    if (otaService == false) {
                        LOGGER.error("OTA REBOOT characteristic not found");
                        this.errorCode = "Error";
                    }
                    this.configState = ConfigState.OTA_READY_DISCONNECTING;
                    deviceActuator = new PeerDeviceDisconnect(peerDevice,this);
                    deviceActuator.takeOver();
                }
                break;
            case OTA_READY_DISCONNECTING:
                configState = ConfigState.DONE;
                deviceActuator = null;
                break;
                
            default:
                // Reached for INIT, SCAN and DONE; the state stays unchanged.
                LOGGER.error("Switch case not managed : " + configState.toString());
                break;
        }
    }
    
    /**
     * When receiving an ACI command this function must be called .
     *
     * @param originAciCmd the command that was sent
     * @param aciResp aci response generated by the command
     * @return false if the DT want to send the next aciCommand, true if the DT
     * want to be observer again before sending the next command.
     */
    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        LOGGER.trace("BEGIN");
        // Stays true (keep observing) unless an event below changes it; non-event responses never
        // advance the state.
        boolean waitNextAciResp = true;

        if (AciRespManager.isDecodedCmd(aciResp)) {
            LOGGER.info("Decoded CMD : [" + originAciCmd.getName() + "]");
            typeToDisplay = originAciCmd.getName();
        }

        if (AciRespManager.isEvent(aciResp)) {
            LOGGER.info("Decoded EVENT : [" + originAciCmd.getName() + "]");
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);
            if (deviceActuator != null) {
                // ACTION_COMPLETED or PEER_DISCONNECTION advances the state and releases the next
                // command; SEND_NEXT_CMD only releases it; CMD_STATUS_ERROR releases it with
                // errorCode set; any other status keeps waiting on the same action.
                PeerDeviceActionItf.ActionStatus actionResult = deviceActuator.nextAction(aciResp);
                if ((actionResult == PeerDeviceActionItf.ActionStatus.ACTION_COMPLETED)
                        || (actionResult == PeerDeviceActionItf.ActionStatus.PEER_DISCONNECTION)) {
                    nextState();
                    waitNextAciResp = false;
                } else {
                    if (actionResult == PeerDeviceActionItf.ActionStatus.SEND_NEXT_CMD) {
                        waitNextAciResp = false;
                    } else if (actionResult == PeerDeviceActionItf.ActionStatus.CMD_STATUS_ERROR) {
                        LOGGER.warn("Error in reconfiguration process");
                        waitNextAciResp = false;
                        this.errorCode = "Device not detected";
                    }
                }
            } else {
                waitNextAciResp = checkAciResp(aciResp);
            }

        }

        if (dataStreamItf != null) {
            // Every response, in any state, is fed to the log stream for the COM PORT parameter.
            dataStreamItf.feedAciLogDataStream(this.dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
        } else {
            LOGGER.error("Stream interface unkown");
        }
        LOGGER.trace("END : return waitNextAciResp = [" + waitNextAciResp + "]");

        return waitNextAciResp;
    }

    private boolean checkAciResp(AciResp aciResp) {
        String answer = "";
        // Event codes 0x0E and 0x0F yield the command name and 0x3E the LE sub-event name; any
        // other code leaves the name empty and only reaches the log.
        if (AciRespManager.getEventCodeValue(aciResp).matches("0x0E")
                || AciRespManager.getEventCodeValue(aciResp).matches("0x0F")) {
            answer = AciRespManager.getCommandCodeName(aciResp);

        } else {
            if (AciRespManager.getEventCodeValue(aciResp).matches("0x3E")) {
                answer = AciRespManager.getSubEventCodeName(aciResp);
            } else {
                LOGGER.debug("Event sent only to Log");
            }
        }
        
        // A non-zero status for the connection-establishment command ends waiting with errorCode
        // Error.
        if( (answer.equals(EGAPCmd.ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC.name())) &&
                ("0x00".equals(AciRespManager.getStatus(aciResp)) == false)) {
            this.errorCode = "Error";
            return false;
        }
        
        if (answer.equals(EHCIEventsLeMeta.HCI_LE_ADVERTISING_REPORT_EVENT.name())) {
            return analyseAdvertizingEvent(aciResp);
        }
        
        return true;
    }

    private boolean analyseAdvertizingEvent(AciResp aciResp){

        // Only event type 0x00 reports are examined. The first whose address equals deviceAddress
        // starts a PeerDeviceBuilder and stops waiting, while no match keeps the scan observing.
        int nbReport = AciRespManager.getNumReports(aciResp);

        for (int i = 0; i < nbReport; i++) {
            String evType = AciRespManager.getEventType(aciResp, i);
            
            if("0x00".equals(evType)){
                String address = AciRespManager.getAddress(aciResp, i);
                String addressType = AciRespManager.getAddressType(aciResp, i);
                String data = AciRespManager.getData(aciResp, i);
                LOGGER.debug("Adress = [" + address + "] and numreport = [" + nbReport + "] and event type = [" + evType + "] and data = [" + data + "]");

                /*    Le device a change d'adresse BLE mais est toujours connu    */
                if (deviceAddress.equals(address)) {
                    this.configState = ConfigState.OTA_UPDATE_DEVICE;
                    deviceActuator = new PeerDeviceBuilder(address, addressType, data,this);
                    deviceActuator.takeOver();
                    return false;
                }

            }
        }
        return true;
    }

    @Override
    public void setAdditionnalCommand(AciCmd cmd) {
        LOGGER.info("Add Aci CMd ["+cmd+"] in the list");
        // Null commands are refused so the queue holds no null entry.
        if(cmd != null) {
            this.aciCmdList.addLast(cmd);
        } else {
            LOGGER.error("cmd is null. Will not add null command !");
        }
    }

    private void writeScanCommand() {
        LOGGER.trace("ACI_GAP_START_GENERAL_CONN_ESTABLISHMENT AciCmd is under building");

        // The layout depends on the reported stack version: V1-compatible stacks get seven bytes,
        // others eight with an extra zero at index 6. Both carry 07D0 at offsets 1 and 3.
        Version bleStackVersion = this.dataStreamItf.getBLEStackVersion();
        byte[] param = null;

        if (bleStackVersion.isCompatible(Version.BLE_STACK_V1)) {
            param = new byte[7];
            param[0] = 0;
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("07D0", 2), 0, param, 1, 2);
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("07D0", 2), 0, param, 3, 2);
            param[5] = 1;
            param[6] = 1;

        } else {
            param = new byte[8];
            param[0] = 0;
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("07D0", 2), 0, param, 1, 2);
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("07D0", 2), 0, param, 3, 2);
            param[5] = 1;
            param[6] = 0;
            param[7] = 1;

        }
        // Appended after any commands already in aciCmdList.
        aciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC, param));

        LOGGER.trace("ACI_GAP_START_GENERAL_CONN_ESTABLISHMENT AciCmd is added");
    }
    
    @Override
    public AciWatchdog.Timeout getWatchdogMode() {
        // Always requests the long watchdog timeout.
        return AciWatchdog.Timeout.LONG_TIMEOUT;
    }
    
    private int getFlashBlockNumber() {
        int result = -1;
        if (dataFile.isFile() && Files.isReadable(dataFile.toPath())) {
            long fileSize = dataFile.length();
            // Integer ceiling division: 4096 bytes give 1 block, 4097 give 2 and 10000 give 3.
            if (fileSize > 0) {
                /*    on arrondit*/
                result = (int) ((fileSize + OTA_FLASH_SIZE_BLOCK - 1) / OTA_FLASH_SIZE_BLOCK);
            } else {
                LOGGER.error("file is empty");
            }
        } else {
            LOGGER.warn("Could not read data file");
        }
        return result;
    }

    @Override
    public void setResult(String result) {
        LOGGER.info("Configure OK, board address is : "+deviceAddress);
        // The argument is ignored; deviceAddress is reported instead, already incremented if the
        // reboot path ran.
        super.setResult(deviceAddress);
    }

}
