package com.st.mtt.bletoolaciprotocol;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Defines an HCI command packet.
 * Contains indicator, opCode, nbParam
 *
 */

public class HCICmdPacket {
  private final static Logger logger = LogManager.getLogger(HCICmdPacket.class.getName());
    
    private byte cgid;
    private byte cid;

    private byte[] opCode; // [OGF + CGID bits, OCF]
    private byte ogf;  // specific to cmd
    private byte ocf;  // specific to cmd

    private String[] cmdParam; // List of name of the parameters
    private String[] cmdParamName; // Name of the parameters in the array
    private String nameOfCommand;
    private EHCIPacketIndicator packetType;
    private LinkedList<String> hciCmdParameterList, hciCmdInfoList, hciCmdDefaultValueList, hciCmdMaxValueList, hciCmdMinValueList, hciCmdPickListValueList, hciCmdEscapeValueList, hciCmdIsEditableList, hciCmdIsNeedCheckList, hciCmdIsEnumerableList, hciCmdTypeOfValueList;
    private LinkedList<byte[]> hciCmdValueList;
    private LinkedList<String> hciCmdLiteralList;
    private byte[] rawParam;
    private byte[] rawParamValueFormated;
    private String byteToString;
    private int iteratorRaw;

    /**
     * Constructs a new {@code HCI Cmd Packet} from a HAL command.
     */
    public HCICmdPacket(EHalCmd cmd, byte[] param, Version bleStackVersion) {
      /*
       * In case of selector version, find the right command (by its name) for the current selected version
       */
      if (cmd.isVersionSelector()) {
        // No break: if several entries share the name and are compatible, the last one in
        // declaration order wins.
        for (EHalCmd cmdIt : EHalCmd.values()) {
          if (cmd.getName().equals(cmdIt.getName()) && cmdIt.isCompatible(bleStackVersion)) {
            cmd = cmdIt;
          }
        }
      }
      
      if (cmd.isVersionSelector()) {
        // Only logged; construction goes on with the selector entry's own OGF, ids and parameters.
        logger.error("No command found for this selector" + cmd.name());
      }
      
        packetType = cmd.getPacketType();

        ogf = cmd.getOGF();
        cid = cmd.getCID();
        cgid = cmd.getCGID();
        // vendorOCF also assigns the ocf field. Both ocf and cgid must be set before opCodeVS,
        // which reads both fields.
        ocf = vendorOCF(cmd.getCGID(), cmd.getCID());

        cmdParam = cmd.getCmdParam();
        cmdParamName = cmd.getCmdParamName();

        opCode = opCodeVS();

        nameOfCommand = cmd.getName();
        rawParam = param;
        iteratorRaw = 0;

        // With no parameter names the value lists stay null and numberOfParam returns 0.
        if (cmdParam != null) {
            hciCmdParameters();
        }
    }

    /**
     * Constructs a new {@code HCI Cmd Packet} from a GAP command.
     */
    public HCICmdPacket(EGAPCmd cmd, byte[] param, Version bleStackVersion) {
      /*
       * In case of selector version, find the right command (by its name) for the current selected version
       */
      if (cmd.isVersionSelector()) {
        // Same last-match rule as the HAL constructor.
        for (EGAPCmd cmdIt : EGAPCmd.values()) {
          if (cmd.getName().equals(cmdIt.getName()) && cmdIt.isCompatible(bleStackVersion)) {
            cmd = cmdIt;
          }
        }
      }
      
      if (cmd.isVersionSelector()) {
        logger.error("No command found for this selector" + cmd.name());
      }
      
      packetType = cmd.getPacketType();

        ogf = cmd.getOGF();
        cid = cmd.getCID();
        cgid = cmd.getCGID();
        ocf = vendorOCF(cmd.getCGID(), cmd.getCID());

        cmdParam = cmd.getCmdParam();
        cmdParamName = cmd.getCmdParamName();

        opCode = opCodeVS();

        nameOfCommand = cmd.getName();
        rawParam = param;
        iteratorRaw = 0;

        if (cmdParam != null) {
            hciCmdParameters();
        }
    }

