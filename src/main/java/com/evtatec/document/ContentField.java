package com.evtatec.document;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

/**
 * A field of a document holding content (ink) to be processed, for example by a text recognizer.
 */
public final class ContentField extends EngineObject {

    ContentField(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
