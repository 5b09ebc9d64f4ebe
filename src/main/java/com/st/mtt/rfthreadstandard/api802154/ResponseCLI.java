/*
 * Holds one decoded CLI response: the echoed command name and arguments, the event's id,
 * description and raw templates, a list of result maps, and a success flag with its message.
 * API802154 fills one instance across several lines and calls respReset between responses. Before
 * the first reset, success is false and the message is null.
 */
package com.st.mtt.rfthreadstandard.api802154;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResponseCLI
{
    private EchoResponse echo = new EchoResponse(null, null);
    /**
     * setResponseCli appends one map per decoded line; getResponseCli returns this live list.
     */
    private LinkedList<HashMap> responseElements = new LinkedList<>();
    private String description;
    private String id;
    private List raw;
    private boolean success;
    private String errorMessage;

    private static final String NO_STATUS = "No status";

    public String getDescription()
    {
        return description;
    }

    public String getId()
    {
        return id;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setRaw(List raw)
    {
        this.raw = raw;
    }

    public List getResponseCli()
    {

        return this.responseElements;
    }

    public void setResponseCli(Map responseCli)
    {

        // The argument must be a HashMap, or the cast throws ClassCastException.
        this.responseElements.add((HashMap) responseCli);
    }

    public List getEchoElements()
    {

        return this.echo.echoElements;
    }

    public String getEchoName()
    {

        return this.echo.echoName;
    }

    public void setEchoName(String echoName)
    {

        this.echo.echoName = echoName;
    }

    public void setEchoElements(List echoElements)
    {

        // Because of the cast, only a LinkedList or null is accepted.
        this.echo.echoElements = (LinkedList) echoElements;
    }

    private static class EchoResponse
    {

        private String echoName;
        private LinkedList<String> echoElements;

        public EchoResponse(String name, List elements)
        {

            this.echoName = name;
            this.echoElements = (LinkedList) elements;
        }
    }

    public void respReset()
    {
        this.echo = new EchoResponse(null, null);
        this.responseElements = new LinkedList<>();
        // After a reset the response counts as successful, with message No status, until a result
        // says otherwise.
        this.success = true;
        this.errorMessage = NO_STATUS;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
