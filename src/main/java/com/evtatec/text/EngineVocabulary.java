package com.evtatec.text;

import com.evtatec.engine.Engine;

/**
 * The engine's vocabularies (lexicons, lexical units), as the engine object factory hands them out.
 */
public final class EngineVocabulary extends Vocabulary {

    EngineVocabulary(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
