package com.evtatec.internal.engine;

/**
 * Thrown when a type cannot be created directly, or its Java class has no (Engine, long) constructor. Unchecked, like every exception the engine reports.
 */
public class NoSuchConstructorException extends RuntimeException {
    public NoSuchConstructorException(String message) {
        super(message);
    }
}
