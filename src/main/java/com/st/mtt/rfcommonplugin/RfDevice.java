/*
 * Drives one device through a ProtocolFacade and lets at most one command be pending at a time.
 * For modes other than RF802154, opening sends a version query, and its result returns through
 * setCmdResult. That method builds the APIOpenThread standard and reports OPEN to the requester,
 * or reopens up to three times. The Cli given this object calls sendCliResp, which queues lines in
 * a mailbox under the plugin's queue lock; another caller drains them with processMailbox into
 * processCmdLineResp, which parses them with the pending command. A one-shot daemon timer reports
 * a "No response" error when no final result arrives within 3 s, or 300 s under a debugger.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.clitoolprotocol.CliResp;
import com.st.mtt.clitoolprotocol.ITFCliPluginAPI;
import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.rfthreadstandard.api802154.API802154;
import com.st.mtt.rfthreadstandard.apiopenthread.APIOpenThread;

import java.lang.management.ManagementFactory;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instantiate one object per device attached to the RF dongle. For now a RF
 * device contains a protocol object working with the RF dongle.
 *
 */
public class RfDevice implements ITFCliPluginAPI, ItfCmdRequester
{
    final private static Logger LOGGER = LogManager.getLogger(RfDevice.class.getName());
    public final static String UNDEFINED_VERSION = "";
    
    public enum DeviceMode {UNDEFINED, BLE, RF802154, THREAD};

    public enum ConnectionState {NOT_CONNECTED, CONNECTED};

    public enum DeviceRole {NONE, DUT, TESTER};
    
    private DeviceMode mode;
    private ConnectionState connectionState;
    /**
     * The command awaiting its final response; non-null means the device is busy.
     */
    private DeviceCmd cmdObject;
    private DeviceRole role = DeviceRole.NONE;
    private String version;
    private String port;
    private ProtocolFacade protocolObject;
    /**
     * When set, open uses this facade instead of creating one.
     */
    private ProtocolFacade protocolTestObject;
    private ItfCmdRequester requester;
    private final ItfCommonPlugin plugin;
    private boolean logToUI;
    private API standard;
    /**
     * Non-null while a timeout is scheduled for the pending command.
     */
    private Timer commandTimer;
    private boolean isDebug;
    /**
     * Number of reopens already tried after failed version queries.
     */
    private int counter = 0;
    /**
     * Response lines waiting to be processed, always touched under plugin.getQueueSynchro() except
     * for the emptiness checks.
     */
    private final LinkedList<String> mailbox;
    
    public RfDevice(ItfCommonPlugin dataStreamItf)
    {
        LOGGER.trace("BEGIN");
        version = UNDEFINED_VERSION;
        connectionState = ConnectionState.NOT_CONNECTED;
        cmdObject = null;
        port = "";
        mode = DeviceMode.UNDEFINED;
        requester = null;
        logToUI = true;
        plugin = dataStreamItf;
        mailbox = new LinkedList<String>();
        setTestProtocol(null);
        // True when the JVM was started with the jdwp debug agent, which stretches the command
        // timeout.
        isDebug = ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains("jdwp");
        LOGGER.trace("END");
    }
    
