/*
 * Flashes a file to a peer BLE device over the air by running a chain of PeerDevice actuators, one
 * at a time, each fed the incoming ACI responses. getAciCommands opens the file, finds the cached
 * device, starts a connect action and returns one command. Each response then reaches
 * sendACIResultToDTCmdObject, which passes it to the current actuator. When that actuator
 * completes, nextAction advances flashingState and starts the next step: descriptor write, base
 * address write, data writes until end of file, an end write, then an indication wait.
 * flashingState, deviceActuator, the open stream and the block counters are shared across these
 * calls.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriterNoResp;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceConnect;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceWaitIndicate;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdFlashOTADevice extends DtCmdAciAbstract implements ItfAciCmd {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdFlashOTADevice.class.getName());
    /**
     * Maximum payload of each data write, and also the chunk size used to read the file and to
     * count blocks.
     */
    private static final int OTA_DATA_SIZE_BLOCK = 20;

    private PeerDevice peerDevice;
    private PeerDeviceActionItf deviceActuator;
    private FlashState flashingState;

    private InputStream dataInputStream = null;
    private File dataFile = null;
    // total number of blocks in the data file
    private int fileBlockNumber;
    /**
     * Blocks sent so far; it is incremented before each data write and used with fileBlockNumber
     * for progress.
     */
    private int currentBlockNumber;

    /**
     * Steps of the flash sequence. nextAction visits them as CONNECTING, WRITING_INDICATE_CONFIG,
     * WRITING_BASE, WRITING_DATA, WRITING_END, WAITING_CONFIRMATION, and INIT is the state before
     * a device is found.
     */
    private enum FlashState {
        INIT,
        CONNECTING,
        WRITING_BASE,
        WRITING_INDICATE_CONFIG,
        WRITING_DATA,
        WRITING_END,
        WAITING_CONFIRMATION
    }

    public DtCmdFlashOTADevice() {
        flashingState = FlashState.INIT;
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdFlashOTADevice();
    }

    /**
     * Returns at most one command. The file must open and the device must be cached with the given
     * service; otherwise errorCode is set and the list is empty.
     */
    @Override
    public LinkedList<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");

        LinkedList<AciCmd> initialAciCmdList = new LinkedList<>();
        String deviceName = dtCmdCurrent.getParameterValue("ASCII Name of the device (in hexa)");
        dataFile = new File(dtCmdCurrent.getParameterValue("File Name"));
        boolean isDataFileOk = openDataFile();

        if (!isDataFileOk) {
            errorCode = "File not correct";
            LOGGER.warn("File open error");

        } else {
            peerDevice = PeerDeviceCache.getInstance().getDevice(deviceName);
            if ((peerDevice != null) && (peerDevice.profile.isMyServiceUUID("0000FE20CC7A482A984A7F2ED5B3E58F"))) {
                // peer device is already detected
                flashingState = FlashState.CONNECTING;
                deviceActuator = new PeerDeviceConnect(peerDevice, this);
                // The connect actuator receives this object and can append commands through
                // setAdditionnalCommand. Only the last entry of aciCmdList is returned to start
                // the exchange.
                deviceActuator.takeOver();
                // check if ACI commands are added
                if (aciCmdList.isEmpty()) {
                    LOGGER.warn("no ACI cmd added by peer device");
                    errorCode = "Error";
                } else {
                    initialAciCmdList.add(aciCmdList.getLast());
                }

            } else {
                LOGGER.error("Peer Device not found");
                errorCode = "Device not detected";
            }
        }
        LOGGER.trace("END");
        return initialAciCmdList;
    }

    /**
     * Events go through the same handler as command responses, so the current actuator sees both.
     */
    @Override
    public boolean sendACIEventToDTCmdObject(AciCmd currentAciCommand, AciResp aciResp) {
        return sendACIResultToDTCmdObject(currentAciCommand, aciResp);
    }

    /**
     * Called when the current actuator reports completion. It starts the action for the next state
     * and returns the value that sendACIResultToDTCmdObject passes back. Only the switch into
     * WAITING_CONFIRMATION returns true.
     */
    private boolean nextAction() {
        boolean waitMoreAci = false;
        switch (flashingState) {

            case CONNECTING:
                flashingState = FlashState.WRITING_INDICATE_CONFIG;
                writeIndicateConfig();
                break;

            case WRITING_INDICATE_CONFIG:
                flashingState = FlashState.WRITING_BASE;
                String characHandle = peerDevice.profile.getMyCharacteristicValueHandle("0000FE228E2245419D4C21EDAE82ED19");
                // The base address is left-padded with zeros and cut to its last six hex digits,
                // then "02" is appended. For example, "0x8000" gives "0000008000", then "008000",
                // then the 4-byte payload "00800002".
                String baseAddress = "000000" + GenericFunctions.remove0x(dtCmdCurrent.getParameterValue("Ota_Flash_Base_Address"));
                baseAddress = baseAddress.substring(baseAddress.length() - 6);
                deviceActuator = new PeerDeviceCharWriterNoResp(peerDevice, characHandle, 4, baseAddress + "02", this);
                deviceActuator.takeOver();
                break;

            case WRITING_BASE:
                flashingState = FlashState.WRITING_DATA;
                writeNextData();
                break;

            // The state stays WRITING_DATA; writeNextData itself switches to WRITING_END once the
            // stream is exhausted.
            case WRITING_DATA:
                writeNextData();
                break;

            case WRITING_END:
                flashingState = FlashState.WAITING_CONFIRMATION;
                deviceActuator = new PeerDeviceWaitIndicate(peerDevice, this);
                deviceActuator.takeOver();
                waitMoreAci = true;
                break;

            // Completion of the indication wait ends the sequence. The device is marked not
            // connected and no further action is started.
            case WAITING_CONFIRMATION:
                // flash is ok
                peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                LOGGER.info("Flash process finished");
                break;

            default:
                LOGGER.error("Switch case not managed : " + flashingState.toString());
        }

        return waitMoreAci;
    }

    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        LOGGER.trace("BEGIN");
        boolean waitNextAciResp = true;
        String status = AciRespManager.getStatus(aciResp);
        // Any status other than 0x00 and 0x64 clears the pending commands and sets errorCode. The
        // response is still passed to the actuator and logged below.
        if (!"0x00".equals(status)) {
            // status 0x64 is not treated as an error
            if (!"0x64".equals(status)) {
                LOGGER.error("Status error : [" + status + "]");
                aciCmdList.clear();
                errorCode = "Error";
            }

        }

        if (AciRespManager.isDecodedCmd(aciResp)) {
            LOGGER.info("Decoded CMD : [" + originAciCmd.getName() + "]");
            typeToDisplay = originAciCmd.getName();
        }
        if (AciRespManager.isEvent(aciResp)) {
            LOGGER.info("Decoded EVENT : [" + originAciCmd.getName() + "]");
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);
        }

        // The actuator's status decides the return value. Completion advances the state machine.
        // SEND_NEXT_CMD and CMD_STATUS_ERROR both return false, and CMD_STATUS_ERROR also sets
        // errorCode. Any other status keeps the default true.
        PeerDeviceActionItf.ActionStatus actionResult = deviceActuator.nextAction(aciResp);
        if (actionResult == PeerDeviceActionItf.ActionStatus.ACTION_COMPLETED) {
            waitNextAciResp = nextAction();
        } else if (actionResult == PeerDeviceActionItf.ActionStatus.SEND_NEXT_CMD) {
            waitNextAciResp = false;
        } else if (actionResult == PeerDeviceActionItf.ActionStatus.CMD_STATUS_ERROR) {
            waitNextAciResp = false;
            errorCode = "Error";
        }

        // While data blocks are being written, write-without-response entries and error-free
        // Command Complete entries are not logged, so blocks add no log lines. Everything else
        // goes to the ACI log stream.
        boolean disableLog = ((FlashState.WRITING_DATA == flashingState)
                && ("ACI_GATT_WRITE_WITHOUT_RESPONSE".equals(typeToDisplay)
                || ("Command Complete".equals(typeToDisplay) && ("".equals(errorCode)))));
        if (!disableLog) {
            if (dataStreamItf != null) {
                dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
            } else {
                LOGGER.error("Stream interface unkown");
            }
        }

        LOGGER.trace("END : return waitNextAciResp = [" + waitNextAciResp + "]");
        return waitNextAciResp;
    }

    @Override
    public void setAdditionnalCommand(AciCmd cmd) {
        LOGGER.info("Add Aci CMd [" + cmd + "] in the list");
        // Null commands are refused, so aciCmdList, whose last entry getAciCommands returns, never
        // receives null from here.
        if (cmd != null) {
            aciCmdList.addLast(cmd);
        } else {
            LOGGER.error("cmd is null. Will not add null command !");
        }

    }

    private boolean openDataFile() {
        boolean result = false;

        // Only a readable regular file with at least one byte is accepted. On success the stream
        // stays open for writeNextData.
        if (dataFile.isFile() && Files.isReadable(dataFile.toPath())) {
            try {
                long fileSize = dataFile.length();
                if (fileSize > 0) {
                    // This is ceiling division: a 45-byte file gives (45 + 19) / 20 = 3 blocks,
                    // and the last block holds 5 bytes.
                    fileBlockNumber = (int) ((dataFile.length() + OTA_DATA_SIZE_BLOCK - 1) / OTA_DATA_SIZE_BLOCK);
                    dataInputStream = Files.newInputStream(dataFile.toPath(), StandardOpenOption.READ);
                    result = true;
                } else {
                    LOGGER.error("file is empty");
                }
            } catch (IOException ex) {
                LOGGER.error("Could not read data file error: " + ex);
            }
        } else {
            LOGGER.warn("Could not read data file");
        }
        return result;
    }

    /**
     * Reads the next chunk and starts a write of it to the data characteristic. At end of stream,
     * or when the read fails and readByte stays 0, it instead closes the file, switches to
     * WRITING_END and writes the end payload to the base-address characteristic.
     */
    private void writeNextData() {
        byte[] dataChunk = new byte[OTA_DATA_SIZE_BLOCK];
        int readByte = 0;
        try {
            readByte = dataInputStream.read(dataChunk, 0, OTA_DATA_SIZE_BLOCK);
        } catch (IOException ex) {
            LOGGER.error(ex);
        }
        if (readByte <= 0) {
            // End of stream, close file
            // release anyhow file handle, if file read fail
            try {
                dataInputStream.close();
            } catch (IOException ex) {
                LOGGER.warn(ex);
            }
            flashingState = FlashState.WRITING_END;
            String characHandle;
            try {
                dataInputStream.close();
            } catch (IOException ex) {
                // no recovery
                LOGGER.error(ex);
            }

            characHandle = peerDevice.profile.getMyCharacteristicValueHandle("0000FE228E2245419D4C21EDAE82ED19");
            deviceActuator = new PeerDeviceCharWriterNoResp(peerDevice, characHandle, 4, "FFFFFF07", this);
            deviceActuator.takeOver();
        } else {
            // Data => write to device
            if (readByte <= OTA_DATA_SIZE_BLOCK) {
                currentBlockNumber++;
                updateProgress(currentBlockNumber, fileBlockNumber);
                // Reverse byte data (endianness)
                ArrayUtils.reverse(dataChunk, 0, readByte);
                String characHandle = peerDevice.profile.getMyCharacteristicValueHandle("0000FE248E2245419D4C21EDAE82ED19");
                deviceActuator = new PeerDeviceCharWriterNoResp(peerDevice, characHandle, readByte, dataChunk, this);
                deviceActuator.takeOver();
            } else {
                LOGGER.error("bad read size");
            }
        }
    }

    /**
     * Writes two bytes to the characteristic's CCCD handle. A handle of "0" sets errorCode instead
     * and starts no write.
     */
    private void writeIndicateConfig() {
        String characHandle = peerDevice.profile.getMyCharacteristicCCCDHandle("0000FE238E2245419D4C21EDAE82ED19");

        if ("0".equals(characHandle)) {
            errorCode = "Device not detected";
        } else {
            deviceActuator = new PeerDeviceCharWriterNoResp(peerDevice, characHandle, 2, "0002", this);
            deviceActuator.takeOver();
        }
    }

    /**
     * Sends a percentage for the first block, the last block and every tenth block. Integer
     * division truncates, so with 25 blocks the reports are 4, 40, 80 and 100.
     */
    private void updateProgress(int sentblocks, int totalBlocks) {
        LOGGER.trace("BEGIN");
        // update all 10 blocks. 1st and last block are also shows
        if ((sentblocks == 1) || (sentblocks == totalBlocks) || (sentblocks % 10 == 0)) {
            String progress = Integer.toString(sentblocks * 100 / totalBlocks);
            dataStreamItf.feedOtaFlashProgressDataStream(progress);
        }
        LOGGER.trace("END");
    }

}
