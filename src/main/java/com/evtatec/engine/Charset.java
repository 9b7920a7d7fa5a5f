package com.evtatec.engine;

/**
 * A character set the engine encodes and decodes strings with; byte-array overloads of the invokers take one.
 */
public final class Charset extends EngineObject {

    Charset(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
