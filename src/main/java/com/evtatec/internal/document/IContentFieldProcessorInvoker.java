/*
 * Asks a native content-field processor to process one field. It null-checks target and field,
 * checks their engines, looks up the interface on the target, fills the parameter slots and makes
 * one boolean call. On a false result, it hands the error to Library.getError.
 */
package com.evtatec.internal.document;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IProgress;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;

import java.util.Objects;

/**
 * Java side of the native content-field-processor interface: function 0 processes a field.
 */
public final class IContentFieldProcessorInvoker {

    private static final int PROCESS = 0;

    private static final int IFACE = VO_DOCUMENT_I.VO_IContentFieldProcessor.getValue();

    /// process function parameters.
    private static final class ProcessParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer field = new OpaquePointer();
        /** The progress object, or null. */
        final Pointer progress = new Pointer();
    }

    public final void process(EngineObject target, EngineObject field, IProgress progress)
            throws NullPointerException, IllegalStateException, InvalidObjectException {
        Objects.requireNonNull(target, "invalid target: null is not allowed");
        Objects.requireNonNull(field, "invalid field: null is not allowed");
        // Runs after the null checks, so a null target or field fails with its own message rather
        // than inside checkEngine.
        Library.checkEngine(target, field);

        // Throws IllegalStateException if the target's engine is closed.
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);

        ProcessParameters params = new ProcessParameters();
        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.field.set(field.getNativeReference());
        // Only target and field are null-checked, so progress may be null and is passed as given.
        params.progress.set(progress);
        if (!Library.invokeBooleanInterfaceFunction(engine, iface, PROCESS, params)) {
            Library.getError(engine);
        }
    }
}
