/*
 * Collects one decoded response: the raw frame, sent and received time strings, and an ordered
 * list of decoded elements that callers read by index.
 */
package com.st.mtt.bletoolaciprotocol;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The response decoded 
 */
public class AciResp {
    private static final Logger logger = LogManager.getLogger(ACI.class.getName());
    private byte[] raw;
    private String timeSent;
    private String timeReceived;
    private LinkedList<AciRespElement> aciPacketResp;

    /**
     * Times start empty rather than null; raw stays null until setRaw.
     */
    public AciResp() {
        timeSent = "";
        timeReceived = "";
        aciPacketResp = new LinkedList<>();
    }

    public byte[] getRaw() {
        return raw;
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    public String getTimeSent() {
        return timeSent;
    }

    public void setTimeSent(String timeSent) {
        this.timeSent = timeSent;
    }

    public String getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(String timeReceived) {
        this.timeReceived = timeReceived;
    }
    public List<AciRespElement> getAciPacketResp(){
        return aciPacketResp;
    }
    /**
     * Appends at the end, so element indexes follow insertion order.
     */
    public void addAciPacketResp(AciRespElement aciRespElement){
        aciPacketResp.addLast(aciRespElement);
    }

    /**
     * Logs the requested index and current size, then rethrows the IndexOutOfBoundsException
     * instead of returning a default.
     */
    public String getAciRespElementLiteral(int index)
    {
        String result = "";
        try
        {
            result = aciPacketResp.get(index).getLiteral();
        }
        catch(IndexOutOfBoundsException e)
        {
            logger.warn("IndexOutOfBoundsException: " + "[" + index + "] whereas max size is " + aciPacketResp.size());
            throw e;
        }
        return result;
    }

    /**
     * Needs at least two elements, as index 1 is read unconditionally; index 4 is appended only
     * when the list has five or more, so three elements give "AciResp " plus element 1's literal.
     */
    @Override
    public String toString() {
        String info1 =  aciPacketResp.get(1).getLiteral();
        String info2 = "";
        if (aciPacketResp.size() > 4) {
            info2 = " " +  aciPacketResp.get(4).getLiteral();
        }
        return "AciResp "+info1+info2;
    }
}