    /**
     * Constructs a new {@code HCI Cmd Packet} from a GATT command.
     */
    public HCICmdPacket(EGATTCmd cmd, byte[] param, Version bleStackVersion) {
      /*
       * In case of selector version, find the right command (by its name) for the current selected version
       */
      if (cmd.isVersionSelector()) {
        // Same last-match rule as the HAL constructor.
        for (EGATTCmd cmdIt : EGATTCmd.values()) {
          if (cmd.getName().equals(cmdIt.getName()) && cmdIt.isCompatible(bleStackVersion)) {
            cmd = cmdIt;
          }
        }
      }
      
      if (cmd.isVersionSelector()) {
        logger.error("No command found for this selector" + cmd.name());
      }
      
      packetType = cmd.getPacketType();

        ogf = cmd.getOGF();
        cid = cmd.getCID();
        cgid = cmd.getCGID();
        ocf = vendorOCF(cmd.getCGID(), cmd.getCID());

        cmdParam = cmd.getCmdParam();
        cmdParamName = cmd.getCmdParamName();

        opCode = opCodeVS();

        nameOfCommand = cmd.getName();
        rawParam = param;
        iteratorRaw = 0;

        if (cmdParam != null) {
            hciCmdParameters();
        }
    }

    /**
     * Constructs a new {@code HCI Cmd Packet} from an L2CAP command.
     */
    public HCICmdPacket(EL2CAPCmd cmd, byte[] param, Version bleStackVersion) {
        /*
       * In case of selector version, find the right command (by its name) for the current selected version
       */
      if (cmd.isVersionSelector()) {
        // Same last-match rule as the HAL constructor.
        for (EL2CAPCmd cmdIt : EL2CAPCmd.values()) {
          if (cmd.getName().equals(cmdIt.getName()) && cmdIt.isCompatible(bleStackVersion)) {
            cmd = cmdIt;
          }
        }
      }
      
      if (cmd.isVersionSelector()) {
        logger.error("No command found for this selector" + cmd.name());
      }      
        packetType = cmd.getPacketType();

        ogf = cmd.getOGF();
        cid = cmd.getCID();
        cgid = cmd.getCGID();
        ocf = vendorOCF(cgid, cid);

        cmdParam = cmd.getCmdParam();
        cmdParamName = cmd.getCmdParamName();

        opCode = opCodeVS();

        nameOfCommand = cmd.getName();
        rawParam = param;
        iteratorRaw = 0;

        if (cmdParam != null) {
            hciCmdParameters();
        }
    }

    /**
     * Constructs a new {@code HCI Cmd Packet} from a standard HCI command.
     */
    public HCICmdPacket(EHciCmd cmd, byte[] param, Version bleStackVersion) {
        
        /*
         * In case of selector version, find the right command (by its name) for the current selected version
         */
        if (cmd.isVersionSelector()) {
          // Same last-match rule as the HAL constructor.
          for (EHciCmd cmdIt : EHciCmd.values()) {
            if (cmd.getName().equals(cmdIt.getName()) && cmdIt.isCompatible(bleStackVersion)) {
              cmd = cmdIt;
            }
          }
        }
      
        if (cmd.isVersionSelector()) {
          logger.error("No command found for this selector "+ cmd.name());
        }
        
        packetType = cmd.getPacketType();

        // Standard commands take the OCF directly; cgid and cid stay 0, and opCode() does not read
        // them.
        ocf = cmd.getOCF();
        ogf = cmd.getOGF();

        cmdParam = cmd.getCmdParam();
        cmdParamName = cmd.getCmdParamName();

        opCode = opCode();

        nameOfCommand = cmd.getName();
        rawParam = param;
        iteratorRaw = 0;

        if (cmdParam != null) {
            hciCmdParameters();
        }
    }

