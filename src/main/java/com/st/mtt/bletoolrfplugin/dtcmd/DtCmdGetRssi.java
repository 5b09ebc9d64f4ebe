/*
 * Reads the raw RSSI from the board with a single ACI_HAL_READ_RAW_RSSI command and keeps the
 * "Value" field of the event that answers it. setResult converts that three-byte value into a
 * number. Command responses only set the log label, while the event ends the wait; both are fed to
 * the ACI log stream.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdGetRssi extends DtCmdAciAbstract implements ItfAciCmd {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdFlashOTADevice.class.getName());

    /**
     * Raw bytes from the event's "Value" element: first the AGC byte, then a two-byte big-endian
     * reading. It stays null until the event arrives.
     */
    private byte[] rssiValue;


    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdGetRssi();
    }

    @Override
    public LinkedList<AciCmd> getAciCommands() {
        LOGGER.trace("Get AciCmd BEGIN");
        LinkedList<AciCmd> initialAciCmdList = new LinkedList<>();

        initialAciCmdList.add (new com.st.mtt.bletoolaciprotocol.AciCmd(EHalCmd.ACI_HAL_READ_RAW_RSSI));

        LOGGER.trace("Get AciCmd END");
        return initialAciCmdList;
    }

    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        LOGGER.trace("BEGIN");
        boolean waitNextAciResp = true;

        if (AciRespManager.isDecodedCmd(aciResp)) {
            LOGGER.info("Decoded CMD : [" + originAciCmd.getName() + "]");
            typeToDisplay = originAciCmd.getName();
         }
        if (AciRespManager.isEvent(aciResp)) {
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);

            for ( AciRespElement line_parameter : aciResp.getAciPacketResp() ) {
                if ( line_parameter.getParameters().equals( "Value" ) ) {
                    rssiValue = line_parameter.getValue();
                }
            }
            waitNextAciResp = false;
        }

        if (dataStreamItf!=null) {
            dataStreamItf.feedAciLogDataStream (dtCmdCurrent.getParameterValue("COM PORT"),typeToDisplay, aciResp);
        } else {
            LOGGER.error("DtCmdGetRssi : Plungin unkown");
        }

        LOGGER.trace("END");
        return waitNextAciResp;
    }

    /**
     * The passed string is not used; the result comes from rssiValue. With AGC 2 and raw 60, the
     * start value is 12 - 127 = -115, and one halving to 30 adds 6 for -109. Then (417 * 30 +
     * 18080) >> 10 = 29 gives -80. A zero reading or AGC above 11 gives 127, and a missing or
     * non-three-byte value gives 0.0.
     */
    @Override
    public void setResult (String result) {
        double val = 0.0f;
        if (rssiValue != null) {
            if (rssiValue.length == 3) {
                int agc = (int) (rssiValue[0] & 0xFF);
                int rssi = (((rssiValue[1] << 8) & 0xFF00) + (rssiValue[2] & 0xFF));
                if ((rssi != 0) && (agc <= 11)) {
                    val = (agc * 6.0f) - 127.0f;/* AGC gain x 6 */
                    while (rssi > 30) {
                        rssi >>= 1; /* divide by 2 while above 30 */
                        val += 6.0f; /* add 6 to RSSI for each divide by 2 */
                    }
                    val += (double)((417 * rssi + 18080) >> 10);
                } else {
                    val = 127.0f;
                }
            }
        }
        super.setResult(Double.toString(val));
    }
}
