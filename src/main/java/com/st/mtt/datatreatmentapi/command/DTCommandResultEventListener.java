package com.st.mtt.datatreatmentapi.command;

import java.util.EventListener;

/**
 * Listener called, in the thread that completes the command, when a
 * {@link DTCommand} gets its result or its error.<br>
 *
 */
public interface DTCommandResultEventListener extends EventListener {

    /**
     * Called when the command completes.<br>
     *
     * @param e event whose source is the command
     */
    void dtCommandResult(DTCommandResultEvent e);
}
