package com.evtatec.internal.engine;

/**
 * Thrown when an object does not implement the asked interface. Unchecked, like every exception the engine reports.
 */
public class NoSuchInterfaceException extends RuntimeException {
    public NoSuchInterfaceException(String message) {
        super(message);
    }
}
