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

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a queue of device commands one at a time. Each completion sends the next, and the command
 * succeeds only when all have completed.
 */
public class DtCmdStartTx extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester
{

    private static final Logger LOGGER = LogManager.getLogger(DtCmdStartTx.class.getName());
    /**
     * Package-visible so DtCmdStartRx can fill its own queue. It is rebuilt on every initDtCmd.
     */
    LinkedList<DeviceCmd> cmdList;

    @Override
    public void initDtCmd(DTCommand currentDtCmd)
    {
        LOGGER.trace("BEGIN");
        dtCmdCurrent = currentDtCmd;
        DeviceCmd tmpCmd;
        cmdList = new LinkedList<DeviceCmd>();

        // Order matters: channel and power are queued before START_TX, so they are applied before
        // transmission starts.
        tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_CHANNEL, this);

        String channel = currentDtCmd.getParameterValue("TX_Channel");
        tmpCmd.addParam(new Parameter(Parameter.ParameterId.CHANNEL, channel, Parameter.ParameterType.HEXSTRING));
        cmdList.add(tmpCmd);

        tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_POWER, this);

        String level = currentDtCmd.getParameterValue("PA_LEVEL");
        tmpCmd.addParam(new Parameter(Parameter.ParameterId.TX_LEVEL, level, Parameter.ParameterType.HEXSTRING));
        cmdList.add(tmpCmd);

        tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_TX, this);

        cmdList.add(tmpCmd);
        // Only the first command is sent here. The rest go out from setCmdResult as each one
        // completes.
        sendNextCommand();

        LOGGER.trace("END");
    }

    @Override
    public ItfDtCmd newCopy()
    {
        return new DtCmdStartTx();
    }

    @Override
    public void setCmdResult(DeviceCmdResult result)
    {
        if(result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE)
        {
            // An empty queue means the last command has just completed.
            if(cmdList.isEmpty())
            {
                setResult("OK");
            }
            else
            {
                sendNextCommand();
            }
        }
        else
        {
            // Any failed step ends the sequence. The remaining queued commands are not sent.
            sendError("Error");
        }
    }

    protected void sendNextCommand()
    {
        RfDevice device = pluginItf.getDevice();
        // pollFirst returns null on an empty queue. Both callers reach this only with at least one
        // command queued.
        device.sendCommand(cmdList.pollFirst(), this);
    }

}
