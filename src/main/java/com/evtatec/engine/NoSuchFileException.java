package com.evtatec.engine;

/**
 * Thrown when a file the engine needs does not exist. Unchecked, like every exception the engine reports.
 */
public class NoSuchFileException extends RuntimeException {
    public NoSuchFileException(String message) {
        super(message);
    }
}
