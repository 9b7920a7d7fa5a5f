package com.evtatec.internal.engine;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;

/**
 * Wraps the objects of the deprecated input types that older engines derived from the input
 * types; no call is offered on them.
 */
public final class DeprecatedInput extends EngineObject {

    DeprecatedInput(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
