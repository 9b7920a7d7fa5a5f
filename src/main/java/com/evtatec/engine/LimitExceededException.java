package com.evtatec.engine;

/**
 * Thrown when an engine limit (for example the number of objects) is exceeded. Unchecked, like every exception the engine reports.
 */
public class LimitExceededException extends RuntimeException {
    public LimitExceededException(String message) {
        super(message);
    }
}
