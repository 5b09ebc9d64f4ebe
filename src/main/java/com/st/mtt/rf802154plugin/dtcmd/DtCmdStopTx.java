package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rf802154plugin.DeviceCmdGeneric;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfcommonplugin.RfDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data-treatment command that stops transmission. It is its own requester, so the device answer
 * comes back through setCmdResult.
 */
public class DtCmdStopTx extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {
  private static final Logger LOGGER 	= LogManager.getLogger( DtCmdStopTx.class.getName() );
  /**
   * Method to initialize the dataTreatment command from the xml file.
   * @param currentDtCmd parameters of the dataTreatment command.
   * @return None.
   */
	@Override
  public void initDtCmd(DTCommand currentDtCmd) {
    LOGGER.trace(LOG_BEGIN);
    super.initDtCmd(currentDtCmd);
    DeviceCmd stopCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.STOP_TX, this);
    // pluginItf must already be set through setDataStreamItf.
    RfDevice device 	  = pluginItf.getDevice();
    // Must come after super.initDtCmd, because setCmdResult answers through the stored DTCommand.
    device.sendCommand(stopCmd,this);
    LOGGER.trace(LOG_END);
  }
	/**
   * Method to get a new copy of the dataTreatment command.
   * @return new copy of the class.
   */
	@Override
  public ItfDtCmd newCopy() {
    return new DtCmdStopTx();
  }
	/**
   * Method to be called after a command to the device to build the dataTreatment response
   * @param result result of the action on the device.
   * @return None
   */
	@Override
  public void setCmdResult(DeviceCmdResult result) {
    LOGGER.trace(LOG_BEGIN);
    // Only a complete result is read, as the number of packets sent. Every other status reports
    // CMD_ERROR_UNDEFINED.
    if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
      String numberSentPacket = result.getParam(Parameter.ParameterId.CMD_RESULT).getString();
      setResult(numberSentPacket);
    } else {
       sendError(CMD_ERROR_UNDEFINED);
    }
    LOGGER.trace(LOG_END);
  }
}
