/*
 * Lists the text module's native interface ids as twelve constants numbered 3550 to 3561 without
 * gaps. They sit between the 3500-range type ids of VO_TEXT_T and the 3590 error codes. Most have
 * a type id of matching name in VO_TEXT_T, but the numbers differ, so the two sets must not be
 * mixed.
 */
package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native interface ids of the text module.
 */
public final class VO_TEXT_I extends TypeSafeEnum {

    public static final VO_TEXT_I VO_ILexicon = new VO_TEXT_I(3550);
    public static final VO_TEXT_I VO_IWordIterator = new VO_TEXT_I(3551);
    public static final VO_TEXT_I VO_ILexicalUnit = new VO_TEXT_I(3552);
    public static final VO_TEXT_I VO_ISubsetKnowledge = new VO_TEXT_I(3553);
    /**
     * The matcher and tagger ids, like the result-provider id, have no type of the same name in
     * VO_TEXT_T.
     */
    public static final VO_TEXT_I VO_IDigitalTextMatcher = new VO_TEXT_I(3554);
    public static final VO_TEXT_I VO_IDigitalInkTagger = new VO_TEXT_I(3555);
    public static final VO_TEXT_I VO_ITagList = new VO_TEXT_I(3556);
    public static final VO_TEXT_I VO_ITagIterator = new VO_TEXT_I(3557);
    public static final VO_TEXT_I VO_IRecognitionResultProvider = new VO_TEXT_I(3558);
    public static final VO_TEXT_I VO_IRecognitionResult = new VO_TEXT_I(3559);
    public static final VO_TEXT_I VO_ICandidateIterator = new VO_TEXT_I(3560);
    public static final VO_TEXT_I VO_ISegmentIterator = new VO_TEXT_I(3561);

    /**
     * Private, so these twelve ids are the only instances.
     */
    private VO_TEXT_I(int value) {
        super(value);
    }
}
