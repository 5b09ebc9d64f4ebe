package com.st.mtt.bletoolaciprotocol;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * HCIEvent Class
 * 
 * This class encode and modelize a HCI Event packet
 *
 */
public class HCIEventPacket {
    /**
     * logger reference
     */
    private static final Logger logger = LogManager.getLogger(HCICmdPacket.class.getName());

    /**
     * Value of the packet HCI Event, initiated by the constructor
     */
    private byte[] rawValue;

    /**
     * Type of the packet HCI Event, extracted by the constructor
     */
    private EHCIPacketIndicator packetType;

    /**
     * Event Code, extraccted by the constructor
     */
    private byte eventCode;

    /**
     * Length of the parameters (Raw packet without header)
     */
    private byte lengthOfParameters;

    /**
     * Parameters of the return command
     */
    private String[] returnParam;

    /**
     * Expected parameters of the raw
     */
    private String[] hciEventParameter;

    /**
     * Operation code
     */
    private byte[] opCode;

    /**
     * Event code (vendor specific)
     */
    private byte[] eCode;

    /**
     * Subevent code
     */
    private byte subEventCode;

    /**
     * Name of the command opcode
     */
    private String commandOpcode;

    /**
     * OGF of the HCI event (Operation group field)
     */
    private byte ogf;

    /**
     * OCF of the HCI event (Operation command field)
     */
    private byte ocf;

    /**
     * CGID if of the HAL event (Command group id field)
     */
    private byte cgid;

    /**
     * CID of the HAL event (Command id field)
     */
    private byte cid;

    /**
     * EGID of the HAL event (Event group id field)
     */
    private byte egid;

    /**
     * ID of the HAL event (Event id field)
     */
    private byte eid;

    /**
     * Enumerated HCI Event
     */
    private EHCIEvents hciEvent;

    /**
     * List of HCI Name Event Parameters
     */
    private LinkedList<String> hciEventParameterList;

    /**
     * List of HCI Event Parameters Values
     */
    private LinkedList<byte[]> hciEventValueList;

    /**
     * List of HCI Event Parameters Literal Values
     */
    private LinkedList<String> hciEventLiteralList;

    /**
     * List of HCI Event Parameters Description
     */
    private LinkedList<String> hciEventInfoList;

    /**
     * True if is associated to event parameter, false in the other case
     */
    private boolean returnParameter;

    /**
     * iterator for parsing of packet
     */
    private int iteratorRaw;

    /**
     * iterator for parsing of packet
     */
    private int iteratorLengthOfParameters;

    /**
     * String of the ByteTo String
     */
    private String byteToString;

    /**
     * Version of aci protocol and cube tool
     */
    private Version bleStackVersion;

    /**
     * Constructor of HCIPacket, the value is initialized at the beginning, then
     * retrieved other elements.
     * 
     * @param value
     *            Value of the packet HCI Event
     * @param pVersion
     *            Version of the project
     */
    public HCIEventPacket(byte[] value, Version pVersion) {
        this.bleStackVersion = pVersion;

        this.returnParameter = false;
        this.hciEventParameterList = new LinkedList<String>();
        this.hciEventValueList = new LinkedList<byte[]>();
        this.hciEventLiteralList = new LinkedList<String>();
        this.hciEventInfoList = new LinkedList<String>();

        this.rawValue = value;
        // Parsing position in rawValue. The header read leaves it at 3, the first parameter byte.
        iteratorRaw = 0;

        /** Encoders and initiators are launched */
        this.hciEventHeader();
        // Must follow the header read, which supplies eventCode and iteratorRaw at 3. Must precede
        // parameter parsing, because literalValue uses commandOpcode and the return readers use
        // returnParam.
        this.eventIdentify();
        // Moves iteratorRaw past the fixed parameters, so the return-parameter readers start where
        // these end.
        this.hciEventParameters();
        // Return parameters are parsed only when the event's parameter list contains a
        // Return_Parameters entry.
        if (returnParameter == true) {
            // LE meta and vendor events take their parameters from EHciEventParameters, which
            // allows sizing parameters. Other events read the command's return parameters from
            // EHciCmdParameters.
            if ((hciEvent == EHCIEvents.HCI_LE_META_EVENT) || hciEvent == EHCIEvents.HCI_VENDOR_EVENT) {
                returnEventAsynchronousParameters();
            } else {
                returnEventParametersFromCommand();
            }
        }
    }

