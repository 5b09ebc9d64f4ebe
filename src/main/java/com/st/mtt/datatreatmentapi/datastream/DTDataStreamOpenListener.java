package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventListener;

/**
 * Listener called when a data stream is opened (or failed to open).<br>
 *
 */
public interface DTDataStreamOpenListener extends EventListener {

    /**
     * Called when a data stream is opened (or failed to open).<br>
     *
     * @param e event whose source is the data stream
     */
    void dtDataStreamOpen(DTDataStreamOpenEvent e);
}
