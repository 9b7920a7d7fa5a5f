/*
 * Lists the engine's error codes as TypeSafeEnum constants, each carrying the integer the engine
 * reports. The values run from 1 to 33 without gaps or repeats, so TypeSafeEnum.valueOf returns
 * exactly one constant for any code in that range and an empty array for others, such as 0.
 * ExceptionFactory.create turns a code into an exception only through a class registered for it; a
 * code with none becomes an InternalErrorException carrying the code and message.
 */
package com.evtatec.internal.engine;

/**
 * Error codes of the engine module; ServiceInitializer maps each to its exception class.
 */
public final class VO_ENGINE_ERR extends TypeSafeEnum {

    /**
     * TypeSafeEnum.readConstants finds these fields because they are public, static, final and of
     * this class's own type; a constant lacking any of these would be missed by valueOf.
     */
    public static final VO_ENGINE_ERR VO_INVALID_ARGUMENT = new VO_ENGINE_ERR(1);
    public static final VO_ENGINE_ERR VO_INVALID_OPERATION = new VO_ENGINE_ERR(2);
    public static final VO_ENGINE_ERR VO_INVALID_STATE = new VO_ENGINE_ERR(3);
    public static final VO_ENGINE_ERR VO_RUNTIME_ERROR = new VO_ENGINE_ERR(4);
    public static final VO_ENGINE_ERR VO_NO_SUCH_REFERENCE = new VO_ENGINE_ERR(5);
    public static final VO_ENGINE_ERR VO_NO_SUCH_ENGINE = new VO_ENGINE_ERR(6);
    public static final VO_ENGINE_ERR VO_NO_SUCH_OBJECT = new VO_ENGINE_ERR(7);
    public static final VO_ENGINE_ERR VO_INVALID_VERSION = new VO_ENGINE_ERR(8);
    public static final VO_ENGINE_ERR VO_INVALID_CERTIFICATE = new VO_ENGINE_ERR(9);
    public static final VO_ENGINE_ERR VO_INDEX_OUT_OF_BOUNDS = new VO_ENGINE_ERR(10);
    public static final VO_ENGINE_ERR VO_INVALID_OBJECT = new VO_ENGINE_ERR(11);
    public static final VO_ENGINE_ERR VO_INVALID_OPTION = new VO_ENGINE_ERR(12);
    public static final VO_ENGINE_ERR VO_INVALID_SIZE = new VO_ENGINE_ERR(13);
    public static final VO_ENGINE_ERR VO_NO_SUCH_ELEMENT = new VO_ENGINE_ERR(14);
    public static final VO_ENGINE_ERR VO_INVALID_USER_BUFFER = new VO_ENGINE_ERR(15);
    public static final VO_ENGINE_ERR VO_INVALID_CALLBACK = new VO_ENGINE_ERR(16);
    public static final VO_ENGINE_ERR VO_NO_SUCH_TYPE = new VO_ENGINE_ERR(17);
    public static final VO_ENGINE_ERR VO_TYPE_NOT_CONCRETE = new VO_ENGINE_ERR(18);
    public static final VO_ENGINE_ERR VO_NO_SUCH_CONSTRUCTOR = new VO_ENGINE_ERR(19);
    public static final VO_ENGINE_ERR VO_NO_SUCH_INTERFACE = new VO_ENGINE_ERR(20);
    public static final VO_ENGINE_ERR VO_NO_SUCH_PROPERTY = new VO_ENGINE_ERR(21);
    public static final VO_ENGINE_ERR VO_READ_ONLY_PROPERTY = new VO_ENGINE_ERR(22);
    public static final VO_ENGINE_ERR VO_UNSUPPORTED_SERIALIZATION = new VO_ENGINE_ERR(23);
    public static final VO_ENGINE_ERR VO_LIMIT_EXCEEDED = new VO_ENGINE_ERR(24);
    public static final VO_ENGINE_ERR VO_NOT_COMPILED = new VO_ENGINE_ERR(25);
    public static final VO_ENGINE_ERR VO_MODIFICATION_ACCESS_DENIED = new VO_ENGINE_ERR(26);
    public static final VO_ENGINE_ERR VO_UNMATCHED_INPUT_UNIT = new VO_ENGINE_ERR(27);
    public static final VO_ENGINE_ERR VO_OUT_OF_MEMORY = new VO_ENGINE_ERR(28);
    public static final VO_ENGINE_ERR VO_IO_FAILURE = new VO_ENGINE_ERR(29);
    public static final VO_ENGINE_ERR VO_PREMATURE_END_OF_DATA = new VO_ENGINE_ERR(30);
    public static final VO_ENGINE_ERR VO_INTERNAL_ERROR = new VO_ENGINE_ERR(31);
    public static final VO_ENGINE_ERR VO_CANCELED = new VO_ENGINE_ERR(32);
    /**
     * A new code must take a value not used above, else valueOf would return two constants for it.
     */
    public static final VO_ENGINE_ERR VO_NO_SUCH_FILE = new VO_ENGINE_ERR(33);

    /**
     * Private, so the 33 constants above are the only instances; equals compares class and value.
     */
    private VO_ENGINE_ERR(int value) {
        super(value);
    }
}
