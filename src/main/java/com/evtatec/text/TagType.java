package com.evtatec.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * The kinds of structure a digital ink tagger detects in ink.
 */
public final class TagType extends TypeSafeEnum {

    public static final TagType TEXT_LINE = new TagType(0);

    public static final TagType PARAGRAPH = new TagType(1);

    private TagType(int value) {
        super(value);
    }
}