    /**
     * Get the HCI command opCode with two byte indicating ogf/ocf
     *
     * @return an array of two byte containing the opCode
     */
    public byte[] getOpcode() {
        return opCode;
    }

    /**
     * Get the number of parameters required by this command.
     *
     * @return Number of parameters required by this command.
     */
    public int numberOfParam() {
        if (cmdParam == null) {
            return 0;
        } else {
            return cmdParam.length;
        }
    }

    /**
     * Get parameters of the command.
     *
     * @return the parameters of the command.
     */
    public byte[] getParam() {
        return rawParam;
    }

    /**
     * Get the HCI packet indicator used by this command.
     *
     * @return HCI packet indicator used by this command.
     */
    public EHCIPacketIndicator getPacketType() {
        return packetType;
    }

    /**
     * Get the name of the command.
     *
     * @return the name of the command.
     */
    public String getNameOfCommand() {
        return nameOfCommand;
    }

    /**
     * Get the value of the command parameters.
     *
     * @return the value of the command parameters.
     */
    public LinkedList<byte[]> getHCICmdValueList() {
        return hciCmdValueList;
    }

    /**
     * Get the parameters of the HCI command.
     *
     * @return parameters of the HCI command.
     */
    public LinkedList<String> getHCICmdParameterList() {
        return hciCmdParameterList;
    }

    /**
     * Get the literal values of the HCI command parameters.
     *
     * @return literal values of the HCI command parameters.
     */
    public LinkedList<String> getHCICmdLiteralList() {
        return hciCmdLiteralList;
    }

    /**
     * Get the info about HCI command parameters as a String list.
     *
     * @return a String list which represent the info of the HCI command parameters.
     */
    public LinkedList<String> getHCICmdInfoList() {
        return hciCmdInfoList;
    }

    /**
     * Get the default value of the parameters.
     *
     * @return the default value of the parameters.
     */
    public LinkedList<String> getHCICmdDefaultValue() {
        return hciCmdDefaultValueList;
    }

    /**
     * Get the minimum value of the parameters.
     *
     * @return the minimum value of the parameters.
     */
    public LinkedList<String> getHCICmdMinVlaue() {
        return hciCmdMinValueList;
    }

    /**
     * Get the maximum value of the parameters.
     *
     * @return the maximum value of the parameters.
     */
    public LinkedList<String> getHCICmdMaxValue() {
        return hciCmdMaxValueList;
    }

    /**
     * Get the entry pickList of the parameters.
     *
     * @return the entry pickList of the parameters.
     */
    public LinkedList<String> getHCICmdPickListValue() {
        return hciCmdPickListValueList;
    }

    /**
     * Get the opCode of the command
     * The opcode is composed of ogf/ocf
     *
     * @return opCode of the command
     */
    private byte[] opCode() {
        opCode = new byte[2];

        // The least significant 10 bits define the OpCode command field (OCF),
        // the most significant 6 bits define the OpCode group field (OGF).
        // OGF = Bits 10-15, OCF = Bits 0-9

        // Command OGF
        // Shift the 6 bits of ogf by 2 and keep only those 6 bits.
        opCode[0] = (byte) ((ogf << 2) & (0xFF - 0x03));

        // Only the low 8 bits of the OCF are kept; OCF bits 8-9 never reach opCode[0]. Example:
        // ogf 0x08, ocf 0x06 gives opCode 20 06, sent as 06 20.
        opCode[1] = (byte) (ocf & 0xff);

        return opCode;
    }

    /**
     * Get the opCode of the command
     * The opcode is composed of ogf/ocf
     *
     * @return opCode of the command
     */
    private byte[] opCodeVS() {
        // Worked example with ogf 0x3F, cgid 3, cid 5: vendorOCF gives 0x80 + 0x05 = 0x85 and
        // opCode[0] = 0xFC + (3 >> 1) = 0xFD, so opCode is FD 85. cgid bit 0 lands in the OCF byte
        // and cgid bits 1-2 in the two cleared low bits of opCode[0]; a cgid above 7 would add
        // into the OGF bits.
        opCode = new byte[2];

        // The least significant 10 bits define the OpCode command field (OCF),
        // the most significant 6 bits define the OpCode group field (OGF).
        // OGF = Bits 10-15, Command Id and Command group Id = Bits 0-9

        // Command OGF plus the upper bits of the command group id
        opCode[0] = (byte) ((ogf << 2 & (0xFF - 0x03)) + (cgid >> 1));

        opCode[1] = (byte) (ocf & 0xff);

        return opCode;
    }

