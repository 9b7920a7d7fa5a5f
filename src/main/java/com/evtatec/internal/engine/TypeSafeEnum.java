package com.evtatec.internal.engine;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class of the enumerations whose constants carry the integer value the engine uses. The
 * constants are the public static final fields of a subclass that hold an instance of it.
 */
public abstract class TypeSafeEnum {

    /** The constants of each subclass, read once from its fields. */
    private static final Map<Class, TypeSafeEnum[]> constants = new ConcurrentHashMap<>();

    private final int value;

    protected TypeSafeEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Returns the constants of {@code type} that have the given value, in declaration order; an
     * empty array if none has it.
     */
    public static TypeSafeEnum[] valueOf(Class type, int value) {
        TypeSafeEnum[] all = constants.computeIfAbsent(type, TypeSafeEnum::readConstants);
        List<TypeSafeEnum> found = new ArrayList<>();
        for (TypeSafeEnum constant : all) {
            if (constant.value == value) {
                found.add(constant);
            }
        }
        return found.toArray(new TypeSafeEnum[0]);
    }

    private static TypeSafeEnum[] readConstants(Class type) {
        List<TypeSafeEnum> found = new ArrayList<>();
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == type) {
                try {
                    found.add((TypeSafeEnum) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return found.toArray(new TypeSafeEnum[0]);
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((TypeSafeEnum) other).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
