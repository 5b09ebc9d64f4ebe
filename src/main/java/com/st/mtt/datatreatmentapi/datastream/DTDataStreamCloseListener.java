package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventListener;

/**
 * Listener called when a data stream is closed (or failed to close).<br>
 *
 */
public interface DTDataStreamCloseListener extends EventListener {

    /**
     * Called when a data stream is closed (or failed to close).<br>
     *
     * @param e event whose source is the data stream
     */
    void dtDataStreamClose(DTDataStreamCloseEvent e);
}
