/*
 * Stops 802.15.4 reception and copies the device's reception statistics into the RX_RESULT data
 * stream. initDtCmd sends a single STOP_RX device command with this object as the requester, and
 * the device later reports back through setCmdResult. On a complete result, the last frame, packet
 * count, LQI and RSSI are each written when present. On failure, the one error meaning no frame
 * arrived becomes a zero packet count and an OK reply, and every other error is passed back.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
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

public class DtCmdStopRx extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester
{

    private static final Logger LOGGER = LogManager.getLogger(DtCmdStopRx.class.getName());

    public void initDtCmd(DTCommand currentDtCmd)
    {
        LOGGER.trace("BEGIN");
        dtCmdCurrent = currentDtCmd;

        DeviceCmd stopRxCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.STOP_RX, this);

        RfDevice device = pluginItf.getDevice();

        device.sendCommand(stopRxCmd, this);
        LOGGER.trace("END");
    }

    public ItfDtCmd newCopy()
    {
        return new DtCmdStopRx();
    }

    @Override
    public void setCmdResult(DeviceCmdResult result)
    {
        LOGGER.trace("BEGIN");
        // RX result in the same data stream
        DTDataStream ds = pluginItf.getDataStream("RX_RESULT");
        if(ds == null)
        {
            sendError("Error");
        }
        else
        {
            if(result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE)
            {
                setDataStreamResult(result,Parameter.ParameterId.RX_LAST_FRAME,ds,"RX_Last_Frame");
                setDataStreamResult(result,Parameter.ParameterId.RX_NB_TOTAL,ds,"RX_Number_Of_Packets");
                setDataStreamResult(result,Parameter.ParameterId.RX_LQI,ds,"RX_LQI");
                setDataStreamResult(result,Parameter.ParameterId.RX_RSSI,ds,"RX_RSSI");

                // Called once after all the values are set, so the changed items are confirmed
                // together.
                ds.confirmItemChanges();
                setResult("OK");
            }
            else
            {
                // No received frame is reported as an error but counts as zero packets
                Parameter errorParam = result.getParam(Parameter.ParameterId.ERROR_CODE);

                if(errorParam == null)
                {
                    // errorCode is a field inherited from DtCmdAbstract; a result with no
                    // ERROR_CODE parameter becomes the generic text Error.
                    errorCode = "Error";
                }
                else
                {
                	errorCode = errorParam.getString();
                }

                // The match is exact, including the trailing period, so RX_NO_FRAME_RECEIVED
                // without the period goes to sendError. Only the packet count is reset; the other
                // three items keep whatever they held before.
                if("RX_NO_FRAME_RECEIVED.".equals(errorCode))
                {
                    ds.setValue("RX_Number_Of_Packets", "0");
                    ds.confirmItemChanges();
                    setResult("OK");
                }
                else
                {
                    sendError(errorCode);
                }
            }
        }
        LOGGER.trace("END");
    }

    private void setDataStreamResult(DeviceCmdResult result, Parameter.ParameterId paramId, DTDataStream ds, String dataItem)
    {
        // A parameter missing from the result leaves that item's previous value in the stream
        // rather than clearing it.
        Parameter data = result.getParam(paramId);
        if(data != null)
        {
            ds.setValue(dataItem, data.getString());
        }
    }
}
