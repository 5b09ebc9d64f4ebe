/*
 * Builds a single ACI_HAL_RX_START command whose one-byte payload is the RX_Channel parameter
 * parsed from hex.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts the HAL receiver on the given RX channel.
 * */
public class DtCmdStartRxRssi extends DtCmdAciAbstract implements ItfAciCmd {
    private static final Logger LOGGER = LogManager.getLogger(DtCmdFlashOTADevice.class.getName());

    public DtCmdStartRxRssi(){}

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdStartRxRssi();
    }

    /*
     * Get ACI command
     * */
    @Override
    public LinkedList<AciCmd> getAciCommands() {

        LOGGER.trace("Get AciCmd BEGIN");

        final LinkedList<AciCmd> result = new LinkedList<>();

        try{
            final byte[] param = new byte[1];

            // Set Rx channel
            param[0] = (GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("RX_Channel")));
            result.add(new AciCmd(EHalCmd.ACI_HAL_RX_START, param));

        }catch (NumberFormatException e){
            // On a bad value the caller gets both this error text and an empty list.
            errorCode = "Parameter not correct";
            LOGGER.error("Bad parameter in getAciCommand");
            result.clear();
        }

        LOGGER.trace("Get AciCmd END");
        return result;
    }
}
