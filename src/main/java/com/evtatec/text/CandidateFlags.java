package com.evtatec.text;

import com.evtatec.internal.engine.TypeSafeBitFlags;

/**
 * What set a recognition candidate apart from a plain match of the vocabulary.
 */
public final class CandidateFlags extends TypeSafeBitFlags {

    /** The candidate is not in the attached vocabularies. */
    public static final CandidateFlags OUT_OF_LEXICON = new CandidateFlags(0x1);

    /** The candidate differs from the vocabulary only in case. */
    public static final CandidateFlags CASE_VARIATION = new CandidateFlags(0x2);

    /** The candidate differs from the vocabulary only in accents. */
    public static final CandidateFlags ACCENTUATION_VARIATION = new CandidateFlags(0x4);

    private CandidateFlags(int value) {
        super(value);
    }
}
