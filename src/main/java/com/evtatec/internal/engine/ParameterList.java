package com.evtatec.internal.engine;

/**
 * Base class of the argument blocks of interface functions. A subclass declares one field per
 * argument, in the native argument order, of the slot types below; the engine reads the slots
 * by their field names and writes results into the structures pointed at.
 */
public abstract class ParameterList {

    /** A native reference (engine, object or charset); 0 when unset. */
    public static final class OpaquePointer {
        long value;

        public void set(long value) {
            this.value = value;
        }
    }

    /** A pointer to a structure (voString, voInputRange, ...); null when unset. */
    public static final class Pointer {
        Object value;

        public void set(Object value) {
            this.value = value;
        }
    }

    public static final class Float32 {
        float value;

        public void set(float value) {
            this.value = value;
        }
    }

    public static final class Int32 {
        int value;

        public void set(int value) {
            this.value = value;
        }
    }

    public static final class Int8 {
        byte value;

        public void set(int value) {
            this.value = (byte) value;
        }
    }
}
