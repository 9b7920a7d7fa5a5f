package com.evtatec.internal.engine;

import com.evtatec.engine.InternalErrorException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps engine error codes to the exception classes registered for them. Every registered class
 * has a constructor taking the message.
 */
public final class ExceptionFactory {

    private static final Map<Integer, Class> classes = new ConcurrentHashMap<>();

    private ExceptionFactory() {
    }

    public static void register(int errorCode, Class clazz) {
        classes.put(errorCode, clazz);
    }

    /**
     * Makes the exception for an error code; a code with no class gives an InternalErrorException.
     */
    public static RuntimeException create(int errorCode, String message) {
        Class clazz = classes.get(errorCode);
        if (clazz == null) {
            return new InternalErrorException("engine error " + errorCode + ": " + message);
        }
        try {
            return (RuntimeException) clazz.getConstructor(String.class).newInstance(message);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
