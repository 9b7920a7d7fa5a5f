package com.evtatec.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * How accents of the written text must match the vocabulary.
 */
public final class AccentuationScheme extends TypeSafeEnum {

    /** Accents must be written as in the vocabulary. */
    public static final AccentuationScheme STRICT = new AccentuationScheme(0);

    /** Accents may be left out or differ. */
    public static final AccentuationScheme PERMISSIVE = new AccentuationScheme(1);

    private AccentuationScheme(int value) {
        super(value);
    }
}
