package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

/**
 * The result of recognising a content field: its candidates and resemblance score.
 */
public final class RecognitionResult extends EngineObject {

    RecognitionResult(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
