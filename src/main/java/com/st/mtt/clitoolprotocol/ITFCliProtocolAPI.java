package com.st.mtt.clitoolprotocol;

/**
 * Interface for the Tool Uihandle (which will be the calling class) for
 * communicating with the Cli class
 */
@FunctionalInterface
public interface ITFCliProtocolAPI {

    /**
     * Method called by the Uihandler to send the command to the device
     *
     * @param cmd command to send
     */
    void sendCLICommand(CliCmd cmd);
}
