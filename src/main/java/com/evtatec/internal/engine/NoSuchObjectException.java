package com.evtatec.internal.engine;

/**
 * Thrown when a native object reference names no object of the engine. Unchecked, like every exception the engine reports.
 */
public class NoSuchObjectException extends RuntimeException {
    public NoSuchObjectException(String message) {
        super(message);
    }
}
