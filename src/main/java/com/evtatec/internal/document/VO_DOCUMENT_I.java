package com.evtatec.internal.document;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native interface ids of the document module.
 */
public final class VO_DOCUMENT_I extends TypeSafeEnum {

    public static final VO_DOCUMENT_I VO_IContentFieldProcessor = new VO_DOCUMENT_I(3250);

    private VO_DOCUMENT_I(int value) {
        super(value);
    }
}
