package com.st.mtt.bletoolaciprotocol;

import com.st.mtt.uart.IOStreamResponse;

import java.time.LocalTime;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The HCI.java class represents an HCI packet as specified in st specifications.
 *
 */
public class HCI {

    // Decoded value of the command and response/event
    private AciResp cmdDecoded, respDecoded;
    // The command packet: HCI indicator + command + parameters + length
    private HCICmdPacket myCmdPacket;
    // The raw value of the command: 01 + opcode (2) + length + parameters
    private byte[] rawValue;

    /**
     * Used when decoding responses; the command constructors also pass it to HCICmdPacket, which
     * uses it to resolve version-selector commands.
     */
    private Version bleStackVersion;

    /**
     * Constructs and initialises a new HCI using a HCI HAL command.
     * <p>
     * Parses the input and builds a new byte array containing the command.
     * Decodes all the parameters of command and stores them into cmdDecoded.
     * * The response is defined by respDecoded.
     *
     * @param cmd HAL command to add to the HCI.
     * @param p   Parameters of the HAL command.
     */
    public HCI(EHalCmd cmd, byte[] p, Version bleStackVersion) {

        this.bleStackVersion = bleStackVersion;
        myCmdPacket = new HCICmdPacket(cmd, p, bleStackVersion);
        respDecoded = new AciResp();
        cmdDecoded = new AciResp();
        // rawValue must be built before decodeCmd, because decodeCmd stores it as the raw field of
        // cmdDecoded.
        rawValue = createRawValue();
        // Decode the command, the response will be decoded when received
        decodeCmd();
    }

    /**
     * Constructs and initialises a new HCI using a HCI L2CAP command.
     * <p>
     * Parses the input and builds a new byte array containing the command.
     * Decodes all the parameters of command and stores them into cmdDecoded.
     * * The response is defined by respDecoded.
     *
     * @param cmd EL2CAPCmd command to add to the HCI.
     * @param p   Parameters of the L2CAP command.
     */
    public HCI(EL2CAPCmd cmd, byte[] p, Version bleStackVersion) {
        this.bleStackVersion = bleStackVersion;
        myCmdPacket = new HCICmdPacket(cmd, p, bleStackVersion);
        respDecoded = new AciResp();
        cmdDecoded = new AciResp();
        rawValue = createRawValue();

        decodeCmd();
    }

    /**
     * Constructs and initialises a new HCI using a HCI GATT command.
     * <p>
     * Parses the input and builds a new byte array containing the command.
     * Decodes all the parameters of command and stores them into cmdDecoded.
     * * The response is defined by respDecoded.
     *
     * @param cmd EGATTCmd command to add to the HCI.
     * @param p   Parameters of the GATT command.
     */
    public HCI(EGATTCmd cmd, byte[] p, Version bleStackVersion) {
        this.bleStackVersion = bleStackVersion;
        myCmdPacket = new HCICmdPacket(cmd, p, bleStackVersion);
        respDecoded = new AciResp();
        cmdDecoded = new AciResp();
        rawValue = createRawValue();

        decodeCmd();
    }

    /**
     * Constructs and initialises a new HCI using a HCI command.
     * <p>
     * Parses the input and builds a new byte array containing the command.
     * Decodes all the parameters of command and stores them into cmdDecoded.
     * * The response is defined by respDecoded.
     *
     * @param cmd EHciCmd command to add to the HCI.
     * @param p   Parameters of the HCI command.
     */
    public HCI(EHciCmd cmd, byte[] p, Version bleStackVersion) {
        this.bleStackVersion = bleStackVersion;
        myCmdPacket = new HCICmdPacket(cmd, p, bleStackVersion);
        respDecoded = new AciResp();
        cmdDecoded = new AciResp();
        rawValue = createRawValue();

        decodeCmd();
    }

    /**
     * Constructs and initialises a new HCI using a HCI GAP command.
     * <p>
     * Parses the input and builds a new byte array containing the command.
     * Decodes all the parameters of command and stores them into cmdDecoded.
     * * The response is defined by respDecoded.
     *
     * @param cmd EGAPCmd command to add to the HCI.
     * @param p   Parameters of the GAP command.
     */
    public HCI(EGAPCmd cmd, byte[] p, Version bleStackVersion) {
        this.bleStackVersion = bleStackVersion;
        myCmdPacket = new HCICmdPacket(cmd, p, bleStackVersion);
        respDecoded = new AciResp();
        cmdDecoded = new AciResp();
        rawValue = createRawValue();

        decodeCmd();
    }

