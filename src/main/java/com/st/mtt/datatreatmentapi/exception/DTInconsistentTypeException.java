package com.st.mtt.datatreatmentapi.exception;

/**
 * Exception raised when a data item is accessed with a type other than its
 * own.<br>
 *
 */
public class DTInconsistentTypeException extends DTException {

    /**
     * Construct the exception with its message.<br>
     *
     * @param message description of the error
     */
    public DTInconsistentTypeException(String message) {
        super(message);
    }
}
