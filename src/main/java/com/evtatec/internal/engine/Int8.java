package com.evtatec.internal.engine;

/**
 * One byte of a buffer shared with the engine. Each element knows its array and its index, so
 * handing the engine element [0] hands it the whole buffer.
 */
public final class Int8 {

    final Int8[] array;
    final int index;
    byte value;

    private Int8(Int8[] array, int index) {
        this.array = array;
        this.index = index;
    }

    /** A buffer holding a copy of {@code bytes}. */
    public static Int8[] newArray(byte[] bytes) {
        Int8[] array = newArray(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            array[i].value = bytes[i];
        }
        return array;
    }

    /** A zeroed buffer of {@code length} bytes. */
    public static Int8[] newArray(int length) {
        Int8[] array = new Int8[length];
        for (int i = 0; i < length; i++) {
            array[i] = new Int8(array, i);
        }
        return array;
    }

    public static byte[] toByteArray(Int8[] array) {
        byte[] bytes = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            bytes[i] = array[i].value;
        }
        return bytes;
    }
}
