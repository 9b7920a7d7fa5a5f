package com.evtatec.engine;

/**
 * Structured ink input with floating-point coordinates.
 */
public final class FloatStructuredInput extends EngineObject {

    FloatStructuredInput(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
