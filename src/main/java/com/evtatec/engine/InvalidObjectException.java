package com.evtatec.engine;

/**
 * Thrown when an engine object is of the wrong type, or belongs to another engine. Unchecked, like every exception the engine reports.
 */
public class InvalidObjectException extends RuntimeException {
    public InvalidObjectException(String message) {
        super(message);
    }
}
