/*
 * Lists the vocabulary property ids as the only instances of this TypeSafeEnum subclass, 3800 to
 * 3804 in order.
 */
package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Property ids of a vocabulary.
 */
public final class VO_VOCABULARY_PROP extends TypeSafeEnum {

    public static final VO_VOCABULARY_PROP VO_ACCENTUATION_SCHEME = new VO_VOCABULARY_PROP(3800);
    public static final VO_VOCABULARY_PROP VO_CASING_SCHEME = new VO_VOCABULARY_PROP(3801);
    public static final VO_VOCABULARY_PROP VO_FREQUENCY_SCALE = new VO_VOCABULARY_PROP(3802);
    public static final VO_VOCABULARY_PROP VO_RECOGNITION_PATH_LIMIT = new VO_VOCABULARY_PROP(3803);
    public static final VO_VOCABULARY_PROP VO_RESERVED_RECOGNITION_PATHS = new VO_VOCABULARY_PROP(3804);

    /**
     * Private, so no other vocabulary property id can be made from outside this class.
     */
    private VO_VOCABULARY_PROP(int value) {
        super(value);
    }
}
