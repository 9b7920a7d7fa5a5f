package com.evtatec.internal.engine;

/**
 * Native interface ids of the engine module.
 */
public final class VO_ENGINE_I extends TypeSafeEnum {

    public static final VO_ENGINE_I VO_IAttachTarget = new VO_ENGINE_I(150);
    public static final VO_ENGINE_I VO_IIterator = new VO_ENGINE_I(151);

    private VO_ENGINE_I(int value) {
        super(value);
    }
}
