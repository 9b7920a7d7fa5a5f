package com.evtatec.internal.engine;

/**
 * Thrown when an object has no property of the given id. Unchecked, like every exception the engine reports.
 */
public class NoSuchPropertyException extends RuntimeException {
    public NoSuchPropertyException(String message) {
        super(message);
    }
}
