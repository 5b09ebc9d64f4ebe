package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventObject;

/**
 * Event passed to the {@link DTDataStreamOpenListener} when a data stream is opened (or failed to open).<br>
 * Its source is the data stream.<br>
 *
 */
public class DTDataStreamOpenEvent extends EventObject {

    /**
     * Construct the event.<br>
     *
     * @param source data stream that raised the event
     */
    public DTDataStreamOpenEvent(DTDataStream source) {
        super(source);
    }
}
