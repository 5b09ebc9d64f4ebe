package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventObject;

/**
 * Event passed to the {@link DTDataStreamItemChangedListener} when the items of a data stream changed and the changes are confirmed.<br>
 * Its source is the data stream.<br>
 *
 */
public class DTDataStreamItemChangedEvent extends EventObject {

    /**
     * Construct the event.<br>
     *
     * @param source data stream that raised the event
     */
    public DTDataStreamItemChangedEvent(DTDataStream source) {
        super(source);
    }
}
