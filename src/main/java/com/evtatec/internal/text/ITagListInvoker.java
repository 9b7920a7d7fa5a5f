/*
 * Gets a TagIterator for an engine object through the native ITagList interface. getIterator calls
 * function 0, which returns a native pointer. It wraps that pointer with EngineObjectFactory as a
 * TagIterator on the same engine. The static initializer sets selfClass, assertionsOff and IFACE
 * before any method can run.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.text.TagIterator;

public final class ITagListInvoker
{
  private static final int GET_ITERATOR = 0;
  private static final boolean assertionsOff;
  private static final int IFACE;
  /**
   * Class reference loaded by name in the static initializer; it is not read by the shown methods.
   */
  static Class selfClass;

  public final TagIterator getIterator(EngineObject object)
    throws IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    Engine engine = object.getEngine();
    long engineRef = engine.getNativeReference();
    long targetRef = object.getNativeReference();
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    long iteratorRef = Library.invokePointerInterfaceFunction(engineRef, ifaceRef, 0, parameters);
    // A zero pointer is the failure result of the pointer call; Library.getError is then consulted
    // for this engine.
    if (iteratorRef == 0L) {
      Library.getError(engineRef);
    }
    // Compares the native type of the returned object with VO_TagIterator. This runs only when
    // assertionsOff is false, and the static initializer sets it to true.
    if (!assertionsOff && VO_TEXT_T.VO_TagIterator.getValue() != Library.getType(engineRef, iteratorRef)) {
      throw new AssertionError();
    }
    // The new object is bound to the same Engine as the list, so later calls on it use the same
    // engine reference.
    return (TagIterator)EngineObjectFactory.create(engine, VO_TEXT_T.VO_TagIterator.getValue(), iteratorRef);
  }
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            NoClassDefFoundError error = new NoClassDefFoundError();
            throw (NoClassDefFoundError)error.initCause(e);
        }
    }

    static
    {
        if (selfClass == null)
        {
            selfClass = classForName("com.evtatec.internal.text.ITagListInvoker");
        }

        assertionsOff = true;
        IFACE = VO_TEXT_I.VO_ITagList.getValue();
    }

  private static final class GetParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();

    public GetParameters()
    {
    }
  }
}
