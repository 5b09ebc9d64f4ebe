/*
 * Wraps one serial port and the CLI protocol running on it. open creates a UART for the port name
 * and, only if the UART reports it is opened, builds a CliIOStream with a 1024 buffer and a Cli
 * bound to the given plugin. sendCLICommand ends each command with a carriage return and passes it
 * to the Cli. close stops the Cli, closes the port and drops all three objects. A non-null
 * protocol is the marker that the facade is usable.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.clitoolprotocol.Cli;
import com.st.mtt.clitoolprotocol.CliCmd;
import com.st.mtt.clitoolprotocol.CliIOStream;
import com.st.mtt.clitoolprotocol.ITFCliPluginAPI;
import com.st.mtt.uart.UART;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProtocolFacade
{
    private UART uartPort;
    private String port;
    private Cli protocol;
    private CliIOStream ioStream;
    private static final Logger LOGGER = LogManager.getLogger(ProtocolFacade.class.getName());
    
    /**
     * The port name is recorded even when opening fails. In that case the result is
     * ERR_OPEN_PORT_FAILURE and no Cli is created.
     */
    public OpStatus open(String port, ITFCliPluginAPI plugin)
    {
        LOGGER.trace("BEGIN");
        OpStatus status;
        this.port = port;
        uartPort = new UART(port);
        if (uartPort.isOpened())
        {
            ioStream = new CliIOStream(uartPort, 1024);
            protocol = new Cli(ioStream, plugin, "CLI-"+port);
            LOGGER.info("Cli-["+port+"] object is created");
            status = OpStatus.SUCCESS;
        }
        else
        {
            LOGGER.error("openComPort : PORT COM : [" + port + "] cannot be opened "+uartPort.getError()+"!");
            status = OpStatus.ERR_OPEN_PORT_FAILURE;
        }
        LOGGER.trace("END");
        return status;
    }
    
    /**
     * Null checks let this run when nothing was opened, and it still returns SUCCESS. The port is
     * cleared only after the last log line so that line still names it.
     */
    public OpStatus close()
    {
        LOGGER.trace("Close com port BEGIN"+port);
        if (protocol != null)
        {
            protocol.setRunningStop();
            LOGGER.debug("Stop protocol ["+port+"]");
        }
        if (uartPort != null)
        {
            LOGGER.debug("Close port ["+port+"]");
            uartPort.closeComPort();
        }
        protocol = null;
        uartPort = null;
        ioStream = null;
        LOGGER.trace("Close com port END on port ["+port+"]");
        port = "";
        LOGGER.trace("END");
        return OpStatus.SUCCESS;
    }
    
    /**
     * SUCCESS means only that the Cli accepted the command. No response is awaited here; replies
     * reach the plugin passed to open.
     */
    public OpStatus sendCLICommand(String command)
    {
        LOGGER.trace("BEGIN");
        if (protocol == null)
        {
            LOGGER.error("sendCLICommand : port [" + port + "] is not opened!");
            return OpStatus.ERR_NOT_CONNECTED;
        }
        CliCmd cmd = new CliCmd();
        cmd.setCommand(command + "\r");
        protocol.sendCLICommand(cmd);
        LOGGER.trace("END");
        return OpStatus.SUCCESS;
    }
}
