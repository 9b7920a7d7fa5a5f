package com.evtatec.internal.text;

import com.evtatec.internal.engine.UInt32;

/**
 * One element of an input range: an input unit and the span of its components (strokes) that the
 * range covers, both ends included. Each element knows its array and its index, so handing the
 * engine element [0] hands it the whole array.
 */
public final class voInputRangeElement {

    public final UInt32 unit = new UInt32();
    public final UInt32 firstComponent = new UInt32();
    public final UInt32 lastComponent = new UInt32();

    final voInputRangeElement[] array;
    final int index;

    private voInputRangeElement(voInputRangeElement[] array, int index) {
        this.array = array;
        this.index = index;
    }

    public static voInputRangeElement[] newArray(int length) {
        voInputRangeElement[] array = new voInputRangeElement[length];
        for (int i = 0; i < length; i++) {
            array[i] = new voInputRangeElement(array, i);
        }
        return array;
    }
}
