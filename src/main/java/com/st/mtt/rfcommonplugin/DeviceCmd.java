package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfthreadstandard.api.API;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is a generic device command.
 * It allows queuing of commands to the radio interface.
 * The extended device commands allow processing of result strings. 
 * 
 * @see CmdVersion
 */
public class DeviceCmd {
  private static final Logger LOGGER = LogManager.getLogger(DeviceCmd.class.getName());
  /**
   * The name is the firmware command word. OPEN, GET_VERSION and SEND_CMD_LINE have none, and
   * CmdVersion supplies its own string through getRaw.
   */
  public enum DeviceCmdId {
    OPEN(""),
    GET_VERSION (""),
    SEND_CMD_LINE (""),
    START_TX("TX_start_continuous"),
    STOP_TX("TX_stop"),
    START_RX("RX_start"),
    STOP_RX("RX_stop"),
    SET_CHANNEL  ("SetChannel"),
    SET_POWER    ("SetPower"),
    TEST_ONLY_CMD ("Test_only_command");

    private final String name;

    DeviceCmdId(String name) {
      this.name = name;
    }

    public String getName() { return name; }
  }

  protected final DeviceCmdId id;
  /**
   * Keyed by parameter id, so adding a second parameter with the same id replaces the first.
   */
  protected final HashMap<Parameter.ParameterId, Parameter> parameters;
  protected final ItfCmdRequester requester;

  public DeviceCmd(DeviceCmdId id, ItfCmdRequester requester) {
    LOGGER.trace(ConstantsDef.LOG_BEGIN);
    parameters = new HashMap<Parameter.ParameterId, Parameter>();
    this.id = id;
    this.requester = requester;
    LOGGER.trace(ConstantsDef.LOG_END);
  }

  public void addParam(Parameter param) {
    LOGGER.trace(ConstantsDef.LOG_BEGIN);
    parameters.put(param.getId(), param);
    LOGGER.debug("Add param " + param.getId().toString());
    LOGGER.trace(ConstantsDef.LOG_END);
  }

  public Parameter getParam(Parameter.ParameterId id) {
    // Throws IllegalArgumentException for an id never added, whereas DeviceCmdResult.getParam
    // returns null.
    Parameter returnValue = parameters.get(id);
    if (returnValue == null) {
      LOGGER.warn("Parameter not found");
      throw new IllegalArgumentException("Parameter not found");
    }
    return returnValue;
  }

  /**
   * Processes the raw command string to send to the device.
   * @return Return the command string for the device.
   */
  public String getRaw(API standard) {
    // This default only describes the command. Subclasses that talk to the device override it, as
    // CmdVersion does.
    return "Command : " + id.toString();
  }

  /**
   * Method to decode the device response from the command.
   * @param result Raw response from the Device.
   * @param standard The device information (not used).
   * @return Processed command result.
   */
  public DeviceCmdResult processDeviceResult (String result, API standard) {
    // The default accepts any single response as complete and stores it whole under UNDEF.
    DeviceCmdResult cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
    cmdResult.addParam(new Parameter(Parameter.ParameterId.UNDEF, result));	
    return cmdResult;
  }
	
  public ItfCmdRequester getRequester() {
    return requester;
  }

  public DeviceCmdId getCmdId() {
    return id;
  }
	

  /**
   * Return command logging status to the user.
   * @return true if the command is written to the screen.
   */
  public boolean isLogToUi() { return true; }
}
