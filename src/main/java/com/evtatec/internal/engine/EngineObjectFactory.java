package com.evtatec.internal.engine;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.NoSuchTypeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps native object references in the Java class registered for their native type. A type with
 * no class of its own gets the class of its nearest registered base type.
 */
public final class EngineObjectFactory {

    private static final Map<Integer, Class> classes = new ConcurrentHashMap<>();

    private EngineObjectFactory() {
    }

    public static void register(int typeId, Class clazz) {
        classes.put(typeId, clazz);
    }

    /**
     * Wraps {@code nativeReference}, asking the engine for its type.
     */
    public static EngineObject create(Engine engine, long nativeReference) {
        return create(engine, Library.getType(engine.getNativeReference(), nativeReference), nativeReference);
    }

    public static EngineObject create(Engine engine, int typeId, long nativeReference) {
        Class clazz = classes.get(typeId);
        if (clazz == null) {
            // The registered base types of typeId form one chain; keep the most derived of them.
            long engineReference = engine.getNativeReference();
            Integer best = null;
            for (Integer baseId : classes.keySet()) {
                if (Library.isCompatible(engineReference, typeId, baseId)
                        && (best == null || Library.isCompatible(engineReference, baseId, best))) {
                    best = baseId;
                }
            }
            if (best == null) {
                throw new NoSuchTypeException("no Java class for native type " + typeId);
            }
            clazz = classes.get(best);
        }
        try {
            Constructor constructor = clazz.getDeclaredConstructor(Engine.class, long.class);
            constructor.setAccessible(true);
            return (EngineObject) constructor.newInstance(engine, nativeReference);
        } catch (NoSuchMethodException e) {
            throw new NoSuchConstructorException(clazz.getName() + " has no (Engine, long) constructor");
        } catch (InstantiationException e) {
            throw new TypeNotConcreteException(clazz.getName() + " is abstract");
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new AssertionError(e.getCause());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
