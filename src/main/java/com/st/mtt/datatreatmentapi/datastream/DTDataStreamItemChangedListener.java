package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventListener;

/**
 * Listener called when the items of a data stream changed and the changes are confirmed.<br>
 *
 */
public interface DTDataStreamItemChangedListener extends EventListener {

    /**
     * Called when the items of a data stream changed and the changes are confirmed.<br>
     *
     * @param e event whose source is the data stream
     */
    void dtDataStreamItemChanged(DTDataStreamItemChangedEvent e);
}