    /**
     * Get value Raw
     * 
     * @return byte[] Value of the packet HCI Event.
     */
    public byte[] getRawValue() {
        return rawValue;
    }

    /**
     * Get Event Code
     * 
     * @return byte Event Code
     */
    public byte getEventcode() {
        return eventCode;
    }

    /**
     * Get enumerate Event code
     * 
     * @return HCIEvent Enumerate event
     */
    public EHCIEvents getHCIEvent() {
        return hciEvent;
    }

    /**
     * Get Packet Type
     * 
     * @return HCIPacketIndicator packet type
     */
    public EHCIPacketIndicator getPacketType() {
        return packetType;
    }

    /**
     * Get Length of parameters
     * 
     * @return byte Length of the parameters
     */
    public byte getLengthOfParameters() {
        return lengthOfParameters;
    }

    /**
     * Get List of parameters, values
     * 
     * @return LinkedList<byte []> List of parameters values
     */
    public LinkedList<byte[]> getHCIEventValueList() {
        return hciEventValueList;
    }

    /**
     * Get List of parameters
     * 
     * @return LinkedList<String> List of parameters
     */
    public LinkedList<String> getHCIEventParameterList() {
        return hciEventParameterList;
    }

    /**
     * Get List of info parameters
     * 
     * @return LinkedList<String> info parameters
     */
    public LinkedList<String> getHCIEventInfoList() {
        return hciEventInfoList;
    }

    /**
     * Get List of Literal parameters value
     * 
     * @return LinkedList<String> literal parameters
     */
    public LinkedList<String> getHCIEventLiteralList() {
        return hciEventLiteralList;
    }

    /**
     * Extract subevent code
     */
    private void subEventCode() {
        if (hciEventParameter != null) {
            for (int i = 0; i < hciEventParameter.length; i++) {
                if ("Subevent_code".equalsIgnoreCase(hciEventParameter[i])) {
                    // The offset is the entry's position in the list plus the 3-byte header. It
                    // matches the raw position only while every parameter before it is one byte
                    // long.
                    subEventCode = rawByteAt(i + iteratorRaw);
                }
            }
        }
    }

    /**
     * Extract opcode
     */
    private void opCode() {
        if (hciEventParameter != null) {
            for (int i = 0; i < hciEventParameter.length; i++) {
                if ("Command_Opcode".equalsIgnoreCase(hciEventParameter[i])) {
                    // The same offset rule applies here. The wire sends the low byte first, so
                    // opcode 0xFC0C arrives as 0x0C, 0xFC, giving opCode[0] = 0x0C and opCode[1] =
                    // 0xFC.
                    opCode = new byte[] { rawByteAt(i + iteratorRaw), rawByteAt(i + iteratorRaw + 1) };
                    // OCF must be set before CGID and CID, which are both derived from ocf.
                    ocf = ocfValue();
                    ogf = ogfValue();
                    // identify CID and CGID
                    cgid = cgidValue();
                    cid = cidValue();
                    logger.debug("OCF value : [" + formatByteValue(ocf) + "] OGF value : [" + formatByteValue(ogf)
                            + "] CGID value : [" + formatByteValue(cgid) + "] CID value : [" + formatByteValue(cid)
                            + "]");
                }
            }
        }
    }

    /**
     * Return OGF value
     * 
     * @return OGF value
     */
    private byte ogfValue() {
        // Takes the upper six bits of the high byte. The mask drops the sign bits that >> copies
        // in from a negative byte, so 0xFC gives 0x3F.
        return (byte) (((opCode[1] >> 2) & 0x3f));
    }

