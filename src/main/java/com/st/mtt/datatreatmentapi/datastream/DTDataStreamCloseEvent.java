package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventObject;

/**
 * Event passed to the {@link DTDataStreamCloseListener} when a data stream is closed (or failed to close).<br>
 * Its source is the data stream.<br>
 *
 */
public class DTDataStreamCloseEvent extends EventObject {

    /**
     * Construct the event.<br>
     *
     * @param source data stream that raised the event
     */
    public DTDataStreamCloseEvent(DTDataStream source) {
        super(source);
    }
}
