/*
 * Opens the serial link to the board in either 802.15.4 or Thread mode, as chosen by the command's
 * RF_Mode parameter. initDtCmd lets the base class store the command, then openPort asks the
 * plugin's device to open the port, passing this object as the requester. In 802.15.4 mode a
 * successful open is answered at once. In Thread mode the answer waits until the device calls
 * setCmdResult.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.OpStatus;
import com.st.mtt.rfcommonplugin.RfDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdOpen extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester
{
    private static final Logger LOGGER = LogManager.getLogger(DtCmdOpen.class.getName());

    @Override
    public void initDtCmd(DTCommand currentDtCmd)
    {
        super.initDtCmd(currentDtCmd);
        openPort();
    }

    public ItfDtCmd newCopy()
    {
        return new DtCmdOpen();
    }

    private void openPort()
    {
        LOGGER.debug("OPEN_COM_PORT ");
        String port = getDtCmd().getParameterValue("COM PORT");
        RfDevice.DeviceMode mode;
        // Only the exact string MODE_802154 selects 802.15.4; any other value, including a
        // different letter case, falls through to Thread mode.
        if(getDtCmd().getParameterValue("RF_Mode").equals("MODE_802154")) {
        	mode = RfDevice.DeviceMode.RF802154;
        } else {
        	mode = RfDevice.DeviceMode.THREAD;
        }
        RfDevice.DeviceRole role = RfDevice.DeviceRole.DUT;
        RfDevice device = pluginItf.getDevice();
        OpStatus status = device.open(mode, port, role, this);
        // A failed open is reported in both modes. A successful open in Thread mode sets no result
        // here, so the reply comes only from setCmdResult.
        if(status!=OpStatus.SUCCESS)
        {
            LOGGER.error("Error in openPort");
            sendError("Failure to open COM port");
        }
        else if(mode == RfDevice.DeviceMode.RF802154) {
        	setResult("OK");
        }
        LOGGER.trace("END");
    }

    @Override
    public void setCmdResult(DeviceCmdResult result)
    {
        if(result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
        	setResult("OK");
        } else {
        	sendError("Failure to open COM port");
        }
    }

}
