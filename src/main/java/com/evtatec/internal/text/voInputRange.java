package com.evtatec.internal.text;

import com.evtatec.internal.engine.UInt32;

/**
 * A range of the input, as the engine gives it: an element count and a pointer to the first
 * element. The caller passes it first with no elements, the engine writes the count; then with an
 * array of that size, which the engine fills.
 */
public final class voInputRange {

    public final UInt32 count = new UInt32();
    public final Elements elements = new Elements();

    /** Pointer to the first element of an array; unset (null) asks only for the count. */
    public static final class Elements {
        voInputRangeElement first;

        public void set(voInputRangeElement first) {
            this.first = first;
        }
    }
}
