package com.evtatec.internal.engine;

/**
 * Thrown when a native engine reference names no open engine. Unchecked, like every exception the engine reports.
 */
public class NoSuchEngineException extends RuntimeException {
    public NoSuchEngineException(String message) {
        super(message);
    }
}
