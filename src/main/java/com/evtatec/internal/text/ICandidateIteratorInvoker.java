package com.evtatec.internal.text;

import com.evtatec.engine.Charset;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.IIteratorInvoker;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeBitFlags;
import com.evtatec.internal.engine.voString;
import com.evtatec.text.CandidateFlags;
import com.evtatec.text.CandidateIterator;
import com.evtatec.text.LinguisticKnowledge;
import com.evtatec.text.SegmentIterator;

import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;

/**
 * Calls the functions of the native candidate iterator interface by index. Each method resolves
 * IFACE on the target's own engine and fills a parameter list whose fields are the engine, the
 * target and any outputs. It then invokes the function whose index is given by the constants
 * above. The indices have to match the native interface's function order.
 */
public final class ICandidateIteratorInvoker extends IIteratorInvoker {
   /**
    * Native parameters of the dump function.
    */
   public static final class DumpParameters extends ParameterList {
      /**
       * Native engine reference.
       */
      final OpaquePointer engine = new OpaquePointer();
      /**
       * Native reference of the candidate iterator.
       */
      final OpaquePointer target = new OpaquePointer();
      /**
       * Pointer to the {@link voString} receiving the dump.
       */
      final Pointer string = new Pointer();
   }


   /**
    * Native parameters of the simple getter functions.
    */
   private static final class GetParameters extends ParameterList {
      /**
       * Native engine reference.
       */
      final OpaquePointer engine = new OpaquePointer();
      /**
       * Native reference of the candidate iterator.
       */
      final OpaquePointer target = new OpaquePointer();
   }


   /**
    * Native parameters of the string getter functions.
    */
   public static final class GetStringParameters extends ParameterList {
      /**
       * Native engine reference.
       */
      final OpaquePointer engine = new OpaquePointer();
      /**
       * Native reference of the candidate iterator.
       */
      final OpaquePointer target = new OpaquePointer();
      /**
       * Native charset reference, left unset for UTF-8.
       */
      final OpaquePointer charset = new OpaquePointer();
      /**
       * Pointer to the {@link voString} receiving the result.
       */
      final Pointer string = new Pointer();
   }


   /** This class, loaded by name. */
   static Class iCandidateIteratorInvokerClass = loadClass("com.evtatec.internal.text.ICandidateIteratorInvoker");
   /**
    * Interface function index of dump.
    */
   private static final int DUMP = 12;
   /**
    * Interface function index of getFlags.
    */
   private static final int GET_FLAGS = 6;
   /**
    * Interface function index of getLabel.
    */
   private static final int GET_LABEL = 2;
   /**
    * Interface function index of getNormalizedRecognitionScore.
    */
   private static final int GET_NORMALIZED_RECOGNITION_SCORE = 3;
   /**
    * Interface function index of getResemblanceScore.
    */
   private static final int GET_RESEMBLANCE_SCORE = 5;
   /**
    * Interface function index of getSegments.
    */
   private static final int GET_SEGMENTS = 4;
   /**
    * Interface function index of getSelectedTransliterationCandidateIndex.
    */
   private static final int GET_SELECTED_TRANSLITERATION_CANDIDATE_INDEX = 10;
   /**
    * Interface function index of getSourceLinguisticKnowledge.
    */
   private static final int GET_SOURCE_LINGUISTIC_KNOWLEDGE = 8;
   /**
    * Interface function index of getSourceLinguisticKnowledgeName.
    */
   private static final int GET_SOURCE_LINGUISTIC_KNOWLEDGE_NAME = 9;
   /**
    * Interface function index of getSpellingDistortionRatio.
    */
   private static final int GET_SPELLING_DISTORTION_RATIO = 7;
   /**
    * Interface function index of getTransliterationCandidates.
    */
   private static final int GET_TRANSLITERATION_CANDIDATES = 11;
   /**
    * Identifier of the candidate iterator interface.
    */
   private static final int IFACE = VO_TEXT_I.VO_ICandidateIterator.getValue();
   /**
    * Prohibit assertion.
    */
   private static final boolean assertionsOff = true;

