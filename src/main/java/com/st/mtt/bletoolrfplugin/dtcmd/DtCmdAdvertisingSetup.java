/*
 * Turns the current command's text parameters into the byte payloads of a fixed sequence of ACI
 * commands that configure and start advertising. getAciCommands reads each value from dtCmdCurrent
 * as a hex string and packs it at a fixed or computed offset. It appends the commands in send
 * order: read advertising channel TX power, set advertising parameters, set discoverable, then
 * update advertising data. The intervals, own address type and filter policy feed both the
 * parameter and discoverable payloads. A malformed hex value empties the whole list rather than
 * returning part of the sequence.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Overrides only command construction and copying; everything else is inherited from
 * DtCmdAciAbstract.
 */
public class DtCmdAdvertisingSetup extends DtCmdAciAbstract implements ItfAciCmd {

    /**
     * Logger attribute
     */
    private static final Logger logger = LogManager.getLogger(DtCmdAdvertisingSetup.class.getName());

    public DtCmdAdvertisingSetup() {
        super();
    }

    /**
     * Creates a new instance of this command.
     *
     * @return a new instance
     */
    @Override
    public ItfDtCmd newCopy() {
        // This class adds no instance fields, so a plain new instance is a complete copy.
        return new DtCmdAdvertisingSetup();
    }

  
    @Override
    public LinkedList<AciCmd> getAciCommands() {
        // Cursors for the discoverable payload: l is where the local name starts, i and k count
        // name and UUID bytes written, j and m index the converted source arrays, and ie walks the
        // trailing connection-interval bytes.
        int ie;
        int o;
        int l = 8;
        int i = 0;
        int j = 0;
        int k = 0;
        int m = 0;

        logger.trace("Get AciCmd BEGIN");
        LinkedList<AciCmd> result = new LinkedList<>();
        try {
            // The TX power read is queued first and carries no parameters.
            result.add(new AciCmd(EHciCmd.HCI_LE_READ_ADVERTISING_CHANNEL_TX_POWER));

            // -------------------------------HCI_LE_SET_ADVERTISING_PARAMETERS-------------------------//

            byte[] advertisingParameters = new byte[15];
            // Fixed 15-byte layout: 0–1 Adv_Interval_Min, 2–3 Adv_Interval_Max, 4 event type, 5
            // own address type, 6 peer address type, 7–12 peer address, 13 channel map, 14 filter
            // policy. Each interval uses bytes 0 and 1 of its converted string, so it must convert
            // to at least two bytes.
            advertisingParameters[0] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Adv_Interval_Min"))[0];
            advertisingParameters[1] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Adv_Interval_Min"))[1];
            advertisingParameters[2] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Adv_Interval_Max"))[0];
            advertisingParameters[3] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Adv_Interval_Max"))[1];
            advertisingParameters[4] = GenericFunctions
                    .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Advertising_Event_Type"));
            advertisingParameters[5] = GenericFunctions
                    .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Own_Address_Type"));
            advertisingParameters[6] = GenericFunctions
                    .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Peer_Address_Type"));
            // Copies the converted Peer_Address from offset 7 in the order the converter returns
            // it; it must convert to six bytes to fill exactly slots 7–12.
            for (o = 0; o < GenericFunctions.getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Peer_Address")).length; o++) {
                advertisingParameters[7 + o] = GenericFunctions
                        .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Peer_Address"))[o];
            }
            advertisingParameters[13] = GenericFunctions
                    .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Advertising_Channel_Map"));
            advertisingParameters[14] = GenericFunctions
                    .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Adv_Filter_Policy"));
            result.add(new AciCmd(EHciCmd.HCI_LE_SET_ADVERTISING_PARAMETERS, advertisingParameters));

            // ---------------------------------------------------------------------------------------------------//
            // -------------------------------ACI_GAP_SET_DISCOVERABLE-------------------------//
            // -----------------------Compute the size of the variable size parameters that depend
            // on the Local name length and the Service_UUID_Length---------------//

            int lengthOfParamSizable = 0;
            // The variable part is the local name plus the UUID list. Lengths come back as signed
            // bytes, so only values 0x01–0x7F add to the size.
            if (GenericFunctions.getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Local_Name_Length")) > 0) {

                lengthOfParamSizable = lengthOfParamSizable
                        + GenericFunctions
                                .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Local_Name_Length"));
            }

            if (GenericFunctions.getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Service_UUID_Length")) > 0) {
                lengthOfParamSizable = lengthOfParamSizable
                        + GenericFunctions
                                .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Service_UUID_Length"));
            }

            // 13 fixed bytes: seven header bytes, the name length byte, the UUID length byte and
            // four connection-interval bytes. For example, Local_Name_Length 03 with
            // Service_UUID_Length 00 gives a 16-byte array.
            byte[] paramDiscoverable = new byte[13 + lengthOfParamSizable];

            // The header order differs from the advertising-parameters payload: event type first,
            // then intervals, own address type and filter policy, with no peer address or channel
            // map.
            paramDiscoverable[0] = GenericFunctions
                    .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Advertising_Event_Type"));
            paramDiscoverable[1] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Adv_Interval_Min"))[0];
            paramDiscoverable[2] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Adv_Interval_Min"))[1];
            paramDiscoverable[3] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Adv_Interval_Max"))[0];
            paramDiscoverable[4] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Adv_Interval_Max"))[1];

            paramDiscoverable[5] = GenericFunctions
                    .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Own_Address_Type"));

            paramDiscoverable[6] = GenericFunctions
                    .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Adv_Filter_Policy"));

            paramDiscoverable[7] = GenericFunctions
                    .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Local_Name_Length"));
            // Name bytes start at offset l (8). i ends equal to the name length, and j reads the
            // same positions from the converted Local_Name, which must supply at least that many
            // bytes.
            if (paramDiscoverable[7] != 0) {
                while (i < GenericFunctions.getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Local_Name_Length"))) {
                    paramDiscoverable[l + i] = GenericFunctions.getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Local_Name"))[j];
                    i++;
                    j++;
                }
            }

            // The UUID length goes right after the name, at 8 plus the name length. Incrementing i
            // then makes l + i the first UUID byte: with a three-byte name, the length lands at 11
            // and UUIDs start at 12.
            paramDiscoverable[l + i] = GenericFunctions
                    .getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Service_UUID_Length"));
            i = i + 1;

            // Copies Service_UUID_Length bytes from the converted Service_UUID_List, which must be
            // at least that long.
            while (k < GenericFunctions.getByteFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Service_UUID_Length"))) {
                paramDiscoverable[l + i + k] = GenericFunctions
                        .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Service_UUID_List"))[m];
                k++;
                m++;
            }
            // ie is the first slot after the UUIDs, and the four interval bytes fill exactly the
            // array's last four slots, e.g. 12–15 for a three-byte name and no UUIDs.
            ie = l + i + k;

            paramDiscoverable[ie] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Slave_Conn_Interval_Min"))[0];
            ie = ie + 1;
            paramDiscoverable[ie] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Slave_Conn_Interval_Min"))[1];
            ie = ie + 1;
            paramDiscoverable[ie] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Slave_Conn_Interval_Max"))[0];
            ie = ie + 1;
            paramDiscoverable[ie] = GenericFunctions
                    .getBytesFromHexadecimalString(this.dtCmdCurrent.getParameterValue("Slave_Conn_Interval_Max"))[1];

            result.add(new AciCmd(EGAPCmd.ACI_GAP_SET_DISCOVERABLE, paramDiscoverable));
            // ----------------------------------------------------------------------------------------//

            // -------------------------------ACI_GAP_UPDATE_ADV_DATA-------------------------//

            String advData = this.dtCmdCurrent.getParameterValue("Advertising_Data");
            // The payload is the data length in one byte, then the data. A three-byte
            // Advertising_Data gives four bytes starting with 0x03, and the cast keeps only the
            // length's low eight bits.
            byte[] paramUpdateAdvData = new byte[1 + GenericFunctions.getBytesFromHexadecimalString(advData).length];
            paramUpdateAdvData[0] = (byte) GenericFunctions.getBytesFromHexadecimalString(advData).length;
            for (int p = 0; p < GenericFunctions.getBytesFromHexadecimalString(advData).length; p++) {
                paramUpdateAdvData[p + 1] = GenericFunctions.getBytesFromHexadecimalString(advData)[p];
            }
            result.add(new AciCmd(EGAPCmd.ACI_GAP_UPDATE_ADV_DATA, paramUpdateAdvData));

            // ---------------------------------------------------------------------------------//

        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught. Clearing the list means the caller sees an
            // empty sequence together with errorCode, and other exceptions, such as an index past
            // a converted value's end, propagate.
            errorCode = "Parameter not correct";
            logger.error("Bad parameter in getAciCommand - " + e.getLocalizedMessage());
            result.clear();
        }

        logger.trace("Get AciCmd END");
        return result;

    }

}
