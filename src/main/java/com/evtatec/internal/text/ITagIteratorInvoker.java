/*
 * Reads the current tag of a tag iterator through the native ITagIterator interface, on top of the
 * iteration calls inherited from IIteratorInvoker. getInputRange gets the tag's range elements by
 * calling function 3 twice on one parameter block. getType calls function 2 and maps the integer
 * it returns to a TagType constant. Both methods find the interface pointer through IFACE, which
 * the static initializer sets.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.engine.IIteratorInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.text.TagType;

import java.util.NoSuchElementException;

public final class ITagIteratorInvoker extends IIteratorInvoker
{
  private static final int GET_INPUT_RANGE = 3;
  private static final int GET_TYPE = 2;
  private static final int IFACE;
  /**
   * Holds the TagType class once getType has loaded it by name, so later calls skip Class.forName.
   */
  static Class tagTypeClass;

  public final voInputRangeElement[] getInputRange(EngineObject object)
    throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    GetInputRangeParameters parameters = new GetInputRangeParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    voInputRange range = new voInputRange();
    // With the count set to 0 and no element pointer, the first pass only reports how many
    // elements the range has.
    range.count.set(0L);
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    parameters.range.set(range);
    // the first call reports the element count, the second one fills the elements
    if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 3, parameters)) {
      Library.getError(engineRef);
    }
    // For example, a count of 3 gives three elements, and the first one becomes the output buffer
    // for the second pass. A count of 0 skips the second call and returns an empty array.
    voInputRangeElement[] elements = voInputRangeElement.newArray((int)range.count.get());
    if (elements.length > 0) {
      range.elements.set(elements[0]);
      if (!Library.invokeBooleanInterfaceFunction(engineRef, ifaceRef, 3, parameters)) {
        Library.getError(engineRef);
      }
    }
    return elements;
  }

  public final TagType getType(EngineObject object)
    throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException
  {
    if (object == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = object.getEngine().getNativeReference();
    long targetRef = object.getNativeReference();
    GetParameters parameters = new GetParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    long ifaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    int type = Library.invokeIntInterfaceFunction(engineRef, ifaceRef, 2, parameters);
    // -1 is the failure value of this int call; any other value is treated as a tag code.
    if (type == -1) {
      Library.getError(engineRef);
    }
    Class tagClass;
    if ((tagClass = tagTypeClass) == null) {
      tagClass = tagTypeClass = classForName("com.evtatec.text.TagType");
    }
    // valueOf returns an array, and its first entry is taken as the TagType for the code.
    return (TagType)TypeSafeEnum.valueOf(tagClass, type)[0];
  }
    /**
     * Turns a missing class into a NoClassDefFoundError that keeps the ClassNotFoundException as
     * its cause.
     */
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

    static {
    IFACE = VO_TEXT_I.VO_ITagIterator.getValue();
  }

  private static final class GetInputRangeParameters extends ParameterList
  {
    final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
    final ParameterList.Pointer range = new ParameterList.Pointer();

    public GetInputRangeParameters()
    {
    }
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
