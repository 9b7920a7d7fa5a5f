/*
 * Turns requests to enable or disable characters on an engine object into native calls on its
 * ISubsetKnowledge interface. Each public method checks its arguments and reads the native
 * references of the engine and the target. It then looks up the interface pointer with
 * Library.getInterface, fills a ParameterList subclass, and calls one function of the interface by
 * index. The byte-array overloads pass the caller's bytes with a charset reference, while the
 * String overloads encode the text as UTF-8 and set no charset. A false return from the native
 * call is followed by Library.getError on the same engine reference.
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

public final class ISubsetKnowledgeInvoker
{
  /**
   * Function indices within the interface. Each method passes its number as a literal rather than
   * through these names; for example, disableCharacter uses 4 and enableAllCharacters uses 1.
   */
  private static final int DISABLE_ALL_CHARACTERS = 0;
  private static final int DISABLE_CHARACTER = 4;
  private static final int DISABLE_CHARACTERS = 2;

  private static final int ENABLE_ALL_CHARACTERS = 1;
  private static final int ENABLE_CHARACTER = 5;
  private static final int ENABLE_CHARACTERS = 3;

  /**
   * Interface identifier used by every getInterface lookup in this class, so all methods reach the
   * same native function table.
   */
  private static final int IFACE = VO_TEXT_I.VO_ISubsetKnowledge.getValue();

  /**
   * Needs only the engine and the target, so it uses the two-field parameter block and calls
   * function 0 (DISABLE_ALL_CHARACTERS).
   */
  public final void disableAllCharacters(EngineObject object)
    throws IllegalStateException, InvalidOperationException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    EnableDisableAllCharactersParameters parameters = new EnableDisableAllCharactersParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    // The boolean is the native success flag. On false, Library.getError is consulted with the
    // engine reference the call was made on.
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 0, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Passes the caller's bytes unchanged, tagged with the given charset, to function 4
   * (DISABLE_CHARACTER). The null checks run in a fixed order (target, charset, bytes), so when
   * several arguments are null the message names the target.
   */
  public final void disableCharacter(EngineObject object, Charset charset, byte[] bytes)
    throws IllegalStateException, NullPointerException, InvalidObjectException, IllegalArgumentException, InvalidOperationException {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (charset == null) {
      throw new NullPointerException("invalid charset: null is not allowed");
    }
    if (bytes == null) {
      throw new NullPointerException("invalid character: null is not allowed");
    }
    // An empty array is refused here because Int8.newArray(bytes)[0] below needs a first element
    // to act as the start of the native buffer.
    if (bytes.length == 0) {
      throw new IllegalArgumentException("invalid character: empty string is not allowed");
    }
    // Only the charset overloads call Library.checkEngine, and only they declare
    // InvalidObjectException. It runs before any native reference is read.
    Library.checkEngine(object, charset);
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long charsetRef = charset.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    EnableDisableParameters parameters = new EnableDisableParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.charset.set(charsetRef);
    // voString describes the text by its first Int8 element and a byte count. For bytes {0x41,
    // 0x42}, byteCount is 2.
    voString string = new voString();
    string.bytes.set(Int8.newArray(bytes)[0]);
    string.byteCount.set(bytes.length);
    parameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 4, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Encodes the text as UTF-8 and leaves the charset field unset. It calls the same function 4 as
   * the byte overload.
   */
  public final void disableCharacter(EngineObject object, String text)
    throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidOperationException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (text == null) {
      throw new NullPointerException("invalid character: null is not allowed");
    }
    // The check counts UTF-16 chars, but a non-empty string always yields at least one UTF-8 byte,
    // so index 0 below exists.
    if (text.length() == 0) {
      throw new IllegalArgumentException("invalid character: empty string is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    EnableDisableParameters parameters = new EnableDisableParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    voString string = new voString();
    byte[] bytes = null;
    try {
      // The byte count can differ from text.length(): "é" is one char but two UTF-8 bytes, so
      // byteCount becomes 2.
      bytes = text.getBytes("UTF-8");
      string.bytes.set(Int8.newArray(bytes)[0]);
      string.byteCount.set(bytes.length);
    }
    catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this branch is not expected to run.
      throw new AssertionError("I hate Java checked exceptions !");
    }
    parameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 4, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Same steps as the byte overload of disableCharacter, but calls function 2
   * (DISABLE_CHARACTERS), so the bytes may hold several characters.
   */
  public final void disableCharacters(EngineObject object, Charset charset, byte[] bytes)
    throws IllegalStateException, NullPointerException, InvalidObjectException, IllegalArgumentException, InvalidOperationException {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (charset == null) {
      throw new NullPointerException("invalid charset: null is not allowed");
    }
    if (bytes == null) {
      throw new NullPointerException("invalid characters: null is not allowed");
    }
    if (bytes.length == 0) {
      throw new IllegalArgumentException("invalid characters: empty string is not allowed");
    }
    Library.checkEngine(object, charset);
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long charsetRef = charset.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    EnableDisableParameters parameters = new EnableDisableParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.charset.set(charsetRef);
    voString string = new voString();
    string.bytes.set(Int8.newArray(bytes)[0]);
    string.byteCount.set(bytes.length);
    parameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 2, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * UTF-8 form of disableCharacters. It leaves the charset unset and calls function 2.
   */
  public final void disableCharacters(EngineObject object, String text)
    throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidOperationException {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (text == null) {
      throw new NullPointerException("invalid characters: null is not allowed");
    }
    if (text.length() == 0) {
      throw new IllegalArgumentException("invalid characters: empty string is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    EnableDisableParameters parameters = new EnableDisableParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    voString string = new voString();
    byte[] bytes = null;
    try {
      bytes = text.getBytes("UTF-8");
      string.bytes.set(Int8.newArray(bytes)[0]);
      string.byteCount.set(bytes.length);
    }
    catch (UnsupportedEncodingException e) {
      throw new AssertionError("i hate Java checked exceptions !");
    }
    parameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 2, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Mirror of disableAllCharacters with function 1 (ENABLE_ALL_CHARACTERS). It uses the same
   * two-field parameter block.
   */
  public final void enableAllCharacters(EngineObject object)
    throws NullPointerException, IllegalStateException, InvalidOperationException {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    EnableDisableAllCharactersParameters parameters = new EnableDisableAllCharactersParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 1, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Mirror of the byte overload of disableCharacter, but calls function 5 (ENABLE_CHARACTER).
   */
  public final void enableCharacter(EngineObject object, Charset charset, byte[] bytes)
    throws IllegalStateException, NullPointerException, InvalidObjectException, IllegalArgumentException, InvalidOperationException {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (charset == null) {
      throw new NullPointerException("invalid charset: null is not allowed");
    }
    if (bytes == null) {
      throw new NullPointerException("invalid character: null is not allowed");
    }
    if (bytes.length == 0) {
      throw new IllegalArgumentException("invalid character: empty string is not allowed");
    }
    Library.checkEngine(object, charset);
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long charsetRef = charset.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    EnableDisableParameters parameters = new EnableDisableParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.charset.set(charsetRef);
    voString string = new voString();
    string.bytes.set(Int8.newArray(bytes)[0]);
    string.byteCount.set(bytes.length);
    parameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 5, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * UTF-8 form of enableCharacter, calling function 5 with no charset set.
   */
  public final void enableCharacter(EngineObject object, String text)
    throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidOperationException {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (text == null) {
      throw new NullPointerException("invalid character: null is not allowed");
    }
    if (text.length() == 0) {
      throw new IllegalArgumentException("invalid character: empty string is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    // Only this String overload calls Library.checkImplements on the target before fetching the
    // interface. The other methods go straight to getInterface.
    Library.checkImplements(engineRef, targetRef, IFACE);
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    EnableDisableParameters parameters = new EnableDisableParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    voString string = new voString();
    byte[] bytes = null;
    try {
      bytes = text.getBytes("UTF-8");
      string.bytes.set(Int8.newArray(bytes)[0]);
      string.byteCount.set(bytes.length);
    }
    catch (UnsupportedEncodingException e) {
      throw new AssertionError("i hate Java checked exceptions !");
    }
    parameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 5, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Mirror of the byte overload of disableCharacters, but calls function 3 (ENABLE_CHARACTERS).
   */
  public final void enableCharacters(EngineObject object, Charset charset, byte[] bytes)
    throws IllegalStateException, NullPointerException, InvalidObjectException, IllegalArgumentException, InvalidOperationException {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (charset == null) {
      throw new NullPointerException("invalid charset: null is not allowed");
    }
    if (bytes == null) {
      throw new NullPointerException("invalid characters: null is not allowed");
    }
    if (bytes.length == 0) {
      throw new IllegalArgumentException("invalid characters: empty string is not allowed");
    }
    Library.checkEngine(object, charset);
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long charsetRef = charset.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    EnableDisableParameters parameters = new EnableDisableParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.charset.set(charsetRef);
    voString string = new voString();
    string.bytes.set(Int8.newArray(bytes)[0]);
    string.byteCount.set(bytes.length);
    parameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 3, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * UTF-8 form of enableCharacters, calling function 3 with no charset set.
   */
  public final void enableCharacters(EngineObject object, String text)
    throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidOperationException {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    if (text == null) {
      throw new NullPointerException("invalid characters: null is not allowed");
    }
    if (text.length() == 0) {
      throw new IllegalArgumentException("invalid characters: empty string is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    EnableDisableParameters parameters = new EnableDisableParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    voString string = new voString();
    byte[] bytes = null;
    try {
      bytes = text.getBytes("UTF-8");
      string.bytes.set(Int8.newArray(bytes)[0]);
      string.byteCount.set(bytes.length);
    }
    catch (UnsupportedEncodingException e) {
      throw new AssertionError("i hate Java checked exceptions !");
    }
    parameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 3, parameters)) {
      Library.getError(engineRef);
    }
  }

  /**
   * Parameter block shared by all eight methods that take a character argument. The String
   * overloads leave charset unset; the others fill all four fields.
   */
  private static final class EnableDisableParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
    final ParameterList.Pointer string = new ParameterList.Pointer();

    public EnableDisableParameters() {}
  }

  /**
   * Parameter block for the two all-characters methods, which send no charset or string.
   */
  private static final class EnableDisableAllCharactersParameters extends ParameterList {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();

    public EnableDisableAllCharactersParameters() {}
  }
}