    /**
     * Return OCF value
     * 
     * @return OCF value
     */
    private byte ocfValue() {
        // Only the low byte of the opcode is kept.
        return (byte) (opCode[0] & 0xFF);
    }

    /**
     * Return CGID value
     * 
     * @return CGID value
     */
    private byte cgidValue() {
        // CGID is opcode bits 7 to 9: bit 7 of the low byte plus bits 0 and 1 of the high byte
        // moved up one place. Opcode 0xFE81 (bytes 0x81, 0xFE) gives 1 + 4 = 5.
        return (byte) (((ocf >> 7) & 1) + ((opCode[1] << 1) & 6));
    }

    /**
     * Return CID value
     * 
     * @return CID value
     */
    private byte cidValue() {
        // CID is opcode bits 0 to 6, so 0xFE81 gives 1.
        return (byte) (ocf & 127);
    }

    /**
     * Extract eCode
     */
    private void eCode() {
        if (hciEventParameter != null) {
            for (int i = 0; i < hciEventParameter.length; i++) {
                if ("Ecode".equalsIgnoreCase(hciEventParameter[i])) {
                    // Uses the same offset rule and byte order as the command opcode.
                    eCode = new byte[] { rawByteAt(i + iteratorRaw), rawByteAt(i + iteratorRaw + 1) };
                }
            }
            egid = egidValue();
            eid = eidValue();
            logger.debug("EGID value : [" + formatByteValue(egid) + "] EID value : [" + formatByteValue(eid) + "]");

        }
    }

    /**
     * Return EGID value
     * 
     * @return EGID value
     */
    private byte egidValue() {
        // Same layout as OGF: the upper six bits of the second byte, with the mask removing sign
        // extension.
        return (byte) (((eCode[1] >> 2) & 0x3f));
    }

    /**
     * Return EID value
     * 
     * @return EID value
     */
    private byte eidValue() {
        // Same layout as OCF: the first byte.
        return (byte) (eCode[0] & 0xFF);
    }

    /**
     * Extract Header HCI value
     */
    private void hciEventHeader() {
        // Header layout: byte 0 is the packet indicator, byte 1 the event code, byte 2 the
        // parameter length.
        packetType = EHCIPacketIndicator.getPacketIndicator(rawByteAt(0));
        iteratorRaw++;
        eventCode = rawByteAt(1);
        iteratorRaw++;
        lengthOfParameters = rawByteAt(2);
        // Unsigned copy of the length byte, so 0xFF counts as 255 rather than -1. It counts down
        // as bytes are consumed. It can drop below zero when the declared parameters are longer
        // than the length byte.
        iteratorLengthOfParameters = rawByteAt(2) & 0xFF;

        iteratorRaw++;
    }

    /**
     * Return the byte of the raw packet at the given index, or 0 if the packet
     * is shorter than that
     * 
     * @param index
     *            index in the raw packet
     * @return byte value
     */
    private byte rawByteAt(int index) {
        // Reads past the end, or from a null packet, yield 0. A truncated packet therefore parses
        // with zero-filled fields instead of throwing.
        return (rawValue != null && index >= 0 && index < rawValue.length) ? rawValue[index] : 0;
    }

    /**
     * Extract HCI event parameters
     */
    private void hciEventParameters() {
        for (int i = 0; (hciEventParameter != null) && (i < hciEventParameter.length); i++) {

            if ("Return_Parameters".equalsIgnoreCase(hciEventParameter[i])) {
                returnParameter = true;
            } else {
                // Each name must match an EHciCmdParameters constant exactly, or valueOf throws.
                // The name, value, literal and info lists each gain one entry per parameter here.
                hciEventParameterList.add(EHciCmdParameters.valueOf(hciEventParameter[i]).getName());
                byte[] hciEventParameterRaw = new byte[EHciCmdParameters.valueOf(hciEventParameter[i]).getLength()];
                // Bytes are stored in reverse, so the first wire byte lands last. A 2-byte
                // parameter sent as 0x0C, 0xFC is stored as {0xFC, 0x0C}.
                for (int j = EHciCmdParameters.valueOf(hciEventParameter[i]).getLength(); j > 0; j--) {
                    hciEventParameterRaw[j - 1] = (byte) (0xFF & rawByteAt(iteratorRaw));
                    iteratorRaw++;
                    iteratorLengthOfParameters--;
                }
                hciEventValueList.add(hciEventParameterRaw);

                literalValue(EHciCmdParameters.valueOf(hciEventParameter[i]).getName(), hciEventParameterRaw);

                hciEventInfoList.add(EHciCmdParameters.valueOf(hciEventParameter[i]).getInfo());

                logger.debug(" Parameter name: " + hciEventParameter[i] + " - Value: "
                        + byteToString(hciEventParameterRaw));
            }
        }
    }

