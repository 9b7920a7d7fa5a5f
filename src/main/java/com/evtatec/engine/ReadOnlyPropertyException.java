package com.evtatec.engine;

/**
 * Thrown when a read-only property is written. Unchecked, like every exception the engine reports.
 */
public class ReadOnlyPropertyException extends RuntimeException {
    public ReadOnlyPropertyException(String message) {
        super(message);
    }
}
