/*
 * Flattens decoded ACI response packets into named text items and pulls single fields out of them
 * by parameter name. Every lookup walks the response's element list in order and returns from the
 * first element whose parameter name matches exactly. When nothing matches, it falls back to "" (0
 * for the report count, "0x00" for the status). Raw byte values become text through
 * GenericFunctions.convertRawToString. The indexed getters take a report index and slice that
 * report's bytes out of a field that packs several reports back to back; the constructor is
 * private, so all use is through static calls.
 */
package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides an AciResp API
 *
 */
public class AciRespManager implements ConstantsDef {

	private static final Logger LOGGER = LogManager.getLogger(AciRespManager.class.getName());

	/**
	 * Constructor
	 */
	private AciRespManager() {
		LOGGER.trace("Constructor BEGIN END");
	}

	/**
	 * For element i it appends four items in a fixed order: P<i>_Parameter, P<i>_Value,
	 * P<i>_Literal, P<i>_Info. A response with 3 elements therefore yields 12 items, and the
	 * second element's bytes land under "P1_Value". An empty element list gives an empty list.
	 */
	public static LinkedList<DTDataItem> convertAciRespTodiForAciLogDS(AciResp aciResp) {

		LOGGER.trace("Conversion AciResp in DTDataItem BEGIN");

		LinkedList<DTDataItem> result = new LinkedList<DTDataItem>();

		int i = 0;
		for (AciRespElement ar : aciResp.getAciPacketResp()) {

			String paramName = "P" + i + "_" + "Parameter";
			String paramValue = ar.getParameters();
			DTDataItem di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "Value";
			paramValue = GenericFunctions.convertRawToString(ar.getValue());
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "Literal";
			paramValue = ar.getLiteral();
			// Only the literal gets an empty-string replacement here; parameter name and info are
			// stored as returned.
			if (paramValue == null) {
				LOGGER.info("Null Literal, replace by empty string");
				paramValue = "";
			}
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "Info";
			paramValue = ar.getInfo();
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			i++;
		}

		LOGGER.trace("Conversion AciResp in DTDataItem END");
		return result;
	}

	/**
	 * Uses the same per-element numbering as the log conversion, but with an ACI_ prefix and
	 * twelve items per element. It adds default, min, max, picklist, three flags and the escape
	 * char, so a 2-element response gives 24 items.
	 */
	public static LinkedList<DTDataItem> convertAciRespTodiForAciCmdDetailsDS(AciResp aciResp) {

		LOGGER.trace("Conversion AciResp in DTDataItem BEGIN");

		LinkedList<DTDataItem> result = new LinkedList<DTDataItem>();

		int i = 0;
		for (AciRespElement ar : aciResp.getAciPacketResp()) {

			String paramName = "P" + i + "_" + "ACI_Parameter";
			String paramValue = ar.getParameters();
			DTDataItem di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Value";
			paramValue = GenericFunctions.convertRawToString(ar.getValue());
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Literal";
			paramValue = ar.getLiteral();
			// Here the literal is stored as returned, while the optional fields below are replaced
			// by "" when null.
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Info";
			paramValue = ar.getInfo();
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Default_value";
			paramValue = ar.getDefaultValue();
			if (paramValue == null)
				paramValue = "";
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Min_value";
			paramValue = ar.getMinValue();
			if (paramValue == null)
				paramValue = "";
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Max_value";
			paramValue = ar.getMaxValue();
			if (paramValue == null)
				paramValue = "";
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Picklist_values";
			paramValue = ar.getPickListValue();
			if (paramValue == null)
				paramValue = "";
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Is_enumerable";
			paramValue = ar.getIsEnumerable();
			// The stored value is used as a regular expression tested against the text "true". The
			// exact value "true" is kept, while null, "True" or "yes" all become "false"; the two
			// flags below follow the same rule.
			if ((paramValue == null) || (!Boolean.toString(true).matches(paramValue)))
				paramValue = Boolean.toString(false);
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Is_editable";
			paramValue = ar.getIsEditable();
			if ((paramValue == null) || (!Boolean.toString(true).matches(paramValue)))
				paramValue = Boolean.toString(false);
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Need_check";
			paramValue = ar.getIsNeedCheck();
			if ((paramValue == null) || (!Boolean.toString(true).matches(paramValue)))
				paramValue = Boolean.toString(false);
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			paramName = "P" + i + "_" + "ACI_Escape_char";
			paramValue = ar.getEscapeValue();
			if (paramValue == null)
				paramValue = "";
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			i++;
		}

		LOGGER.trace("Conversion AciResp in DTDataItem END");
		return result;
	}

