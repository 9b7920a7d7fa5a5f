package com.evtatec.engine;

/**
 * Thrown when data or a resource was made for another engine version. Unchecked, like every exception the engine reports.
 */
public class InvalidVersionException extends RuntimeException {
    public InvalidVersionException(String message) {
        super(message);
    }
}
