package com.evtatec.internal.engine;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Java side of the native iterator interface, functions 0 and 1, which every iterator interface
 * starts with; the invokers of the iterator kinds extend this class and number their own
 * functions from 2.
 */
public class IIteratorInvoker {

    private static final int IS_AT_END = 0;
    private static final int NEXT = 1;

    private static final int IFACE = VO_ENGINE_I.VO_IIterator.getValue();

    private static final class GetParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
    }

    /**
     * @return whether the iterator is past its last element.
     */
    public final boolean isAtEnd(EngineObject target) throws NullPointerException, IllegalStateException,
            InvalidOperationException {
        GetParameters params = parameters(target);
        long engine = params.engine.value;
        long iface = Library.getInterface(engine, params.target.value, IFACE);
        // 1 means at end, 0 not at end, -1 failure.
        int result = Library.invokeIntInterfaceFunction(engine, iface, IS_AT_END, params);
        if (-1 == result) {
            Library.getError(engine);
        }
        return result == 1;
    }

    /**
     * Moves the iterator to its next element.
     */
    public final void next(EngineObject target) throws NullPointerException, IllegalStateException,
            InvalidOperationException, NoSuchElementException {
        GetParameters params = parameters(target);
        long engine = params.engine.value;
        long iface = Library.getInterface(engine, params.target.value, IFACE);
        if (!Library.invokeBooleanInterfaceFunction(engine, iface, NEXT, params)) {
            Library.getError(engine);
        }
    }

    private static GetParameters parameters(EngineObject target) {
        Objects.requireNonNull(target, "invalid target: null is not allowed");
        GetParameters params = new GetParameters();
        params.engine.set(target.getEngine().getNativeReference());
        params.target.set(target.getNativeReference());
        return params;
    }
}
