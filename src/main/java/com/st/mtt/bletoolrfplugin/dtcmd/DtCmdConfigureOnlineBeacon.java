package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
* This class handles the online beacon command, which prepares a board
* to broadcast beacon data ("online mode").
* The other mode is "offline".
* In online mode a number of aci commands are produced to set up the configuration of the board.
*
* the beacon data formating is not done, it is assumed that beacon raw data provided is
* already formated.
 */
public class DtCmdConfigureOnlineBeacon extends DtCmdAciAbstract implements ItfAciCmd, ConstantsDef {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdConfigureOnlineBeacon.class.getName());

    public DtCmdConfigureOnlineBeacon() {
    }

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdConfigureOnlineBeacon();
    }

    /**
     * Builds the full sequence in this order: reset, optional static address, TX power, GATT init,
     * GAP init, advertising setup, AD type removals, then the raw advertising data. Returns an
     * empty list if any hex parameter fails to parse.
     */
    @Override
    public LinkedList<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        LinkedList<AciCmd> newAciCmdList = new LinkedList<>();
        try {
            String addressType = dtCmdCurrent.getParameterValue("Own_Address_Type");
            byte[] param;
            // Reset comes first so every later setting applies to a freshly reset controller.
            newAciCmdList.add(new AciCmd(EHciCmd.HCI_RESET));

            // The address is written only for address type "0" with a non-empty
            // Device_Own_Address. Its 6 bytes go into param[2..7].
            if (!dtCmdCurrent.getParameterValue("Device_Own_Address").isEmpty() && "0".equals(addressType)) {
                // TODO : for command which use a parameter, it can be nice to have a function to build parameter
                // this could be a static function which take as parameter a parameters list and
                // return an array byte
                // this array is built according the parameters list, the parameter list can be build
                // according a text file, if we make an xml describing each command serialized needs
                // we can find the size of each parameter and also the offset.
                param = new byte[8];
                param[0] = 0x00; // offset
                param[1] = 6; // length
                GenericFunctions.paramCopyBytesFromHexadecimalString(dtCmdCurrent.getParameterValue("Device_Own_Address"), 6, param,
                        2);
                newAciCmdList.add(new AciCmd(EHalCmd.ACI_HAL_WRITE_CONFIG_DATA, param));
                LOGGER.trace("ACI_HAL_WRITE_CONFIG_DATA AciCmd is added");
            }

            param = new byte[2];
            param[0] = 0x00; // offset
            param[1] = GenericFunctions.getByteFromHexadecimalString(dtCmdCurrent.getParameterValue("PA_LEVEL"));
            newAciCmdList.add(new AciCmd(EHalCmd.ACI_HAL_SET_TX_POWER_LEVEL, param));

            // no parameter for ACI_GATT_INIT
            newAciCmdList.add(new AciCmd(EGATTCmd.ACI_GATT_INIT));
            LOGGER.trace("ACI_GATT_INIT AciCmd is added");

            // 1 byte role + 1 byte privacy + 1 security
            param = new byte[3];
            param[0] = 0x01;
            param[1] = 0x00;
            param[2] = 0x07;
            newAciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_INIT, param));
            LOGGER.trace("ACI_GAP_INIT AciCmd is added");

            // Interval min and max get the same two bytes, so advertising runs at one fixed
            // interval.
            param = new byte[13];
            param[0] = 0x03; // discoverable mode none
            param[1] = (byte) 0x00; // advertisement Interval Min
            param[2] = (byte) 0xa0;
            param[3] = (byte) 0x00; // advertisement Interval Max
            param[4] = (byte) 0xa0;
            // Only "1" sets param[5] to 0x01. Any other type, including "0" with a static address,
            // sends 0x00.
            if ("1".equals(addressType)) {
                // Pactet not discoverable (hidden random private address)
                // packets are sent from RANDOM_PRIVATE address but private address is resolvable
                param[5] = 0x01;
            } else {
                // packets are sent from PUBLIC address
                param[5] = 0x00;
            }
            param[6] = (byte) 0x00; // disable white list
            param[7] = (byte) 0x00;
            param[8] = (byte) 0x00;
            param[9] = (byte) 0xff;
            param[10] = (byte) 0xff;
            param[11] = (byte) 0xff;
            param[12] = (byte) 0xff;
            newAciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_SET_DISCOVERABLE, param));
            LOGGER.trace("ACI_GAP_SET_DISCOVERABLE AciCmd is added");

            param = new byte[1];
            param[0] = (byte) 0x0a;
            newAciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_DELETE_AD_TYPE, param));
            LOGGER.trace("ACI_GAP_DELETE_AD_TYPE AciCmd is added");

            param = new byte[1];
            param[0] = (byte) 0x12;
            newAciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_DELETE_AD_TYPE, param));
            LOGGER.trace("ACI_GAP_DELETE_AD_TYPE AciCmd is added");

            String advertisingDataBlock = dtCmdCurrent.getParameterValue("Beacon_Data");
            // One byte per two hex digits. For example, 6 digits give 3 bytes, a param of 4 and
            // param[0] = 3. An odd digit count drops the last digit, and lengths above 255 do not
            // fit param[0].
            int advertisingDataBlockLength = GenericFunctions.remove0x(advertisingDataBlock).length() / 2;
            param = new byte[1 + advertisingDataBlockLength];
            param[0] = (byte) advertisingDataBlockLength;
            GenericFunctions.paramCopyBytesFromHexadecimalString(advertisingDataBlock, advertisingDataBlockLength, param,
                    1);
            newAciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_UPDATE_ADV_DATA, param));
            LOGGER.trace("ACI_GAP_UPDATE_ADV_DATA AciCmd is added");

        } catch (NumberFormatException e) {
            // for serialized cmd, bad parameter shall be detecetd when it is copied to serial cmd. (or optionnaly at init stage)
            LOGGER.error("Bad parameter in getAciCommand");
            // Clearing the list drops the commands built before the bad parameter, so no partial
            // configuration is sent.
            newAciCmdList.clear();
        }
        LOGGER.trace("END");
        return newAciCmdList;
    }

}
