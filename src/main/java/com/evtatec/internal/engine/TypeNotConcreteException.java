package com.evtatec.internal.engine;

/**
 * Thrown when an object of an abstract type is asked for. Unchecked, like every exception the engine reports.
 */
public class TypeNotConcreteException extends RuntimeException {
    public TypeNotConcreteException(String message) {
        super(message);
    }
}
