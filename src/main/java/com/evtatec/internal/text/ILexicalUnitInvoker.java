/*
 * Wraps the native ILexicalUnit interface so engine objects can be given regular expressions and
 * vocabularies. defineRegex passes a named expression, defineMainRegex passes an expression
 * without a name, and importVocabulary passes a Vocabulary handle under a name. Each has a
 * byte-array overload taking an explicit Charset and a String overload that sends UTF-8 bytes and
 * leaves the charset slot unset. Every method validates its arguments, fetches the interface from
 * the target via Library.getInterface, fills its own ParameterList subclass and invokes a function
 * slot by index; a false result goes to Library.getError. The frequency argument is bounded to
 * -1.0 through 1.0 inclusive in all six methods.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Charset;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.ModificationAccessDeniedException;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;
import com.evtatec.text.RegexInvalidCharacterException;
import com.evtatec.text.RegexInvalidReferenceException;
import com.evtatec.text.RegexSubExpImbalanceException;
import com.evtatec.text.RegexTrailingEscapeException;
import com.evtatec.text.RegexUnmatchedOpenRefException;
import com.evtatec.text.RegexUnmatchedOpenSetException;
import com.evtatec.text.Vocabulary;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

public final class ILexicalUnitInvoker
{
  /**
   * Function indices within the interface, passed to Library.invokeBooleanInterfaceFunction to
   * choose which native function runs.
   */
  private static final int DEFINE_REGEX = 0;
  private static final int DEFINE_MAIN_REGEX = 1;
  private static final int IMPORT_VOCABULARY = 2;

  /**
   * Interface identifier handed to Library.getInterface to obtain the ILexicalUnit handle of a
   * target.
   */
  private static final int IFACE = VO_TEXT_I.VO_ILexicalUnit.getValue();

  /**
   * Byte form: checks run in the order target, charset, regex, frequency, so when several
   * arguments are bad the first one in that order is reported. Both ends of the frequency range
   * pass, e.g. -1.0 and 1.0 are accepted while 1.01 is rejected.
   */
  public final void defineMainRegex(EngineObject target, Charset charset, byte[] regex, float frequency)
  throws IllegalStateException, NullPointerException, IllegalArgumentException, RegexInvalidCharacterException, RegexSubExpImbalanceException, RegexUnmatchedOpenSetException, RegexUnmatchedOpenRefException, RegexTrailingEscapeException, RegexInvalidReferenceException, ModificationAccessDeniedException, InvalidOperationException
  {
    Objects.requireNonNull(target, "invalid target: null is not allowed");
    Objects.requireNonNull(charset, "invaid charset: null is not allowed");
    Objects.requireNonNull(regex, "invalid regular expression: null is not allowed");
    if (regex.length == 0)
    {
      throw new IllegalArgumentException("invalid regular expression: empty string is not allowed");
    }
    // NaN must be rejected explicitly because every comparison with NaN is false, so the range
    // test below would let it through.
    if (Float.isNaN(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: NaN is not allowed");
    }
    // Infinities would also fail the range test; this check gives them a separate message.
    if (Float.isInfinite(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: infinitely large magnitude is not allowed");
    }
    if (frequency < -1f || frequency > 1f)
    {
      throw new IllegalArgumentException("invalid frequency: must lie in the -1.0f ... 1.0f range");
    }

    // Runs only after all argument checks, so bad arguments never reach the engine.
    Library.checkEngine(target, charset);

    final long engine = target.getEngine().getNativeReference();

    final long nativFromObject = target.getNativeReference();
    final long nativeFromCharset = charset.getNativeReference();

    final long iface = Library.getInterface(engine, nativFromObject, IFACE);
    final DefineMainRegexParameters parameters = new DefineMainRegexParameters();
    parameters.engine.set(engine);
    parameters.target.set(nativFromObject);
    parameters.charset.set(nativeFromCharset);

    final voString voString_regex = new voString();
    // The regex bytes are passed untranslated and are read together with the charset handle set
    // above; the non-empty check keeps element 0 of the converted array available.
    final Int8[] int8Array_regex = Int8.newArray(regex);
    voString_regex.bytes.set(int8Array_regex[0]);
    voString_regex.byteCount.set(regex.length);
    parameters.regex.set(voString_regex);

    parameters.frequency.set(frequency);


    // Success comes back as true; on false, Library.getError is asked for the engine's error, and
    // the method itself returns nothing in either case.
    final boolean returnedValue = Library.invokeBooleanInterfaceFunction(engine, iface, DEFINE_MAIN_REGEX, parameters);
    if (!returnedValue)
    {
      Library.getError(engine);
    }
  }

  /**
   * String form: no Charset is taken, so there is no checkEngine call and the charset slot stays
   * unset; the regex is sent as UTF-8.
   */
  public final void defineMainRegex(EngineObject target, String regex, float frequency)
  throws IllegalStateException, NullPointerException, IllegalArgumentException, RegexInvalidCharacterException, RegexSubExpImbalanceException, RegexUnmatchedOpenSetException, RegexUnmatchedOpenRefException, RegexTrailingEscapeException, RegexInvalidReferenceException, ModificationAccessDeniedException, InvalidOperationException
  {
    Objects.requireNonNull(target, "invalid target: null is not allowed");
    Objects.requireNonNull(regex, "invalid regular expression: null is not allowed");
    if (regex.length() == 0)
    {
      throw new IllegalArgumentException("invalid regular expression: empty string is not allowed");
    }
    if (Float.isNaN(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: NaN is not allowed");
    }
    if (Float.isInfinite(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: infinitely large magnitude is not allowed");
    }
    if (frequency < -1f || frequency > 1f)
    {
      throw new IllegalArgumentException("invalid frequency: must lie in the -1.0f ... 1.0f range");
    }


    final long engine = target.getEngine().getNativeReference();

    final long nativFromObject = target.getNativeReference();

    final long iface = Library.getInterface(engine, nativFromObject, IFACE);
    final DefineMainRegexParameters parameters = new DefineMainRegexParameters();
    parameters.engine.set(engine);
    parameters.target.set(nativFromObject);

    {
      final voString voString_regex = new voString();
      byte[] byteArray_regex;
      try
      {
        // byteCount uses the encoded length rather than the char count, e.g. "a€" is 2 chars but 4
        // UTF-8 bytes.
        byteArray_regex = regex.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new AssertionError("i hate Java checked exceptions !");
      }
      final Int8[] int8Array_regex = Int8.newArray(byteArray_regex);
      voString_regex.bytes.set(int8Array_regex[0]);
      voString_regex.byteCount.set(byteArray_regex.length);
      parameters.regex.set(voString_regex);
    }

    parameters.frequency.set(frequency);


    final boolean returnedValue = Library.invokeBooleanInterfaceFunction(engine, iface, DEFINE_MAIN_REGEX, parameters);
    if (!returnedValue)
    {
      Library.getError(engine);
    }
  }

  /**
   * Same flow as the byte form of defineMainRegex plus a name, which is checked before the regex.
   */
  public final void defineRegex(EngineObject target, Charset charset, byte[] name, byte[] regex, float frequency)
  throws IllegalStateException, NullPointerException, IllegalArgumentException, RegexInvalidCharacterException, RegexSubExpImbalanceException, RegexUnmatchedOpenSetException, RegexUnmatchedOpenRefException, RegexTrailingEscapeException, RegexInvalidReferenceException, ModificationAccessDeniedException, InvalidOperationException
  {
    Objects.requireNonNull(target, "invalid target: null is not allowed");
    Objects.requireNonNull(charset, "invalid charset: null is not allowed");
    Objects.requireNonNull(name, "invalid name: null is not allowed");
    if (name.length == 0)
    {
      throw new IllegalArgumentException("invalid name: empty string is not allowed");
    }
    Objects.requireNonNull(regex, "invalid regular expression: null is not allowed");
    if (regex.length == 0)
    {
      throw new IllegalArgumentException("invalid regular expression: empty string is not allowed");
    }
    if (Float.isNaN(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: NaN is not allowed");
    }
    if (Float.isInfinite(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: infinitely large magnitude is not allowed");
    }
    if (frequency < -1f || frequency > 1f)
    {
      throw new IllegalArgumentException("invalid frequency: must lie in the -1.0f ... 1.0f range");
    }

    Library.checkEngine(target, charset);

    final long engine = target.getEngine().getNativeReference();

    final long nativFromObject = target.getNativeReference();
    final long nativeFromCharset = charset.getNativeReference();

    final long iface = Library.getInterface(engine, nativFromObject, IFACE);
    final DefineRegexParameters parameters = new DefineRegexParameters();
    parameters.engine.set(engine);
    parameters.target.set(nativFromObject);
    parameters.charset.set(nativeFromCharset);

    // Name and regex each get their own voString and Int8 array, and both are read with the same
    // charset handle.
    final voString voString_name = new voString();
    final Int8[] int8Array_name = Int8.newArray(name);
    voString_name.bytes.set(int8Array_name[0]);
    voString_name.byteCount.set(name.length);
    parameters.name.set(voString_name);

    final voString voString_regex = new voString();
    final Int8[] int8Array_regex = Int8.newArray(regex);
    voString_regex.bytes.set(int8Array_regex[0]);
    voString_regex.byteCount.set(regex.length);
    parameters.regex.set(voString_regex);

    parameters.frequency.set(frequency);


    // Uses slot DEFINE_REGEX with DefineRegexParameters; this list has the extra name slot, so the
    // slot index and the parameter class go together.
    final boolean returnedValue = Library.invokeBooleanInterfaceFunction(engine, iface, DEFINE_REGEX, parameters);
    if (!returnedValue)
    {
      Library.getError(engine);
    }
  }

  /**
   * String form of defineRegex: the empty checks count chars before encoding, then name and regex
   * are encoded to UTF-8 in separate blocks with the charset slot left unset.
   */
  public final void defineRegex(EngineObject target, String name, String regex, float frequency)
  throws IllegalStateException, NullPointerException, IllegalArgumentException, RegexInvalidCharacterException, RegexSubExpImbalanceException, RegexUnmatchedOpenSetException, RegexUnmatchedOpenRefException, RegexTrailingEscapeException, RegexInvalidReferenceException, ModificationAccessDeniedException, InvalidOperationException
  {
    Objects.requireNonNull(target, "invalid target: null is not allowed");
    Objects.requireNonNull(name, "invalid name: null is not allowed");
    if (name.length() == 0)
    {
      throw new IllegalArgumentException("invalid name: empty string is not allowed");
    }
    Objects.requireNonNull(regex, "invalid regular expression: null is not allowed");
    if (regex.length() == 0)
    {
      throw new IllegalArgumentException("invalid regular expression: empty string is not allowed");
    }
    if (Float.isNaN(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: NaN is not allowed");
    }
    if (Float.isInfinite(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: infinitely large magnitude is not allowed");
    }
    if (frequency < -1f || frequency > 1f)
    {
      throw new IllegalArgumentException("invalid frequency: must lie in the -1.0f ... 1.0f range");
    }


    final long engine = target.getEngine().getNativeReference();

    final long nativFromObject = target.getNativeReference();

    final long iface = Library.getInterface(engine, nativFromObject, IFACE);
    final DefineRegexParameters parameters = new DefineRegexParameters();
    parameters.engine.set(engine);
    parameters.target.set(nativFromObject);

    {
      final voString voString_name = new voString();
      byte[] byteArray_name;
      try
      {
        byteArray_name = name.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new AssertionError("i hate Java checked exceptions !");
      }
      final Int8[] int8Array_name = Int8.newArray(byteArray_name);
      voString_name.bytes.set(int8Array_name[0]);
      voString_name.byteCount.set(byteArray_name.length);
      parameters.name.set(voString_name);
    }

    {
      final voString voString_regex = new voString();
      byte[] byteArray_regex;
      try
      {
        byteArray_regex = regex.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new AssertionError("i hate Java checked exceptions !");
      }
      final Int8[] int8Array_regex = Int8.newArray(byteArray_regex);
      voString_regex.bytes.set(int8Array_regex[0]);
      voString_regex.byteCount.set(byteArray_regex.length);
      parameters.regex.set(voString_regex);
    }

    parameters.frequency.set(frequency);


    final boolean returnedValue = Library.invokeBooleanInterfaceFunction(engine, iface, DEFINE_REGEX, parameters);
    if (!returnedValue)
    {
      Library.getError(engine);
    }
  }

  /**
   * Passes a Vocabulary to the target under a byte-string name. Both charset and vocabulary are
   * run through Library.checkEngine with the target, charset first. The parameter list is created
   * before those checks, but nothing is sent until the invoke call.
   */
  public final void importVocabulary(EngineObject target, Charset charset, byte[] name, Vocabulary vocabulary, float frequency)
  throws IllegalStateException, NullPointerException, InvalidObjectException, IllegalArgumentException, ModificationAccessDeniedException, InvalidOperationException
  {
    Objects.requireNonNull(target, "invalid target: null is not allowed");
    Objects.requireNonNull(charset, "invalid charset: null is not alloxed");
    Objects.requireNonNull(name, "invalid name: null is not allowed");
    if (name.length == 0)
    {
      throw new IllegalArgumentException("invalid name: empty string is not allowed");
    }
    Objects.requireNonNull(vocabulary, "invalid vocabulary resource: null is not allowed");
    if (Float.isNaN(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: NaN is not allowed");
    }
    if (Float.isInfinite(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: infinitely large magnitude is not allowed");
    }
    if (frequency < -1f || frequency > 1f)
    {
      throw new IllegalArgumentException("invalid frequency: must lie in the -1.0f ... 1.0f range");
    }

    final ImportVocabularyParameters parameters = new ImportVocabularyParameters();
    Library.checkEngine(target, charset);
    Library.checkEngine(target, vocabulary);

    final long engine = target.getEngine().getNativeReference();

    final long nativFromObject = target.getNativeReference();
    // The vocabulary travels as its native reference, not as bytes; only the name is wrapped in a
    // voString.
    final long nativFromVocabulary = vocabulary.getNativeReference();
    final long nativeFromCharset = charset.getNativeReference();

    final long iface = Library.getInterface(engine, nativFromObject, IFACE);
    parameters.engine.set(engine);
    parameters.target.set(nativFromObject);
    parameters.charset.set(nativeFromCharset);
    parameters.vocabulary.set(nativFromVocabulary);

    final voString voString_name = new voString();
    final Int8[] int8Array_name = Int8.newArray(name);
    voString_name.bytes.set(int8Array_name[0]);
    voString_name.byteCount.set(name.length);
    parameters.name.set(voString_name);

    parameters.frequency.set(frequency);


    // Slot IMPORT_VOCABULARY; a false result goes to Library.getError, as in the regex functions.
    final boolean returnedValue = Library.invokeBooleanInterfaceFunction(engine, iface, IMPORT_VOCABULARY, parameters);
    if (!returnedValue)
    {
      Library.getError(engine);
    }
  }

  /**
   * String form: only the vocabulary goes through checkEngine because there is no charset, and the
   * name is sent as UTF-8 with the charset slot unset.
   */
  public final void importVocabulary(EngineObject target, String name, Vocabulary vocabulary, float frequency)
  throws IllegalStateException, NullPointerException, InvalidObjectException, IllegalArgumentException, ModificationAccessDeniedException, InvalidOperationException
  {
    Objects.requireNonNull(target, "invalid target: null is not allowed");
    Objects.requireNonNull(name, "invalid name: null is not allowed");
    if (name.length() == 0)
    {
      throw new IllegalArgumentException("invalid name: empty string is not allowed");
    }
    Objects.requireNonNull(vocabulary, "invalid vocabulary resource: null is not allowed");
    if (Float.isNaN(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: NaN is not allowed");
    }
    if (Float.isInfinite(frequency))
    {
      throw new IllegalArgumentException("invalid frequency: infinitely large magnitude is not allowed");
    }
    if (frequency < -1f || frequency > 1f)
    {
      throw new IllegalArgumentException("invalid frequency: must lie in the -1.0f ... 1.0f range");
    }

    Library.checkEngine(target, vocabulary);

    final long engine = target.getEngine().getNativeReference();

    final long nativFromObject = target.getNativeReference();
    final long nativFromVocabulary = vocabulary.getNativeReference();

    final long iface = Library.getInterface(engine, nativFromObject, IFACE);
    final ImportVocabularyParameters parameters = new ImportVocabularyParameters();
    parameters.engine.set(engine);
    parameters.target.set(nativFromObject);
    parameters.vocabulary.set(nativFromVocabulary);

    {
      final voString voString_name = new voString();
      byte[] byteArray_name;
      try
      {
        byteArray_name = name.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new AssertionError("i hate Java checked exceptions !");
      }
      final Int8[] int8Array_name = Int8.newArray(byteArray_name);
      voString_name.bytes.set(int8Array_name[0]);
      voString_name.byteCount.set(byteArray_name.length);
      parameters.name.set(voString_name);
    }

    parameters.frequency.set(frequency);


    final boolean returnedValue = Library.invokeBooleanInterfaceFunction(engine, iface, IMPORT_VOCABULARY, parameters);
    if (!returnedValue)
    {
      Library.getError(engine);
    }
  }




  /**
   * Argument slots for DEFINE_REGEX: three opaque handles, two voString values (name and regex)
   * and a 32-bit float frequency.
   */
  private static final class DefineRegexParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer name = new Pointer();
    final Pointer regex = new Pointer();
    final Float32 frequency = new Float32();
  }

  /**
   * Same layout as DefineRegexParameters without the name slot, for DEFINE_MAIN_REGEX.
   */
  private static final class DefineMainRegexParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer regex = new Pointer();
    final Float32 frequency = new Float32();
  }

  /**
   * Slots for IMPORT_VOCABULARY: the vocabulary is an opaque handle taken from
   * Vocabulary.getNativeReference, and name is the only voString.
   */
  private static final class ImportVocabularyParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer name = new Pointer();
    final OpaquePointer vocabulary = new OpaquePointer();
    final Float32 frequency = new Float32();
  }
}
