/*
 * Binds numeric ids to Java classes while this class is being initialized. Engine, JSON and
 * configuration-manager object type ids go to EngineObjectFactory.register, and engine error codes
 * go to ExceptionFactory.register. All of this work runs in the static block, in source order and
 * at most once, and the empty initialize method lets callers trigger that block. Each class is
 * found by name through loadClass, and the static Class fields hold the results, so a class named
 * several times is looked up only once. A missing class stops the block at that entry with an
 * Error, and the registrations made before it stay in place.
 */
package com.evtatec.internal.engine;

import com.evtatec.internal.configurationmanager.VO_CONFIGURATIONMANAGER_T;
import com.evtatec.internal.json.VO_JSON_T;

/**
 * Holds no instance state; it only carries the one-time registration and the class cache.
 */
public final class ServiceInitializer
{
  /**
   * Each Class field starts null, as static reference fields do, so the first check in the static
   * block always calls loadClass; after that the field caches the loaded class. The fields are
   * package-private and non-final, so other code in this package can read or replace them.
   */
  static Class charsetClass;
  static Class inputClass;
  static Class structuredInputClass;
  static Class floatStructuredInputClass;
  /**
   * Shared by five entries: two ids after the FloatStructuredInput id and three after the Input id
   * all resolve to this one cached class.
   */
  static Class deprecatedInputClass;
  static Class inputCharacterClass;
  static Class historyManagerClass;
  static Class jsonClass;
  static Class jsonObjectIteratorClass;
  static Class configurationManagerClass;
  static Class configurerClass;
  static Class illegalArgumentExceptionClass;
  static Class invalidOperationExceptionClass;
  static Class illegalStateExceptionClass;
  static Class runtimeErrorExceptionClass;
  static Class noSuchReferenceExceptionClass;
  static Class noSuchEngineExceptionClass;
  static Class noSuchObjectExceptionClass;
  static Class invalidVersionExceptionClass;
  static Class invalidCertificateExceptionClass;
  static Class indexOutOfBoundsExceptionClass;
  static Class invalidObjectExceptionClass;
  static Class invalidOptionExceptionClass;
  static Class invalidSizeExceptionClass;
  static Class noSuchElementExceptionClass;
  static Class invalidUserBufferExceptionClass;
  static Class invalidCallbackExceptionClass;
  static Class noSuchTypeExceptionClass;
  static Class typeNotConcreteExceptionClass;
  static Class noSuchConstructorExceptionClass;
  static Class noSuchInterfaceExceptionClass;
  static Class noSuchPropertyExceptionClass;
  static Class readOnlyPropertyExceptionClass;
  static Class unsupportedSerializationExceptionClass;
  static Class limitExceededExceptionClass;
  static Class notCompiledExceptionClass;
  static Class modificationAccessDeniedExceptionClass;
  static Class unmatchedInputUnitExceptionClass;
  static Class outOfMemoryExceptionClass;
  static Class ioFailureExceptionClass;
  static Class prematureEndOfDataExceptionClass;
  static Class internalErrorExceptionClass;
  static Class canceledExceptionClass;
  static Class noSuchFileExceptionClass;

