/*
 * Reads the current word of a word iterator through the native IWordIterator interface, on top of
 * the iteration inherited from IIteratorInvoker. Both get overloads call function 2 twice on one
 * parameter block. The first call, made with a zero byte count, returns the word's size; the
 * second fills a buffer of that size. The one-argument form decodes the bytes as UTF-8 into a
 * String, while the charset form returns the raw bytes in that charset.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Charset;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.IIteratorInvoker;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final class IWordIteratorInvoker extends IIteratorInvoker
{
  private static final int GET = 2;
  private static final int IFACE = VO_TEXT_I.VO_IWordIterator.getValue();

  public final String get(EngineObject object)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    voString string = new voString();
    // With no buffer and a count of 0, the first pass only writes the word's byte count back into
    // string.byteCount.
    string.byteCount.set(0L);
    parameters.string.set(string);
    // the first call reports the byte count, the second one fills the buffer
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 2, parameters)) {
      Library.getError(engineRef);
    }
    // For a reported count of 5, a five-element Int8 array is allocated and its first element is
    // given as the buffer start for the second pass.
    Int8[] buffer = Int8.newArray((int)string.byteCount.get());
    string.bytes.set(buffer[0]);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 2, parameters)) {
      Library.getError(engineRef);
    }
    try {
      // The native side delivers UTF-8 here because no charset is set, so the bytes are decoded
      // with that encoding.
      return new String(Int8.toByteArray(buffer), "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
    }
    // Reached only if decoding throws UnsupportedEncodingException, which cannot happen because
    // every Java platform must support UTF-8.
    throw new AssertionError("i hate Java checked exceptions !");
  }

  public final byte[] get(EngineObject object, Charset charset)
    throws NullPointerException, IllegalStateException, InvalidObjectException, InvalidOperationException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (charset == null) {
      throw new NullPointerException("invalid charset: null is not allowed");
    }
    // Checked before any native reference is read; only this overload declares
    // InvalidObjectException.
    Library.checkEngine(object, charset);
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long charsetRef = charset.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.charset.set(charsetRef);
    voString string = new voString();
    string.byteCount.set(0L);
    parameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 2, parameters)) {
      Library.getError(engineRef);
    }
    Int8[] buffer = Int8.newArray((int)string.byteCount.get());
    string.bytes.set(buffer[0]);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 2, parameters)) {
      Library.getError(engineRef);
    }
    // Returns the bytes as the native side wrote them in the given charset, without decoding.
    return Int8.toByteArray(buffer);
  }

  private static final class GetParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer string = new ParameterList.Pointer();

    public GetParameters()
    {
    }
  }
}
