package com.evtatec.engine;

/**
 * Thrown when the engine runs out of memory. Unchecked, like every exception the engine reports.
 */
public class OutOfMemoryException extends RuntimeException {
    public OutOfMemoryException(String message) {
        super(message);
    }
}
