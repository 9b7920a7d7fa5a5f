/*
 * Forwards attach, detach, indexed lookup and count calls for a target to the engine. Every public
 * method checks its Java arguments, copies the native engine and target references into a
 * parameter block built fresh for the call, and reads failure from the return value: false, 0 or
 * -1, on which Library.getError fetches the engine's error. The invoker has no instance fields, so
 * one instance can serve any number of targets.
 */
package com.evtatec.internal.engine;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.ModificationAccessDeniedException;

import java.util.Objects;

/**
 * Java side of the native attach-target interface: attaches items to a target, detaches them and
 * lists them. Each call resolves IFACE on the target and invokes one function by index.
 */
public final class IAttachTargetInvoker {

    /**
     * Function indexes within the attach-target interface; they pick which native function the
     * invoke calls run, so they must match the native function order.
     */
    private static final int ATTACH = 0;
    private static final int DETACH = 1;
    private static final int GET_ATTACHED_AT = 2;
    private static final int GET_ATTACHED_COUNT = 3;

    /**
     * Read once when the class loads; VO_IAttachTarget carries 150.
     */
    private static final int IFACE = VO_ENGINE_I.VO_IAttachTarget.getValue();

    /// attach and detach function parameters.
    private static final class ItemParameters extends ParameterList {
        /**
         * Field order follows the native argument order, and the engine reads the slots by field
         * name, so renaming or reordering these fields changes what the engine receives.
         */
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer item = new OpaquePointer();
    }

    /// getAttachedAt function parameters.
    private static final class GetAttachedAtParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        /**
         * Passed as a signed 32-bit int, already checked to be zero or more.
         */
        final Int32 index = new Int32();
    }

    /// getAttachedCount function parameters.
    private static final class GetParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
    }

    public final void attach(EngineObject target, EngineObject item) throws IllegalStateException,
            NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException {
        // attach and detach differ only in the function index handed to invokeWithItem.
        invokeWithItem(target, item, ATTACH);
    }

    public final void detach(EngineObject target, EngineObject item) throws IllegalStateException,
            NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException {
        invokeWithItem(target, item, DETACH);
    }

    private void invokeWithItem(EngineObject target, EngineObject item, int function) {
        Objects.requireNonNull(target, "invalid target: null is not allowed");
        Objects.requireNonNull(item, "invalid item: null is not allowed");
        // Both null checks run first, so the message names the missing argument before
        // Library.checkEngine sees the pair.
        Library.checkEngine(target, item);

        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        // The interface is looked up on the target for every call rather than kept, so nothing
        // here must be reset when targets change.
        long iface = Library.getInterface(engine, nativeTarget, IFACE);

        ItemParameters params = new ItemParameters();
        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.item.set(item.getNativeReference());
        if (!Library.invokeBooleanInterfaceFunction(engine, iface, function, params)) {
            Library.getError(engine);
        }
    }

    /**
     * A negative index is refused here; the upper bound is checked by the engine.
     */
    public final EngineObject getAttachedAt(EngineObject target, int zeroBasedIndex)
            throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException {
        Objects.requireNonNull(target, "invalid target: null is not allowed");
        if (zeroBasedIndex < 0) {
            // For example, index -1 throws here before any native lookup is made.
            throw new IndexOutOfBoundsException("invalid index: must be >= 0");
        }
        Engine engine = target.getEngine();
        long nativeEngine = engine.getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

        GetAttachedAtParameters params = new GetAttachedAtParameters();
        params.engine.set(nativeEngine);
        params.target.set(nativeTarget);
        params.index.set(zeroBasedIndex);
        // The result is the native reference of the attached item, with 0 marking failure.
        long result = Library.invokePointerInterfaceFunction(nativeEngine, iface, GET_ATTACHED_AT, params);
        if (0 == result) {
            Library.getError(nativeEngine);
        }
        // Items of any type can be attached, so the wrapper class follows the item's own type.
        return EngineObjectFactory.create(engine, result);
    }

    public final int getAttachedCount(EngineObject target) throws IllegalStateException {
        Objects.requireNonNull(target, "invalid target: null is not allowed");
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);

        GetParameters params = new GetParameters();
        params.engine.set(engine);
        params.target.set(nativeTarget);
        int result = Library.invokeIntInterfaceFunction(engine, iface, GET_ATTACHED_COUNT, params);
        // Only -1 marks failure; a target with nothing attached returns 0, which is passed back as
        // the count.
        if (-1 == result) {
            Library.getError(engine);
        }
        return result;
    }
}
