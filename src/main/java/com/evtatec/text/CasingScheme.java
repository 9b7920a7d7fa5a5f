package com.evtatec.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * How the case of the written text must match the vocabulary.
 */
public final class CasingScheme extends TypeSafeEnum {

    /** Letters must have the case they have in the vocabulary. */
    public static final CasingScheme STRICT = new CasingScheme(0);

    /** Letters may be written in either case. */
    public static final CasingScheme PERMISSIVE = new CasingScheme(1);

    private CasingScheme(int value) {
        super(value);
    }
}
