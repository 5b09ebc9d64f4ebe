package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventListener;

/**
 * Listener called when a data stream is received.<br>
 *
 */
public interface DTDataStreamReceivedListener extends EventListener {

    /**
     * Called when a data stream is received.<br>
     *
     * @param e event whose source is the data stream
     */
    void dtDataStreamReceived(DTDataStreamReceivedEvent e);
}
