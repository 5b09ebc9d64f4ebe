package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventListener;

/**
 * Listener called when a data stream is sent.<br>
 *
 */
public interface DTDataStreamSentListener extends EventListener {

    /**
     * Called when a data stream is sent.<br>
     *
     * @param e event whose source is the data stream
     */
    void dtDataStreamSent(DTDataStreamSentEvent e);
}
