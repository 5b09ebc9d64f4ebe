/*
 * Carries one device response back to a requester: the command id, a status that can be changed
 * after construction, and parameters keyed by id. CmdVersion builds one for each response line,
 * and requesters such as DtCmdStopTx check the status before reading a parameter.
 */
package com.st.mtt.rfcommonplugin;

import java.util.HashMap;

/**
 * This class is the structure for storing the result of a device command.
 * The structure includes result parameters with the corresponding status.
 */
public class DeviceCmdResult {
  private final DeviceCmd.DeviceCmdId cmdId;
  private ResultStatus status;
  /**
   * Keyed by parameter id, so adding a second parameter with the same id replaces the first.
   */
  private final HashMap<Parameter.ParameterId, Parameter> params;

  public enum ResultStatus {
    RESULT_COMPLETE,
    RESULT_ERROR,
    RESULT_PARTIAL_RESULT,
    RESULT_INCOMPLETE
  }

  public DeviceCmdResult(DeviceCmd.DeviceCmdId cmdId, ResultStatus status) {
    this.cmdId = cmdId;
    this.status = status;
    params = new HashMap<Parameter.ParameterId, Parameter>();
  }

  /**
   * The status starts as RESULT_ERROR.
   */
  public DeviceCmdResult(DeviceCmd.DeviceCmdId cmdId)
  {
    this.cmdId = cmdId;
    this.status = ResultStatus.RESULT_ERROR;
    params = new HashMap<Parameter.ParameterId, Parameter>();
  }

  public void addParam(Parameter para) {
    params.put(para.getId(), para);
  }

  /**
   * Returns null when no parameter has this id, unlike DeviceCmd.getParam, which throws.
   */
  public Parameter getParam(Parameter.ParameterId paramId) {
    return params.get(paramId);
  }
	
  public DeviceCmd.DeviceCmdId getCmdId() {
    return cmdId;
  }

  public ResultStatus getResStatus() {
    return status;
  }

  public void setResStatus(ResultStatus status) {
    this.status = status;
  }
}
