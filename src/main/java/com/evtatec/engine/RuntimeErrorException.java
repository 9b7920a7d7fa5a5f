package com.evtatec.engine;

/**
 * Thrown for an engine failure that has no more specific error code. Unchecked, like every exception the engine reports.
 */
public class RuntimeErrorException extends RuntimeException {
    public RuntimeErrorException(String message) {
        super(message);
    }
}
