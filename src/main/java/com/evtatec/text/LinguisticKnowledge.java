package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

/**
 * Base class of the linguistic knowledge (lexicons, lexical units, subset knowledge, ...) attached to a text recognizer. Objects of a kind with no class of its own are wrapped in this class.
 */
public class LinguisticKnowledge extends EngineObject {

    LinguisticKnowledge(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
