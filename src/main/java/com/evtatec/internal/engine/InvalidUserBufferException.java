package com.evtatec.internal.engine;

/**
 * Thrown when a buffer handed to the engine is too small or not valid. Unchecked, like every exception the engine reports.
 */
public class InvalidUserBufferException extends RuntimeException {
    public InvalidUserBufferException(String message) {
        super(message);
    }
}
