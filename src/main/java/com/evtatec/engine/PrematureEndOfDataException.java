package com.evtatec.engine;

/**
 * Thrown when data ends before it is complete. Unchecked, like every exception the engine reports.
 */
public class PrematureEndOfDataException extends RuntimeException {
    public PrematureEndOfDataException(String message) {
        super(message);
    }
}
