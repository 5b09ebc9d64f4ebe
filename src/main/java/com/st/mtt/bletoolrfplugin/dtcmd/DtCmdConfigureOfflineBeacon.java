/*
 * Builds an offline beacon configuration from the command parameters and writes it to a file, with
 * no ACI traffic to a board. initDtCmd keeps the command and fills a BeaconDataBuilder with the TX
 * power, the address type and address, the byte-reversed advertising data and the extension byte.
 * It then writes the file named by the "File Name" parameter and reports "OK". getAciCommands
 * always throws, so this command works only through initDtCmd.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.BeaconDataBuilder;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdConfigureOfflineBeacon extends DtCmdAciAbstract implements ItfDtCmd, ConstantsDef {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdConfigureOfflineBeacon.class.getName());

    public DtCmdConfigureOfflineBeacon() {
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdConfigureOfflineBeacon();
    }

    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        dtCmdCurrent = currentDtCmd;

        LOGGER.trace("BEGIN");
        BeaconDataBuilder beaconBuilder = new BeaconDataBuilder();

        // configure Beacon
        // TODO: TX power level or hiPaEn (or both)
        beaconBuilder.setHiPaEn(false);
        // PA_LEVEL is parsed as one hex byte and used as the TX power, while high-power mode is
        // set off just above.
        beaconBuilder.setTxPower(GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("PA_LEVEL")));

        // Address type mapping: "0" with a non-empty Device_Own_Address gives type 2 and stores
        // that address. "0" with an empty one gives type 0. Any other Own_Address_Type value gives
        // type 1 with no address set.
        if ("0".equals(dtCmdCurrent.getParameterValue("Own_Address_Type"))) {
            // public or random
            if (!dtCmdCurrent.getParameterValue("Device_Own_Address").isEmpty()) {
                // random address
                beaconBuilder.setAddressType((byte) 2);
                beaconBuilder.setAddress(dtCmdCurrent.getParameterValue("Device_Own_Address"));
            } else {
                // public address
                beaconBuilder.setAddressType((byte) 0);
            }
        } else {
            // Resolvable address
            beaconBuilder.setAddressType((byte) 1);
        }
        // reverse bytes before load
        byte[] advData = GenericFunctions.getBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Beacon_Data"));
        // The parsed array is reversed in place, so bytes 01 02 03 are handed to the builder as 03
        // 02 01.
        ArrayUtils.reverse(advData);
        beaconBuilder.setAdvRawData(advData);
        beaconBuilder.setBeaconExtension(GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("Beacon_Extension")));

        // call to write file here
        beaconBuilder.writeFile(dtCmdCurrent.getParameterValue("File Name"));
        setResult("OK");

        LOGGER.trace("END");
    }

    @Override
    public LinkedList<AciCmd> getAciCommands() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
