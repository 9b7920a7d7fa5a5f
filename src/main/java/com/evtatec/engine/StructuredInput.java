package com.evtatec.engine;

/**
 * Ink input organised in input units.
 */
public final class StructuredInput extends EngineObject {

    StructuredInput(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
