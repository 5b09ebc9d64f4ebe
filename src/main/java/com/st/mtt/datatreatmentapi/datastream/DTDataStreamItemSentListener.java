package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventListener;

/**
 * Listener called when the item changes of a data stream are confirmed.<br>
 *
 */
public interface DTDataStreamItemSentListener extends EventListener {

    /**
     * Called when the item changes of a data stream are confirmed.<br>
     *
     * @param e event whose source is the data stream
     */
    void dtDataStreamItemSent(DTDataStreamItemSentEvent e);
}