   /**
    * Loads a class by name.
    * @param canonicalName fully qualified name of the class
    * @return {@link Class}
    */
   static Class loadClass(String canonicalName){
      Class iCandidateIteratorInvokerClass = null;

      // A failed lookup is rethrown as the unchecked NoClassDefFoundError, with the
      // ClassNotFoundException as its cause. This lets the static field initializer call this
      // method without handling a checked exception.
      try {
         iCandidateIteratorInvokerClass = Class.forName(canonicalName);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
      }

      return iCandidateIteratorInvokerClass;
   }


   /**
    * Dump the target object.
    *
    * @param target object having the algorithm
    * @return the dump as bytes. {@code null} if the dump failed or is empty.
    * @throws NullPointerException {@code target == null}
    */
   public final byte[] dump(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException {

      // Unlike the other getters, a failed DUMP call never reaches Library.getError. A failure of
      // either call and an empty dump both return null, so a caller cannot tell them apart.
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final DumpParameters parameters = new DumpParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      final voString dumpStr = new voString();
      // The first DUMP call runs with byteCount 0 and no buffer attached. The count read back
      // afterwards sizes the buffer for the second call.
      dumpStr.byteCount.set(0);
      parameters.string.set(dumpStr);
      if (Library.invokeBooleanInterfaceFunction(engineReference, iface, DUMP, parameters))
      {
         // Function works and array is empty
         final int byteCount = (int) dumpStr.byteCount.get();
         // This check comes before the allocation because bytes[0] below would throw on a
         // zero-length array.
         if (byteCount == 0)
         {
            return null;
         }
         // Function works and fill array
         final Int8[] bytes = Int8.newArray(byteCount);
         // Attaches the first element of the Int8 array as the native buffer. For example, a
         // reported count of 40 gives a 40-element array, and the second call fills it.
         dumpStr.bytes.set(bytes[0]);
         // The same parameters object is reused, so byteCount still holds the size read after the
         // first call.
         if (Library.invokeBooleanInterfaceFunction(engineReference, iface, DUMP, parameters))
            return Int8.toByteArray(bytes);
      }
      // The function failed
      return null;
   }


   /**
    * Get the candidate's flags.
    *
    * @param target object having the algorithm
    * @return the candidate's flags.
    * @throws NullPointerException {@code target == null}
    */
   public final CandidateFlags getFlags(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetParameters parameters = new GetParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      // A negative return marks failure. Any other value is taken as the candidate's flag bits.
      int bitSize = Library.invokeIntInterfaceFunction(engineReference, iface, GET_FLAGS, parameters);
      if (bitSize < 0) Library.getError(engineReference);
      return (CandidateFlags) TypeSafeBitFlags.valueOf(CandidateFlags.class, bitSize);
   }


   /**
    * Get candidate label encoded in UTF-8.
    *
    * @param target object having the algorithm
    * @return the candidate label as a Java {@link String}.
    * @throws NullPointerException {@code target == null}
    */
   public final String getLabel(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetStringParameters parameters = new GetStringParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      final voString labelStr = new voString();
      labelStr.byteCount.set(0);
      parameters.string.set(labelStr);
      // This is the size query: byteCount starts at 0 and no buffer is attached. The charset field
      // is never set in this overload, so the label comes back as UTF-8.
      if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_LABEL, parameters)) Library.getError(engineReference);
      final int byteCount = (int) labelStr.byteCount.get();
      // An empty label returns "" without a second native call and without indexing the empty
      // array.
      if (byteCount == 0) {
         return "";
      }
      final Int8[] bytes = Int8.newArray(byteCount);
      // The buffer is attached only after the size is known. The second GET_LABEL call writes
      // byteCount bytes into it.
      labelStr.bytes.set(bytes[0]);
      if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_LABEL, parameters)) Library.getError(engineReference);
      try {
         // Every Java platform must support UTF-8, so the catch below cannot be reached.
         return new String(Int8.toByteArray(bytes), "UTF-8");
      } catch (final UnsupportedEncodingException ex) {
         throw new AssertionError("unreachable code");
      }
   }


   /**
    * Get candidate label encoded in the given charset.
    *
    * @param target object having the algorithm
    * @param charset exchange charset
    * @return the candidate label as a Java byte array.
    * @throws NullPointerException {@code target == null} or {@code charset == null}
    * @throws InvalidObjectException {@code charset.getEngine() != target.getEngine()}
    */
   public final byte[] getLabel(EngineObject target, Charset charset)
           throws NullPointerException, IllegalStateException, InvalidObjectException, InvalidOperationException, NoSuchElementException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      if (charset == null) throw new NullPointerException("invalid charset: null is not allowed");
      // This runs before any native reference is read. A charset from another engine is therefore
      // rejected with InvalidObjectException before any native call is made.
      Library.checkEngine(target,charset);
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long charsetReference = charset.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetStringParameters parameters = new GetStringParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      // Only this overload sets the charset. The label bytes come back in that charset and are
      // returned undecoded.
      parameters.charset.set(charsetReference);
      final voString labelStr = new voString();
      labelStr.byteCount.set(0);
      parameters.string.set(labelStr);
      if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_LABEL, parameters)) Library.getError(engineReference);
      final int byteCount = (int) labelStr.byteCount.get();
      // An empty label gives a zero-length array rather than null, unlike dump.
      if (byteCount == 0) {
         return new byte[0];
      }
      final Int8[] bytes = Int8.newArray(byteCount);
      labelStr.bytes.set(bytes[0]);
      if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_LABEL, parameters)) Library.getError(engineReference);
      return Int8.toByteArray(bytes);
   }


   /**
    * Get the normalized recognition score of the candidate.
    *
    * @param target object having the algorithm
    * @return the normalized recognition score.
    * @throws NullPointerException {@code target == null}
    */
   public final float getNormalizedRecognitionScore(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetParameters parameters = new GetParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      float score = Library.invokeFloatInterfaceFunction(engineReference, iface, GET_NORMALIZED_RECOGNITION_SCORE, parameters);
      // A negative score is the failure sentinel, so a successful call returns zero or more.
      if (score < 0.0f) Library.getError(engineReference);
      return score;
   }


   /**
    * Get the candidate resemblance score.
    *
    * @param target object having the algorithm
    * @return the candidate resemblance score.
    * @throws NullPointerException {@code target == null}
    */
   public final float getResemblanceScore(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetParameters parameters = new GetParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      float score = Library.invokeFloatInterfaceFunction(engineReference, iface, GET_RESEMBLANCE_SCORE, parameters);
      // As with the normalized score, only a negative value is treated as failure.
      if (score < 0.0f) Library.getError(engineReference);
      return score;
   }


   /**
    * Get an iterator over the segments covered by the candidate.
    * @param target object having the algorithm
    * @return an iterator over the segments of the candidate.
    * @throws NullPointerException {@code target == null}
    */
   public final SegmentIterator getSegments(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException, LimitExceededException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetParameters parameters = new GetParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      long result = Library.invokePointerInterfaceFunction(engineReference, iface, GET_SEGMENTS, parameters);
      // A zero pointer means the engine returned no segment iterator.
      if (result == 0) Library.getError(engineReference);
      assert assertionsOff || VO_TEXT_T.VO_SegmentIterator.getValue() == Library.getType(engineReference, result);
      return (SegmentIterator) EngineObjectFactory.create(engine, VO_TEXT_T.VO_SegmentIterator.getValue(), result);
   }


   /**
    * Get the index of the selected transliteration candidate.
    *
    * @param target object having the algorithm
    * @return the index of the selected transliteration candidate.
    * @throws NullPointerException {@code target == null}
    */
   public final int getSelectedTransliterationCandidateIndex(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetParameters parameters = new GetParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      int result = Library.invokeIntInterfaceFunction(engineReference, iface, GET_SELECTED_TRANSLITERATION_CANDIDATE_INDEX, parameters);
      // Only -1 is treated as failure. Any other value, including other negatives, is returned
      // unchanged.
      if (result == -1) Library.getError(engineReference);
      return result;
   }


   /**
    * Get the linguistic knowledge used to generate the candidate.
    *
    * @param target object having the algorithm
    * @return the linguistic knowledge that produces the candidate.
    * @throws NullPointerException {@code target == null}
    */
   public final LinguisticKnowledge getSourceLinguisticKnowledge(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetParameters parameters = new GetParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      long result = Library.invokePointerInterfaceFunction(engineReference, iface, GET_SOURCE_LINGUISTIC_KNOWLEDGE, parameters);
      // A zero pointer means no linguistic knowledge object was returned.
      if (result == 0) Library.getError(engineReference);
      // No type id is passed here, unlike getSegments and getTransliterationCandidates. The cast
      // relies on the object the factory builds for this reference.
      return (LinguisticKnowledge) EngineObjectFactory.create(engine, result);
   }


   /**
    * Get the name of the linguistic knowledge used to generate the candidate, encoded in UTF-8.
    *
    * @param target object having the algorithm
    * @return the name of the linguistic knowledge that produces the candidate.
    * @throws NullPointerException {@code target == null}
    */
   public final String getSourceLinguisticKnowledgeName(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetStringParameters parameters = new GetStringParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      final voString sourceStr = new voString();
      sourceStr.byteCount.set(0);
      parameters.string.set(sourceStr);
      // This follows the same two-call pattern as getLabel: a size query with byteCount 0, then a
      // filled buffer. The charset is left unset, so the bytes are UTF-8.
      if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_SOURCE_LINGUISTIC_KNOWLEDGE_NAME, parameters)) Library.getError(engineReference);
      final int byteCount = (int) sourceStr.byteCount.get();
      // An empty name returns "" without a second call. This keeps the code from reading bytes[0]
      // of an empty array.
      if (byteCount == 0) {
         return "";
      }
      final Int8[] bytes = Int8.newArray(byteCount);
      sourceStr.bytes.set(bytes[0]);
      if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, GET_SOURCE_LINGUISTIC_KNOWLEDGE_NAME, parameters)) Library.getError(engineReference);
      // The UTF-8 decoding cannot fail for lack of charset support, because every Java platform
      // provides UTF-8.
      try {
         return new String(Int8.toByteArray(bytes), "UTF-8");
      } catch (final UnsupportedEncodingException ex) {
         throw new AssertionError("unreachable code");
      }
   }


   /**
    * Get the candidate spelling distortion ratio.
    *
    * @param target object having the algorithm
    * @return the distortion ratio.
    * @throws NullPointerException {@code target == null}
    */
   public final float getSpellingDistortionRatio(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetParameters parameters = new GetParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      float score = Library.invokeFloatInterfaceFunction(engineReference, iface, GET_SPELLING_DISTORTION_RATIO, parameters);
      // A negative ratio is the failure sentinel, so a successful ratio is zero or more.
      if (score < 0.0f) Library.getError(engineReference);
      return score;
   }


   /**
    * Get an iterator on the transliteration candidates.
    *
    * @param target object having the algorithm
    * @return a {@link CandidateIterator} over the transliteration candidates.
    * @throws NullPointerException {@code target == null}
    */
   public final CandidateIterator getTransliterationCandidates(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException, LimitExceededException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetParameters parameters = new GetParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      long result = Library.invokePointerInterfaceFunction(engineReference, iface, GET_TRANSLITERATION_CANDIDATES, parameters);
      // A zero pointer means no transliteration candidate iterator was returned.
      if (result == 0) Library.getError(engineReference);
      assert assertionsOff || VO_TEXT_T.VO_CandidateIterator.getValue() == Library.getType(engineReference, result);
      return (CandidateIterator) EngineObjectFactory.create(engine, VO_TEXT_T.VO_CandidateIterator.getValue(), result);
   }


}
