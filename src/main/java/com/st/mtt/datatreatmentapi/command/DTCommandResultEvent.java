package com.st.mtt.datatreatmentapi.command;

import java.util.EventObject;

/**
 * Event passed to the {@link DTCommandResultEventListener} when a command
 * completes.<br>
 * Its source is the completed {@link DTCommand}.<br>
 *
 */
public class DTCommandResultEvent extends EventObject {

    /**
     * Construct the event.<br>
     *
     * @param source command that completed
     */
    public DTCommandResultEvent(DTCommand source) {
        super(source);
    }
}
