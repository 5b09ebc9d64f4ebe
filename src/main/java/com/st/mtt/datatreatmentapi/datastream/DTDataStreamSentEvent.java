package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventObject;

/**
 * Event passed to the {@link DTDataStreamSentListener} when a data stream is sent.<br>
 * Its source is the data stream.<br>
 *
 */
public class DTDataStreamSentEvent extends EventObject {

    /**
     * Construct the event.<br>
     *
     * @param source data stream that raised the event
     */
    public DTDataStreamSentEvent(DTDataStream source) {
        super(source);
    }
}