    /**
     * Only GET_VERSION results are handled, because the device is the requester of its own
     * CmdVersion. On failure counter goes 0, 1, 2 across three reopens. A failure with counter at
     * 3 resets it and sends OPEN RESULT_ERROR, carrying the error code parameter, to the
     * requester.
     */
    @Override
    public void setCmdResult(DeviceCmdResult result)
    {
        LOGGER.trace("BEGIN");
        if (result.getCmdId()==DeviceCmd.DeviceCmdId.GET_VERSION)
        {
            if (result.getResStatus()==DeviceCmdResult.ResultStatus.RESULT_COMPLETE)
            {
                version = result.getParam(Parameter.ParameterId.VERSION).getString();
                standard = new APIOpenThread(version);
                LOGGER.trace("Version received : "+version);
                DeviceCmdResult openResult = new DeviceCmdResult(DeviceCmd.DeviceCmdId.OPEN, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
                requester.setCmdResult(openResult);
            }
            else
            {
                this.close();
                if (counter<3)
                {
                    // startCommandTimer schedules nothing while commandTimer is still set, so the
                    // old timer is dropped before the reopen.
                    cancelCmdTimer();
                    this.open();
                    counter++;
                }
                else
                {
                    counter=0;
                    DeviceCmdResult openResult = new DeviceCmdResult(DeviceCmd.DeviceCmdId.OPEN, DeviceCmdResult.ResultStatus.RESULT_ERROR);
                    openResult.addParam(result.getParam(Parameter.ParameterId.ERROR_CODE));
                    requester.setCmdResult(openResult);                    
                }
            }
        }
        else
        {
            LOGGER.error("Unexpected internal request)");
        }
        LOGGER.trace("END");
    }
    
    /**
     * Test hook; the constructor passes null so that real facades are created.
     */
    public void setTestProtocol(ProtocolFacade protocolObj)
    {
        LOGGER.trace("BEGIN");
        this.protocolTestObject = protocolObj;
        LOGGER.trace("END");
    }
    public DeviceMode getMode()
    {
        return mode;
    }
    
    public ProtocolFacade getProtocol()
    {
        return protocolObject;
    }
    
    public ConnectionState getConnectionState()
    {
        return connectionState;
    }
    
    public DeviceRole getRole()
    {
        return role;
    }
    
    public String getVersion()
    {
        return version;
    }
    
    public String getPort()
    {
        return port;
    }

    /**
     * Version reads "Undef" until the reply arrives. SUCCESS here means only that the port opened;
     * for non-RF802154 modes, the OPEN outcome reaches requester later through setCmdResult.
     */
    public OpStatus open(DeviceMode mode, String port, DeviceRole role, ItfCmdRequester requester)
    {
        LOGGER.trace("BEGIN");
        this.mode=mode;
        this.role=role;
        this.port=port;
        this.requester=requester;
        this.version="Undef";
        return open();
    }
    
    /**
     * Acts only when a facade exists. Clearing cmdObject marks the device idle; version and
     * standard are kept.
     */
    public OpStatus close()
    {
        LOGGER.trace("BEGIN");
        if (protocolObject != null)
        {
            protocolObject.close();
            protocolObject = null;
            cmdObject = null;
            connectionState = ConnectionState.NOT_CONNECTED;
            LOGGER.trace("END");
        }
        return OpStatus.SUCCESS;
    }
    
    /**
     * The checks run in order: not connected, busy, then null command. The raw text is built from
     * the current standard, and logToUI follows the command, so its responses are streamed to the
     * UI or not.
     */
    public OpStatus sendCommand(DeviceCmd cmd, ItfCmdRequester requester)
    {
        LOGGER.trace("BEGIN");
        OpStatus status;
        if (connectionState == ConnectionState.NOT_CONNECTED)
        {
            LOGGER.warn("Device is not connected");
            status = OpStatus.ERR_NOT_CONNECTED;
        }
        else if (cmdObject != null)
        {
            LOGGER.warn("Device is busy");
            status = OpStatus.ERR_BUSY;
        }
        else if (cmd == null)
        {
            LOGGER.warn("Command is null");
            status = OpStatus.ERR_NULL_CMD;
        }
        else
        {
            this.requester = requester;
            cmdObject = cmd;
            logToUI = cmd.isLogToUi();
            status = protocolObject.sendCLICommand(cmd.getRaw(standard));
            startCommandTimer();
        }
        LOGGER.trace("END");
        return status;
    }
    
    /**
     * Only the pending command, compared with equals, can be aborted. Later lines for it are then
     * only logged.
     */
    public OpStatus abortCommand(DeviceCmd cmd)
    {
        LOGGER.trace("BEGIN");
        OpStatus status;
        if (cmdObject != null && cmdObject.equals(cmd))
        {
            cmdObject = null;
            cancelCmdTimer();
            status = OpStatus.SUCCESS;
        }
        else
        {
            status = OpStatus.ERR_WRONG_ID;
        }
        LOGGER.trace("END");
        return status;
    }
    
    /**
     * Lines are streamed to the UI before the idle check, so unsolicited output is still shown
     * when logToUI is set. The requester is read before cmdObject may be cleared. INCOMPLETE keeps
     * the command and its timer alive while more lines are awaited.
     */
    public void processCmdLineResp(String resp)
    {
        LOGGER.trace("BEGIN");
        if (logToUI)
        {
            plugin.streamCliToDS(resp, port);
        }
        if (cmdObject == null)
        {
            LOGGER.debug("cmd result received, no command ongoing, log only");
            return;
        }

        DeviceCmdResult result = cmdObject.processDeviceResult(resp, standard);
        ItfCmdRequester cmdRequester = cmdObject.getRequester();
        if ((DeviceCmdResult.ResultStatus.RESULT_COMPLETE==result.getResStatus())
                || (DeviceCmdResult.ResultStatus.RESULT_ERROR==result.getResStatus()))
        {
            cmdObject = null;
            cancelCmdTimer();
        }
        if (DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE!=result.getResStatus())
        {
            LOGGER.debug("cmd result is complete, send result to requester");
            cmdRequester.setCmdResult(result);
        }
        LOGGER.trace("END");
    }

    @Override
    public void sendCliResp(CliResp resp)
    {
        LOGGER.trace("BEGIN");
        // Strips one leading "\n" and one trailing "\r", so "\nOK\r" becomes "OK".
        String result = StringUtils.removeEnd(StringUtils.removeStart(resp.getResponse(), "\n"), "\r");
        LOGGER.trace("put response in mailbox BEGIN ["+result+"] ");
        synchronized (plugin.getQueueSynchro())
        {
            mailbox.addLast(result);
            // Wakes the threads waiting on the same lock so they can call processMailbox.
            plugin.getQueueSynchro().notifyAll();
        } 
        LOGGER.trace("END");
    }
    
    /**
     * Takes one line per call. It removes the line under the lock but parses it outside the lock,
     * so requester callbacks run without holding it.
     */
    public void processMailbox()
    {
        LOGGER.trace("BEGIN");
        if (mailbox.isEmpty())
        {
            LOGGER.error("response mailbox is empty whereas a treatment is required");
            return;
        }
        String response;
        synchronized (plugin.getQueueSynchro())
        {
            response = mailbox.removeFirst();
        }
        processCmdLineResp(response);
        LOGGER.trace("END");
    }
    
    public boolean isMailboxEmpty()
    {
        return mailbox.isEmpty();
    }

    private void startCommandTimer()
    {
        LOGGER.trace("BEGIN");
        long timerValue;
        if (isDebug)
        {
            timerValue = 300000;
        }
        else
        {
            timerValue = 3000;
        }
        LOGGER.trace("Start command timer : " +timerValue);
        if (commandTimer == null)
        {
            // A new timer backed by a daemon thread is created per command; the delay is in
            // milliseconds.
            commandTimer = new Timer("Command timeout", true);
            commandTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    commandTimeout();
                }
            }, timerValue);
        }
        else
        {
            LOGGER.error("Timer unexpected state");
        }
        LOGGER.trace("END");
    }
    
    private void cancelCmdTimer()
    {
        LOGGER.trace("Cancel the command timer BEGIN");
        if (commandTimer != null)
        {
            commandTimer.cancel();
            commandTimer = null;
        }
        LOGGER.trace("Cancel the command timer END");
    }
    
    /**
     * Runs on the timer thread. cmdObject is cleared before the callback so that the requester can
     * send its next command from within it. requester is kept when the device itself was the
     * requester, which is the version query that setCmdResult retries.
     */
    private void commandTimeout()
    {
        LOGGER.trace("BEGIN");
        LOGGER.error("Command Timeout Detected");
        commandTimer = null;

        DeviceCmdResult result = new DeviceCmdResult(cmdObject.getCmdId(), DeviceCmdResult.ResultStatus.RESULT_ERROR);
        result.addParam(new Parameter(Parameter.ParameterId.ERROR_CODE, "No response"));
        ItfCmdRequester cmdRequester = cmdObject.getRequester();
        cmdObject = null;
        cmdRequester.setCmdResult(result);
        if (cmdRequester != this)
        {
            requester = null;
        }
        synchronized (plugin.getQueueSynchro())
        {
            // Wakes mailbox waiters so they can see the failed command.
            plugin.getQueueSynchro().notifyAll();
        }
        LOGGER.trace("END");
    }

    public API getStandard()
    {
        return standard;
    }

    private OpStatus open()
    {
        LOGGER.trace("BEGIN");
        // The injected test facade takes priority over a new ProtocolFacade.
        if (protocolTestObject!=null)
        {
            protocolObject = protocolTestObject;
        }
        else
        {
            protocolObject = new ProtocolFacade();
        }
        OpStatus status = protocolObject.open(port, this);
        if (OpStatus.SUCCESS==status)
        {
            LOGGER.info("RF device connected to : " +this.port);
            this.connectionState = ConnectionState.CONNECTED;
            // RF802154 is treated as connected at once with a fixed version and an API802154
            // standard, and no query is sent.
            if (this.mode == DeviceMode.RF802154)
            {
                version = "V1 RF802154";
                standard = new API802154("OPENTHREAD/ReleaseV0.0.1; NONE; Dec 12 2017 15:47:43");
            }
            else
            {
                // The version query is sent with logToUI off so its reply is not streamed. getRaw
                // receives null because no standard exists yet.
                cmdObject = new CmdVersion(this);
                logToUI = false;
                String rawCmd = cmdObject.getRaw(null);
                if (!rawCmd.isEmpty())
                {
                    protocolObject.sendCLICommand(rawCmd);
                    startCommandTimer();
                }
                else
                {
                    status=OpStatus.ERR_NULL_CMD;
                }
            }
        }
        else
        {
            //error open protocol 
            LOGGER.error("!!!!!!!! openComPort : PORT ["+port+"] cannot be opened  "+status.toString()); 
        }
        LOGGER.trace("END");
        return status;
    }
}
