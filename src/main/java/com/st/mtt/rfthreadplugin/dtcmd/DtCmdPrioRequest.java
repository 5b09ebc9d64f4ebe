/*
 * Command type whose only own behaviour is newCopy, which returns a new, separate DtCmdPrioRequest
 * instance.
 */
package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;

public class DtCmdPrioRequest extends DtCmdAbstract implements ItfDtCmd, ConstantsDefThread{

    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdPrioRequest();
    }

}
