package com.evtatec.internal.engine;

/**
 * A 32-bit float passed to or filled in by the engine. Starts at 0.
 */
public final class Float32 {

    private float value;

    public void set(float value) {
        this.value = value;
    }

    public float get() {
        return value;
    }
}
