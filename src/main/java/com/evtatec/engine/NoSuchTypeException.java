package com.evtatec.engine;

/**
 * Thrown when a type id names no engine type, or no Java class maps to it. Unchecked, like every exception the engine reports.
 */
public class NoSuchTypeException extends RuntimeException {
    public NoSuchTypeException(String message) {
        super(message);
    }
}
