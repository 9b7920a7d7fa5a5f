package com.evtatec.engine;

import java.util.Objects;

/**
 * Base class of the Java wrappers of native engine objects. A wrapper holds its parent engine
 * and the native reference of the object inside that engine; the object lives as long as the
 * engine.
 */
public abstract class EngineObject {

    private final Engine engine;
    private final long nativeReference;

    protected EngineObject(Engine engine, long nativeReference)
            throws NullPointerException, IllegalArgumentException {
        Objects.requireNonNull(engine, "invalid engine: null is not allowed");
        if (nativeReference == 0) {
            throw new IllegalArgumentException("invalid native reference: 0 is not allowed");
        }
        this.engine = engine;
        this.nativeReference = nativeReference;
    }

    public final Engine getEngine() {
        return engine;
    }

    public final long getNativeReference() {
        return nativeReference;
    }
}