	/**
	 * Returns the literal (symbolic name) of the first Event_Code element, not its raw bytes.
	 */
	public static String getEventCodeName(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Event_Code")) {
				LOGGER.trace("END 2");
				return line_parameter.getLiteral();
			}
		}
		LOGGER.trace("END 1");
		return "";
	}

	/**
	 * Same search as for the event name, keyed on "Command_Opcode"; this differs from the
	 * "Op_Code" key that isDecodedCmd checks.
	 */
	public static String getCommandCodeName(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Command_Opcode")) {
				LOGGER.trace("END");
				return line_parameter.getLiteral();
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Same key as getEventCodeName, but it renders the raw value bytes as text instead of the
	 * literal.
	 */
	public static String getEventCodeValue(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Event_Code")) {
				LOGGER.trace("END");
				return GenericFunctions.convertRawToString(line_parameter.getValue());
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Renders the bytes of the first "Ecode" element.
	 */
	public static String getEcodeValue(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Ecode")) {
				LOGGER.trace("END");
				return GenericFunctions.convertRawToString(line_parameter.getValue());
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * The key "Subevent_code" is compared case-sensitively, so "SubEvent_Code" would not match.
	 */
	public static String getSubEventCodeName(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Subevent_code")) {
				LOGGER.trace("END");
				return line_parameter.getLiteral();
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Renders the full value bytes of the connection handle element.
	 */
	public static String getConnectionHandleValue(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Connection_Handle")) {
				LOGGER.trace("END");
				return GenericFunctions.convertRawToString(line_parameter.getValue());
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Reads only the first byte of Num_Reports, as unsigned, so 0xFF gives 255 rather than -1.
	 * This count bounds the report index passed to the indexed getters below.
	 */
	public static int getNumReports(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Num_Reports")) {
				LOGGER.trace("END");
				return Byte.toUnsignedInt(line_parameter.getValue()[0]);
			}
		}
		LOGGER.trace("END");
		return 0;
	}

	/**
	 * Event_Type holds one byte per report, so report i is byte i; with i=2 the third byte is
	 * copied and rendered.
	 */
	public static String getEventType(AciResp aciResp, int i) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Event_Type")) {
				LOGGER.trace("END");
				byte[] event = new byte[1];
				System.arraycopy(line_parameter.getValue(), i, event, 0, 1);
				return GenericFunctions.convertRawToString(event);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Each report's address takes 6 bytes, so report i starts at offset i*6; with i=1, bytes 6 to
	 * 11 are copied. arraycopy throws IndexOutOfBoundsException when the value is shorter than
	 * that.
	 */
	public static String getAddress(AciResp aciResp, int i) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Address")) {
				LOGGER.trace("END");
				byte[] address = new byte[6];
				System.arraycopy(line_parameter.getValue(), i * 6, address, 0, 6);
				return GenericFunctions.convertRawToString(address);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Takes the first six bytes of Peer_Address; unlike getAddress there is no report index.
	 */
	public static String getPeerAddress(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Peer_Address")) {
				byte[] address = new byte[6];
				System.arraycopy(line_parameter.getValue(), 0, address, 0, 6);
				LOGGER.trace("END");
				return GenericFunctions.convertRawToString(address);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Address_Type holds one byte per report, indexed like Event_Type.
	 */
	public static String getAddressType(AciResp aciResp, int i) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Address_Type")) {
				LOGGER.trace("END");
				byte[] addressType = new byte[1];
				System.arraycopy(line_parameter.getValue(), i, addressType, 0, 1);
				return GenericFunctions.convertRawToString(addressType);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Reports' data are packed back to back, so report i starts after the summed lengths of
	 * reports 0 to i-1. With lengths {3,5,2} and i=2, previousLgth is 8 and lgth is 2, so bytes 8
	 * and 9 are copied. The Length element must come before Data in the list; if Data comes first,
	 * lgth is still 0 and an empty array is rendered.
	 */
	public static String getData(AciResp aciResp, int i) {
		LOGGER.trace("BEGIN");
		int lgth = 0;
		int previousLgth = 0;
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Length")) {
				lgth = line_parameter.getValue()[i];
				for (int j = 0; j < i; j++) {
					previousLgth += line_parameter.getValue()[j];
				}
			}
			if (line_parameter.getParameters().equals("Data")) {
				LOGGER.trace("END");
				byte[] data = new byte[lgth];
				System.arraycopy(line_parameter.getValue(), previousLgth, data, 0, lgth);
				return GenericFunctions.convertRawToString(data);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * The fallback when no Status element exists is "0x00", not the empty string used by the other
	 * getters.
	 */
	public static String getStatus(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Status")) {
				LOGGER.trace("END");
				return GenericFunctions.convertRawToString(line_parameter.getValue());
			}
		}
		LOGGER.trace("END");
		return "0x00";
	}

	/**
	 * Time of the AciResp: the received time, or the sent time if none was received
	 * 
	 * @param aciResp : the parameter to inquiry
	 * @return {@link String} : the time of the AciResp
	 */
	public static String getTimeFromAciResp(AciResp aciResp) {
		String time;
		LOGGER.trace("Get time from AciResp BEGIN");

		// getTimeReceived must not return null, since isEmpty is called on it directly.
		if (aciResp.getTimeReceived().isEmpty()) {
			time = aciResp.getTimeSent();
		} else {
			time = aciResp.getTimeReceived();
		}

		LOGGER.trace("Get time from AciResp END [" + time + "]");
		return time;
	}

	/**
	 * Whether AciResp is a decoded cmd
	 * 
	 * @param aciResp : the parameter to inquiry
	 * @return {@link Boolean} : true if a decoded cmd
	 */
	public static boolean isDecodedCmd(AciResp aciResp) {
		// The mere presence of an "Op_Code" element decides; its value is not inspected.
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Op_Code")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether AciResp is an event
	 * 
	 * @param aciResp : the parameter to inquiry
	 * @return {@link Boolean} : true if a decoded event
	 */
	public static boolean isEvent(AciResp aciResp) {
		// Shares the "Event_Code" key with getEventCodeName and getEventCodeValue, so when this
		// returns false those two return "".
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Event_Code")) {
				return true;
			}
		}
		return false;
	}
}
