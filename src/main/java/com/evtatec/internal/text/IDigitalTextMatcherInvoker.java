/*
 * Wraps the native IDigitalTextMatcher interface's matches function for engine objects, in two
 * forms: raw bytes with an explicit Charset, or a Java String sent as UTF-8 bytes. Each call
 * validates its arguments and looks up the interface on the target through Library.getInterface.
 * It then fills a MatchesParameters list with native references and a voString, invokes function
 * slot MATCHES and maps the int result to a boolean.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Charset;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

public final class IDigitalTextMatcherInvoker
{
  /**
   * Function index within the interface, passed to Library.invokeIntInterfaceFunction to select
   * matches.
   */
  private static final int MATCHES = 0;

  private static final int IFACE = VO_TEXT_I.VO_IDigitalTextMatcher.getValue();

  /**
   * Byte-array form: the bytes are sent as-is and tagged with the given charset. A null argument
   * raises NullPointerException and an empty array raises IllegalArgumentException, both before
   * anything native is touched.
   */
  public final boolean matches(EngineObject target, Charset charset, byte[] string)
  throws IllegalStateException, NullPointerException, InvalidObjectException, IllegalArgumentException, InvalidOperationException
  {
    Objects.requireNonNull(target, "invalid target: null is not allowed");
    Objects.requireNonNull(charset, "invalid charset: null is not allowed");
    Objects.requireNonNull(string, "invalid string: null is not allowed");
    if (string.length == 0)
    {
      throw new IllegalArgumentException("invalid string: empty string is not allowed");
    }

    // Runs before any native reference is read; the String overload has no charset and skips this
    // check.
    Library.checkEngine(target, charset);

    final long engine = target.getEngine().getNativeReference();

    final long nativFromObject = target.getNativeReference();
    final long nativeFromCharset = charset.getNativeReference();

    final long iface = Library.getInterface(engine, nativFromObject, IFACE);
    final MatchesParameters parameters = new MatchesParameters();
    parameters.engine.set(engine);
    parameters.target.set(nativFromObject);
    parameters.charset.set(nativeFromCharset);

    final voString voString_string = new voString();
    // The earlier empty check keeps element 0 available; byteCount carries the length of the Java
    // array, e.g. 5 for a five-byte input.
    final Int8[] int8Array_string = Int8.newArray(string);
    voString_string.bytes.set(int8Array_string[0]);
    voString_string.byteCount.set(string.length);
    parameters.string.set(voString_string);


    final int returnedValue = Library.invokeIntInterfaceFunction(engine, iface, MATCHES, parameters);
    // -1 sends control to Library.getError; only 1 counts as a match, so 0 or any other value
    // makes the method return false.
    if (returnedValue == -1)
    {
      Library.getError(engine);
    }

    return returnedValue == 1;
  }

  /**
   * String form: the text is encoded as UTF-8 and the charset slot of the parameter list is left
   * unset. The empty check counts chars, so any non-empty String yields at least one byte.
   */
  public final boolean matches(EngineObject target, String string)
  throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidOperationException
  {
    Objects.requireNonNull(target, "invalid target: null is not allowed");
    Objects.requireNonNull(string, "invalid string: null is not allowed");
    if (string.length() == 0)
    {
      throw new IllegalArgumentException("invalid string: empty string is not allowed");
    }

    final long engine = target.getEngine().getNativeReference();

    final long nativFromObject = target.getNativeReference();

    final long iface = Library.getInterface(engine, nativFromObject, IFACE);
    final MatchesParameters parameters = new MatchesParameters();
    parameters.engine.set(engine);
    parameters.target.set(nativFromObject);

    {
      final voString voString_string = new voString();
      byte[] byteArray_string;
      try
      {
        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run; byteCount is the encoded length, e.g. "é" is 1 char but 2 bytes.
        byteArray_string = string.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new AssertionError("i hate Java checked exceptions !");
      }
      final Int8[] int8Array_string = Int8.newArray(byteArray_string);
      voString_string.bytes.set(int8Array_string[0]);
      voString_string.byteCount.set(byteArray_string.length);
      parameters.string.set(voString_string);
    }


    final int returnedValue = Library.invokeIntInterfaceFunction(engine, iface, MATCHES, parameters);
    if (returnedValue == -1)
    {
      Library.getError(engine);
    }

    return returnedValue == 1;
  }




  /**
   * One slot per native argument of matches; engine, target and string are always filled, charset
   * only by the byte-array form.
   */
  private static final class MatchesParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer string = new Pointer();
  }
}
