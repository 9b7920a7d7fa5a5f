package com.evtatec.engine;

/**
 * A character of digital (typed) input.
 */
public final class InputCharacter extends EngineObject {

    InputCharacter(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