    /**
     * Get the ocf of the command
     * The ocf is composed of Command ID and command group ID.
     *
     * @return the ocf of the command
     */
    private byte vendorOCF(byte cgid, byte cid) {
        // Command_Group_Id coded on the MSB,
        // Command_Id coded on the LSB.
        // Set the lsb of cgid (command group id) on the most significant bit + last seven bit of cid (command_id) in the rest.
        ocf = (byte) (((cgid << 7) & 0x80) + (cid & 0x7F));
        // Only cid bits 0-6 are kept, so cid 0x85 yields the same low bits as 0x05.
        return ocf;
    }

    /**
     * Parse parameters of the command.
     * <p>
     * For each parameter the parse, this method own to:
     * - Affect the proper description from the HCI specs.
     * - Affect the proper value from the PacketInterface.
     * - Affect the proper info about parameter from the HCI specs.
     * - Affect the proper default value from the HCI specs.
     */
    private void hciCmdParameters() {
        // Parse parameters of the command and set values in parameter List.
        // Get the name, the value, reflect the name of the mnemonic into it, add info and default value
        int lengthOfFormatedRaw = 0;
        byte[] hciCmdParameterRaw;
        byte[] hciCmdParameterRawByDefault;
        // Fixed 1024-byte buffer: the formatted parameters must total at most 1024 bytes or
        // arraycopy throws. Bytes past the written length stay 0.
        rawParamValueFormated = new byte[1024];

        hciCmdParameterList = new LinkedList<>();
        hciCmdValueList = new LinkedList<>();
        hciCmdInfoList = new LinkedList<>();
        hciCmdDefaultValueList = new LinkedList<>();
        hciCmdMaxValueList = new LinkedList<>();
        hciCmdMinValueList = new LinkedList<>();
        hciCmdPickListValueList = new LinkedList<>();
        hciCmdEscapeValueList = new LinkedList<>();
        hciCmdIsEditableList = new LinkedList<>();
        hciCmdIsNeedCheckList = new LinkedList<>();
        hciCmdIsEnumerableList = new LinkedList<>();
        hciCmdTypeOfValueList = new LinkedList<>();
        int i, j, iteratorFormatedRaw, parameterPreviousLength = 0;
        // Every iteration appends exactly one entry to each list, keeping all of them
        // index-aligned with cmdParamName; HCI.decodeCmd polls them in lockstep and relies on
        // this.
        for (i = 0; i < cmdParam.length; i++) {
            hciCmdParameterList.add(cmdParamName[i]); // Get name of parameter in the format of the mnemonic
            final EHciCmdParameters cmdParameterLength = EHciCmdParameters.valueOf(cmdParam[i]);
            // Get the parameters; the size depends on a previous "variable size" parameter when a selector is set
            if ((cmdParameterLength.getparamSelector() != null) && !("variable size".equals(cmdParameterLength.getparamSelector()[0][0])) && !("0x01".equals(cmdParameterLength.getparamSelector()[0][0]))) {
                // A selector-sized parameter takes its length from the first byte of the latest
                // "variable size" parameter; a table multiplies it by the element length, e.g.
                // count 3 with element length 6 gives 18 bytes. The result is masked to 0..255,
                // and with no earlier "variable size" parameter it is 0.
                if ("table".equalsIgnoreCase(cmdParameterLength.getTypeOfValue())) {
                    hciCmdParameterRawByDefault = new byte[(parameterPreviousLength * cmdParameterLength.getLength()) & 0xFF];
                } else {
                    hciCmdParameterRawByDefault = new byte[parameterPreviousLength & 0xFF];
                }
            } else {
                hciCmdParameterRawByDefault = new byte[cmdParameterLength.getLength() & 0xFF];
            }
            hciCmdInfoList.add(cmdParameterLength.getInfo()); // Get info
            iteratorFormatedRaw = 0;
            for (j = 0; j < hciCmdParameterRawByDefault.length; j++) {
                // Once the caller's bytes run out, this and every later parameter are zero-filled;
                // iteratorRaw keeps advancing, so later parameters never read input again.
                // rawParam must not be null here.
                if (iteratorRaw < rawParam.length) {
                    hciCmdParameterRawByDefault[j] = (byte) (rawParam[iteratorRaw] & 0xFF);
                    iteratorFormatedRaw++;
                    iteratorRaw++;
                } else {
                    hciCmdParameterRawByDefault[j] = (byte) 0x00;
                    iteratorFormatedRaw++;
                    iteratorRaw++;
                }
            }
            // iteratorFormatedRaw always ends equal to the default array length, so this is a full
            // copy.
            hciCmdParameterRaw = new byte[iteratorFormatedRaw];
            System.arraycopy(hciCmdParameterRawByDefault, 0, hciCmdParameterRaw, 0, iteratorFormatedRaw);
            if ((cmdParameterLength.getparamSelector() != null) && ("variable size".equals(cmdParameterLength.getparamSelector()[0][0]))) {
                // Reads the first byte, so a "variable size" parameter must be at least one byte
                // long or this throws.
                parameterPreviousLength = hciCmdParameterRaw[0] & 0xFF;
            }

            hciCmdValueList.add(hciCmdParameterRaw);
            // Get default value
            hciCmdDefaultValueList.add(EHciCmdParameters.valueOf(cmdParam[i]).getDefaultValue());
            final StringBuilder maxValue = new StringBuilder("");
            // Get max value
            if (((EHciCmdParameters.valueOf(cmdParam[i]).getLength() & 0xFF) == 255) || "table".equalsIgnoreCase(cmdParameterLength.getTypeOfValue())) {
                final StringBuilder maxValueTmp = new StringBuilder("0xFF");
                for (int k = 1; k < hciCmdParameterRaw.length; k++) {
                    maxValueTmp.append("FF");
                }
                maxValue.append(maxValueTmp);
            } else {
                // Set to the maximum value from the specs
                maxValue.append(EHciCmdParameters.valueOf(cmdParam[i]).getMaxValue());
            }
            hciCmdMaxValueList.add(maxValue.toString());
            // Get min value
            hciCmdMinValueList.add(EHciCmdParameters.valueOf(cmdParam[i]).getMinValue());
            // Get pickListValue
            hciCmdPickListValueList.add(EHciCmdParameters.valueOf(cmdParam[i]).getPickListValue());
            // Get escape value
            hciCmdEscapeValueList.add(EHciCmdParameters.valueOf(cmdParam[i]).getEscapeValue());
            // Get isEditable
            hciCmdIsEditableList.add(Boolean.toString(EHciCmdParameters.valueOf(cmdParam[i]).isEditable()));
            // Get isNeedCheck value
            hciCmdIsNeedCheckList.add(Boolean.toString(EHciCmdParameters.valueOf(cmdParam[i]).isNeedCheck()));
            // Get isEnumerable value
            hciCmdIsEnumerableList.add(Boolean.toString(EHciCmdParameters.valueOf(cmdParam[i]).isEnumerable()));
            // Get typeOfValue value
            hciCmdTypeOfValueList.add(EHciCmdParameters.valueOf(cmdParam[i]).getTypeOfValue());
            // Formated the value to be set at the very beginning
            System.arraycopy(getReversedTab(hciCmdParameterRaw), 0, rawParamValueFormated, lengthOfFormatedRaw, hciCmdParameterRaw.length);
            // The parameter was written with its own bytes reversed, e.g. 12 34 becomes 34 12;
            // parameter order in the buffer is kept.
            lengthOfFormatedRaw += hciCmdParameterRaw.length;

            // Display information for debug
            logger.debug(" - Name of cmd parameter: " + EHciCmdParameters.valueOf(cmdParam[i]).name());
            logger.trace(" - Index : " + i);
            logger.trace(" - Length max expected: " + (EHciCmdParameters.valueOf(cmdParam[i]).getLength() & 0xFF));
            logger.trace(" - Length received: " + (hciCmdParameterRaw.length & 0xFF));
            logger.trace(" - Parameter value: " + byteToString(hciCmdParameterRaw));
            logger.trace(" - Literal value: " + "Not yet implemented");
            logger.trace(" - Info value: " + cmdParameterLength.getInfo().replace("\n", "/"));
            logger.trace(" - Default value: " + EHciCmdParameters.valueOf(cmdParam[i]).getDefaultValue());
            logger.trace(" - Min value: " + EHciCmdParameters.valueOf(cmdParam[i]).getMinValue());
            logger.trace(" - Max value: " + maxValue);
            logger.trace(" - PickList value: " + EHciCmdParameters.valueOf(cmdParam[i]).getPickListValue());
            logger.trace(" - escape Value: " + EHciCmdParameters.valueOf(cmdParam[i]).getEscapeValue());
            logger.trace(" - isEditable: " + Boolean.toString(EHciCmdParameters.valueOf(cmdParam[i]).isEditable()));
            logger.trace(" - isNeedCheck: " + Boolean.toString(EHciCmdParameters.valueOf(cmdParam[i]).isNeedCheck()));
            logger.trace(" - isEnumerable: " + Boolean.toString(EHciCmdParameters.valueOf(cmdParam[i]).isEnumerable()));
            logger.trace(" - Raw value From PI: " + byteToString(rawParam));
        }
    }

