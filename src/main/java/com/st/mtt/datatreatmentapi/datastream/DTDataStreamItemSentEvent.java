package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventObject;

/**
 * Event passed to the {@link DTDataStreamItemSentListener} when the item changes of a data stream are confirmed.<br>
 * Its source is the data stream.<br>
 *
 */
public class DTDataStreamItemSentEvent extends EventObject {

    /**
     * Construct the event.<br>
     *
     * @param source data stream that raised the event
     */
    public DTDataStreamItemSentEvent(DTDataStream source) {
        super(source);
    }
}
