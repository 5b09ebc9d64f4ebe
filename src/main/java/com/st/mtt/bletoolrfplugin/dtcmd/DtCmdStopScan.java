/*
 * Stop-scan command with no ACI translation of its own; it only supplies fresh copies of itself.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolrfplugin.ConstantsDef;

/**
 * DT command StopScan.
 *
 */
public class DtCmdStopScan extends DtCmdAbstract implements ItfDtCmd, ConstantsDef {

	@Override
	public ItfDtCmd newCopy() {
		return (new DtCmdStopScan());
	}

}