  /**
   * The JVM runs this block once while holding the class initialization lock, so a second thread
   * calling initialize waits until the block has finished or failed. The objectId and clazz locals
   * are reused for every pair; each register call reads them right after both are set.
   */
  static
  {
    // VO_ENGINE_T and VO_ENGINE_ERR are used without an import, so they resolve from this same
    // package; getValue supplies the int id that is passed to the factory.
    int objectId = VO_ENGINE_T.VO_Charset.getValue();
    // Every entry repeats this pattern: use the cached field if it is set, otherwise load the
    // class by name and store it in the field within the same expression, then register it.
    // Because the field is still null on this first pass, loadClass always runs here.
    Class clazz = charsetClass != null ? charsetClass : (charsetClass = loadClass("com.evtatec.engine.Charset"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_ENGINE_T.VO_Input.getValue();
    // The Input id is also the base for three of the DeprecatedInput offsets further down.
    clazz = inputClass != null ? inputClass : (inputClass = loadClass("com.evtatec.engine.Input"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_ENGINE_T.VO_StructuredInput.getValue();
    clazz = structuredInputClass != null ? structuredInputClass : (structuredInputClass = loadClass("com.evtatec.engine.StructuredInput"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_ENGINE_T.VO_FloatStructuredInput.getValue();
    clazz = floatStructuredInputClass != null ? floatStructuredInputClass : (floatStructuredInputClass = loadClass("com.evtatec.engine.FloatStructuredInput"));
    EngineObjectFactory.register(objectId, clazz);

    // type ids derived from the input types are all handled by DeprecatedInput
    objectId = VO_ENGINE_T.VO_FloatStructuredInput.getValue() + 1;
    // If FloatStructuredInput's id is f, this entry uses f + 1 and the next one uses f + 2.
    // DeprecatedInput is first loaded here, so the four later entries find deprecatedInputClass
    // already set and skip loadClass.
    clazz = deprecatedInputClass != null ? deprecatedInputClass : (deprecatedInputClass = loadClass("com.evtatec.internal.engine.DeprecatedInput"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_ENGINE_T.VO_FloatStructuredInput.getValue() + 2;
    clazz = deprecatedInputClass != null ? deprecatedInputClass : (deprecatedInputClass = loadClass("com.evtatec.internal.engine.DeprecatedInput"));
    EngineObjectFactory.register(objectId, clazz);

    // These offsets count from the Input id instead. If that id is n, then n + 2, n + 3 and n + 4
    // map to DeprecatedInput, while n itself stays with Input.
    objectId = VO_ENGINE_T.VO_Input.getValue() + 2;
    clazz = deprecatedInputClass != null ? deprecatedInputClass : (deprecatedInputClass = loadClass("com.evtatec.internal.engine.DeprecatedInput"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_ENGINE_T.VO_Input.getValue() + 3;
    clazz = deprecatedInputClass != null ? deprecatedInputClass : (deprecatedInputClass = loadClass("com.evtatec.internal.engine.DeprecatedInput"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_ENGINE_T.VO_Input.getValue() + 4;
    clazz = deprecatedInputClass != null ? deprecatedInputClass : (deprecatedInputClass = loadClass("com.evtatec.internal.engine.DeprecatedInput"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_ENGINE_T.VO_InputCharacter.getValue();
    clazz = inputCharacterClass != null ? inputCharacterClass : (inputCharacterClass = loadClass("com.evtatec.engine.InputCharacter"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_ENGINE_T.VO_HistoryManager.getValue();
    clazz = historyManagerClass != null ? historyManagerClass : (historyManagerClass = loadClass("com.evtatec.engine.HistoryManager"));
    EngineObjectFactory.register(objectId, clazz);

    // The JSON and configuration-manager ids come from their own enums, VO_JSON_T and
    // VO_CONFIGURATIONMANAGER_T, but they are registered with the same EngineObjectFactory as the
    // engine types.
    objectId = VO_JSON_T.VO_Json.getValue();
    clazz = jsonClass != null ? jsonClass : (jsonClass = loadClass("com.evtatec.json.Json"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_JSON_T.VO_JsonObjectIterator.getValue();
    clazz = jsonObjectIteratorClass != null ? jsonObjectIteratorClass : (jsonObjectIteratorClass = loadClass("com.evtatec.json.JsonObjectIterator"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_CONFIGURATIONMANAGER_T.VO_ConfigurationManager.getValue();
    clazz = configurationManagerClass != null ? configurationManagerClass : (configurationManagerClass = loadClass("com.evtatec.configurationmanager.ConfigurationManager"));
    EngineObjectFactory.register(objectId, clazz);

    objectId = VO_CONFIGURATIONMANAGER_T.VO_Configurer.getValue();
    clazz = configurerClass != null ? configurerClass : (configurerClass = loadClass("com.evtatec.configurationmanager.Configurer"));
    EngineObjectFactory.register(objectId, clazz);

    // From here on, each engine error code is paired with an exception class through
    // ExceptionFactory. Four of them, IllegalArgumentException, IllegalStateException,
    // IndexOutOfBoundsException and NoSuchElementException, are standard library classes rather
    // than engine classes.
    objectId = VO_ENGINE_ERR.VO_INVALID_ARGUMENT.getValue();
    // java.lang classes are always present on the runtime, so this load never reaches the catch in
    // loadClass.
    clazz = illegalArgumentExceptionClass != null ? illegalArgumentExceptionClass : (illegalArgumentExceptionClass = loadClass("java.lang.IllegalArgumentException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INVALID_OPERATION.getValue();
    clazz = invalidOperationExceptionClass != null ? invalidOperationExceptionClass : (invalidOperationExceptionClass = loadClass("com.evtatec.engine.InvalidOperationException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INVALID_STATE.getValue();
    clazz = illegalStateExceptionClass != null ? illegalStateExceptionClass : (illegalStateExceptionClass = loadClass("java.lang.IllegalStateException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_RUNTIME_ERROR.getValue();
    clazz = runtimeErrorExceptionClass != null ? runtimeErrorExceptionClass : (runtimeErrorExceptionClass = loadClass("com.evtatec.engine.RuntimeErrorException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_NO_SUCH_REFERENCE.getValue();
    // Some exception classes are loaded from com.evtatec.internal.engine and others from
    // com.evtatec.engine. Each name string must match the package where the class actually lives,
    // or loadClass throws NoClassDefFoundError and the rest of the block is skipped.
    clazz = noSuchReferenceExceptionClass != null ? noSuchReferenceExceptionClass : (noSuchReferenceExceptionClass = loadClass("com.evtatec.internal.engine.NoSuchReferenceException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_NO_SUCH_ENGINE.getValue();
    clazz = noSuchEngineExceptionClass != null ? noSuchEngineExceptionClass : (noSuchEngineExceptionClass = loadClass("com.evtatec.internal.engine.NoSuchEngineException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_NO_SUCH_OBJECT.getValue();
    clazz = noSuchObjectExceptionClass != null ? noSuchObjectExceptionClass : (noSuchObjectExceptionClass = loadClass("com.evtatec.internal.engine.NoSuchObjectException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INVALID_VERSION.getValue();
    clazz = invalidVersionExceptionClass != null ? invalidVersionExceptionClass : (invalidVersionExceptionClass = loadClass("com.evtatec.engine.InvalidVersionException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INVALID_CERTIFICATE.getValue();
    clazz = invalidCertificateExceptionClass != null ? invalidCertificateExceptionClass : (invalidCertificateExceptionClass = loadClass("com.evtatec.engine.InvalidCertificateException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INDEX_OUT_OF_BOUNDS.getValue();
    clazz = indexOutOfBoundsExceptionClass != null ? indexOutOfBoundsExceptionClass : (indexOutOfBoundsExceptionClass = loadClass("java.lang.IndexOutOfBoundsException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INVALID_OBJECT.getValue();
    clazz = invalidObjectExceptionClass != null ? invalidObjectExceptionClass : (invalidObjectExceptionClass = loadClass("com.evtatec.engine.InvalidObjectException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INVALID_OPTION.getValue();
    clazz = invalidOptionExceptionClass != null ? invalidOptionExceptionClass : (invalidOptionExceptionClass = loadClass("com.evtatec.internal.engine.InvalidOptionException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INVALID_SIZE.getValue();
    clazz = invalidSizeExceptionClass != null ? invalidSizeExceptionClass : (invalidSizeExceptionClass = loadClass("com.evtatec.internal.engine.InvalidSizeException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_NO_SUCH_ELEMENT.getValue();
    clazz = noSuchElementExceptionClass != null ? noSuchElementExceptionClass : (noSuchElementExceptionClass = loadClass("java.util.NoSuchElementException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INVALID_USER_BUFFER.getValue();
    clazz = invalidUserBufferExceptionClass != null ? invalidUserBufferExceptionClass : (invalidUserBufferExceptionClass = loadClass("com.evtatec.internal.engine.InvalidUserBufferException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INVALID_CALLBACK.getValue();
    clazz = invalidCallbackExceptionClass != null ? invalidCallbackExceptionClass : (invalidCallbackExceptionClass = loadClass("com.evtatec.internal.engine.InvalidCallbackException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_NO_SUCH_TYPE.getValue();
    clazz = noSuchTypeExceptionClass != null ? noSuchTypeExceptionClass : (noSuchTypeExceptionClass = loadClass("com.evtatec.engine.NoSuchTypeException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_TYPE_NOT_CONCRETE.getValue();
    clazz = typeNotConcreteExceptionClass != null ? typeNotConcreteExceptionClass : (typeNotConcreteExceptionClass = loadClass("com.evtatec.internal.engine.TypeNotConcreteException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_NO_SUCH_CONSTRUCTOR.getValue();
    clazz = noSuchConstructorExceptionClass != null ? noSuchConstructorExceptionClass : (noSuchConstructorExceptionClass = loadClass("com.evtatec.internal.engine.NoSuchConstructorException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_NO_SUCH_INTERFACE.getValue();
    clazz = noSuchInterfaceExceptionClass != null ? noSuchInterfaceExceptionClass : (noSuchInterfaceExceptionClass = loadClass("com.evtatec.internal.engine.NoSuchInterfaceException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_NO_SUCH_PROPERTY.getValue();
    clazz = noSuchPropertyExceptionClass != null ? noSuchPropertyExceptionClass : (noSuchPropertyExceptionClass = loadClass("com.evtatec.internal.engine.NoSuchPropertyException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_READ_ONLY_PROPERTY.getValue();
    clazz = readOnlyPropertyExceptionClass != null ? readOnlyPropertyExceptionClass : (readOnlyPropertyExceptionClass = loadClass("com.evtatec.engine.ReadOnlyPropertyException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_UNSUPPORTED_SERIALIZATION.getValue();
    clazz = unsupportedSerializationExceptionClass != null ? unsupportedSerializationExceptionClass : (unsupportedSerializationExceptionClass = loadClass("com.evtatec.engine.UnsupportedSerializationException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_LIMIT_EXCEEDED.getValue();
    clazz = limitExceededExceptionClass != null ? limitExceededExceptionClass : (limitExceededExceptionClass = loadClass("com.evtatec.engine.LimitExceededException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_NOT_COMPILED.getValue();
    clazz = notCompiledExceptionClass != null ? notCompiledExceptionClass : (notCompiledExceptionClass = loadClass("com.evtatec.engine.NotCompiledException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_MODIFICATION_ACCESS_DENIED.getValue();
    clazz = modificationAccessDeniedExceptionClass != null ? modificationAccessDeniedExceptionClass : (modificationAccessDeniedExceptionClass = loadClass("com.evtatec.engine.ModificationAccessDeniedException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_UNMATCHED_INPUT_UNIT.getValue();
    clazz = unmatchedInputUnitExceptionClass != null ? unmatchedInputUnitExceptionClass : (unmatchedInputUnitExceptionClass = loadClass("com.evtatec.engine.UnmatchedInputUnitException"));
    ExceptionFactory.register(objectId, clazz);

    // This loads the package class com.evtatec.engine.OutOfMemoryException, not
    // java.lang.OutOfMemoryError, so the engine's out-of-memory code maps to an exception type
    // that callers can catch like the others.
    objectId = VO_ENGINE_ERR.VO_OUT_OF_MEMORY.getValue();
    clazz = outOfMemoryExceptionClass != null ? outOfMemoryExceptionClass : (outOfMemoryExceptionClass = loadClass("com.evtatec.engine.OutOfMemoryException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_IO_FAILURE.getValue();
    clazz = ioFailureExceptionClass != null ? ioFailureExceptionClass : (ioFailureExceptionClass = loadClass("com.evtatec.engine.IOFailureException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_PREMATURE_END_OF_DATA.getValue();
    clazz = prematureEndOfDataExceptionClass != null ? prematureEndOfDataExceptionClass : (prematureEndOfDataExceptionClass = loadClass("com.evtatec.engine.PrematureEndOfDataException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_INTERNAL_ERROR.getValue();
    clazz = internalErrorExceptionClass != null ? internalErrorExceptionClass : (internalErrorExceptionClass = loadClass("com.evtatec.engine.InternalErrorException"));
    ExceptionFactory.register(objectId, clazz);

    objectId = VO_ENGINE_ERR.VO_CANCELED.getValue();
    clazz = canceledExceptionClass != null ? canceledExceptionClass : (canceledExceptionClass = loadClass("com.evtatec.engine.CanceledException"));
    ExceptionFactory.register(objectId, clazz);

    // This is the last registration. If an earlier loadClass threw, this line never runs, and
    // every code after the failing one stays unregistered.
    objectId = VO_ENGINE_ERR.VO_NO_SUCH_FILE.getValue();
    clazz = noSuchFileExceptionClass != null ? noSuchFileExceptionClass : (noSuchFileExceptionClass = loadClass("com.evtatec.engine.NoSuchFileException"));
    ExceptionFactory.register(objectId, clazz);
  }

  // Calling this forces the static registrations above to run.
  public static final void initialize()
  {
  }

  /**
   * Private so that no instances can be made; every member is static.
   */
  private ServiceInitializer()
  {
  }

  /**
   * Returns the Class for a fully qualified name, or throws an Error when the class cannot be
   * found, so that callers in the static block need no checked-exception handling.
   */
  static Class loadClass(String className)
  {
    try
    {
      // The one-argument Class.forName uses the class loader of this class and also initializes
      // the loaded class. Any static initializer of a class such as com.evtatec.engine.Input
      // therefore runs here, before its register call.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked ClassNotFoundException is turned into an Error. Because it is an Error, the
      // JVM rethrows it from the static block as it is rather than wrapping it in
      // ExceptionInInitializerError. ServiceInitializer is then left marked as failed, so any
      // later use of the class also fails with NoClassDefFoundError.
      NoClassDefFoundError error = new NoClassDefFoundError();
      // initCause keeps the original exception, whose message carries the missing class name, as
      // the cause; the new error has no message of its own.
      error.initCause(e);
      throw error;
    }
  }
}