    /**
     * Extract HCI return parameter, from the command
     */
    private void returnEventParametersFromCommand() {
        /** Variable to stop the acquisition of returned parameters */
        boolean continueReturnParamAcquisition = true;

        /** Gives parameters returned by the command */
        for (int i = 0; (returnParam != null) && (continueReturnParamAcquisition == true) && (i < returnParam.length); i++) {
            hciEventParameterList.add(EHciCmdParameters.valueOf(returnParam[i]).getName());

            // A parameter whose info text equals the PARAM_CODE_UNKNOW constant name is treated as
            // unused. It gets a single zero byte, consumes nothing and adds no literal entry.
            if (!EHciCmdParameters.PARAM_CODE_UNKNOW.name()
                    .equalsIgnoreCase(EHciCmdParameters.valueOf(returnParam[i]).getInfo())) {
                /** Assignment of the deadline variable */
                int lengthOfTable;
                // The length is capped to the bytes the length byte still declares, so a 6-byte
                // parameter with 2 bytes left gives a 2-byte array. Math.max stops a negative
                // remainder from sizing a negative array.
                if ((EHciCmdParameters.valueOf(returnParam[i]).getLength() & 0xFF) > iteratorLengthOfParameters) {
                    lengthOfTable = Math.max(iteratorLengthOfParameters, 0);
                } else {
                    lengthOfTable = ((EHciCmdParameters.valueOf(returnParam[i]).getLength() & 0xFF));
                }

                /** Creating an array of bytes to add returned parameter */
                byte[] hciReturnParamRaw = new byte[lengthOfTable];

                /** Assignment of the values of the parameters */
                for (; lengthOfTable > 0; lengthOfTable--) {
                    // Reading stops at the end of the packet or of the declared length, and unread
                    // slots stay 0. Bytes are stored reversed, as for the fixed parameters.
                    if ((iteratorRaw < rawValue.length) && (iteratorLengthOfParameters > 0)) {
                        hciReturnParamRaw[lengthOfTable - 1] = (byte) (rawValue[iteratorRaw]);
                        iteratorRaw++;
                        iteratorLengthOfParameters--;

                        logger.debug("iterator raw :" + iteratorRaw + " - iterator Length of param:"
                                + iteratorLengthOfParameters);
                    }
                }

                /** Adding parameter into list */
                hciEventValueList.add(hciReturnParamRaw);

                literalValue(EHciCmdParameters.valueOf(returnParam[i]).getName(), hciReturnParamRaw);

                logger.debug("HCIEventPacket : - Value of return parameter: ["
                        + EHciCmdParameters.valueOf(returnParam[i]).name() + "] - Index : [" + i + "] - Length : ["
                        + (EHciCmdParameters.valueOf(returnParam[i]).getLength() & 0xFF) + "] - Parameter value: ["
                        + byteToString(hciReturnParamRaw) + "] - Raw length: [" + ((byte) (rawValue.length) & 0xFF)
                        + "] - Raw Value from UART: [" + byteToString(this.rawValue) + "]");
            } else /**
                    * Not Used Parameter
                    */
            {
                hciEventValueList.add(new byte[] { (byte) 0 });
            }

            // The info list gains an entry for every parameter, known or not, so it stays aligned
            // with the name and value lists. The literal list does not.
            hciEventInfoList.add(EHciCmdParameters.valueOf(returnParam[i]).getInfo());

        }
    }

