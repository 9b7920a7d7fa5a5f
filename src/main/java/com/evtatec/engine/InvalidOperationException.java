package com.evtatec.engine;

/**
 * Thrown when an operation is not valid on the object or in its current state. Unchecked, like every exception the engine reports.
 */
public class InvalidOperationException extends RuntimeException {
    public InvalidOperationException(String message) {
        super(message);
    }
}
