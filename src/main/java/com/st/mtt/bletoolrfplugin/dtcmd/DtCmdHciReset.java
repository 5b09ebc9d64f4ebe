/*
 * Sends one HCI_RESET command and forwards each reply to the ACI log stream of the command's COM
 * port.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DtCmdHciReset extends DtCmdAciAbstract implements ItfAciCmd, ConstantsDef {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdHciReset.class.getName());

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdHciReset();
    }

    @Override
    public LinkedList<AciCmd> getAciCommands() {
        LOGGER.trace("BEGIN");
        LinkedList<AciCmd> result = new LinkedList<>();
        result.add(new com.st.mtt.bletoolaciprotocol.AciCmd(EHciCmd.HCI_RESET));
        LOGGER.debug("Add HCI_RESET aciCmd in the AciList");

        LOGGER.trace("END");
        return result;
    }

    /**
     * A decoded command response is logged under the command name and keeps the wait going. Any
     * other response is logged under its event code name and ends the wait by returning false.
     */
    @Override
    public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
        LOGGER.trace("BEGIN");
        // This local hides the inherited typeToDisplay field, so the label is not kept after the
        // call.
        String typeToDisplay;
        boolean waitNextAciResp = true;
        if (AciRespManager.isDecodedCmd(aciResp)) {
            typeToDisplay = originAciCmd.getName();
            LOGGER.debug("add command interpretation of HCI_RESET in ACI LOG");
        } else {
            typeToDisplay = AciRespManager.getEventCodeName(aciResp);
            LOGGER.debug("add result interpretation of HCI_RESET in ACI LOG");
            waitNextAciResp = false;
        }

        if (dataStreamItf != null) {
            dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"), typeToDisplay, aciResp);
        } else {
            LOGGER.error("ERROR unknown plugin to");
        }
        LOGGER.trace("END");
        return waitNextAciResp;
    }

}
