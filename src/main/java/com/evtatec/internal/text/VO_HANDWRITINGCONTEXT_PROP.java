package com.evtatec.internal.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Property ids of a handwriting context; a text recognizer has them too.
 */
public final class VO_HANDWRITINGCONTEXT_PROP extends TypeSafeEnum {

    public static final VO_HANDWRITINGCONTEXT_PROP VO_SPEED_QUALITY_COMPROMISE = new VO_HANDWRITINGCONTEXT_PROP(3700);

    private VO_HANDWRITINGCONTEXT_PROP(int value) {
        super(value);
    }
}
