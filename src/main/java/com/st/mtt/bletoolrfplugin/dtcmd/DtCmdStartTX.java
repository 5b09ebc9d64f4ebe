/*
 * Builds the transmitter-test sequence: a TX power command from PA_LEVEL, then the legacy or
 * enhanced transmitter test, chosen by whether the PHY parameter equals the string 63. The
 * returned list keeps that order, with the power command first. Any unparsable hex parameter
 * empties the whole list, power command included, and sets errorCode.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts the BLE transmitter test.
 * */
public class DtCmdStartTX extends DtCmdAciAbstract implements ItfAciCmd {
    private static final Logger LOGGER = LogManager.getLogger(DtCmdStartTX.class.getName());
    /**
     * Same exact-string check as the receiver test; any other PHY value, an empty one included,
     * selects the enhanced form.
     */
    private static final String EMPTY_VALUE = "63";

    public DtCmdStartTX(){}

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStartTX();
    }

    /*
     * Get ACI command
     * */
    @Override
    public LinkedList<AciCmd> getAciCommands() {

        LOGGER.trace("Get AciCmd BEGIN");

        final LinkedList<AciCmd> result = new LinkedList<>();

        try{
            //Config tx
            byte[] param = new byte[2];
            // Power payload: a 0x00 byte, then PA_LEVEL parsed as one hex byte.
            param[0] = (byte) 0x00;
            param[1] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("PA_LEVEL"));
            result.add(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL, param));

            if (EMPTY_VALUE.equals(dtCmdCurrent.getParameterValue("PHY")))
            {
                // Start tx
                param = new byte[3];
                // Legacy payload: channel, test data length and Packet_Payload, 3 bytes.
                param[0] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("TX_Channel"));
                param[1] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Length_Of_Test_Data"));
                param[2] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Packet_Payload"));
                result.add(new AciCmd(EHciCmd.HCI_LE_TRANSMITTER_TEST, param));
            }
            else
            {
                // Enhanced payload: the same three bytes with the PHY byte added last, 4 bytes in
                // all.
                param = new byte[4];
                param[0] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("TX_Channel"));
                param[1] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Length_Of_Test_Data"));
                param[2] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Packet_Payload"));
                param[3] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("PHY"));
                result.add(new AciCmd(EHciCmd.HCI_LE_ENHANCED_TRANSMITTER_TEST, param));
            }
        }catch (NumberFormatException e){
            errorCode = "Parameter not correct";
            LOGGER.error("Bad parameter in getAciCommand");
            result.clear();
        }

        LOGGER.trace("Get AciCmd END");
        return result;
    }
}
