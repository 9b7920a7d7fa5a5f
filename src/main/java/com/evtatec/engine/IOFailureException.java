package com.evtatec.engine;

/**
 * Thrown when the engine fails to read or write a file or stream. Unchecked, like every exception the engine reports.
 */
public class IOFailureException extends RuntimeException {
    public IOFailureException(String message) {
        super(message);
    }
}
