package com.evtatec.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IProgress;

/**
 * An engine object that processes content fields, for example a recognizer.
 */
public interface IContentFieldProcessor {

    void process(EngineObject field);

    void process(EngineObject field, IProgress progress);
}
