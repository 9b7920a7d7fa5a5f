package com.evtatec.text;

/**
 * Thrown when a regular expression refers, with {name}, to a name the lexical unit does not define. Unchecked, like every exception the engine reports.
 */
public class RegexInvalidReferenceException extends RuntimeException {
    public RegexInvalidReferenceException(String message) {
        super(message);
    }
}
