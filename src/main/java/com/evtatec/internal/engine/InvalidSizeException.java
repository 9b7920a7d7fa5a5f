package com.evtatec.internal.engine;

/**
 * Thrown when a size passed to the engine is not valid. Unchecked, like every exception the engine reports.
 */
public class InvalidSizeException extends RuntimeException {
    public InvalidSizeException(String message) {
        super(message);
    }
}
