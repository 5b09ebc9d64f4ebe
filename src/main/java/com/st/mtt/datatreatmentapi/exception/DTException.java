package com.st.mtt.datatreatmentapi.exception;

/**
 * Exception raised when a data treatment object (command, data stream) is used
 * in a state or a way that it does not allow.<br>
 *
 */
public class DTException extends RuntimeException {

    /**
     * Construct the exception with its message.<br>
     *
     * @param message description of the error
     */
    public DTException(String message) {
        super(message);
    }
}
