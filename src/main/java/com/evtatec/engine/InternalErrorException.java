package com.evtatec.engine;

/**
 * Thrown when the engine hits an internal error, or reports an error it has not recorded. Unchecked, like every exception the engine reports.
 */
public class InternalErrorException extends RuntimeException {
    public InternalErrorException(String message) {
        super(message);
    }
}