    /**
     * Get raw format parameter of the command
     *
     * @return formatted raw value of the parameters
     */
    public byte[] getRawParametersValueFormated() {
        return rawParamValueFormated;
    }

    /**
     * Reversed tab item
     *
     * @param array to reversed
     * @return array reversed
     */
    private byte[] getReversedTab(final byte[] array) {
        // Null passes through; otherwise a new array is returned and the input is left as is.
        if (array == null) {
            return array;
        }
        final byte[] newArray = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            newArray[array.length - (i) - 1] = array[i];
        }
        return newArray;
    }

    /**
     * Convert byte to String HexaDecimal.
     *
     * @param theByte to be converted in String format
     * @return the string after conversion
     */
    private String byteToString(final byte[] theByte) {
        // Overwrites the shared byteToString field on every call.
        byteToString = "0x";
        for (final byte byteValue : theByte) {
            final int b = byteValue & 0xff;
            if (Integer.toHexString(b).length() == 1) {
                byteToString += "0";
            }
            byteToString += Integer.toHexString(b);
        }
        return byteToString;
    }

    /**
     * Get escape value
     *
     * @return the escape value
     */
    public List<String> getHciCmdEscapeValueList() {
        return hciCmdEscapeValueList;
    }

    /**
     * Get isEditableList
     *
     * @return isEditableList
     */
    public List<String> getHciCmdIsEditableList() {
        return hciCmdIsEditableList;
    }

    /**
     * Get isNeedCheckList
     *
     * @return isNeedCheckList
     */
    public List<String> getHciCmdIsNeedCheckList() {
        return hciCmdIsNeedCheckList;
    }

    /**
     * Get isEnumerableList
     *
     * @return isEnumerableList
     */
    public List<String> getHciCmdIsEnumerableList() {
        return hciCmdIsEnumerableList;
    }

    /**
     * Get getTypeOfValueList
     *
     * @return getTypeOfValueList
     */
    public List<String> getHciCmdTypeOfValue() {
        return hciCmdTypeOfValueList;
    }
}
