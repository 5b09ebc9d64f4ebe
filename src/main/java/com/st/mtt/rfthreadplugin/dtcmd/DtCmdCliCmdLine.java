package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.rfthreadplugin.CmdCommandLine;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used when the DtCmd SEND_CMD_LINE is added by the UI 
 * 
 *
 */
public class DtCmdCliCmdLine extends DtCmdAbstract implements ConstantsDefThread,ItfCmdRequester {

	/** the class logger */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdCliCmdLine.class.getName());

	/**
	 * Handles SEND_CMD_LINE. This method sets no result itself: the device reports back later by
	 * calling setCmdResult on this object, which is passed as the requester.
	 */
	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace("BEGIN");
		// we init all needed elements
		super.initDtCmd(currentDtCmd);
		//Get controller
		RfDevice device = this.pluginItf.getDevice();


		//Get asked cmds
		String commandLine =dtCmdCurrent.getParameterValue("Command_Line");



		//Send cmd, result comes back through setCmdResult
		DeviceCmd command= new CmdCommandLine(this);
		// The Command_Line value is passed unchanged as the CMD_LINE parameter.
		command.addParam(new Parameter(Parameter.ParameterId.CMD_LINE,commandLine));
		device.sendCommand(command,this);
		LOGGER.trace("END");
	}


	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdCliCmdLine();
	}


	/**
	 * Any status other than RESULT_COMPLETE is reported as an error. The error text is the string
	 * of the result's ERROR_CODE parameter.
	 */
	@Override
	public void setCmdResult(DeviceCmdResult result) {
		// is it a success ?
		if (result.getResStatus() ==DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
			setResult("OK");
		} else {
			this.sendError(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
		}

	}

}
