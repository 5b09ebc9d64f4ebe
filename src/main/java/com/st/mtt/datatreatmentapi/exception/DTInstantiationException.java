package com.st.mtt.datatreatmentapi.exception;

/**
 * Exception raised when a data treatment object can not be built from the
 * given arguments.<br>
 *
 */
public class DTInstantiationException extends DTException {

    /**
     * Construct the exception with its message.<br>
     *
     * @param message description of the error
     */
    public DTInstantiationException(String message) {
        super(message);
    }
}
