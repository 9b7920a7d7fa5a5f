package com.evtatec.json;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

/**
 * A JSON value held by the engine.
 */
public final class Json extends EngineObject {

    Json(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
