package com.st.mtt.rfthreadplugin;

import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliClose;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliCmdLine;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliCmdList;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliCmdParam;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdCliGetVersion;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdOpen;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdPrioRequest;

/**
 * enum that implement all the available DtCmd which can be added in the
 * TrommedApp by the UI
 * 
 */
public enum EnumThreadCommandAvailableForUI {
	/**
	 * Each constant holds one command instance, created when the enum is loaded and shared by
	 * every caller. The shown commands' newCopy methods return a fresh instance of the same class.
	 */
	OPEN_COM_PORT(new DtCmdOpen()),GET_VERSIONS(new DtCmdCliGetVersion()),
	PRIORITY_REQUEST(new DtCmdPrioRequest()),CLOSE_COM_PORT(new DtCmdCliClose()),SEND_CMD_LINE(new DtCmdCliCmdLine()),
	GET_CMD_LIST(new DtCmdCliCmdList()),GET_CMD_PARAM(new DtCmdCliCmdParam());
	
	/** the DT Command that we will use */
	private final ItfDtCmd dtCmdObject;

	/**
	 * Default constructeur to create the enum
	 * 
	 */
	private EnumThreadCommandAvailableForUI(ItfDtCmd dtCmdObject) {
		this.dtCmdObject = dtCmdObject;
	}

	/**
	 * return the DT Command associated to this enum
	 */
	public ItfDtCmd getDtCmdObject() {
		// Returns the same instance on every call.
		return dtCmdObject;
	}

}
