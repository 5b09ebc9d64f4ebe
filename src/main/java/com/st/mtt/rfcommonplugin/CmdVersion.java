package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the firmware version command.
 */

public class CmdVersion extends DeviceCmd {
  private static final Logger LOGGER	= LogManager.getLogger( CmdVersion.class.getName() );
  private String tempVersion;

  /**
   * Decoding steps, one per response line: the echoed command, the version line, then the closing
   * line.
   */
  private enum decodeStep {
    ECHO,
    FIRST_LINE,
    SECOND_LINE
  }

  /**
   * Only moves forward and nothing here resets it, so one instance decodes one exchange.
   */
  private decodeStep state = decodeStep.ECHO;

  private static final String CMD = "version";
  private static final String ECHO = CMD;
  private static final String FIRST_LINE_PREFIX1 = "OPENTHREAD/ReleaseV";
  private static final String FIRST_LINE_PREFIX2 = "OT/SHA-1:";
  private static final String SECOND_LINE = "Done";

  public CmdVersion(ItfCmdRequester requester) {
    super(DeviceCmdId.GET_VERSION, requester);
  }

  /**
   * Method to decode the device return string.
   * @param result Response string of the device.
   * @return Structure containing the processed result.
   */

  @Override
  public DeviceCmdResult processDeviceResult(String result, API standard) {
    LOGGER.trace(ConstantsDef.LOG_BEGIN);

    // Any line that does not match the current step leaves the state unchanged and yields
    // RESULT_ERROR with CMD_ERROR_VERSION_ERROR.
    DeviceCmdResult cmdResult = null;
    switch (state) {
      case ECHO:
        if (ECHO.equals(result)) {
          cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
          state = decodeStep.FIRST_LINE;
        }
        break;
      case FIRST_LINE:
        if (result.startsWith(FIRST_LINE_PREFIX1)) {
          // the version keeps its leading 'V'
          tempVersion = result.substring(FIRST_LINE_PREFIX1.length() - 1);
          cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
          state = decodeStep.SECOND_LINE;
        }
        // In this format the version runs from "STM32WB V" up to the first ';' after it.
        // "OT/SHA-1:ab STM32WB V1.2;x" gives "STM32WB V1.2".
        if (result.startsWith(FIRST_LINE_PREFIX2)) {
          int versionPosition = result.indexOf("STM32WB V");
          tempVersion = result.substring(versionPosition);
          int versionSeparatorPosition = tempVersion.indexOf((char) 0x3B); // ';'
          tempVersion = tempVersion.substring(0, versionSeparatorPosition);
          cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
          state = decodeStep.SECOND_LINE;
        }
        break;
      // SECOND_LINE step: only "Done" completes the command, and it carries the version kept from
      // the first line.
      default:
        if (SECOND_LINE.equals(result)) {
          cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
          cmdResult.addParam(new Parameter(Parameter.ParameterId.VERSION, tempVersion));
        }
        break;
    }

    if (cmdResult == null) {
      cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_ERROR);
      cmdResult.addParam(new Parameter(Parameter.ParameterId.ERROR_CODE, ConstantsDef.CMD_ERROR_VERSION_ERROR));
    }

    LOGGER.trace(ConstantsDef.LOG_END);
    return cmdResult;
  }


  /**
   * Return the command string for the version command.
   * @param standard Device information (unused).
   * @return Return the command string for the version command.
   */

  @Override
  public String getRaw(API standard) {
    LOGGER.trace("getRaw return " + CMD + " cmd");
    return CMD;
  }

  /**
   * Indicate if version command debug information is sent to the interface.
   * @return true if command debug information is displayed on the interface.
   */
  @Override
  public boolean isLogToUi() {
    // Version exchanges are kept off the UI, unlike the DeviceCmd default.
    LOGGER.trace("Log2Ui disabled for version command");
    return false;
  }
}
