package com.evtatec.text;

/**
 * Thrown when a {name} reference of a regular expression is not closed. Unchecked, like every exception the engine reports.
 */
public class RegexUnmatchedOpenRefException extends RuntimeException {
    public RegexUnmatchedOpenRefException(String message) {
        super(message);
    }
}
