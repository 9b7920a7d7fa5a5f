package com.evtatec.engine;

/**
 * Thrown when an object cannot be stored or loaded in the asked format. Unchecked, like every exception the engine reports.
 */
public class UnsupportedSerializationException extends RuntimeException {
    public UnsupportedSerializationException(String message) {
        super(message);
    }
}
