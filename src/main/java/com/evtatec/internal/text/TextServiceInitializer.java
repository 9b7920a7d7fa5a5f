package com.evtatec.internal.text;

import com.evtatec.document.ContentField;
import com.evtatec.internal.document.VO_DOCUMENT_T;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.ExceptionFactory;
import com.evtatec.text.CandidateIterator;
import com.evtatec.text.EngineVocabulary;
import com.evtatec.text.LinguisticKnowledge;
import com.evtatec.text.RecognitionResult;
import com.evtatec.text.RegexInvalidCharacterException;
import com.evtatec.text.RegexInvalidReferenceException;
import com.evtatec.text.RegexSubExpImbalanceException;
import com.evtatec.text.RegexTrailingEscapeException;
import com.evtatec.text.RegexUnmatchedOpenRefException;
import com.evtatec.text.RegexUnmatchedOpenSetException;
import com.evtatec.text.SegmentIterator;
import com.evtatec.text.TagIterator;
import com.evtatec.text.TagList;
import com.evtatec.text.TextRecognizer;
import com.evtatec.text.WordIterator;

/**
 * The text module's counterpart of the engine's ServiceInitializer: maps the VO_TEXT_T ids (and
 * the content fields a text recognizer processes) to Java classes, and the VO_TEXT_ERR codes to
 * the Regex* exceptions. Runs once, from the static block.
 */
public final class TextServiceInitializer {

    static {
        EngineObjectFactory.register(VO_TEXT_T.VO_TextRecognizer.getValue(), TextRecognizer.class);
        EngineObjectFactory.register(VO_TEXT_T.VO_RecognitionResult.getValue(), RecognitionResult.class);
        EngineObjectFactory.register(VO_TEXT_T.VO_CandidateIterator.getValue(), CandidateIterator.class);
        EngineObjectFactory.register(VO_TEXT_T.VO_SegmentIterator.getValue(), SegmentIterator.class);
        EngineObjectFactory.register(VO_TEXT_T.VO_TagList.getValue(), TagList.class);
        EngineObjectFactory.register(VO_TEXT_T.VO_TagIterator.getValue(), TagIterator.class);
        EngineObjectFactory.register(VO_TEXT_T.VO_WordIterator.getValue(), WordIterator.class);
        // Lexicons and lexical units are wrapped as vocabularies, other linguistic knowledge as its base class.
        EngineObjectFactory.register(VO_TEXT_T.VO_Vocabulary.getValue(), EngineVocabulary.class);
        EngineObjectFactory.register(VO_TEXT_T.VO_LinguisticKnowledge.getValue(), LinguisticKnowledge.class);
        EngineObjectFactory.register(VO_DOCUMENT_T.VO_ContentField.getValue(), ContentField.class);

        ExceptionFactory.register(VO_TEXT_ERR.VO_REGEX_INVALID_CHARACTER.getValue(), RegexInvalidCharacterException.class);
        ExceptionFactory.register(VO_TEXT_ERR.VO_REGEX_INVALID_REFERENCE.getValue(), RegexInvalidReferenceException.class);
        ExceptionFactory.register(VO_TEXT_ERR.VO_REGEX_SUBEXP_IMBALANCE.getValue(), RegexSubExpImbalanceException.class);
        ExceptionFactory.register(VO_TEXT_ERR.VO_REGEX_TRAILING_ESCAPE.getValue(), RegexTrailingEscapeException.class);
        ExceptionFactory.register(VO_TEXT_ERR.VO_REGEX_UNMATCHED_OPEN_REF.getValue(), RegexUnmatchedOpenRefException.class);
        ExceptionFactory.register(VO_TEXT_ERR.VO_REGEX_UNMATCHED_OPEN_SET.getValue(), RegexUnmatchedOpenSetException.class);
    }

    // Calling this forces the static registrations above to run.
    public static void initialize() {
    }

    private TextServiceInitializer() {
    }
}
