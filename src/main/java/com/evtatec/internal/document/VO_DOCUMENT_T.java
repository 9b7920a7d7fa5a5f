package com.evtatec.internal.document;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native type ids of the document module.
 */
public final class VO_DOCUMENT_T extends TypeSafeEnum {

    public static final VO_DOCUMENT_T VO_ContentField = new VO_DOCUMENT_T(3204);

    private VO_DOCUMENT_T(int value) {
        super(value);
    }
}
