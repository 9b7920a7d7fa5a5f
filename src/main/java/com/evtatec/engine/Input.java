package com.evtatec.engine;

/**
 * Ink input of the engine.
 */
public final class Input extends EngineObject {

    Input(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
