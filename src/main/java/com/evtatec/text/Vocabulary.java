/*
 * Reads and writes five settings of a native vocabulary object: two schemes stored as 32-bit
 * unsigned codes and three 32-bit floats. Each getter fills a fresh UInt32 or Float32 holder
 * through Library.getProperty. Each setter checks its argument in Java, then passes a filled
 * holder to Library.setProperty. Each reset passes Pointer.NULL for the same property. Every call
 * sends both the engine's native reference and this object's native reference, plus the property
 * id from VO_VOCABULARY_PROP.
 */
package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.ModificationAccessDeniedException;
import com.evtatec.internal.engine.Float32;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.engine.UInt32;
import com.evtatec.internal.text.VO_VOCABULARY_PROP;

import java.util.Objects;

public abstract class Vocabulary extends LinguisticKnowledge {

    /**
     * Package-private, so only classes in this package can subclass it; both arguments go
     * unchanged to LinguisticKnowledge.
     */
    Vocabulary(Engine engine, long nativeReference)
            throws NullPointerException, IllegalArgumentException {
        super(engine, nativeReference);
    }

    /**
     * Cached on the first getAccentuationScheme call and shared by all instances; it is not
     * synchronized, so concurrent first calls may each run loadClass and store the result.
     */
    static Class accentuationSchemeClass;

