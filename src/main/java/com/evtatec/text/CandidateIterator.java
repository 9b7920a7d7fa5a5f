package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

/**
 * Iterates over the candidates of a recognition result or of a segment.
 */
public final class CandidateIterator extends EngineObject {

    CandidateIterator(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
