package com.evtatec.engine;

/**
 * Thrown when a resource is used before it has been compiled. Unchecked, like every exception the engine reports.
 */
public class NotCompiledException extends RuntimeException {
    public NotCompiledException(String message) {
        super(message);
    }
}
