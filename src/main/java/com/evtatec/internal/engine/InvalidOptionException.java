package com.evtatec.internal.engine;

/**
 * Thrown when an option passed to the engine is not valid. Unchecked, like every exception the engine reports.
 */
public class InvalidOptionException extends RuntimeException {
    public InvalidOptionException(String message) {
        super(message);
    }
}
