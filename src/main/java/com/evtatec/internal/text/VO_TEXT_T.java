package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native type ids of the text module. VO_LinguisticKnowledge and VO_Vocabulary are abstract bases; VO_Lexicon (a word list), VO_LexicalUnit (named regular expressions) and VO_SubsetKnowledge (a set of allowed characters) are the kinds of linguistic knowledge.
 */
public final class VO_TEXT_T extends TypeSafeEnum {

    public static final VO_TEXT_T VO_TextRecognizer = new VO_TEXT_T(3500);
    public static final VO_TEXT_T VO_RecognitionResult = new VO_TEXT_T(3501);
    public static final VO_TEXT_T VO_CandidateIterator = new VO_TEXT_T(3502);
    public static final VO_TEXT_T VO_SegmentIterator = new VO_TEXT_T(3503);
    public static final VO_TEXT_T VO_TagList = new VO_TEXT_T(3504);
    public static final VO_TEXT_T VO_TagIterator = new VO_TEXT_T(3505);
    public static final VO_TEXT_T VO_WordIterator = new VO_TEXT_T(3506);
    public static final VO_TEXT_T VO_LinguisticKnowledge = new VO_TEXT_T(3510);
    public static final VO_TEXT_T VO_Vocabulary = new VO_TEXT_T(3511);
    public static final VO_TEXT_T VO_Lexicon = new VO_TEXT_T(3512);
    public static final VO_TEXT_T VO_LexicalUnit = new VO_TEXT_T(3513);
    public static final VO_TEXT_T VO_SubsetKnowledge = new VO_TEXT_T(3514);

    private VO_TEXT_T(int value) {
        super(value);
    }
}
