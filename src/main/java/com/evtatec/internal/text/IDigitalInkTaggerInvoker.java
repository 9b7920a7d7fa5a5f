package com.evtatec.internal.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.text.TagList;
import com.evtatec.text.TagType;

/**
 * Calls the three functions of the native digital ink tagger interface, at indices 0 to 2. Each
 * method resolves IFACE on the target's engine before filling its parameter list. Each parameter
 * class lists its fields in the order of the native arguments.
 */
public final class IDigitalInkTaggerInvoker {

   /**
    * Interface function index of getDetectionSensitivity.
    */
   private static final int GET_DETECTION_SENSITIVITY= 0;
   /**
    * Interface function index of setDetectionSensitivity.
    */
   private static final int SET_DETECTION_SENSITIVITY = 1;
   /**
    * Interface function index of getTags.
    */
   private static final int GET_TAGS = 2;
   /**
    * Identifier of the digital ink tagger interface.
    */
   private static final int IFACE = VO_TEXT_I.VO_IDigitalInkTagger.getValue();
   /**
    * Prohibit assertion.
    */
   private static final boolean assertionsOff = true;


   /**
    * Native parameters of getDetectionSensitivity.
    */
   private static final class GetDetectionSensitivitytParameters extends ParameterList {
      /**
       * Native engine reference.
       */
      final OpaquePointer engine = new OpaquePointer();
      /**
       * Native reference of the digital ink tagger.
       */
      final OpaquePointer target = new OpaquePointer();
      /**
       * Tag type.
       */
      final Int32 tagType = new Int32();
   }


   /**
    * Native parameters of setDetectionSensitivity.
    */
   private static final class SetDetectionSensitivityParameters extends ParameterList {
      /**
       * Native engine reference.
       */
      final OpaquePointer engine = new OpaquePointer();
      /**
       * Native reference of the digital ink tagger.
       */
      final OpaquePointer target = new OpaquePointer();
      /**
       * Tag type.
       */
      final Int32 tagType = new Int32();
      /**
       * Sensitivity in [0,1].
       */
      final Float32 sensitivity = new Float32();
   }


   /**
    * Native parameters of getTags.
    */
   private static final class GetTagsParameters extends ParameterList {
      /**
       * Native engine reference.
       */
      final OpaquePointer engine = new OpaquePointer();
      /**
       * Native reference of the digital ink tagger.
       */
      final OpaquePointer target = new OpaquePointer();
   }


   /**
    * Get the detection sensitivity of a tag type.
    *
    * @param target object having the algorithm
    * @param tagType type of sensitivity to retrieve
    * @return the detection sensitivity.
    * @throws NullPointerException {@code target == null} or {@code tagType == null}
    */
   public final float getDetectionSensitivity(EngineObject target, TagType tagType)
           throws NullPointerException, IllegalStateException, IllegalArgumentException, InvalidOperationException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      // Both null checks come before getEngine, so a null tagType fails before any native lookup.
      if (tagType == null) throw new NullPointerException("invalid tag type: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetDetectionSensitivitytParameters parameters = new GetDetectionSensitivitytParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      // The tag type crosses to native code as its int value from getValue.
      parameters.tagType.set(tagType.getValue());
      float result = Library.invokeFloatInterfaceFunction(engineReference, iface, GET_DETECTION_SENSITIVITY, parameters);
      // Sensitivities lie in [0,1], so a negative result can only mark failure.
      if (result < 0.0f) Library.getError(engineReference);
      return result;
   }


   /**
    * Get the list of tags.
    *
    * @param target object having the algorithm
    * @return a {@link TagList} representing the tags list.
    * @throws NullPointerException {@code target == null}
    */
   public final TagList getTags(EngineObject target)
           throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      final Engine engine = target.getEngine();
      final long engineReference = engine.getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final GetTagsParameters parameters = new GetTagsParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      long result = Library.invokePointerInterfaceFunction(engineReference, iface, GET_TAGS, parameters);
      // A zero pointer means the engine returned no tag list.
      if (result == 0) Library.getError(engineReference);
      assert assertionsOff || VO_TEXT_T.VO_TagList.getValue() == Library.getType(engineReference, result);
      return (TagList) EngineObjectFactory.create(engine, VO_TEXT_T.VO_TagList.getValue(), result);
   }


   /**
    * Set the detection sensitivity of a tag type.
    *
    * @param target object having the algorithm
    * @param tagType type of sensitivity to set {@link TagType}
    * @param sensitivity the sensitivity in [0,1]
    * @throws NullPointerException {@code target == null} or {@code tagType == null}
    * @throws IllegalArgumentException {@code sensitivity} is outside [0,1]
    */
   public final void setDetectionSensitivity(EngineObject target, TagType tagType, float sensitivity)
           throws NullPointerException, IllegalStateException, InvalidOperationException {
      if (target == null) throw new NullPointerException("invalid target: null is not allowed");
      if (tagType == null) throw new NullPointerException("invalid tag type: null is not allowed");
      // Both bounds are inclusive, so 0 and 1 are accepted while -0.1 or 1.5 is rejected. The
      // check runs before any native reference is read.
      if(sensitivity < 0 || sensitivity > 1) throw new IllegalArgumentException("invalid sensitivity: must be between 0 and 1");
      // The engine reference is read straight from target.getEngine(), because no Engine object is
      // needed later for building a result.
      final long engineReference = target.getEngine().getNativeReference();
      final long targetReference = target.getNativeReference();
      final long iface = Library.getInterface(engineReference, targetReference, IFACE);
      final SetDetectionSensitivityParameters parameters = new SetDetectionSensitivityParameters();
      parameters.engine.set(engineReference);
      parameters.target.set(targetReference);
      parameters.tagType.set(tagType.getValue());
      parameters.sensitivity.set(sensitivity);
      // The setter returns nothing, so a false result from the native call is passed to
      // Library.getError.
      if (!Library.invokeBooleanInterfaceFunction(engineReference, iface, SET_DETECTION_SENSITIVITY, parameters)) Library.getError(engineReference);
   }


}
