package com.evtatec.json;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

/**
 * Iterates over the members of a JSON object.
 */
public final class JsonObjectIterator extends EngineObject {

    JsonObjectIterator(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
