package com.st.mtt.clitoolprotocol;

/**
 * Interface between the Plugin Tool and the Cli Protocol for sending the
 * response.
 */
@FunctionalInterface
public interface ITFCliPluginAPI {

    /**
     * Called by the Cli class to send the response to the Plugin Tool
     *
     * @param response response from the command
     */
    void sendCliResp(CliResp response);
}
