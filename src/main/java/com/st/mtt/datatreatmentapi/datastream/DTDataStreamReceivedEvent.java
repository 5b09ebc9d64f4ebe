package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventObject;

/**
 * Event passed to the {@link DTDataStreamReceivedListener} when a data stream is received.<br>
 * Its source is the data stream.<br>
 *
 */
public class DTDataStreamReceivedEvent extends EventObject {

    /**
     * Construct the event.<br>
     *
     * @param source data stream that raised the event
     */
    public DTDataStreamReceivedEvent(DTDataStream source) {
        super(source);
    }
}