    /**
     * Response-only instance: myCmdPacket, cmdDecoded and rawValue stay null, so only decodeResp
     * and getRespDecoded are usable here; toString would throw on the null rawValue.
     */
    public HCI(Version bleStackVersion) {
        this.bleStackVersion = bleStackVersion;
        respDecoded = new AciResp();
    }

    /**
     * Translate the command to its rawValue format.
     *
     * @return a byte array containing the raw value.
     */
    private byte[] createRawValue() {
        if (myCmdPacket.numberOfParam() != 0) {
            // Four header bytes: packet indicator, two opcode bytes and the parameter length byte.
            rawValue = new byte[4 + myCmdPacket.getParam().length];
        } else {
            rawValue = new byte[4];
        }

        // Set packet indicator.
        rawValue[0] = myCmdPacket.getPacketType().getHciPacketType();
        // Add the command opcode
        rawValue[1] = myCmdPacket.getOpcode()[1];
        // Opcode goes low byte first: getOpcode holds [high, low], so an opcode FD 85 is written
        // as 85 FD after the indicator.
        rawValue[2] = myCmdPacket.getOpcode()[0];

        // If there are parameters copy them
        if (myCmdPacket.numberOfParam() != 0) {
            // The length byte counts the bytes the caller supplied, cast to a single byte.
            rawValue[3] = (byte) myCmdPacket.getParam().length;

            // Copies as many bytes as the caller supplied from the formatted buffer, where each
            // parameter already has its own bytes reversed.
            System.arraycopy(myCmdPacket.getRawParametersValueFormated(), 0, rawValue, 4, myCmdPacket.getParam().length);
        } else {
            rawValue[3] = 0;
        }
        return rawValue;
    }

    /**
     * Decode the command and stores the value in cmdDecoded as an AciResp.
     */
    private void decodeCmd() {

        final byte[] opcode = myCmdPacket.getOpcode();


        // Add raw command.
        cmdDecoded.setRaw(rawValue);

        // Add time sent.
        cmdDecoded.setTimeSent(LocalTime.now().toString());

        // Add the packet indicator (01) to the AciResp
        final AciRespElement packetIndicator = new AciRespElement("HCI packet indicator", new byte[]{myCmdPacket.getPacketType().getHciPacketType()}, myCmdPacket.getPacketType().getHciPacketDescription(), "");

        // Add the command code to the AciResp
        final AciRespElement cmdOpCode = new AciRespElement("Op_Code", opcode, myCmdPacket.getNameOfCommand(), "");

        // Add the number of parameters to the AciResp
        final AciRespElement parameterLength;
        if (myCmdPacket.numberOfParam() != 0) {
            // Masked to one unsigned byte, matching the length byte written into rawValue.
            parameterLength = new AciRespElement("Parameter_Total_Length", new byte[]{(byte) (myCmdPacket.getParam().length & 0xff)}, "", "");
        } else {
            parameterLength = new AciRespElement("Parameter_Total_Length", new byte[]{0}, "", "");
        }

        // Add everything to cmdDecoded AciResp

        cmdDecoded.addAciPacketResp(packetIndicator);
        cmdDecoded.addAciPacketResp(cmdOpCode);
        cmdDecoded.addAciPacketResp(parameterLength);

        // Parse parameters.
        if (myCmdPacket.getHCICmdParameterList() != null) {
            for (final String cmdParma : myCmdPacket.getHCICmdParameterList()) {
                // Each pollFirst removes the head of one of the packet's parallel per-parameter
                // lists, so they stay aligned only because every list is polled once per name.
                // This drains the packet's lists, so decoding the same packet again would yield
                // null values. The casts hold because HCICmdPacket backs these List getters with
                // LinkedList.
                cmdDecoded.addAciPacketResp(new AciRespElement(cmdParma, myCmdPacket.getHCICmdValueList().pollFirst(), "", myCmdPacket.getHCICmdInfoList().pollFirst(), myCmdPacket.getHCICmdDefaultValue().pollFirst(), myCmdPacket.getHCICmdMinVlaue().pollFirst(), myCmdPacket.getHCICmdMaxValue().pollFirst(), myCmdPacket.getHCICmdPickListValue().pollFirst(), ((LinkedList<String>) myCmdPacket.getHciCmdEscapeValueList()).pollFirst(), ((LinkedList<String>) myCmdPacket.getHciCmdIsEditableList()).pollFirst(), ((LinkedList<String>) myCmdPacket.getHciCmdIsNeedCheckList()).pollFirst(), ((LinkedList<String>) myCmdPacket.getHciCmdIsEnumerableList()).pollFirst(), ((LinkedList<String>) myCmdPacket.getHciCmdTypeOfValue()).pollFirst()));
            }
        }
    }

