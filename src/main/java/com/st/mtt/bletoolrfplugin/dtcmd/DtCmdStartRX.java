/*
 * Builds the BLE receiver-test command from the PHY, RX_Channel and Modulation_Index parameters,
 * choosing the legacy or the enhanced form by the raw PHY value. Each value is parsed as a single
 * hex byte, and any parse failure yields an empty list.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts the BLE receiver test.
 * */
public class DtCmdStartRX extends DtCmdAciAbstract implements ItfAciCmd {
    private static final Logger LOGGER = LogManager.getLogger(DtCmdStartRX.class.getName());
    /**
     * Compared as a string with the raw PHY parameter; only an exact match selects the legacy
     * test.
     */
    private static final String EMPTY_VALUE = "63";

    public DtCmdStartRX(){}

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStartRX();
    }

    /*
     * Get ACI command
     * */
    @Override
    public LinkedList<AciCmd> getAciCommands() {

        LOGGER.trace("Get AciCmd BEGIN");

        final LinkedList<AciCmd> result = new LinkedList<>();

        try{
            if (EMPTY_VALUE.equals(dtCmdCurrent.getParameterValue("PHY")))
            {
                // Legacy form: one byte, the RX channel.
                byte[] param = new byte[1];
                param[0] = (GenericFunctions.getByteFromHexadecimalString((dtCmdCurrent.getParameterValue("RX_Channel"))));
                result.add(new AciCmd(EHciCmd.HCI_LE_RECEIVER_TEST, param));
                LOGGER.debug("result HCI_LE_RECEIVER_TEST (" + param + ") ");
            }
            else
            {
                // Enhanced form: three bytes, in the order channel, PHY, modulation index.
                byte[] param = new byte[3];
                param[0] = (GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("RX_Channel")));
                param[1] = (GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("PHY")));
                param[2] = (GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Modulation_Index")));
                result.add(new AciCmd(EHciCmd.HCI_LE_ENHANCED_RECEIVER_TEST, param));
                LOGGER.debug("result HCI_LE_ENHANCED_RECEIVER_TEST (" + param + ") ");
            }
        }catch (NumberFormatException e){
            // A bad hex value empties the list, so no partial command is returned.
            LOGGER.error("Bad parameter in getAciCommand");
            result.clear();
        }

        LOGGER.trace("Get AciCmd END");
        return result;
    }
}
