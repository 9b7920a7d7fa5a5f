package com.evtatec.internal.engine;

/**
 * An unsigned 8-bit value passed to or filled in by the engine. Starts at 0.
 */
public final class UInt8 {

    private short value;

    /** Keeps the low 8 bits, unsigned: set(-1) reads back as 255. */
    public void set(int value) {
        this.value = (short) (value & 0xFF);
    }

    public short get() {
        return value;
    }
}
