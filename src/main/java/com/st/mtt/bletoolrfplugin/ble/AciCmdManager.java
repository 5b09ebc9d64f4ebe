/*
 * Builds one ACI command for a given BLE stack version. The constructor finds the command's family
 * (HCI, HAL, L2CAP, GAP or GATT) by matching the name against each family enum, and turns a
 * version-selector name into a concrete enum constant. It then loads the family's parameter names,
 * packs their default values into bytes and wraps them in an AciCmd. setParameterValues can later
 * replace those bytes with hex strings from the caller and rebuild the command, or set it to null
 * when the values are rejected. Both packing routines use two passes: first they add up the byte
 * size of every parameter, then they write each value into one array at two hex digits per byte.
 */
package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EAciCmd;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.bletoolaciprotocol.EL2CAPCmd;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.GenericFunctions;
import com.st.mtt.rfcommonplugin.InvalidParameterLengthException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AciCmdManager implements ConstantsDef {
	private static final Logger logger = LogManager.getLogger(AciCmdManager.class.getName());

	/**
	 * After checkCmdVersion this holds an enum constant name. Every valueOf lookup after
	 * construction uses it, so it has to be a declared constant name and not only a display name.
	 */
	private String aciCmdName;

	/**
	 * Copied from EAciCmd in initAciCmd, and both flags stay false when the command type is
	 * unknown.
	 */
	private boolean aciCmdAvailable;
	private boolean aciCmdValidated;
	// 0: unknown, 1: HCI, 2: HAL, 3: L2CAP, 4: GAP, 5: GATT
	private int aciCmdType;
	/**
	 * The built command. It is null after setParameterValues rejects values, and it is never set
	 * when the type is unknown.
	 */
	private AciCmd aciCmdObject;
	/**
	 * Packed parameter bytes in declaration order. When this is null, buildAciCmd uses the AciCmd
	 * constructor that takes no parameter bytes.
	 */
	private byte[] paramAciCmd;
	/**
	 * Parameter names, indexed like the caller's value list minus its 3 leading entries. Selector
	 * handling in both packing methods overwrites the name after a selector parameter with the
	 * variant that the selector picks.
	 */
	private String[] aciCmdParamsName;
	private Version bleStackVersion;

	public AciCmdManager(String aciCmdName, Version version) {

		this.aciCmdName = aciCmdName;
		this.bleStackVersion = version;
		// The type has to be known before checkCmdVersion runs, because that method switches on
		// it. getCommandType reads the field set just above, so here it matches the display name
		// as given.
		this.aciCmdType = getCommandType();

		this.aciCmdName = checkCmdVersion(aciCmdName);

		logger.trace("Construtor BEGIN with aciCmdName = [" + this.aciCmdName + "]");

		initAciCmd(this.aciCmdName);
		// A length exception while packing the defaults is only logged. buildAciCmd then runs with
		// paramAciCmd either null or partly filled, depending on where the exception was thrown.
		try {
			initParameters();
		} catch (InvalidParameterLengthException ex) {
			logger.error(ex);

		}

		buildAciCmd();
		logger.trace("Construtor END");

	}

	private void initAciCmd(String aciCmdName) {
		logger.trace("AciCmd Initialisation BEGIN with [" + aciCmdName + "]");

		this.aciCmdName = aciCmdName;

		if (0 != aciCmdType) {
			this.aciCmdAvailable = EAciCmd.valueOf(aciCmdName).cmdAvailable();
			this.aciCmdValidated = EAciCmd.valueOf(aciCmdName).cmdValidated();
		} else {
			logger.error("AciCmdManager : initAciCmd : \t" + aciCmdName + " is unknown !!!!!");
		}

		aciCmdParamsName = null;

		// The parameter list comes from the family enum, not from EAciCmd. Type 0 leaves it null,
		// which makes both packing methods return without doing anything.
		switch (aciCmdType) {
		case 1:
			aciCmdParamsName = EHciCmd.valueOf(aciCmdName).getCmdParam();
			break;
		case 2:
			aciCmdParamsName = EHalCmd.valueOf(aciCmdName).getCmdParam();
			break;
		case 3:
			aciCmdParamsName = EL2CAPCmd.valueOf(aciCmdName).getCmdParam();
			break;
		case 4:
			aciCmdParamsName = EGAPCmd.valueOf(aciCmdName).getCmdParam();
			break;
		case 5:
			aciCmdParamsName = EGATTCmd.valueOf(aciCmdName).getCmdParam();
			break;
		default:
			break;
		}

		logger.trace("AciCmd Initialisation END");
	}

	/**
	 * Checks the caller's values and packs them into paramAciCmd. Parameter i reads its value from
	 * listParamValue[i + 3]. It returns true with nothing changed when the command has no
	 * parameters, and false for a null list or a wrong count.
	 */
	private boolean setParameter(String[] listParamValue) throws InvalidParameterLengthException {
		logger.trace("Set parameters BEGIN");
		// In all case, the HCI command to send contains a default set parameter already
		// -> will be erased if correct new parameters are provided
		int sizeOrNumberOfNextValue = 1;

		if (null == aciCmdParamsName)
			return true;

		if (null == listParamValue)
			return false;

		// Works on a copy, because adjusted values are written back into the list before the
		// second pass reads them.
		listParamValue = listParamValue.clone();
		paramAciCmd = null;

		// For example, a command with 4 parameters needs exactly 7 entries.
		if (aciCmdParamsName.length + 3 != listParamValue.length) {
			// The first 3 values are not command parameters
			logger.info("setParameter : parameter number do not match");
			return false;
		}

		// First pass: adds up the total byte count so the array can be allocated once.
		int aciCmdParamsSize = 0;
		for (int i = 0; i < aciCmdParamsName.length; i++) {
			EHciCmdParameters parameter = EHciCmdParameters.valueOf(aciCmdParamsName[i]);
			if (null != parameter.getparamSelector()) {
				switch (parameter.getparamSelector()[0][0]) {
				case "LENGTH":
				case "LOCAL_NAME_LENGTH":
				case "SERVICE_UUID_LENGTH":
				case "CHAR_VALUE_LENGTH01":
				case "ATTR_VAL_LEN_GATT":
				case "VAL_LEN":
				case "CHAR_DESC_VALUE_LENGTH":
				case "ADV_DATA_LENGTH":
				case "NUM_WHITELIST_ENTRIES":
				case "ADV_DATA_LEN":
				case "VAL_UPDATE_LENGTH":
				case "ATT_VAL_LEN":
				case "DESC_VAL_LEN":
				case "ATTR_VAL_LEN_ATT":
				case "OOB_DATA_LEN":
					if ("table".equalsIgnoreCase(parameter.getTypeOfValue())) {
						// A table parameter takes getLengthInt bytes for each element of the count
						// set by the last variable-size parameter. For example, 2-byte elements
						// with a count of 3 add 6 bytes. Before any such parameter the count is 1.
						aciCmdParamsSize += (parameter.getLengthInt() * sizeOrNumberOfNextValue);
					} else {
						aciCmdParamsSize += parameter.getLengthInt();

					}
					break;
				// The size value and the value after it are handled together, and the loop skips
				// the second one. For example, a 1-byte size holding 0x02 adds 1 byte, sets the
				// count to 2, passes the next value through adjustParameterLength0x for 4 hex
				// digits, and adds 2 more bytes. Integer.decode reads 0x-prefixed text as hex and
				// other text as decimal, while effectiveSize is always read as hex.
				case "variable size":
					// In this case, we have 2 values :
					// . The size (ie resp.2Bytes, 1 Byte, 1 Byte)
					// . The value
					aciCmdParamsSize += parameter.getLengthInt();
					String lengthVariable = listParamValue[i + 3];
					sizeOrNumberOfNextValue = Integer.decode(lengthVariable);
					i++; // for 2nd parameter in the HCI command
					int effectiveSize = Integer.valueOf(GenericFunctions.remove0x(lengthVariable), 16);
					String finalValue = GenericFunctions.adjustParameterLength0x(listParamValue[i + 3],
							effectiveSize * 2);
					listParamValue[i + 3] = finalValue;
					aciCmdParamsSize += effectiveSize;

					break;

				// Any other selector means this parameter picks the variant of the next one. Its
				// value names the variant, or its default does when the value maps to nothing, and
				// that variant replaces the next name. The next value is then checked: its digit
				// count is its length minus the two prefix characters. If that differs from twice
				// the variant's length, the variant's default replaces it.
				default:
					aciCmdParamsSize += parameter.getLengthInt();

					String variableParamName = parameter.getVariableParameter(listParamValue[i + 3]);
					if (null == variableParamName)
						variableParamName = parameter.getVariableParameter(parameter.getDefaultValue());
					i++;
					aciCmdParamsName[i] = variableParamName;
					if ((EHciCmdParameters.valueOf(variableParamName).getLengthInt() * 2) != (listParamValue[i + 3]
							.length() - 2)) {
						listParamValue[i + 3] = EHciCmdParameters.valueOf(variableParamName).getDefaultValue();
					}
					aciCmdParamsSize += EHciCmdParameters.valueOf(variableParamName).getLengthInt();
					break;
				}
			} else {
				aciCmdParamsSize += parameter.getLengthInt();
			}
		}

		// Second pass: writes each value in order. indexParamsAciCmd only ends at aciCmdParamsSize
		// when both passes agree on every parameter's size.
		paramAciCmd = new byte[aciCmdParamsSize];
		int indexParamsAciCmd = 0;
		for (int indexParamName = 0; indexParamName < aciCmdParamsName.length; indexParamName++) {
			String name = aciCmdParamsName[indexParamName];
			logger.trace("setParameter : \tParam name [" + name + "]");

			int byteSizeForParam = 0;
			// Manage the parameter size
			if (null != EHciCmdParameters.valueOf(name).getparamSelector()) {
				switch (EHciCmdParameters.valueOf(name).getparamSelector()[0][0]) {
				// PDu Length
				case "LENGTH":
				case "LOCAL_NAME_LENGTH":
				case "SERVICE_UUID_LENGTH":
				case "CHAR_VALUE_LENGTH01":
				case "ATTR_VAL_LEN_GATT":
				case "VAL_LEN":
				case "CHAR_DESC_VALUE_LENGTH":
				case "ADV_DATA_LENGTH":
				case "NUM_WHITELIST_ENTRIES":
				case "ADV_DATA_LEN":
				case "VAL_UPDATE_LENGTH":
				case "ATT_VAL_LEN":
				case "DESC_VAL_LEN":
				case "ATTR_VAL_LEN_ATT":
				case "OOB_DATA_LEN":
					// A length parameter that is not a table takes its byte count from the value
					// just before it. In the example above, the value after 0x02 gets 2 bytes,
					// which matches what the first pass counted.
					if ("table".equalsIgnoreCase(EHciCmdParameters.valueOf(name).getTypeOfValue())) {
						byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt()*sizeOrNumberOfNextValue;
					} else {
						// The length is the previous value, read as hexadecimal
						byteSizeForParam = Integer.valueOf(GenericFunctions.remove0x(listParamValue[indexParamName - 1 + 3]), 16);
					}
					break;
				case "variable size":
					byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
					// A table-typed size parameter updates the count used by the table parameters
					// that follow it.
					if ("table".equalsIgnoreCase(EHciCmdParameters.valueOf(name).getTypeOfValue())) {
						sizeOrNumberOfNextValue = Integer.decode(listParamValue[indexParamName + 3]);
					}
					break;

				default:
					byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
					break;
				}
			} else {
				byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
			}

			// The loop below reads two hex digits per byte after remove0x, so a 2-byte parameter
			// needs 4 digits once adjustParameterLength0x has run.
			String paramValue = listParamValue[indexParamName + 3];

			paramValue = GenericFunctions.adjustParameterLength0x(paramValue, byteSizeForParam * 2);
			paramValue = GenericFunctions.remove0x(paramValue);
			logger.trace("setParameter : \tParam name [" + name + "] has a length of ["
					+ (EHciCmdParameters.valueOf(name).getLength() & 0xFF) + "] and a value as [" + paramValue + "]");

			int indexString = 0;
			// TODO: Manage the case where 2 params contain several possible values
			for (int i = 0; i < byteSizeForParam; i++) {
				// Each pair of hex digits is parsed as an INT and filtered
				// with 0xFF before being stored as a byte
				paramAciCmd[indexParamsAciCmd] = (byte) (Integer.valueOf(paramValue.substring(indexString,
						indexString + 2), 16).intValue() & (0xFF));
				indexString += 2;
				indexParamsAciCmd++;
			}
		}
		logger.trace("Set parameters END");
		return true;
	}

	/**
	 * Packs every parameter's default value into paramAciCmd. It uses the same two passes as
	 * setParameter, but takes every size and value from the parameter defaults instead of from the
	 * caller.
	 */
	private void initParameters() throws InvalidParameterLengthException {
		logger.trace("Init parameters BEGIN");
		// In all case, the HCI command to send contains a default set parameter already
		// -> will be erased if correct new parameters are provided
		int sizeOrNumberOfNextValue = 1;

		if (null == aciCmdParamsName)
			return;

		paramAciCmd = null;

		int aciCmdParamsSize = 0;
		for (int i = 0; i < aciCmdParamsName.length; i++) {
			EHciCmdParameters parameter = EHciCmdParameters.valueOf(aciCmdParamsName[i]);
			if (null != parameter.getparamSelector()) {
				switch (parameter.getparamSelector()[0][0]) {
				case "LENGTH":
				case "LOCAL_NAME_LENGTH":
				case "SERVICE_UUID_LENGTH":
				case "CHAR_VALUE_LENGTH01":
				case "ATTR_VAL_LEN_GATT":
				case "VAL_LEN":
				case "CHAR_DESC_VALUE_LENGTH":
				case "ADV_DATA_LENGTH":
				case "NUM_WHITELIST_ENTRIES":
				case "ADV_DATA_LEN":
				case "VAL_UPDATE_LENGTH":
				case "ATT_VAL_LEN":
				case "DESC_VAL_LEN":
				case "ATTR_VAL_LEN_ATT":
				case "OOB_DATA_LEN":
					if ("table".equalsIgnoreCase(parameter.getTypeOfValue())) {
						aciCmdParamsSize += (parameter.getLengthInt() * sizeOrNumberOfNextValue);
					} else {
						aciCmdParamsSize += parameter.getLengthInt();

					}
					break;
				case "variable size":
					// In this case, we have 2 values :
					// . The size (ie resp.2Bytes, 1 Byte, 1 Byte)
					// . The value
					aciCmdParamsSize += parameter.getLengthInt();
					// The size parameter's default, read as hex, gives the byte count of the value
					// that follows. For example, a default of 0x10 adds 16 bytes.
					String lengthVariable = parameter.getDefaultValue();
					sizeOrNumberOfNextValue = Integer.decode(lengthVariable);
					i++; // for 2nd parameter in the HCI command
					int effectiveSize = Integer.valueOf(GenericFunctions.remove0x(lengthVariable), 16);
					aciCmdParamsSize += effectiveSize;
					break;

				default:
					aciCmdParamsSize += parameter.getLengthInt();

					// The selector's own default picks the variant that replaces the next name,
					// and the variant's length is added.
					String variableParamName = parameter.getVariableParameter(parameter.getDefaultValue());
					i++;
					aciCmdParamsName[i] = variableParamName;
					aciCmdParamsSize += EHciCmdParameters.valueOf(variableParamName).getLengthInt();
					break;
				}
			} else {
				aciCmdParamsSize += parameter.getLengthInt();
			}
		}

		paramAciCmd = new byte[aciCmdParamsSize];
		int indexParamsAciCmd = 0;
		for (int indexParamName = 0; indexParamName < aciCmdParamsName.length; indexParamName++) {
			String name = aciCmdParamsName[indexParamName];
			logger.trace("initParameter : \tParam name [" + name + "]");

			int byteSizeForParam = 0;
			// Manage the parameter size
			if (null != EHciCmdParameters.valueOf(name).getparamSelector()) {
				switch (EHciCmdParameters.valueOf(name).getparamSelector()[0][0]) {
				// PDu Length
				case "LENGTH":
				case "LOCAL_NAME_LENGTH":
				case "SERVICE_UUID_LENGTH":
				case "CHAR_VALUE_LENGTH01":
				case "ATTR_VAL_LEN_GATT":
				case "VAL_LEN":
				case "CHAR_DESC_VALUE_LENGTH":
				case "ADV_DATA_LENGTH":
				case "NUM_WHITELIST_ENTRIES":
				case "ADV_DATA_LEN":
				case "VAL_UPDATE_LENGTH":
				case "ATT_VAL_LEN":
				case "DESC_VAL_LEN":
				case "ATTR_VAL_LEN_ATT":
				case "OOB_DATA_LEN":

					// A length parameter gets its byte count from the default of the parameter
					// named by its selector, read as hex.
					byteSizeForParam = Integer.valueOf(GenericFunctions.remove0x(
							(EHciCmdParameters.valueOf(EHciCmdParameters.valueOf(name).getparamSelector()[0][0]))
									.getDefaultValue()),
							16);
					break;

				case "variable size":
				default:
					byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
					break;
				}
			} else {
				byteSizeForParam = EHciCmdParameters.valueOf(name).getLengthInt();
			}

			// Each parameter is filled with its own default value.
			String paramValue = (EHciCmdParameters.valueOf(name)).getDefaultValue();

			paramValue = GenericFunctions.adjustParameterLength0x(paramValue, byteSizeForParam * 2);
			paramValue = GenericFunctions.remove0x(paramValue);
			logger.trace("initParameter : \tParam name [" + name + "] has a length of ["
					+ (EHciCmdParameters.valueOf(name).getLength() & 0xFF) + "] and a value as [" + paramValue + "]");

			int indexString = 0;
			for (int i = 0; i < byteSizeForParam; i++) {
				paramAciCmd[indexParamsAciCmd] = (byte) (Integer.valueOf(paramValue.substring(indexString,
						indexString + 2), 16).intValue() & (0xFF));
				indexString += 2;
				indexParamsAciCmd++;
			}
		}
		logger.trace("Init parameters END");
	}

	/**
	 * Always returns 0, so the result shows only through getAciCmd. That returns null after
	 * rejected values or a length exception, and a rebuilt command otherwise. A command without
	 * parameters keeps its existing bytes.
	 */
	public int setParameterValues(String[] listParamValue) {
		logger.trace("Set parameters values BEGIN");

		try {
			if (setParameter(listParamValue)) {
				// setParameter methode has modified the private attribute paramAciCmd
				buildAciCmd();
			} else {

				aciCmdObject = null;
			}
		} catch (InvalidParameterLengthException ex) {

			aciCmdObject = null;
		}

		logger.trace("Set parameters values END");
		return 0;
	}

	/**
	 * Matches the display name from getName() and also requires compatibility with
	 * bleStackVersion. A name with several version-specific constants is therefore found through
	 * the first one valid for this stack.
	 */
	private boolean isHalCmd(String nameToCheck) {
		boolean found = false;
		EHalCmd[] listOfHalCmd = EHalCmd.values();
		for (EHalCmd halcmd : listOfHalCmd) {
			if (halcmd.getName().equals(nameToCheck)) {
				if (halcmd.isCompatible(bleStackVersion)) {
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Same name-and-version test as isHalCmd, run over the L2CAP commands.
	 */
	private boolean isL2capCmd(String nameToCheck) {
		boolean found = false;
		EL2CAPCmd[] listOfL2capCmd = EL2CAPCmd.values();
		for (EL2CAPCmd l2capcmd : listOfL2capCmd) {
			if (l2capcmd.getName().equals(nameToCheck)) {
				if (l2capcmd.isCompatible(bleStackVersion)) {
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Same name-and-version test as isHalCmd, run over the HCI commands.
	 */
	private boolean isHciCmd(String nameToCheck) {
		boolean found = false;
		EHciCmd[] listOfHciCmd = EHciCmd.values();
		for (EHciCmd hcicmd : listOfHciCmd) {
			if (hcicmd.getName().equals(nameToCheck)) {
				if (hcicmd.isCompatible(bleStackVersion)) {
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Same name-and-version test as isHalCmd, run over the GAP commands.
	 */
	private boolean isGapCmd(String nameToCheck) {
		boolean found = false;
		EGAPCmd[] listOfGapCmd = EGAPCmd.values();
		for (EGAPCmd gapcmd : listOfGapCmd) {
			if (gapcmd.getName().equals(nameToCheck)) {
				if (gapcmd.isCompatible(bleStackVersion)) {
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Same name-and-version test as isHalCmd, run over the GATT commands.
	 */
	private boolean isGattCmd(String nameToCheck) {
		boolean found = false;
		EGATTCmd[] listOfGattCmd = EGATTCmd.values();
		for (EGATTCmd gattcmd : listOfGattCmd) {
			if (gattcmd.getName().equals(nameToCheck)) {
				if (gattcmd.isCompatible(bleStackVersion)) {
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Checks the families in a fixed order: HAL, HCI, L2CAP, GATT, then GAP. A name found in more
	 * than one family takes the first. The codes returned follow the aciCmdType field, and 0 means
	 * no compatible match was found.
	 */
	private int getCommandType() {

		logger.trace("Get type of Command BEGIN of [" + aciCmdName + "]");

		int type = 0;

		if (isHalCmd(aciCmdName)) {
			type = 2;
		}else if (isHciCmd(aciCmdName)) {
			type = 1;
		} else if (isL2capCmd(aciCmdName)) {
			type = 3;
		} else if (isGattCmd(aciCmdName)) {
			type = 5;
		} else if (isGapCmd(aciCmdName)) {
			type = 4;
		}

		logger.trace("Get type of Command END. Type is [" + type + "]");
		return type;
	}

	/*
	 * build ACI CMD
	 */
	private void buildAciCmd() {
		logger.trace("Build AciCmd BEGIN");
		// Each family has its own AciCmd constructor, and a null paramAciCmd selects the one
		// without parameter bytes.
		switch (aciCmdType) {
		case 1:
			if (null == paramAciCmd) {
				aciCmdObject = new AciCmd(EHciCmd.valueOf(aciCmdName));
			} else {
				aciCmdObject = new AciCmd(EHciCmd.valueOf(aciCmdName), paramAciCmd);
			}
			break;
		case 2:
			if (null == paramAciCmd) {
				aciCmdObject = new AciCmd(EHalCmd.valueOf(aciCmdName));
			} else {
				aciCmdObject = new AciCmd(EHalCmd.valueOf(aciCmdName), paramAciCmd);
			}
			break;
		case 3:
			if (null == paramAciCmd) {
				aciCmdObject = new AciCmd(EL2CAPCmd.valueOf(aciCmdName));
			} else {
				aciCmdObject = new AciCmd(EL2CAPCmd.valueOf(aciCmdName), paramAciCmd);
			}
			break;
		case 4:
			if (null == paramAciCmd) {
				aciCmdObject = new AciCmd(EGAPCmd.valueOf(aciCmdName));
			} else {
				aciCmdObject = new AciCmd(EGAPCmd.valueOf(aciCmdName), paramAciCmd);
			}
			break;
		case 5:
			if (null == paramAciCmd) {
				aciCmdObject = new AciCmd(EGATTCmd.valueOf(aciCmdName));
			} else {
				aciCmdObject = new AciCmd(EGATTCmd.valueOf(aciCmdName), paramAciCmd);
			}
			break;

		// Type 6 leaves aciCmdObject as it was and logs nothing.
		case 6:
			break;

		// Type 0 lands here and only logs, so aciCmdObject keeps its previous value.
		default:
			logger.error("AciCmdManager : \tbuildAciCmd : \t[" + aciCmdName + "] is unknown !!!!!");
			break;
		}

		logger.trace("Build AciCmd END. ACI command [" + aciCmdName + "] is [" + aciCmdObject + "].");
	}

	/**
	 * @return the aciCmdAvailable
	 */
	public boolean isAvailable() {
		return aciCmdAvailable;
	}

	/**
	 * @return the aciCmdValidated
	 */
	public boolean isValid() {
		return aciCmdValidated;
	}

	/**
	 * @return the aciCmdName
	 */
	public String getCmdName() {
		return aciCmdName;
	}

	/**
	 * @return the nbParam
	 */
	public int getNbParam() {
		// Counts the names after selector substitution. This is the number of values setParameter
		// expects, not counting the 3 leading entries.
		return aciCmdParamsName.length;
	}

	/**
	 * @return the aciCmdObject
	 */
	public AciCmd getAciCmd() {
		return aciCmdObject;
	}

	/**
	 * When the command is a version selector available for bleStackVersion, returns the declared
	 * constant name of the first compatible entry with that display name in its family. Any other
	 * name is returned unchanged. EAciCmd.valueOf needs the name to be an EAciCmd constant.
	 */
	private String checkCmdVersion(String aciCmdName) {
		if (EAciCmd.valueOf(aciCmdName).isVersionSelector() && EAciCmd.valueOf(aciCmdName).cmdAvailable(bleStackVersion)) {

			switch (aciCmdType) {
			case 1:
				for (EHciCmd cmdIt : EHciCmd.values()) {
					if (aciCmdName.equals(cmdIt.getName())) {
						if (cmdIt.isCompatible(bleStackVersion)) {
							// Returns name() rather than getName(), because later valueOf calls
							// look constants up by their declared name.
							aciCmdName = cmdIt.name();
							return aciCmdName;
						}
					}
				}
				break;
			case 2:
				for (EHalCmd cmdIt : EHalCmd.values()) {
					if (aciCmdName.equals(cmdIt.getName())) {
						if (cmdIt.isCompatible(bleStackVersion)) {
							aciCmdName = cmdIt.name();
							return aciCmdName;
						}
					}
				}
				break;
			case 3:
				for (EL2CAPCmd cmdIt : EL2CAPCmd.values()) {
					if (aciCmdName.equals(cmdIt.getName())) {
						if (cmdIt.isCompatible(bleStackVersion)) {
							aciCmdName = cmdIt.name();
							return aciCmdName;
						}
					}
				}
				break;
			case 4:
				for (EGAPCmd cmdIt : EGAPCmd.values()) {
					if (aciCmdName.equals(cmdIt.getName())) {
						if (cmdIt.isCompatible(bleStackVersion)) {
							aciCmdName = cmdIt.name();
							return aciCmdName;
						}
					}
				}
				break;
			case 5:
				for (EGATTCmd cmdIt : EGATTCmd.values()) {
					if (aciCmdName.equals(cmdIt.getName())) {
						if (cmdIt.isCompatible(bleStackVersion)) {
							aciCmdName = cmdIt.name();
							return aciCmdName;
						}
					}
				}
				break;
			default:
				logger.error(
						"AciCmdManager : \tACI command : \t[" + aciCmdName + "] - Version: " + bleStackVersion.toString() + " is unknown !!!!!");
				break;
			}

		}

		// Only reached when no compatible entry was returned, so a version selector that gets here
		// has no concrete command for this stack.
		if (EAciCmd.valueOf(aciCmdName).isVersionSelector()) {
			logger.error("Command for version selector " + aciCmdName + " not found");
		}
		return aciCmdName;
	}
}
