package com.evtatec.text;

/**
 * Thrown when a regular expression holds a character it may not hold (a control character, or an unmatched closing bracket or brace). Unchecked, like every exception the engine reports.
 */
public class RegexInvalidCharacterException extends RuntimeException {
    public RegexInvalidCharacterException(String message) {
        super(message);
    }
}
