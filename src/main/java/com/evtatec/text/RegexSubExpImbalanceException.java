package com.evtatec.text;

/**
 * Thrown when the parentheses of a regular expression do not balance. Unchecked, like every exception the engine reports.
 */
public class RegexSubExpImbalanceException extends RuntimeException {
    public RegexSubExpImbalanceException(String message) {
        super(message);
    }
}
