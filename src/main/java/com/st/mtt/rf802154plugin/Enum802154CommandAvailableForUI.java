/*
 * Maps each dispatchable command id to a prototype command object. The plugin looks a constant up
 * with valueOf on the incoming id and works on newCopy() of the prototype, so constant names must
 * equal the CMD_NAME values.
 */
package com.st.mtt.rf802154plugin;

import com.st.mtt.rf802154plugin.dtcmd.DtCmdCliClose;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdCliGetVersion;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdOpen;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdPrioRequest;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStartRx;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStartTx;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStopRx;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStopTx;
import com.st.mtt.rfcommonplugin.ItfDtCmd;

// Commands available for the UI, each with its command object
public enum Enum802154CommandAvailableForUI {

    OPEN_COM_PORT(new DtCmdOpen()),
    GET_VERSIONS(new DtCmdCliGetVersion()),
    PRIORITY_REQUEST(new DtCmdPrioRequest()),
    CLOSE_COM_PORT(new DtCmdCliClose()),
    START_TX_802154(new DtCmdStartTx()),
    STOP_TX_802154(new DtCmdStopTx()),
    START_RX_802154(new DtCmdStartRx()),
    STOP_RX_802154(new DtCmdStopRx());

    /**
     * Created once at class load and shared by every lookup; it serves as a template, not
     * per-command state.
     */
    private final ItfDtCmd dtCmdObject;

    Enum802154CommandAvailableForUI(ItfDtCmd dtCmdObject) {
        this.dtCmdObject = dtCmdObject;
    }

    public ItfDtCmd getDtCmdObject() {
        return this.dtCmdObject;
    }
}