    /**
     * Extract HCI return parameter, from event asynchronous
     */
    private void returnEventAsynchronousParameters() {

        /** Variable to stop the acquisition of returned parameters */
        boolean continueReturnParamAcquisition = true;

        /** Length of parameter size with sizing parameters */
        int nextSizeParam = 0;

        /** Name of the parameter size with sizing parameters */
        String nameOfParamSizing = null;

        /** Gives parameters returned by the command */
        for (int i = 0; (returnParam != null) && (continueReturnParamAcquisition == true) && (i < returnParam.length); i++) {

            hciEventParameterList.add(EHciEventParameters.valueOf(returnParam[i]).getName());

            if (!EHciEventParameters.PARAM_CODE_UNKNOW.name()
                    .equalsIgnoreCase(EHciEventParameters.valueOf(returnParam[i]).getInfo())) {
                /**
                 * Check the good reception of the event does not contain an
                 * error code (success only)
                 */
                if ("Status".equalsIgnoreCase(EHciEventParameters.valueOf(returnParam[i]).getName())) {
                    // Peeks at the status byte at the current position without consuming it.
                    ErrorCode StatusCode = new ErrorCode(0xFF & (int) rawByteAt(iteratorRaw));

                    if ((("Status").equalsIgnoreCase(EHciEventParameters.valueOf(returnParam[i]).getName()))
                            && (!("SUCCESS").equalsIgnoreCase(StatusCode.getErrorCode()))) {
                        // A non-success status only logs a warning. The remaining parameters are
                        // still parsed.
                        continueReturnParamAcquisition = true;
                        logger.warn("!!! The status of return command is not success !!! ");
                    }

                }

                /** Assignment of the deadline variable */
                int lengthOfTable;
                // A preceding sizing parameter fixes this length, for this one parameter only.
                // Unlike the declared length, it is not capped by the remaining length byte. The
                // read loop still stops at the packet end.
                if (nameOfParamSizing != null) {
                    lengthOfTable = nextSizeParam;
                    nameOfParamSizing = null;
                } else if ((EHciEventParameters.valueOf(returnParam[i]).getLength() & 0xFF) > iteratorLengthOfParameters) {
                    lengthOfTable = Math.max(iteratorLengthOfParameters, 0);
                } else {
                    lengthOfTable = ((EHciEventParameters.valueOf(returnParam[i]).getLength() & 0xFF));
                }

                byte[] hciReturnParamRaw; // array of bytes to add returned
                                          // parameter
                if (lengthOfTable != 0) {
                    /** Creating an array of bytes to add returned parameter */
                    hciReturnParamRaw = new byte[lengthOfTable];

                    /** Assignment of the values of the parameters */
                    for (; lengthOfTable > 0; lengthOfTable--) {
                        if ((iteratorRaw < rawValue.length) && (iteratorLengthOfParameters > 0)) {
                            hciReturnParamRaw[lengthOfTable - 1] = (byte) (rawValue[iteratorRaw]);
                            iteratorRaw++;
                            iteratorLengthOfParameters--;

                            logger.debug("iterator raw :" + iteratorRaw + " - iterator Length of param:"
                                    + iteratorLengthOfParameters);
                        }
                    }

                    /** Adding parameter into list */
                    hciEventValueList.add(hciReturnParamRaw);

                    /**
                     * If it is a dimensioning variable
                     */
                    if (EHciEventParameters.valueOf(returnParam[i]).getSizingParam() != null) {
                        // Element 0 is the last byte read because of the reversal, so for a
                        // one-byte count it is the count itself. A count of 5 makes the next
                        // parameter read 5 bytes.
                        nextSizeParam = (int) (hciReturnParamRaw[0]) & 0xFF;
                        nameOfParamSizing = EHciEventParameters.valueOf(returnParam[i]).getSizingParam();
                    }

                    literalValue(EHciEventParameters.valueOf(returnParam[i]).getName(), hciReturnParamRaw);

                } else {
                    // A zero length, such as one from a sizing count of 0, stores a single zero
                    // byte instead of an empty array and consumes nothing.
                    hciReturnParamRaw = new byte[] { (byte) 0 };
                    hciEventValueList.add(hciReturnParamRaw);

                    literalValue(EHciEventParameters.valueOf(returnParam[i]).getName(), hciReturnParamRaw);
                }

                logger.debug("HCIEventPacket : - Value of return parameter: ["
                        + EHciEventParameters.valueOf(returnParam[i]).name() + "] - Index : [" + i + "] - Length : ["
                        + (EHciEventParameters.valueOf(returnParam[i]).getLength() & 0xFF) + "] - Parameter value: ["
                        + byteToString(hciReturnParamRaw) + "] - Raw length: [" + ((byte) (rawValue.length) & 0xFF)
                        + "] - Raw Value from UART: [" + byteToString(this.rawValue) + "]");
            } else /**
                    * Not Used Parameter
                    */
            {
                hciEventValueList.add(new byte[] { (byte) 0 });

            }

            hciEventInfoList.add(EHciEventParameters.valueOf(returnParam[i]).getInfo());

        }

    }

