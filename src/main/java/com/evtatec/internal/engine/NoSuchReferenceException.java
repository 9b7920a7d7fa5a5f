package com.evtatec.internal.engine;

/**
 * Thrown when a native reference is unknown to the engine. Unchecked, like every exception the engine reports.
 */
public class NoSuchReferenceException extends RuntimeException {
    public NoSuchReferenceException(String message) {
        super(message);
    }
}
