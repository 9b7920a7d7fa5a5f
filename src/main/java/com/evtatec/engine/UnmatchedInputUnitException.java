package com.evtatec.engine;

/**
 * Thrown when input units do not match what the operation expects. Unchecked, like every exception the engine reports.
 */
public class UnmatchedInputUnitException extends RuntimeException {
    public UnmatchedInputUnitException(String message) {
        super(message);
    }
}