    /**
     * Add the literal value for specific parameter
     * 
     * @param returnParamValue
     *            name of the return parameter
     * @param valueOfRaw
     *            value of the parameter
     */
    private void literalValue(String returnParamValue, byte[] valueOfRaw) {

        if (returnParamValue == EHciCmdParameters.STATUS.getName() && valueOfRaw.length > 0) {
            hciEventLiteralList.add(new ErrorCode(((int) valueOfRaw[0]) & 0xFF).getErrorCode());
        } else if (EHciEventParameters.ERROR_CODE_RESP.getName().equalsIgnoreCase(returnParamValue)
                && valueOfRaw.length > 0) {
            hciEventLiteralList.add(new ErrorCodeATT(((int) valueOfRaw[0]) & 0xFF).getErrorCode());
        } else if ((EHciCmdParameters.COMMAND_OPCODE.getName().equalsIgnoreCase(returnParamValue))
                || (EHciCmdParameters.ECODE.getName().equalsIgnoreCase(returnParamValue))
                || (EHciCmdParameters.SUBEVENT_CODE.getName().equalsIgnoreCase(returnParamValue))) {
            // These three take the name resolved in eventIdentify, which is why eventIdentify runs
            // before parameter parsing.
            hciEventLiteralList.add(commandOpcode);
        } else {
            // Other parameters get an empty string, so every known parameter has a literal entry.
            hciEventLiteralList.add("");
        }
    }

