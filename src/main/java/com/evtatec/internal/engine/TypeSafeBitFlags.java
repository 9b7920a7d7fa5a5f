package com.evtatec.internal.engine;

import java.lang.reflect.Constructor;

/**
 * Base class of the sets of bit flags the engine returns as one integer. A subclass declares its
 * single flags as constants and a constructor taking the bits.
 */
public abstract class TypeSafeBitFlags {

    private final int value;

    protected TypeSafeBitFlags(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Makes an instance of {@code type} holding the given bits, through its (int) constructor.
     */
    public static TypeSafeBitFlags valueOf(Class type, int value) {
        try {
            Constructor constructor = type.getDeclaredConstructor(int.class);
            constructor.setAccessible(true);
            return (TypeSafeBitFlags) constructor.newInstance(value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
