/*
 * Routes data-stream events from the data-treatment API into the Model. Two inner listeners switch
 * on the stream id, read named items with getStringValue and republish them through
 * genericModel.setDataStream, often pushing several values in turn under one key. Changed events
 * carry ACI command details, scan results, OTA progress, command-line script output, Thread
 * command lists and parameters, and ACI logs. Sent events carry COM ports, ACI command names and
 * RX results. For CMD_LINE, the head of the script manager's command list is the command awaiting
 * output; it is polled off once its completion is recognised, and SCRIPT_LINE_RESPONSE_DONE is set
 * to "Done", so later lines are matched against the next command.
 */
package com.st.mtt.bletoolgenericui;

import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemChangedEvent;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemChangedListener;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentEvent;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentListener;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StreamListener
{
    private static final Logger logger = LogManager.getLogger(StreamListener.class.getName());

    /**
     * Used in two roles: as the substring that marks a failed coap script line, and as the
     * data-stream key that receives the ACI status check result.
     */
    private static final String ERROR = "Error";

    /**
     * Shared by both listeners and by the reset timer task; every value republished here goes
     * through its setDataStream.
     */
    private final Model genericModel;

    /**
     * Created once per StreamListener in the constructor and exposed as protected so the instance
     * can be attached to a data stream.
     */
    protected DTDataStreamItemChangedListener dtItemChangedListener;

    protected DTDataStreamItemSentListener dtItemSentListener;

    /**
     * Non-null only while a delayed reset/factoryreset completion is pending; the task clears it
     * itself, so it also guards against scheduling a second delay.
     */
    private Timer scriptWaitingDone;

    public StreamListener(Model model)
    {
        this.genericModel = model;
        this.dtItemChangedListener = new DTItemChangedListener();
        this.dtItemSentListener = new DTItemSentListener();
    }

    /**
     * Handles change events: each case reads a fixed set of item names for its stream id, and
     * unknown ids are only logged.
     */
    public class DTItemChangedListener implements DTDataStreamItemChangedListener
    {
        @Override
        public void dtDataStreamItemChanged(final DTDataStreamItemChangedEvent e) {

            String dataStreamName;
            DTDataStream dataStream;

            // The event source must be a DTDataStream, otherwise the cast throws
            // ClassCastException; a null id would make the string switch throw
            // NullPointerException.
            dataStream = (DTDataStream) e.getSource();
            dataStreamName = dataStream.getId();

            switch (dataStreamName)
            {
                case "AVAILABLE_ACICMDS":
                {
                    logger.info("AVAILABLE ACI COMMANDS datastream changed");
                    break;
                }
                case "ACICMD_DETAILS":
                {
                    logger.info("ACI COMMAND DETAILS datastream changed");
                    // The raw item count is passed on; setDetails derives the number of parameters
                    // from it.
                    int length = dataStream.listItemIds().length;
                    setDetails(length, dataStream);
                    break;
                }
                case "SCAN_SERVICES":
                {
                    logger.info("SCAN SERVICES datastream changed");
                    String value = dataStream.getStringValue("DEVICE_ID");
                    genericModel.setDataStream("DEVICE_ID",value);
                    break;
                }
                case "OTA_FLASH_PROGRESS":
                {
                    logger.info("OTA Flash progress indication received");
                    String value = dataStream.getStringValue("Flash_Progress");
                    genericModel.setDataStream("Flash_Progress",value);
                    break;
                }
                case "CMD_LINE":
                {
                    logger.info("COMMAND LINE datastream changed");
                    String value = dataStream.getStringValue("CLI LINE");
                    genericModel.setDataStream("CLI LINE",value);

                    // With an empty command list the line is still republished under "CLI LINE"
                    // but is not matched to any command.
                    if(!((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).isEmpty())
                    {
                        // The head of the list is the command whose output is being collected; it
                        // stays there until a completion branch below polls it.
                        String cmdOnGoing = ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString();

                        // Coap commands finish on different markers than other commands, so they
                        // get their own completion rules.
                        if(cmdOnGoing.contains("coap"))
                        {
                            // Because && binds tighter than ||, four alternatives complete a coap
                            // command: ": Done" for start/stop/resource; "Received coap response"
                            // for get; "Received coap request" for a put containing " non-con ";
                            // "Received coap response" for a put containing " con ". " non-con "
                            // does not contain " con ", because "con" there follows "-" and not a
                            // space.
                            if(value.contains(": Done") && cmdOnGoing.contains("coap") &&
                                    (cmdOnGoing.contains("start") || cmdOnGoing.contains("stop") || cmdOnGoing.contains("resource")) ||
                                    value.contains("coap") && ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString().contains("get") && value.contains("Received coap response") ||
                                    value.contains("coap") && ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString().contains("put") && ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString().contains(" non-con ") && value.contains("Received coap request") ||
                                    value.contains("coap") && ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString().contains("put") && ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).peekFirst().toString().contains(" con ") && value.contains("Received coap response"))
                            {
                                // The completing line is kept as the response before Done is
                                // signalled and the head is removed; the order means consumers see
                                // the final response together with Done.
                                genericModel.getOTScriptManager().putCommandLineResponse(value);
                                genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
                                ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
                            }
                            else if(value.contains(ERROR))
                            {
                                // An error line also ends the command: it is stored, the script
                                // status becomes "Error", Done is signalled and the head is
                                // removed.
                                genericModel.getOTScriptManager().putCommandLineResponse(value);
                                genericModel.getOTScriptManager().changeStatus("Error");
                                genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
                                ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
                            }
                            else
                            {
                                // Echoes of the command, either prompt-prefixed as "> cmd" or the
                                // bare command text, are skipped; other lines are stored as
                                // intermediate output without signalling Done.
                                if(!value.contains("> " +cmdOnGoing) && !value.equals(cmdOnGoing))
                                {
                                    genericModel.getOTScriptManager().putCommandLineResponse(value);
                                }
                            }
                        }
                        else
                        {
                            // Non-coap commands test the literal "Error", the same text as ERROR.
                            if(value.contains("Error"))
                            {
                                genericModel.getOTScriptManager().putCommandLineResponse(value);
                                genericModel.getOTScriptManager().changeStatus("Error");
                                genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
                                ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
                            }
                            else if((value.contains("Done") && !cmdOnGoing.contains("coap")) || ("reset".equals(cmdOnGoing) || ("factoryreset".equals(cmdOnGoing))))
                            {
                                switch (cmdOnGoing)
                                {
                                    // For reset and factoryreset, completion is deferred by 150 ms
                                    // instead of happening at once.
                                    case "reset":
                                    case "factoryreset":
                                    {
                                        // The device restarts, so the line is completed after a short delay
                                        if(scriptWaitingDone == null)
                                        {
                                            // Timer(true) runs on a daemon thread; the null check
                                            // means lines that arrive during the delay do not
                                            // schedule another completion.
                                            scriptWaitingDone = new Timer(true);
                                            scriptWaitingDone.schedule(new TimerTask() {
                                                @Override
                                                public void run()
                                                {
                                                    // Runs on the timer thread, not the listener thread,
                                                    // so it touches the model and command list
                                                    // concurrently with later events.
                                                    genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
                                                    ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
                                                    // Clearing the field lets the next reset command
                                                    // schedule its own delay.
                                                    scriptWaitingDone = null;
                                                }
                                            }, 150L);
                                        }
                                        break;
                                    }
                                    default:
                                    {
                                        // Other commands complete immediately on their "Done"
                                        // line.
                                        genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE","Done");
                                        ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
                                        break;
                                    }
                                }
                            }
                            else if (value.contains("version") && cmdOnGoing.contains("help"))
                            {
                                genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE","Done");
                                ((LinkedList<?>) genericModel.getOTScriptManager().getCmdLineList()).pollFirst();
                            }
                            else
                            {
                                // Any other line marks the script line as still "Waiting", and
                                // this status is republished for every such line.
                                genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE","Waiting");

                                if(!value.contains("> " +cmdOnGoing) && !value.equals(cmdOnGoing))
                                {
                                    // replace removes every "> " occurrence, not only a leading
                                    // prompt; for example "> 1234" is stored as "1234".
                                    if(value.contains("> "))
                                    {
                                        genericModel.getOTScriptManager().putCommandLineResponse(value.replace("> ", ""));
                                    }
                                    else
                                    {
                                        genericModel.getOTScriptManager().putCommandLineResponse(value);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case "THREAD_CMD_LIST":
                {
                    logger.info("Open Thread command list datastream changed");
                    // An empty value is published first and "Last command sent" after the loop,
                    // bracketing the sub-command values pushed under the same key.
                    genericModel.setDataStream("DSI_THREAD_SUBCMD", "");

                    String value = dataStream.getStringValue("DSI_THREAD_CMD_NAME");
                    genericModel.setDataStream("DSI_THREAD_CMD_NAME",value);
                    value = dataStream.getStringValue("DSI_THREAD_CMD_IS_GETTER");
                    genericModel.setDataStream("DSI_THREAD_CMD_IS_GETTER",value);
                    value = dataStream.getStringValue("DSI_THREAD_CMD_INFO");
                    genericModel.setDataStream("DSI_THREAD_CMD_INFO",value);

                    // Three items are the name, getter flag and info; the rest are sub-commands.
                    // For example 7 items give DSI_THREAD_SUBCMD_0 to _3, and fewer than 4 items
                    // give none.
                    int length = dataStream.listItemIds().length;

                    for(int i = 0; i < length-3;i++)
                    {
                        value = dataStream.getStringValue("DSI_THREAD_SUBCMD" + "_" + i);
                        genericModel.setDataStream("DSI_THREAD_SUBCMD",value);
                    }
                    genericModel.setDataStream("DSI_THREAD_SUBCMD", "Last command sent");

                    break;
                }
                case "THREAD_CMD_PARAM":
                {
                    logger.info("Open Thread command param datastream changed");
                    int length = dataStream.listItemIds().length;

                    // Empty value published before the loop, so the parameter names that follow
                    // start a new sequence under this key.
                    genericModel.setDataStream("DSI_THREAD_CMD_PARAM_NAME", "");

                    // Each parameter occupies 9 items in the datastream
                    for(int i = 0; i < length / 9 ; i++)
                    {
                        // Each parameter is read as a block of fields suffixed with its index, for
                        // example DSI_THREAD_CMD_PARAM_NAME_2 for the third one. With 27 items, 27
                        // / 9 gives 3 parameters, and any remainder is ignored.
                        String value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_NAME" + "_" + i);
                        genericModel.setDataStream("DSI_THREAD_CMD_PARAM_NAME",value);
                        value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_TYPE" + "_" + i);
                        genericModel.setDataStream("DSI_THREAD_CMD_PARAM_TYPE",value);
                        value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_MIN" + "_" + i);
                        genericModel.setDataStream("DSI_THREAD_CMD_PARAM_MIN",value);
                        value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_MAX" + "_" + i);
                        genericModel.setDataStream("DSI_THREAD_CMD_PARAM_MAX",value);
                        value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_DEFAULT" + "_" + i);
                        genericModel.setDataStream("DSI_THREAD_CMD_PARAM_DEFAULT",value);
                        value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_OPTIONAL" + "_" + i);
                        genericModel.setDataStream("DSI_THREAD_CMD_PARAM_OPTIONAL",value);
                        value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_INFO" + "_" + i);
                        genericModel.setDataStream("DSI_THREAD_CMD_PARAM_INFO",value);
                        value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_CURRENT_VALUE" + "_" + i);
                        genericModel.setDataStream("DSI_THREAD_CMD_PARAM_CURRENT_VALUE",value);
                        // The picklist is not read from the stream; an empty value is published
                        // for every parameter.
                        genericModel.setDataStream("DSI_THREAD_CMD_PARAM_PICKLIST", "");
                    }
                    break;
                }
                case "ACI_LOGS":
                {
                    logger.info("ACI LOG datastream changed");

                    // For these four command kinds, the arrival of an ACI log cancels and clears
                    // the model's command timer; if none is set, this is only logged.
                    if(genericModel.getCurrCmdIndex().intValue() == CommandType.GET_OTA_DEVICES_CMD.ordinal() ||
                            genericModel.getCurrCmdIndex().intValue() == CommandType.FLASH_OTA_DEVICE_CMD.ordinal()    ||
                            genericModel.getCurrCmdIndex().intValue() == CommandType.CONFIGURE_OTA_DEVICE_CMD.ordinal()||
                            genericModel.getCurrCmdIndex().intValue() == CommandType.PEER_CONNECT_CMD.ordinal())
                    {
                        if(genericModel.getDtCmdTimer() != null)
                        {
                            genericModel.getDtCmdTimer().cancel();
                            genericModel.setDtCmdTimer(null);
                        }
                        else
                            logger.info("Timer unexpected state / already disabled");
                    }

                    int length = dataStream.listItemIds().length;
                    // The first five items are the header fields read below, so fewer than five
                    // means the log is incomplete and nothing is published.
                    if(length >= 5)
                    {
                        String value;
                        value = dataStream.getStringValue("Number");
                        genericModel.setDataStream("Number",value);
                        value = dataStream.getStringValue("Time");
                        genericModel.setDataStream("Time",value);
                        value = dataStream.getStringValue("Type");
                        genericModel.setDataStream("Type",value);
                        value = dataStream.getStringValue("Raw");
                        genericModel.setDataStream("Raw",value);
                        value = dataStream.getStringValue("COM PORT");
                        genericModel.setDataStream("COM PORT",value);

                        // Each parameter adds four items (Parameter, Value, Literal, Info) after
                        // the header, hence length/4 - 1 parameters. For example 13 items give
                        // 13/4 - 1 = 2 (P0, P1), and 5 items give 0.
                        for(int i = 0; i < length/4 - 1 ;i++)
                        {
                            String strToCheck = "Status";
                            value = dataStream.getStringValue("P" + i + "_" + "Parameter");
                            // matches needs a full regex match, so only a parameter named exactly
                            // "Status" is taken.
                            if (value.matches(strToCheck))
                            {
                                value = dataStream.getStringValue("P" + i + "_" + "Value");
                                // The ERROR key receives "true" only when the status value is
                                // exactly "0x00", and "false" otherwise.
                                genericModel.setDataStream(ERROR,Boolean.toString(value.matches("0x00")));
                                genericModel.getBleScriptManager().putAciLogStatus(value);
                                value = dataStream.getStringValue("Raw");
                                // Status and raw frame are handed to the BLE script manager as a
                                // pair, for each Status parameter found.
                                genericModel.getBleScriptManager().putAciLogData(value);
                            }
                        }

                        // This second pass publishes every parameter, so status handling above
                        // always happens before the individual parameter values are pushed.
                        for(int i = 0; i < length/4 - 1 ;i++)
                        {
                            value = dataStream.getStringValue("P" + i + "_" + "Parameter");
                            genericModel.setDataStream("Parameter",value);
                            value = dataStream.getStringValue("P" + i + "_" + "Value");
                            genericModel.setDataStream("Value",value);
                            value = dataStream.getStringValue("P" + i + "_" + "Literal");
                            genericModel.setDataStream("Literal",value);
                            value = dataStream.getStringValue("P" + i + "_" + "Info");
                            genericModel.setDataStream("Info",value);

                            // For advertising commands the literal is also forwarded under
                            // DATAREAM_ADV_RESPONSE, once per parameter.
                            if(genericModel.getCurrCmdIndex().intValue() == CommandType.ADVERTISING_ENABLE.ordinal() || genericModel.getCurrCmdIndex().intValue() == CommandType.ADVERTISING_INIT_DEVICE.ordinal() || genericModel.getCurrCmdIndex().intValue() == CommandType.ADVERTISING_SETUP.ordinal())
                            {
                                value = dataStream.getStringValue("P" + i + "_" + "Literal");
                                genericModel.setDataStream("DATAREAM_ADV_RESPONSE",value);
                            }
                        }
                    }
                    else
                    {
                        // The timer handling above has already run, so an incomplete log still
                        // cancels the timer.
                        logger.warn("Missing ACI LOG Number of parameters");
                    }
                    break;
                }
                case "RX_RESULT":
                {
                    logger.info("802154 RX datastream changed");
                    break;
                }
                default :
                    logger.warn("Unknown Changed datastream Name: " + dataStreamName);
                    break;
            }
        }
    }

    /**
     * Handles sent events; only AVAILABLE_COM_PORTS, AVAILABLE_ACICMDS and RX_RESULT carry values
     * here, the other known ids are only logged.
     */
    public class DTItemSentListener implements DTDataStreamItemSentListener
    {

        @Override
        public void dtDataStreamItemSent(final DTDataStreamItemSentEvent e)
        {
            String dataStreamName;
            DTDataStream dataStream;

            dataStream = (DTDataStream) e.getSource();
            dataStreamName = dataStream.getId();

            switch (dataStreamName)
            {
                case "AVAILABLE_COM_PORTS":
                {
                    logger.info("AVAILABLE COM PORTS datastream");
                    // The whole list arrives as the single item "List" and is republished as it
                    // is.
                    String value = dataStream.getStringValue("List");
                    logger.debug("@@StreamListener.java - value of data stream get com port: " + value);
                    genericModel.setDataStream("List",value);
                    break;
                }
                case "AVAILABLE_ACICMDS":
                {
                    logger.info("AVAILABLE ACI COMMANDS datastream changed");
                    String value = dataStream.getStringValue("ACI commands name");
                    genericModel.setDataStream("ACI commands name",value);
                    break;
                }
                // These streams publish their data on change events, so a sent event only logs the
                // id.
                case "ACICMD_DETAILS":
                case "SCAN_SERVICES":
                case "OTA_FLASH_PROGRESS":
                case "CMD_LINE":
                case "ACI_LOGS":
                case "THREAD_CMD_LIST":
                case "THREAD_CMD_PARAM":
                {
                    logger.info("Datastream sent : " + dataStreamName);
                    break;
                }
                case "RX_RESULT":
                {
                    logger.info("802154 RX datastream sent");
                    // The four RX statistics are read and republished one after another under
                    // their own item names.
                    String value = dataStream.getStringValue("RX_Number_Of_Packets");
                    genericModel.setDataStream("RX_Number_Of_Packets", value);
                    value = dataStream.getStringValue("RX_Last_Frame");
                    genericModel.setDataStream("RX_Last_Frame", value);
                    value = dataStream.getStringValue("RX_LQI");
                    genericModel.setDataStream("RX_LQI", value);
                    value = dataStream.getStringValue("RX_RSSI");
                    genericModel.setDataStream("RX_RSSI", value);
                    break;
                }
                default:
                    // Ids with no case here are logged as warnings and otherwise ignored.
                    logger.warn("Unknown Sent datastream Name: " + dataStreamName);
                    break;
            }
        }
    }

    /**
     * Publishes an empty ACI_Parameter first, then the fields of each parameter in a fixed order,
     * so the values under a key line up by index. Each parameter spans 12 items named
     * P<i>_<field>, so 36 items give 3 parameters, and any remainder below 12 is ignored.
     */
    protected void setDetails(int length, DTDataStream dataStream)
    {
        genericModel.setDataStream("ACI_Parameter", "");

        // Each ACI parameter occupies 12 items in the datastream
        for(int i = 0; i < length / 12 ; i++)
        {
            String value = dataStream.getStringValue("P" + i + "_" + "ACI_Parameter");
            genericModel.setDataStream("ACI_Parameter",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Value");
            genericModel.setDataStream("ACI_Value",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Literal");
            genericModel.setDataStream("ACI_Literal",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Info");
            genericModel.setDataStream("ACI_Info",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Min_value");
            genericModel.setDataStream("ACI_Min_value",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Max_value");
            genericModel.setDataStream("ACI_Max_value",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Default_value");
            genericModel.setDataStream("ACI_Default_value",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Picklist_values");
            genericModel.setDataStream("ACI_Picklist_values",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Is_enumerable");
            genericModel.setDataStream("ACI_Is_enumerable",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Is_editable");
            genericModel.setDataStream("ACI_Is_editable",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Need_check");
            genericModel.setDataStream("ACI_Need_check",value);
            value = dataStream.getStringValue("P" + i + "_" + "ACI_Escape_char");
            // The escape character is the last of the twelve fields read for each parameter before
            // the index moves on.
            genericModel.setDataStream("ACI_Escape_char",value);
        }
    }
}