    /**
     * Identifies the event type to know the expected parameters.
     */
    private void eventIdentify() {
        /** Enumeration of the event */
        hciEvent = EHCIEvents.getEvent(eventCode);

        /**
         * Parameters expected by the event or the event command coming
         * associated
         */
        hciEventParameter = hciEvent.getEventParameters();

        /** Look for the opcode for the corresponding parameter */
        if (hciEvent == EHCIEvents.HCI_LE_META_EVENT) {
            subEventCode();
        } else if (hciEvent == EHCIEvents.HCI_VENDOR_EVENT) {
            eCode();
        } else {
            opCode();
        }

        /** Initialization of the parameter List of return */
        if (hciEvent == EHCIEvents.HCI_VENDOR_EVENT) {
            // Vendor events are resolved by event group, then by event id within that group. An
            // unmatched group leaves returnParam and commandOpcode null, so no return parameters
            // are parsed.
            switch (EEGIDValue.getCGIDName(egid)) {
            case "HAL":
                returnParam = EHalEvent.valueOf(EHalEvent.getECodeName(egid, eid)).getEventParam();
                commandOpcode = EHalEvent.getECodeName(egid, eid);
                break;

            case "GAP":
                returnParam = EGAPEvent.valueOf(EGAPEvent.getECodeName(egid, eid)).getEventParam();
                commandOpcode = EGAPEvent.getECodeName(egid, eid);
                break;

            case "GATT":
                returnParam = EGATTEvent.valueOf(EGATTEvent.getECodeName(egid, eid)).getEventParam();
                commandOpcode = EGATTEvent.getECodeName(egid, eid);
                break;

            case "L2CAP":
                returnParam = EL2CAPEvent.valueOf(EL2CAPEvent.getECodeName(egid, eid)).getEventParam();
                commandOpcode = EL2CAPEvent.getECodeName(egid, eid);
                break;

            default:
                logger.info("!!!!!!!! WARNING !!!!!!! - " + ECGIDValue.getCGIDName(egid) + " - Controler not found");
                break;
            }
        } else if (hciEvent == EHCIEvents.HCI_LE_META_EVENT) {
            // LE meta events are resolved from the event code and the subevent code read earlier.
            returnParam = EHCIEventsLeMeta
                    .valueOf(EHCIEventsLeMeta.getEventName(eventCode, subEventCode)).getEventParameters();
            commandOpcode = EHCIEventsLeMeta.getEventName(eventCode, subEventCode);
        } else if (ogf == EOFGValue.VENDOR_SPECIFIC_COMMANDS.getOGF()) {
            // An unmatched group leaves returnParam and commandOpcode null.
            switch (ECGIDValue.getCGIDName(cgid)) {
            case "HAL":
                returnParam = EHalCmd
                        .valueOf(EHalCmd.getOpCodeName(cgid, cid, bleStackVersion)).getEventParam();
                commandOpcode = EHalCmd.valueOf(EHalCmd.getOpCodeName(cgid, cid, bleStackVersion))
                        .getName();
                break;
            case "GAP":
                returnParam = EGAPCmd
                        .valueOf(EGAPCmd.getOpCodeName(cgid, cid, bleStackVersion)).getEventParam();
                commandOpcode = EGAPCmd.valueOf(EGAPCmd.getOpCodeName(cgid, cid, bleStackVersion))
                        .getName();
                break;
            case "GATT":
                returnParam = EGATTCmd
                        .valueOf(EGATTCmd.getOpCodeName(cgid, cid, bleStackVersion)).getEventParam();
                commandOpcode = EGATTCmd.valueOf(EGATTCmd.getOpCodeName(cgid, cid, bleStackVersion))
                        .getName();
                break;
            case "L2CAP":
                returnParam = EL2CAPCmd
                        .valueOf(EL2CAPCmd.getOpCodeName(cgid, cid, bleStackVersion)).getEventParam();
                commandOpcode = EL2CAPCmd.valueOf(EL2CAPCmd.getOpCodeName(cgid, cid, bleStackVersion))
                        .getName();
                break;

            default:
                logger.warn("!!!!!!!! WARNING !!!!!!! - " + ECGIDValue.getCGIDName(cgid) + " - Controler not found");
                break;
            }
        } else {
            // All other commands are resolved by OGF and OCF for the stack version.
            returnParam = EHciCmd.valueOf(EHciCmd.getOpCodeName(ogf, ocf, bleStackVersion))
                    .getEventParam();
            commandOpcode = EHciCmd.valueOf(EHciCmd.getOpCodeName(ogf, ocf, bleStackVersion))
                    .getName();
        }
    }

    /**
     * function to convert byte array to string
     * 
     * @param theByte
     *            byte Array
     * @return concatenated decimal values of the bytes
     */
    private String byteToString(byte[] theByte) {

        StringBuilder bld = new StringBuilder();
        // Joins signed decimal values with no separator, so {0x0C, 0xFC} gives "12-4".
        for (int i = 0; i < theByte.length; i++) {
            bld.append(theByte[i]);
        }
        return bld.toString();
    }

    /**
     * function to convert a byte to string format 0x00
     * 
     * @param byteParam
     *            byte param
     * @return formatted hexadecimal string
     */
    private String formatByteValue(byte byteParam) {
        // A negative byte prints as its unsigned two-digit value, so -4 gives "0xFC".
        return String.format("0x%02X", byteParam);
    }
}
