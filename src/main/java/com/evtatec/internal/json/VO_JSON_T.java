/*
 * Holds the json module's two native type ids, 1200 and 1201, as TypeSafeEnum constants.
 */
package com.evtatec.internal.json;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native type ids of the json module.
 */
public final class VO_JSON_T extends TypeSafeEnum {

    public static final VO_JSON_T VO_Json = new VO_JSON_T(1200);
    public static final VO_JSON_T VO_JsonObjectIterator = new VO_JSON_T(1201);

    private VO_JSON_T(int value) {
        super(value);
    }
}
