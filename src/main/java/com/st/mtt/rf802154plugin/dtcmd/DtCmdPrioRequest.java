/*
 * Priority request command whose behaviour all comes from DtCmdAbstract; newCopy only supplies a
 * fresh instance.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfDtCmd;

public class DtCmdPrioRequest extends DtCmdAbstract implements ItfDtCmd, ConstantsDef802154
{

    public ItfDtCmd newCopy()
    {
        return new DtCmdPrioRequest();
    } 

}
