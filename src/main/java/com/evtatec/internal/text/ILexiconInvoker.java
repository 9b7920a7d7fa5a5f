/*
 * Forwards lexicon calls from Java to the native engine. Each public method checks its arguments,
 * resolves the target's interface with Library.getInterface, packs native handles into a
 * ParameterList subclass and invokes a numbered interface function. Both addWord overloads pass
 * the word as a voString made of a byte start and a byte count. Only the byte[] overload sets a
 * charset and calls Library.checkEngine. getWords gets back a native pointer, which
 * EngineObjectFactory wraps as a WordIterator for the same Engine. A false or zero result is
 * handed to Library.getError with the native engine handle.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Charset;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;
import com.evtatec.text.WordIterator;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

public final class ILexiconInvoker {
    /// Invoker factory code.
    static Class ownClass;
    /**
     * Because this is true, every assert condition in the class is already true before
     * Library.getType would be called.
     */
    private final static boolean assertionsOff = true;
    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, with the
     * original exception kept as its cause.
     */
    @SuppressWarnings("unchecked")
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        // ownClass is null on first class initialisation, so this stores this invoker's own Class
        // object. The string must match the package and class name exactly, or initialisation
        // fails.
        if (null == ownClass) {
            ownClass = loadClass("com.evtatec.internal.text.ILexiconInvoker");
        }
    }

    /// Member function indices.
    private static final int ADD_WORD = 0;
    /**
     * ADD_WORD and GET_WORDS are passed as the function index, together with IFACE, to the Library
     * invoke calls.
     */
    private static final int GET_WORDS = 1;

    /// Interface identifier.
    private static final int IFACE = VO_TEXT_I.VO_ILexicon.getValue();

    /// addWord function parameters.
    private static final class AddWordParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer charset = new OpaquePointer();
        /**
         * The word is passed indirectly through this pointer to a voString, not as a Java array.
         */
        final Pointer string = new Pointer();
    }

    /// getWords function parameters.
    private static final class GetWordsParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
    }

    /*
     * voILexicon addWord function, word encoded with the given charset.
     */
    public final void addWord(EngineObject target, Charset charset, byte[] word) throws IllegalStateException,
            NullPointerException, InvalidObjectException, IllegalArgumentException, InvalidOperationException {
        // preconditions
        Objects.requireNonNull(target, "invalid target: null is not allowed");
        Objects.requireNonNull(charset, "invalid charset: null is not allowed");
        Objects.requireNonNull(word, "invalid word: null is not allowed");
        // Empty arrays are rejected before any native work, so byteCount is always at least 1.
        if (0 == word.length) {
            throw new IllegalArgumentException("invalid word: empty string is not allowed");
        }
        // Both objects are handed to Library.checkEngine before any native handle is read from
        // them.
        Library.checkEngine(target, charset);

        // get native reference
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeCharset = charset.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);

        // prepare parameters to invoke function
        AddWordParameters params = new AddWordParameters();
        params.engine.set(engine);
        params.target.set(nativeTarget);
        params.charset.set(nativeCharset);

        // convert into C syntax and store
        voString string = new voString();
        // The native array built from word is referenced through its first element, and that
        // element becomes the start of the string data. The length travels separately in
        // byteCount, so a 5-byte word gives byteCount 5.
        string.bytes.set(com.evtatec.internal.engine.Int8.newArray(word)[0]);
        string.byteCount.set(word.length);
        params.string.set(string);

        // invoke function
        if (!Library.invokeBooleanInterfaceFunction(engine, iface, ADD_WORD, params)) {
            // A false return marks a failed native call. The error is read from the engine, and
            // the method then returns without a value.
            Library.getError(engine);
        }
    }

    /*
     * voILexicon addWord function, word encoded as UTF-8.
     */
    public final void addWord(EngineObject target, String word) throws IllegalStateException, NullPointerException,
            IllegalArgumentException, InvalidOperationException {
        // preconditions
        Objects.requireNonNull(target, "invalid target: null is not allowed");
        Objects.requireNonNull(word, "invalid word: null is not allowed");
        // length() counts UTF-16 units, but byteCount below comes from the UTF-8 encoding. For
        // example, "é" has length 1 but byteCount 2.
        if (0 == word.length()) {
            throw new IllegalArgumentException("invalid word: empty string is not allowed");
        }
        // get native reference
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(engine, nativeTarget, IFACE);

        // prepare parameters to invoke function
        AddWordParameters params = new AddWordParameters();
        params.engine.set(engine);
        params.target.set(nativeTarget);

        // convert into C syntax and store
        voString voString = new voString();
        try {
            // Every Java platform is required to support UTF-8, so the catch below is not expected
            // to run.
            byte[] utf8Str = word.getBytes("UTF-8");
            voString.bytes.set(com.evtatec.internal.engine.Int8.newArray(utf8Str)[0]);
            voString.byteCount.set(utf8Str.length);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("i hate Java checked exceptions !");
        }
        // params.charset is never set in this overload, so the native side gets its initial value.
        // The encoding is carried by the UTF-8 bytes instead.
        params.string.set(voString);

        // invoke function
        if (!Library.invokeBooleanInterfaceFunction(engine, iface, ADD_WORD, params)) {
            Library.getError(engine);
        }
    }

    /*
     * voILexicon getWords function.
     */
    public final WordIterator getWords(EngineObject target) throws IllegalStateException, InvalidOperationException,
            LimitExceededException {
        // preconditions
        Objects.requireNonNull(target, "invalid target: null is not allowed");

        // get native reference
        Engine engine = target.getEngine();
        // The Engine object is kept, not just its handle, because the returned iterator is created
        // for it.
        long nativeEngine = engine.getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = Library.getInterface(nativeEngine, nativeTarget, IFACE);

        // prepare parameters to invoke function
        GetWordsParameters params = new GetWordsParameters();
        params.engine.set(nativeEngine);
        params.target.set(nativeTarget);

        // invoke function
        long result = Library.invokePointerInterfaceFunction(nativeEngine, iface, GET_WORDS, params);
        // A zero pointer from the native side marks failure.
        if (0 == result) {
            Library.getError(nativeEngine);
        }

        // cast into java object
        assert (assertionsOff || VO_TEXT_T.VO_WordIterator.getValue() == Library.getType(nativeEngine, result));
        // The factory wraps the native handle under the WordIterator type code. The cast depends
        // on the factory producing a WordIterator for that code.
        return (WordIterator) EngineObjectFactory.create(engine, VO_TEXT_T.VO_WordIterator.getValue(), result);
    }
}
