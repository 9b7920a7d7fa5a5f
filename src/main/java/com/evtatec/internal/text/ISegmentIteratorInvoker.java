/*
 * Calls the native segment iterator interface on a target to get its candidates, input range,
 * resemblance score and selected candidate index. Each method resolves the interface with
 * Library.getInterface and passes the engine and target handles in a ParameterList subclass. It
 * then checks for its own failure value: a zero pointer, a false boolean, a negative score or -1.
 * getInputRange is the only method that calls the native side twice: first to learn the element
 * count, then to fill an array allocated in Java. The class extends IIteratorInvoker, and its own
 * function indices start at 2.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.IIteratorInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.text.CandidateIterator;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class ISegmentIteratorInvoker extends IIteratorInvoker {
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
        // Runs once at class initialisation and stores this class's own Class object, found by its
        // fully qualified name.
        if (null == ownClass) {
            ownClass = loadClass("com.evtatec.internal.text.ISegmentIteratorInvoker");
        }
    }

    /// Member function indexes.
    private static final int GET_INPUT_RANGE = 2;
    /**
     * Indices start at 2, and slots 0 and 1 are not called by this class's methods.
     */
    private static final int GET_SELECTED_CANDIDATE_INDEX = 3;
    private static final int GET_RESEMBLANCE_SCORE = 4;
    private static final int GET_CANDIDATES = 5;

    /// Interface identifier.
    private static final int IFACE = VO_TEXT_I.VO_ISegmentIterator.getValue();

    /// get function parameters.
    private static final class GetParameters extends ParameterList {
        /**
         * Shared by getCandidates, getResemblanceScore and getSelectedCandidateIndex, which take
         * only the two handles.
         */
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
    }

    /// getInputRange function parameters.
    private static final class GetInputRangeParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        /**
         * Points at a voInputRange whose count and elements are read and written across the two
         * native calls in getInputRange.
         */
        final Pointer range = new Pointer();
    }

    /*
     * voISegmentIterator getCandidates function.
     */
    public final CandidateIterator getCandidates(EngineObject target) throws NullPointerException,
            IllegalStateException, InvalidOperationException, NoSuchElementException, LimitExceededException {
        // preconditions
        Objects.requireNonNull(target, "invalid target: null is not allowed");
        // get native reference
        Engine engine = target.getEngine();
        // The Engine object is kept so that the returned iterator is created for the same engine
        // as the target.
        long nativeEngine = engine.getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
        // prepare parameters to invoke function
        GetParameters params = new GetParameters();
        params.engine.set(nativeEngine);
        params.target.set(nativeTarget);

        // invoke function
        long result = Library.invokePointerInterfaceFunction(nativeEngine, iface, GET_CANDIDATES, params);
        // A zero pointer means no candidate iterator was returned, and the engine's error is read.
        if (0 == result) {
            Library.getError(nativeEngine);
        }

        // cast into java object
        assert (assertionsOff ||
                VO_TEXT_T.VO_CandidateIterator.getValue() == Library.getType(nativeEngine, result));
        // The native handle is wrapped under the CandidateIterator type code, and the cast relies
        // on the factory returning that type.
        return (CandidateIterator) EngineObjectFactory.create(engine, VO_TEXT_T.VO_CandidateIterator.getValue(), result);
    }


    /*
     * voISegmentIterator getInputRange function.
     * The first call only retrieves the element count, the second one fills the elements.
     */
    public final voInputRangeElement[] getInputRange(EngineObject target) throws NullPointerException,
            IllegalStateException, InvalidOperationException, NoSuchElementException {
        // preconditions
        Objects.requireNonNull(target, "invalid target: null is not allowed");

        // get native reference
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);

        // prepare parameters to invoke function
        GetInputRangeParameters params = new GetInputRangeParameters();
        params.engine.set(engine);
        params.target.set(nativeTarget);

        // prepare result to fill up
        voInputRange result = new voInputRange();
        // count starts at 0 and elements is left unset, so the first call can only report how many
        // elements exist.
        result.count.set(0L);
        params.range.set(result);
        // invoke function : will set count !
        if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_INPUT_RANGE, params)) {
            // A false return from the counting call is passed to Library.getError before any array
            // is used.
            Library.getError(engine);
        }

        // create result object
        voInputRangeElement[] array =
                voInputRangeElement.newArray((int) result.count.get());

        // prepare parameters to fill result
        if (array.length > 0) {
            // let's fill up
            result.elements.set(array[0]);
            // The array was sized from the count written by the first call, narrowed from long to
            // int. elements now points at the array's first element, so the same params, count
            // included, let the second call write into the array. With a count of 3, the second
            // call gets room for exactly 3 elements.
            if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_INPUT_RANGE, params)) {
                Library.getError(engine);
            }
        }
        // When the count is 0, only one native call is made and an empty array is returned.
        return array;
    }

    /*
     * float getResemblanceScore function.
     */
    public final float getResemblanceScore(EngineObject target) throws NullPointerException, IllegalStateException,
            InvalidOperationException, NoSuchElementException {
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
        float result =
            Library.invokeFloatInterfaceFunction(engine, iface, GET_RESEMBLANCE_SCORE, params);
        // Only a negative score is treated as failure; 0.0 is returned as a valid score.
        if (result < 0) {
            Library.getError(engine);
        }
        return result;
    }

    /*
     * int getSelectedCandidateIndex function.
     */
    public final int getSelectedCandidateIndex(EngineObject target) throws NullPointerException, IllegalStateException,
            InvalidOperationException, NoSuchElementException {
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
        int result =
            Library.invokeIntInterfaceFunction(engine, iface, GET_SELECTED_CANDIDATE_INDEX, params);
        // Only -1 is treated as failure, so index 0 is returned as a valid selection.
        if (result == -1) {
            Library.getError(engine);
        }
        return result;
    }
}
