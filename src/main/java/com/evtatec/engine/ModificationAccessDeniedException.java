package com.evtatec.engine;

/**
 * Thrown when an engine object may not be modified in its current state. Unchecked, like every exception the engine reports.
 */
public class ModificationAccessDeniedException extends RuntimeException {
    public ModificationAccessDeniedException(String message) {
        super(message);
    }
}
