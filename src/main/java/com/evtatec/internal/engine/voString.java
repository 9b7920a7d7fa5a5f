package com.evtatec.internal.engine;

/**
 * A string as the engine takes and gives it: a pointer to its first byte and a byte count. To get
 * a string, the caller passes it first with no bytes, the engine writes the byte count; then with
 * a buffer of that size, which the engine fills.
 */
public final class voString {

    public final Bytes bytes = new Bytes();
    public final UInt32 byteCount = new UInt32();

    /** Pointer to the first byte of a buffer; unset (null) asks only for the byte count. */
    public static final class Bytes {
        Int8 first;

        public void set(Int8 first) {
            this.first = first;
        }
    }
}
