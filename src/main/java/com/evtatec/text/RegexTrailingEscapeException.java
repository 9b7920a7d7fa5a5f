package com.evtatec.text;

/**
 * Thrown when a regular expression ends with an escape character. Unchecked, like every exception the engine reports.
 */
public class RegexTrailingEscapeException extends RuntimeException {
    public RegexTrailingEscapeException(String message) {
        super(message);
    }
}
