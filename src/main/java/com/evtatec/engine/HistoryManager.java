package com.evtatec.engine;

/**
 * Keeps the undo/redo history of engine objects.
 */
public final class HistoryManager extends EngineObject {

    HistoryManager(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }
}
