package com.evtatec.internal.engine;

/**
 * An unsigned 32-bit value passed to or filled in by the engine. Starts at 0.
 */
public final class UInt32 {

    private long value;

    /** Keeps the low 32 bits, unsigned: set(-1) reads back as 4294967295. */
    public void set(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    public long get() {
        return value;
    }
}
