package com.evtatec.engine;

/**
 * Thrown when an operation is canceled. Unchecked, like every exception the engine reports.
 */
public class CanceledException extends RuntimeException {
    public CanceledException(String message) {
        super(message);
    }
}