    /**
     * Decode the response to the evoked command.
     *
     * @param msgReceived The raw value of the response.
     */
    public void decodeResp(IOStreamResponse msgReceived) {
        // The event is parsed with the stored stack version, so setBleStackVersion must be called
        // before this to take effect.
        final HCIEventPacket myEventPacket = new HCIEventPacket(msgReceived.getRaw(), bleStackVersion);
        respDecoded.setRaw(myEventPacket.getRawValue());
        respDecoded.setTimeReceived(LocalTime.now().toString());
        // cmdDecoded is null only with the response-only constructor; then no sent time is copied.
        if (cmdDecoded != null) {
            respDecoded.setTimeSent(cmdDecoded.getTimeSent());
        }
        final AciRespElement packetIndicator = new AciRespElement("HCI packet indicator", new byte[]{myEventPacket.getPacketType().getHciPacketType()}, myEventPacket.getPacketType().getHciPacketDescription(), "", "", "", "", "", "", Boolean.toString(false), Boolean.toString(false), Boolean.toString(false));

        final AciRespElement eventCode = new AciRespElement("Event_Code", new byte[]{myEventPacket.getEventcode()}, myEventPacket.getHCIEvent().getLiteral(), "", "", "", "", "", "", Boolean.toString(false), Boolean.toString(false), Boolean.toString(false));

        final AciRespElement parameterLength = new AciRespElement("Parameter_Total_Length", new byte[]{myEventPacket.getLengthOfParameters()}, "", "", "", "", "", "", "", Boolean.toString(false), Boolean.toString(false), Boolean.toString(false));

        // Each call appends another full set of elements to the same respDecoded; nothing is
        // cleared between responses.
        respDecoded.addAciPacketResp(packetIndicator);
        respDecoded.addAciPacketResp(eventCode);
        respDecoded.addAciPacketResp(parameterLength);

        // Parse parameters.

        for (final String eventParma : myEventPacket.getHCIEventParameterList()) {
            respDecoded.addAciPacketResp(new AciRespElement(eventParma, myEventPacket.getHCIEventValueList().pollFirst(), myEventPacket.getHCIEventLiteralList().pollFirst(), myEventPacket.getHCIEventInfoList().pollFirst()));
        }
    }

    /**
     * Get the HCI response decoded from msgReceived.
     *
     * @return Response of HCI.
     */
    public AciResp getRespDecoded() {
        return respDecoded;
    }

    /**
     * Get the raw value of the HCI command.
     *
     * @return Raw value of the HCI command.
     */
    public byte[] getRawValue() {
        return rawValue;
    }

    /**
     * Get the decoded HCI command.
     */
    public AciResp getCmdDecoded() {
        return cmdDecoded;
    }

    /**
     * Turn the HCI raw value into a HexString.
     *
     * @return Hexadecimal String representing the raw value of the HCI.
     */
    public String toString() {

        String rawToString = "";

        for (final byte byteValue : rawValue) {
            final int b = byteValue & 0xff;
            // Pads each byte to two lowercase hex digits: 0x0A becomes "0a", not "a".
            if (Integer.toHexString(b).length() == 1) {
                rawToString = rawToString + '0';
            }
            rawToString = rawToString + Integer.toHexString(b);
        }
        return rawToString;
    }

    /**
     * Only affects later decodeResp calls; the command packet and rawValue already built are not
     * rebuilt.
     */
    public void setBleStackVersion(final Version bleStackVersion) {
        this.bleStackVersion = bleStackVersion;
    }
}