    /**
     * Reads the raw code into a UInt32, narrows it to int and takes element 0 of the array that
     * TypeSafeEnum.valueOf returns for the cached AccentuationScheme class.
     */
    public final AccentuationScheme getAccentuationScheme() throws IllegalStateException {
        UInt32 value = new UInt32();
        Library.getProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_ACCENTUATION_SCHEME.getValue(), new Pointer(value));
        if (accentuationSchemeClass == null) {
            accentuationSchemeClass = loadClass("com.evtatec.text.AccentuationScheme");
        }
        return (AccentuationScheme) TypeSafeEnum.valueOf(accentuationSchemeClass, (int) value.get())[0];
    }

    static Class casingSchemeClass;

    /**
     * Works like getAccentuationScheme, but uses the casing property and its own cached
     * CasingScheme class.
     */
    public final CasingScheme getCasingScheme() throws IllegalStateException {
        UInt32 value = new UInt32();
        Library.getProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_CASING_SCHEME.getValue(), new Pointer(value));
        if (casingSchemeClass == null) {
            casingSchemeClass = loadClass("com.evtatec.text.CasingScheme");
        }
        return (CasingScheme) TypeSafeEnum.valueOf(casingSchemeClass, (int) value.get())[0];
    }

    /**
     * This getter and the next two read a Float32 holder that the native call fills through the
     * Pointer, then return its value unchanged.
     */
    public final float getFrequencyScale() throws IllegalStateException {
        Float32 value = new Float32();
        Library.getProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_FREQUENCY_SCALE.getValue(), new Pointer(value));
        return value.get();
    }

    public final float getRecognitionPathLimit() throws IllegalStateException {
        Float32 value = new Float32();
        Library.getProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_RECOGNITION_PATH_LIMIT.getValue(), new Pointer(value));
        return value.get();
    }

    public final float getReservedRecognitionPaths() throws IllegalStateException {
        Float32 value = new Float32();
        Library.getProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_RESERVED_RECOGNITION_PATHS.getValue(), new Pointer(value));
        return value.get();
    }

    /**
     * Differs from setAccentuationScheme only by passing Pointer.NULL in place of a filled holder;
     * the other reset methods follow the same pattern.
     */
    public final void resetAccentuationScheme() throws IllegalStateException,
            ModificationAccessDeniedException {
        Library.setProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_ACCENTUATION_SCHEME.getValue(), Pointer.NULL);
    }

    public final void resetCasingScheme() throws IllegalStateException,
            ModificationAccessDeniedException {
        Library.setProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_CASING_SCHEME.getValue(), Pointer.NULL);
    }

    public final void resetFrequencyScale() throws IllegalStateException {
        Library.setProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_FREQUENCY_SCALE.getValue(), Pointer.NULL);
    }

    public final void resetRecognitionPathLimit() throws IllegalStateException {
        Library.setProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_RECOGNITION_PATH_LIMIT.getValue(), Pointer.NULL);
    }

    public final void resetReservedRecognitionPaths() throws IllegalStateException {
        Library.setProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_RESERVED_RECOGNITION_PATHS.getValue(), Pointer.NULL);
    }

    public final void setAccentuationScheme(AccentuationScheme value) throws IllegalStateException,
            NullPointerException, ModificationAccessDeniedException {
        // Rejects null before value.getValue() is read, so the caller gets the message instead of
        // a bare NullPointerException.
        Objects.requireNonNull(value, "invalid accentuation scheme: null is not allowed");
        UInt32 temp = new UInt32();
        temp.set(value.getValue());
        Library.setProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_ACCENTUATION_SCHEME.getValue(), new Pointer(temp));
    }

    public final void setCasingScheme(CasingScheme value) throws IllegalStateException,
            NullPointerException, ModificationAccessDeniedException {
        Objects.requireNonNull(value, "invalid casing scheme: null is not allowed");
        UInt32 temp = new UInt32();
        temp.set(value.getValue());
        Library.setProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_CASING_SCHEME.getValue(), new Pointer(temp));
    }

    /**
     * Accepts only finite values above zero: 0.0f and -0.0f fail the <= test, while 1e-30f passes.
     */
    public final void setFrequencyScale(float value) throws IllegalStateException,
            IllegalArgumentException, ModificationAccessDeniedException {
        // NaN has to be caught here, because NaN <= 0.0f is false and would pass the later range
        // test.
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("invalid frequency scale: NaN is not allowed");
        }
        // Positive infinity would also pass the <= 0.0f test, so it is rejected separately.
        if (Float.isInfinite(value)) {
            throw new IllegalArgumentException("invalid frequency scale: infinitely large magnitude is not allowed");
        }
        if (value <= 0.0f) {
            throw new IllegalArgumentException("invalid frequency scale: must be a strictly positive float value");
        }
        Float32 temp = new Float32();
        temp.set(value);
        Library.setProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_FREQUENCY_SCALE.getValue(), new Pointer(temp));
    }

    /**
     * Allows 0.0f through 1.0f inclusive; -0.0f is accepted because -0.0f < 0.0f is false.
     */
    public final void setRecognitionPathLimit(float value) throws IllegalStateException,
            IllegalArgumentException, ModificationAccessDeniedException {
        // NaN fails both comparisons at the range test and would slip through without this check.
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("invalid frequency scale: NaN is not allowed");
        }
        if (Float.isInfinite(value)) {
            throw new IllegalArgumentException("invalid frequency scale: infinitely large magnitude is not allowed");
        }
        if (value < 0.0f || value > 1.0f) {
            throw new IllegalArgumentException("invalid reserved recognition paths: must lie in the 0.0f ... 1.0f range");
        }
        Float32 temp = new Float32();
        temp.set(value);
        Library.setProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_RECOGNITION_PATH_LIMIT.getValue(), new Pointer(temp));
    }

    /**
     * Checks its argument the same way as setRecognitionPathLimit, with the same 0.0f to 1.0f
     * inclusive range, but writes the reserved-paths property.
     */
    public final void setReservedRecognitionPaths(float value)
            throws IllegalStateException, IllegalArgumentException,
            ModificationAccessDeniedException {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("invalid frequency scale: NaN is not allowed");
        }
        if (Float.isInfinite(value)) {
            throw new IllegalArgumentException("invalid frequency scale: infinitely large magnitude is not allowed");
        }
        if (value < 0.0f || value > 1.0f) {
            throw new IllegalArgumentException("invalid reserved recognition paths: must lie in the 0.0f ... 1.0f range");
        }
        Float32 temp = new Float32();
        temp.set(value);
        Library.setProperty(this.getEngine().getNativeReference(),
                this.getNativeReference(),
                VO_VOCABULARY_PROP.VO_RESERVED_RECOGNITION_PATHS.getValue(), new Pointer(temp));
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause, so the scheme getters need not declare it.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
