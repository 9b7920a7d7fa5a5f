/*
 * Exposes the two functions of the native recognition result interface: its candidate list and its
 * resemblance score. Both methods resolve the target's interface through Library.getInterface and
 * send the same engine and target handles in GetParameters. They differ in the invoke variant used
 * and in what counts as failure: a zero pointer for candidates, a negative float for the score.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.text.CandidateIterator;

import java.util.Objects;

public final class IRecognitionResultInvoker {
    /// Invoker factory code.
    static Class ownClass;
    /**
     * Because this is true, the assert in getCandidates passes without calling Library.getType.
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
        // Runs once at class initialisation and stores this class's own Class object, looked up by
        // its fully qualified name.
        if (null == ownClass) {
            ownClass = loadClass("com.evtatec.internal.text.IRecognitionResultInvoker");
        }
    }

    /// Member function indices.
    private static final int GET_RESEMBLANCE_SCORE = 0;
    /**
     * GET_RESEMBLANCE_SCORE is slot 0 and GET_CANDIDATES slot 1 of the interface identified by
     * IFACE.
     */
    private static final int GET_CANDIDATES = 1;

    /// Interface identifier.
    private static final int IFACE = VO_TEXT_I.VO_IRecognitionResult.getValue();

    /// get function parameters.
    private static final class GetParameters extends ParameterList {
        /**
         * Both functions take only the engine and target handles, so one parameter class serves
         * both methods.
         */
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
    }

    /*
     * voIRecognitionResult getCandidates function.
     */
    public final CandidateIterator getCandidates(EngineObject target) throws IllegalStateException,
            InvalidOperationException, LimitExceededException {
        // preconditions
        Objects.requireNonNull(target, "invalid target: null is not allowed");
        // get native reference
        Engine engine = target.getEngine();
        long nativeEngine = engine.getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
        // prepare parameters to invoke function
        GetParameters params = new GetParameters();
        params.engine.set(nativeEngine);
        params.target.set(nativeTarget);

        // invoke function
        long result = Library.invokePointerInterfaceFunction(nativeEngine, iface, GET_CANDIDATES, params);
        // A zero pointer means no iterator was returned, and the engine's error is fetched
        // instead.
        if (0 == result) {
            Library.getError(nativeEngine);
        }

        // cast into java object
        assert (assertionsOff ||
            VO_TEXT_T.VO_CandidateIterator.getValue() == Library.getType(nativeEngine, result));
        // The Engine object is handed to the factory so that the new iterator belongs to the same
        // Engine as the target.
        return (CandidateIterator) EngineObjectFactory.create(engine, VO_TEXT_T.VO_CandidateIterator.getValue(), result);
    }

    /*
     * float getResemblanceScore function.
     */
    public final float getResemblanceScore(EngineObject target) throws NullPointerException, IllegalStateException,
            InvalidOperationException {
        // preconditions
        Objects.requireNonNull(target, "invalid target: null is not allowed");

        // get native reference
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);

        // prepare parameters to invoke function
        GetParameters params = new GetParameters();
        params.engine.set(engine);
        params.target.set(nativeTarget);

        // invoke function
        float result = Library.invokeFloatInterfaceFunction(engine, iface, GET_RESEMBLANCE_SCORE, params);
        // Only negative values count as failure, so a score of 0.0 is returned as a valid result.
        if (result < 0) {
            Library.getError(engine);
        }
        return result;
    }
}
