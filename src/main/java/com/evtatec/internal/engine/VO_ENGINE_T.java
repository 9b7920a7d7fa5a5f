package com.evtatec.internal.engine;

/**
 * Native type ids of the engine module. The ids of all modules share one space (EngineObjectFactory keys on them), so they are distinct; VO_Input + 2 ... + 4 and VO_FloatStructuredInput + 1 ... + 2 are the deprecated input types.
 */
public final class VO_ENGINE_T extends TypeSafeEnum {

    public static final VO_ENGINE_T VO_Charset = new VO_ENGINE_T(100);
    public static final VO_ENGINE_T VO_Input = new VO_ENGINE_T(101);
    public static final VO_ENGINE_T VO_StructuredInput = new VO_ENGINE_T(106);
    public static final VO_ENGINE_T VO_FloatStructuredInput = new VO_ENGINE_T(107);
    public static final VO_ENGINE_T VO_InputCharacter = new VO_ENGINE_T(110);
    public static final VO_ENGINE_T VO_HistoryManager = new VO_ENGINE_T(111);

    private VO_ENGINE_T(int value) {
        super(value);
    }
}
