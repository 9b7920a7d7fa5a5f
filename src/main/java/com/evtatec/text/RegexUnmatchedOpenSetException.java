package com.evtatec.text;

/**
 * Thrown when a [set] of a regular expression is not closed. Unchecked, like every exception the engine reports.
 */
public class RegexUnmatchedOpenSetException extends RuntimeException {
    public RegexUnmatchedOpenSetException(String message) {
        super(message);
    }
}
