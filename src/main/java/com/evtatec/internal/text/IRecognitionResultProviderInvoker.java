/*
 * Obtains a recognition result from a native result provider, either with default settings through
 * getResult or with partial matching switched on or off through getResultEx. Each call resolves
 * the provider interface on the target and fills a ParameterList subclass with the engine and
 * target handles. The extended form also adds a one-byte flag. The call goes through
 * Library.invokePointerInterfaceFunction, and a zero pointer is passed to Library.getError.
 * Otherwise EngineObjectFactory wraps the pointer as a RecognitionResult for the same Engine. The
 * two methods share no state and can be called in any order.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.text.RecognitionResult;

import java.util.Objects;

public final class IRecognitionResultProviderInvoker {
    /// Invoker factory code.
    static Class ownClass;
    /**
     * Because this is true, the assert conditions in both methods pass without calling
     * Library.getType.
     */
    private final static boolean assertionsOff = true;
    @SuppressWarnings("unchecked")
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        // Runs once at class initialisation and records this class's own Class object by its fully
        // qualified name.
        if (null == ownClass) {
            ownClass = loadClass("com.evtatec.internal.text.IRecognitionResultProviderInvoker");
        }
    }

    /// Member function indexes.
    private static final int GET_RESULT = 0;
    /**
     * getResult uses GET_RESULT, slot 0, and getResultEx uses GET_RESULT_EX, slot 1.
     */
    private static final int GET_RESULT_EX = 1;

    /// Interface identifier.
    private static final int IFACE = VO_TEXT_I.VO_IRecognitionResultProvider.getValue();

    /// getResult function parameters.
    private static final class GetResultParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
    }

    /// getResultEx function parameters.
    private static final class GetResultExParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        /**
         * Holds the partial-match switch as a native 8-bit integer, which getResultEx sets to 1 or
         * 0.
         */
        final Int8 enablePartialMatches = new Int8();
    }

    /*
     * voIRecognitionResult getResult function.
     */
    public final RecognitionResult getResult(EngineObject target) throws NullPointerException,
            IllegalStateException, InvalidOperationException, LimitExceededException {
        // preconditions
        Objects.requireNonNull(target, "invalid target: null is not allowed");

        // get native reference
        Engine engine = target.getEngine();
        // The Engine object is kept, not just its handle, because the factory needs it to build
        // the returned result.
        long nativeEngine = engine.getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
        // prepare parameters to invoke function
        GetResultParameters params = new GetResultParameters();
        params.engine.set(nativeEngine);
        params.target.set(nativeTarget);

        // invoke function
        long result = Library.invokePointerInterfaceFunction(nativeEngine, iface, GET_RESULT, params);
        // A zero pointer means the provider returned no result, and the engine's error is read.
        if (0 == result) {
            Library.getError(nativeEngine);
        }

        // cast into java object
        assert (assertionsOff ||
                VO_TEXT_T.VO_RecognitionResult.getValue() == Library.getType(nativeEngine, result));
        // The native handle is wrapped under the RecognitionResult type code, and the cast relies
        // on the factory returning that type for it.
        return (RecognitionResult) EngineObjectFactory.create(engine, VO_TEXT_T.VO_RecognitionResult.getValue(), result);
    }

    /*
     * voIRecognitionResult getResultEx function.
     */
    public final RecognitionResult getResultEx(EngineObject target, boolean enablePartialMatches)
        throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException {
        // preconditions
        Objects.requireNonNull(target, "invalid target: null is not allowed");

        // get native reference
        Engine engine = target.getEngine();
        long nativeEngine = engine.getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
        // prepare parameters to invoke function
        GetResultExParameters params = new GetResultExParameters();
        params.engine.set(nativeEngine);
        params.target.set(nativeTarget);
        // The boolean is converted to a number for the native call: getResultEx(t, true) stores 1
        // and false stores 0.
        params.enablePartialMatches.set(enablePartialMatches ? 1 : 0);

        // invoke function
        long result = Library.invokePointerInterfaceFunction(nativeEngine, iface, GET_RESULT_EX, params);
        // Failure is detected the same way as in getResult: a zero pointer.
        if (0 == result) {
            Library.getError(nativeEngine);
        }

        // cast into java object
        assert (assertionsOff ||
                VO_TEXT_T.VO_RecognitionResult.getValue() == Library.getType(nativeEngine, result));
        // This produces the same wrapped type as getResult; only the function slot and the flag
        // differ.
        return (RecognitionResult) EngineObjectFactory.create(engine, VO_TEXT_T.VO_RecognitionResult.getValue(), result);
    }

}
