package com.evtatec.internal.engine;

/**
 * Thrown when a callback handed to the engine is not valid. Unchecked, like every exception the engine reports.
 */
public class InvalidCallbackException extends RuntimeException {
    public InvalidCallbackException(String message) {
        super(message);
    }
}
