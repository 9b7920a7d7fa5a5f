/*
 * Names the text recognizer's property ids as a closed set of constants, each a TypeSafeEnum
 * holding one int. The private constructor limits the set to the eleven constants here, numbered
 * 3600 to 3610 with no gaps. That block sits apart from the 3700 handwriting-context id and the
 * 3800 vocabulary ids.
 */
package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Property ids of a text recognizer.
 */
public final class VO_RECOGNIZER_PROP extends TypeSafeEnum {

    /**
     * The three candidate-list sizes take the first three ids, 3600 to 3602.
     */
    public static final VO_RECOGNIZER_PROP VO_CHAR_CANDIDATE_LIST_SIZE = new VO_RECOGNIZER_PROP(3600);
    public static final VO_RECOGNIZER_PROP VO_TEXT_CANDIDATE_LIST_SIZE = new VO_RECOGNIZER_PROP(3601);
    public static final VO_RECOGNIZER_PROP VO_WORD_CANDIDATE_LIST_SIZE = new VO_RECOGNIZER_PROP(3602);
    public static final VO_RECOGNIZER_PROP VO_DISCARD_ACCENTUATION_VARIATIONS = new VO_RECOGNIZER_PROP(3603);
    public static final VO_RECOGNIZER_PROP VO_DISCARD_CASE_VARIATIONS = new VO_RECOGNIZER_PROP(3604);
    public static final VO_RECOGNIZER_PROP VO_ENABLE_OUT_OF_LEXICON = new VO_RECOGNIZER_PROP(3605);
    public static final VO_RECOGNIZER_PROP VO_ENABLE_ROTATED_TEXT = new VO_RECOGNIZER_PROP(3606);
    public static final VO_RECOGNIZER_PROP VO_GLYPH_DISTORTION = new VO_RECOGNIZER_PROP(3607);
    public static final VO_RECOGNIZER_PROP VO_SPELLING_DISTORTION = new VO_RECOGNIZER_PROP(3608);
    public static final VO_RECOGNIZER_PROP VO_OVERRIDE_ACCENTUATION_SCHEME = new VO_RECOGNIZER_PROP(3609);
    public static final VO_RECOGNIZER_PROP VO_OVERRIDE_CASING_SCHEME = new VO_RECOGNIZER_PROP(3610);

    /**
     * Private, so no id outside this list can be made; the int goes unchanged to the TypeSafeEnum
     * base.
     */
    private VO_RECOGNIZER_PROP(int value) {
        super(value);
    }
}
