package com.evtatec.engine;

/**
 * An engine object that other engine objects (for example linguistic knowledge) can be attached
 * to.
 */
public interface IAttachTarget {

    void attach(EngineObject item);

    void detach(EngineObject item);

    EngineObject getAttachedAt(int zeroBasedIndex);

    int getAttachedCount();
}
