package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;

import java.util.LinkedList;

/**
 * Interface for ACI DtCmd.
 * 
 *
 */
public interface ItfAciCmd {

	/**
	 * Parse all ACI response to rfble plug in to manage and display state.
	 * 
	 * @param originCmd
	 * @param aciResp
	 */
	public boolean sendACIResultToDTCmdObject(AciCmd originCmd, AciResp aciResp);

	/**
	 * Parse all ACI response to Log Feed in to display.
	 * 
	 * @param originCmd
	 * @param aciResp
	 */
	public boolean feedAciLogOnly(AciCmd originCmd, AciResp aciResp);

	/**
	 * Parse all ACI event to Log and display.
	 * 
	 * @param originCmd
	 * @param aciResp
	 */
	public boolean sendACIEventToDTCmdObject(AciCmd originCmd, AciResp aciResp);

	/**
	 * Get the next AciCmd.
	 * 
	 * @return The next ACI command.
	 */
	public AciCmd getNextCommand();

	/**
	 * Check if we need to wait firmware event to continue.
	 * 
	 * @return AciWatchdog.Timeout
	 */
	public AciWatchdog.Timeout getWatchdogMode();

	/**
	 * Get LinkedList<AciCmd> after transform DtCmd to ACI command.
	 * 
	 * @return LinkedList<AciCmd> Aci command
	 */
	public LinkedList<AciCmd> getAciCommands();

	/**
	 * Check if there are a next command.
	 * 
	 * @return False if there is no next command.
	 */
	public boolean isNoNextCommand();

	/**
	 * Set an additional command (like disconnection).
	 * 
	 * @param aciCmd
	 */
	public void setAdditionnalCommand(AciCmd aciCmd);

	/**
	 * Only used for internal command. We can do nothing.
	 */
	public boolean abortCommand();

}
