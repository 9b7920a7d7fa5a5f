/*
 * Six error codes, 3590 to 3595, each matching one of the six Regex exception classes by name. The
 * block ends just below the 3600 recognizer property ids.
 */
package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Error codes of the text module, mapped to the Regex* exceptions by TextServiceInitializer.
 */
public final class VO_TEXT_ERR extends TypeSafeEnum {

    public static final VO_TEXT_ERR VO_REGEX_INVALID_CHARACTER = new VO_TEXT_ERR(3590);
    public static final VO_TEXT_ERR VO_REGEX_INVALID_REFERENCE = new VO_TEXT_ERR(3591);
    public static final VO_TEXT_ERR VO_REGEX_SUBEXP_IMBALANCE = new VO_TEXT_ERR(3592);
    public static final VO_TEXT_ERR VO_REGEX_TRAILING_ESCAPE = new VO_TEXT_ERR(3593);
    public static final VO_TEXT_ERR VO_REGEX_UNMATCHED_OPEN_REF = new VO_TEXT_ERR(3594);
    public static final VO_TEXT_ERR VO_REGEX_UNMATCHED_OPEN_SET = new VO_TEXT_ERR(3595);

    /**
     * Private, so these six codes are the only instances.
     */
    private VO_TEXT_ERR(int value) {
        super(value);
    }
}
