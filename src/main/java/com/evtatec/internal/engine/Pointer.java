package com.evtatec.internal.engine;

/**
 * Points the engine at a property value: the engine reads it on set and fills it on get.
 * {@link #NULL} points at nothing; set with it, a property goes back to its default.
 */
public final class Pointer {

    public static final Pointer NULL = new Pointer((Object) null);

    /** The UInt32, UInt8 or Float32 pointed at; null for NULL. */
    final Object value;

    private Pointer(Object value) {
        this.value = value;
    }

    public Pointer(UInt32 value) {
        this((Object) value);
    }

    public Pointer(UInt8 value) {
        this((Object) value);
    }

    public Pointer(Float32 value) {
        this((Object) value);
    }
}
