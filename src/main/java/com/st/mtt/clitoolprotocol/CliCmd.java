package com.st.mtt.clitoolprotocol;

/**
 * A command line sent to the device by the {@link Cli} protocol.
 */
public class CliCmd {

    private String command;    ///< command line, with its ending "\r"

    /**
     * @return the command line
     */
    public String getCommand() {
        return command;
    }

    /**
     * @param command the command line to set, with its ending "\r"
     */
    public void setCommand(String command) {
        this.command = command;
    }
}
