package com.evtatec.text;

import com.evtatec.document.IContentFieldProcessor;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.IAttachTarget;
import com.evtatec.engine.IProgress;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.ModificationAccessDeniedException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.document.IContentFieldProcessorInvoker;
import com.evtatec.internal.engine.IAttachTargetInvoker;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.Pointer;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.engine.UInt32;
import com.evtatec.internal.engine.UInt8;
import com.evtatec.internal.text.VO_HANDWRITINGCONTEXT_PROP;
import com.evtatec.internal.text.VO_RECOGNIZER_PROP;
import com.evtatec.internal.text.VO_TEXT_T;

import java.util.Objects;

/**
 * This engine object represents a text recognition engine. Content fields can
 * be processed by a text recognition engine in order to recognize their text,
 * by calling the {@link #process(EngineObject)} method. Engine objects can be
 * attached to a text recognizer.
 * 
 * <p>
 * Several configuration settings allow to tune the behavior of this text
 * recognizer.
 */
public final class TextRecognizer extends EngineObject implements IAttachTarget, IContentFieldProcessor
{
    /**
     * The default size of the internal character candidate list.
     */
    public static final int DEFAULT_CHARACTER_LIST_SIZE = 2;

    /**
     * The default size of the internal text candidate list.
     */
    public static final int DEFAULT_TEXT_LIST_SIZE = 2;

    /**
     * The default size of the internal word candidate list.
     */
    public static final int DEFAULT_WORD_LIST_SIZE = 2;

    private static final IAttachTargetInvoker iAttachTargetInvoker;

    private static final IContentFieldProcessorInvoker iContentFieldProcessorInvoker;

    /**
     * Internal use only.
     */
    static Class accentuationSchemeClass;

    /**
     * Internal use only.
     */
    static Class casingSchemeClass;

    /**
     * Both invokers are created once when the class is initialized and are shared by every
     * TextRecognizer instance. Each call passes the target recognizer as an argument instead of
     * storing it in the invoker.
     */
    static
    {
        iAttachTargetInvoker = new IAttachTargetInvoker();
        iContentFieldProcessorInvoker = new IContentFieldProcessorInvoker();
    }

    /**
     * Internal use only.
     */
    TextRecognizer(Engine engine, long nativeReference)
        throws NullPointerException, IllegalArgumentException
    {
        // The constructor is package-private, so outside callers go through create, which supplies
        // a reference to a newly created native object.
        super(engine, nativeReference);
    }

    /**
     * Internal use only.
     */
    static Class loadClass(String name)
    {
        try
        {
            // The class is resolved by its fully qualified name. Failure is not expected in normal
            // use, because the names passed in match classes of this package.
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            // ClassNotFoundException is checked, and the getters that call this method declare
            // only IllegalStateException. Wrapping it in NoClassDefFoundError, an unchecked Error,
            // lets it escape them. The original exception stays reachable as the cause. The cast
            // is needed because initCause is declared to return Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Creates a text recognizer engine object.
     * 
     * @param engine
     *            The parent engine used to create the text recognizer.
     * @return a text recognizer engine object.
     * @throws NullPointerException
     *             if {@code engine} is {@code null}.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws LimitExceededException
     *             if a limit is exceeded.
     * @throws OutOfMemoryException
     *             if the operation aborts due to an out-of-memory condition.
     */
    public static final TextRecognizer create(Engine engine)
        throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
    {
        // The engine is checked before engine.getNativeReference() is called. A null engine
        // therefore fails with this message instead of a bare NullPointerException from the
        // dereference.
        Objects.requireNonNull(engine, "invalid parent engine: null is not allowed");

        // The native object is created first, and its reference is then handed to the constructor.
        // The type id selects a text recognizer among the kinds of object the engine can create.
        return new TextRecognizer(engine, Library.createObject(engine.getNativeReference(),
                VO_TEXT_T.VO_TextRecognizer.getValue()));
    }

    /**
     * Attaches an attachable item to this engine object.
     * 
     * @param item
     *            The item to attach to this engine object.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws NullPointerException
     *             if {@code item} is {@code null}.
     * @throws IllegalArgumentException
     *             if {@code item} is invalid.
     * @throws InvalidObjectException
     *             if {@code item} is an invalid object.
     * @throws ModificationAccessDeniedException
     *             if the attachment is denied.
     */
    @Override
    public final void attach(EngineObject item)
        throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException
    {
        // The work is delegated to the shared invoker with this recognizer as the target.
        iAttachTargetInvoker.attach(this, item);
    }

    /**
     * Detaches an attachable item from this engine object.
     * 
     * @param item
     *            The item to detach from this engine object.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws NullPointerException
     *             if {@code item} is {@code null}.
     * @throws IllegalArgumentException
     *             if {@code item} is invalid.
     * @throws InvalidObjectException
     *             if {@code item} is an invalid object.
     * @throws ModificationAccessDeniedException
     *             if the detachment is denied.
     */
    @Override
    public final void detach(EngineObject item)
        throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidObjectException, ModificationAccessDeniedException
    {
        // The work is delegated to the shared invoker with this recognizer as the target,
        // mirroring attach.
        iAttachTargetInvoker.detach(this, item);
    }

    /**
     * Returns the attached item at the given {@code zeroBasedIndex}.
     * 
     * @param zeroBasedIndex
     *            The zero-based index of the requested item in the list of all
     *            items currently attached to this engine object.
     * @return the attached item at zero-based index {@code zeroBasedIndex}.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws IndexOutOfBoundsException
     *             if {@code zeroBasedIndex} is lower than zero or greater
     *             than, or equal to the number of attached items returned by
     *             {@link #getAttachedCount()}.
     * @throws LimitExceededException
     *             if a limit is exceeded.
     */
    @Override
    public final EngineObject getAttachedAt(int zeroBasedIndex)
        throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
    {
        // Bounds are not checked here. The valid range is 0 to getAttachedCount() - 1, and the
        // documented IndexOutOfBoundsException comes from the invoker.
        return iAttachTargetInvoker.getAttachedAt(this, zeroBasedIndex);
    }

    /**
     * Returns the number of attached items associated to this engine instance.
     * 
     * @return the number of attached items associated to this engine instance.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    @Override
    public final int getAttachedCount()
        throws IllegalStateException
    {
        // The count is read through the shared invoker on each call and is not cached, so it
        // reflects attach and detach calls made since.
        return iAttachTargetInvoker.getAttachedCount(this);
    }

    /**
     * Returns the current size of the internal character candidate list.
     * 
     * @return the current size of the internal character candidate list.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final int getCharacterCandidateListSize()
        throws IllegalStateException
    {
        final UInt32 value = new UInt32();
        // The native call writes the property into value through the Pointer, so value must have
        // the width the property uses: UInt32 for list sizes and schemes, UInt8 for flags and
        // distortions. The read happens only after this call returns.
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));

        // The unsigned 32-bit value is narrowed to int. The setters only ever store 1 to 20, so
        // values written through this class fit without change.
        return (int) value.get();
    }

    /**
     * Returns {@code true} if text recognition discards accentuation
     * variations, {@code false} otherwise.
     * 
     * @return {@code true} if text recognition discards accentuation
     *         variations, {@code false} otherwise.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final boolean getDiscardAccentuationVariations()
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_DISCARD_ACCENTUATION_VARIATIONS.getValue(), new Pointer(value));

        // Any non-zero byte counts as true, not just 1, so a native value such as 2 still reads as
        // enabled.
        return (value.get() != 0) ? true : false;
    }

    /**
     * Returns {@code true} if text recognition discards case variations,
     * {@code false} otherwise.
     * 
     * @return {@code true} if text recognition discards case variations,
     *         {@code false} otherwise.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final boolean getDiscardCaseVariations()
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_DISCARD_CASE_VARIATIONS.getValue(), new Pointer(value));

        // Any non-zero byte reads as true, matching the other boolean getters.
        return (value.get() != 0) ? true : false;
    }

    /**
     * Returns {@code true} if text recognition accepts out-of-lexicon words,
     * {@code false} otherwise.
     * 
     * @return {@code true} if text recognition accepts out-of-lexicon words,
     *         {@code false} otherwise.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final boolean getEnableOutOfLExicon()
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_ENABLE_OUT_OF_LEXICON.getValue(), new Pointer(value));

        // Any non-zero byte reads as true, matching the other boolean getters.
        return (value.get() != 0) ? true : false;
    }

    /**
     * Returns {@code true} if the recognizer accepts rotated text input,
     * {@code false} otherwise.
     * 
     * @return {@code true} if the recognizer accepts rotated text input,
     *         {@code false} otherwise.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final boolean getEnableRotatedText()
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_ENABLE_ROTATED_TEXT.getValue(), new Pointer(value));

        // Any non-zero byte reads as true, matching the other boolean getters.
        return (value.get() != 0) ? true : false;
    }

    /**
     * Returns the impact of glyph distortion on text recognition, expressed as
     * a number between 0 and 255.
     * 
     * @return the impact of glyph distortion on text recognition.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final short getGlyphDistortion()
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_GLYPH_DISTORTION.getValue(), new Pointer(value));

        // The native field is an unsigned byte, so it holds 0 to 255. A Java byte tops out at 127,
        // so the value is returned as a short to keep 200 as 200 instead of -56.
        return value.get();
    }

    /**
     * Returns the overridden accentuation scheme.
     * 
     * @return the overridden accentuation scheme.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final AccentuationScheme getOverrideAccentuationScheme()
        throws IllegalStateException
    {
        final UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME.getValue(), new Pointer(value));

        // The Class is loaded on first use and cached in a static field with no lock. Two threads
        // can both see null and both call loadClass, but both store the same Class object, so the
        // race costs only a repeated lookup. The same pattern guards casingSchemeClass below.
        Class c = accentuationSchemeClass;
        if (c == null)
            accentuationSchemeClass = c = loadClass("com.evtatec.text.AccentuationScheme");

        // The stored value is an unsigned 32-bit number narrowed to int before lookup. Only the
        // first element of the returned array is used. If the array is empty, this line throws
        // ArrayIndexOutOfBoundsException rather than returning null.
        return (AccentuationScheme) TypeSafeEnum.valueOf(c, (int) value.get())[0];
    }

    /**
     * Returns the overridden casing scheme.
     * 
     * @return the overridden casing scheme.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final CasingScheme getOverrideCasingScheme()
        throws IllegalStateException
    {
        final UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_OVERRIDE_CASING_SCHEME.getValue(), new Pointer(value));

        Class c = casingSchemeClass;
        if (c == null)
            casingSchemeClass = c = loadClass("com.evtatec.text.CasingScheme");

        // The same lookup as the accentuation scheme, against the cached CasingScheme class; an
        // empty result throws ArrayIndexOutOfBoundsException.
        return (CasingScheme) TypeSafeEnum.valueOf(c, (int) value.get())[0];
    }

    /**
     * Returns the current speed/quality compromise of this recognizer.
     * 
     * @return the current speed/quality compromise of this recognizer.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final SpeedQualityCompromise getSpeedQualityCompromise()
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        // The speed/quality property id comes from the handwriting-context property set, not the
        // recognizer set. The getter, the setter and the reset must all use this same id to
        // address the same setting.
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_HANDWRITINGCONTEXT_PROP.VO_SPEED_QUALITY_COMPROMISE.getValue(), new Pointer(value));

        return SpeedQualityCompromise.make(value.get());
    }

    /**
     * Returns the impact of spelling errors on text recognition, expressed as a
     * number between 0 and 255.
     * 
     * @return the impact of spelling errors on text recognition.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final short getSpellingDistortion()
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_SPELLING_DISTORTION.getValue(), new Pointer(value));

        // This is returned as a short for the same reason as glyph distortion: an unsigned 8-bit
        // value up to 255 does not fit a signed byte.
        return value.get();
    }

    /**
     * Returns the current size of the internal text candidate list.
     * 
     * @return the current size of the internal text candidate list.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final int getTextCandidateListSize()
        throws IllegalStateException
    {
        final UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));

        // This is narrowed to int like the character list size; setters keep it within 1 to 20.
        return (int) value.get();
    }

    /**
     * Returns the current size of the internal word candidate list.
     * 
     * @return the current size of the internal word candidate list.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final int getWordCandidateListSize()
        throws IllegalStateException
    {
        final UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));

        // This is narrowed to int like the character list size; setters keep it within 1 to 20.
        return (int) value.get();
    }

    /**
     * Processes a content field in order to recognize its content.
     * 
     * @param field
     *            The input content field to process.
     * @throws NullPointerException
     *             if the input field is {@code null}.
     * @throws InvalidObjectException
     *             if the content field is not of the appropriate type.
     */
    @Override
    public void process(EngineObject field)
    {
        // The one-argument form always passes a null progress, which the two-argument form
        // accepts.
        process(field, null);
    }

    /**
     * Processes a content field in order to recognize its content.
     * 
     * @param field
     *            The input content field to process.
     * @param progress
     *            An object used to report the progress of the operation. This
     *            argument may be {@code null}.
     * @throws NullPointerException
     *             if {@code field} is {@code null}.
     * @throws InvalidObjectException
     *             if {@code field} is not of the right type.
     */
    @Override
    public void process(EngineObject field, IProgress progress)
    {
        // This null check comes before field.getNativeReference() is called, so a null field
        // reports this message instead of failing inside the type check.
        Objects.requireNonNull(field, "invalid field: null is not allowed");

        final long engineReference = getEngine().getNativeReference();
        // 3204 is the native type of com.evtatec.document.ContentField
        if (!Library.isCompatible(engineReference, Library.getType(engineReference, field.getNativeReference()),
                3204))
            throw new InvalidObjectException("invalid field: must have class com.evtatec.document.ContentField");

        // This is reached only for a non-null field that passed the type check; progress may still
        // be null.
        iContentFieldProcessorInvoker.process(this, field, progress);
    }

    /**
     * Restores the default value of the {@link #getCharacterCandidateListSize()
     * CharacterCandidateListSize} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetCharacterCandidateListSize()
        throws IllegalStateException
    {
        // Passing Pointer.NULL instead of a filled value is how every reset in this class asks the
        // engine to restore a property's default. It uses the same property id as the matching
        // getter and setter.
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the
     * {@link #getDiscardAccentuationVariations() DiscardAccentuationVariations}
     * property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetDiscardAccentuationVariations()
        throws IllegalStateException
    {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_DISCARD_ACCENTUATION_VARIATIONS.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the {@link #getDiscardCaseVariations()
     * DiscardCaseVariations} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetDiscardCaseVariations()
        throws IllegalStateException
    {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_DISCARD_CASE_VARIATIONS.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the {@link #getEnableOutOfLExicon()
     * EnableOutOfLExicon} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetEnableOutOfLexicon()
        throws IllegalStateException
    {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_ENABLE_OUT_OF_LEXICON.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the {@link #getEnableRotatedText()
     * EnableRotatedText} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetEnableRotatedText()
        throws IllegalStateException
    {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_ENABLE_ROTATED_TEXT.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the {@link #getGlyphDistortion()
     * GlyphDistortion} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetGlyphDistortion()
        throws IllegalStateException
    {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_GLYPH_DISTORTION.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the {@link #getOverrideAccentuationScheme()
     * OverrideAccentuationScheme} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetOverrideAccentuationScheme()
        throws IllegalStateException
    {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the {@link #getOverrideCasingScheme()
     * OverrideCasingScheme} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetOverrideCasingScheme()
        throws IllegalStateException
    {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_OVERRIDE_CASING_SCHEME.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the {@link #getSpeedQualityCompromise()
     * SpeedQualityCompromise} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetSpeedQualityCompromise()
        throws IllegalStateException
    {
        // This uses the handwriting-context property id, the same one as the getter and setter for
        // this setting.
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_HANDWRITINGCONTEXT_PROP.VO_SPEED_QUALITY_COMPROMISE.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the {@link #getSpellingDistortion()
     * SpellingDistortion} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetSpellingDistortion()
        throws IllegalStateException
    {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_SPELLING_DISTORTION.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the {@link #getTextCandidateListSize()
     * TextCandidateListSize} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetTextCandidateListSize()
        throws IllegalStateException
    {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE.getValue(), Pointer.NULL);
    }

    /**
     * Restores the default value of the {@link #getWordCandidateListSize()
     * WordCandidateListSize} property.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void resetWordCandidateListSize()
        throws IllegalStateException
    {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE.getValue(), Pointer.NULL);
    }

    /**
     * Sets the size of the internal character candidate list.
     * 
     * @param size
     *            The size of the internal candidate list. The expected minimum
     *            is 1, and the maximum is 20.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws IllegalArgumentException
     *             if the value of {@code size} is out of the expected range.
     */
    public final void setCharacterCandidateListSize(int size)
        throws IllegalStateException, IllegalArgumentException
    {
        // Both bounds are inclusive, so the accepted sizes are 1 to 20. Zero and negative sizes
        // stop here, and the default of 2 lies inside the range. The range is enforced in Java
        // before the native setter is reached, and the text and word list setters repeat the same
        // two checks.
        if (size < 1)
            throw new IllegalArgumentException("invalid size: must be >= 1");

        if (size > 20)
            throw new IllegalArgumentException("invalid size: must be <= 20");

        final UInt32 value = new UInt32();
        // The value has already been checked to lie between 1 and 20, so it fits the unsigned
        // 32-bit field with no sign issue.
        value.set(size);
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));
    }

    /**
     * Switches the discarding of accentuation variations on or off.
     * 
     * @param state
     *            The value of the switch. Pass {@code true} to discard
     *            accentuation variations, pass {@code false} otherwise.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void setDiscardAccentuationVariations(boolean state)
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        // Only true writes anything, and it writes 1. For false, the fresh UInt8 is passed as
        // created, so a round trip through the getter holds only if that initial content reads as
        // zero.
        if (state)
            value.set(1);
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_DISCARD_ACCENTUATION_VARIATIONS.getValue(), new Pointer(value));
    }

    /**
     * Switches the discarding of case variations on or off.
     * 
     * @param state
     *            The value of the switch. Pass {@code true} to discard case
     *            variations, pass {@code false} otherwise.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void setDiscardCaseVariations(boolean state)
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        if (state)
            value.set(1);
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_DISCARD_CASE_VARIATIONS.getValue(), new Pointer(value));
    }

    /**
     * Switches on or off the recognition of out-of-lexicon words.
     * 
     * @param state
     *            The value of the switch. Pass {@code true} to enable
     *            out-of-lexicon words, pass {@code false} to disable them.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void setEnableOutOfLexicon(boolean state)
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        if (state)
            value.set(1);
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_ENABLE_OUT_OF_LEXICON.getValue(), new Pointer(value));
    }

    /**
     * Sets whether the recognizer must accept rotated text input or not.
     * 
     * @param state
     *            The value to set for enabling or disabling rotated text
     *            acceptance.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     */
    public final void setEnableRotatedText(boolean state)
        throws IllegalStateException
    {
        final UInt8 value = new UInt8();
        if (state)
            value.set(1);
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_ENABLE_ROTATED_TEXT.getValue(), new Pointer(value));
    }

    /**
     * Specifies the impact of glyph distortions on text recognition.
     * 
     * @param distortion
     *            The level of glyph distortion, between 0 and 255.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws IllegalArgumentException
     *             if the value of {@code distortion} is out of the 0...255
     *             range.
     */
    public final void setGlyphDistortion(short distortion)
        throws IllegalStateException, IllegalArgumentException
    {
        // The parameter is a short, so callers can pass anything from -32768 to 32767. Only 0 to
        // 255 fits the 8-bit native field; for example, 300 and -1 are both rejected here before
        // any value is written.
        if (distortion < 0 || distortion > 255)
            throw new IllegalArgumentException("invalid distortion: must lie in the 0...255 range");

        final UInt8 value = new UInt8();
        // The value is known to be between 0 and 255 here, so it fits the 8-bit field exactly.
        value.set(distortion);
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_GLYPH_DISTORTION.getValue(), new Pointer(value));
    }

    /**
     * Configures the overridden accentuation scheme.
     * 
     * @param scheme
     *            The accentuation scheme to apply.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws NullPointerException
     *             if {@code scheme} is {@code null}.
     */
    public final void setOverrideAccentuationScheme(AccentuationScheme scheme)
        throws IllegalStateException, NullPointerException
    {
        // The scheme is checked before scheme.getValue() is called, so null gets this message
        // rather than a bare dereference failure.
        Objects.requireNonNull(scheme, "invalid accentuation scheme: null is not allowed");

        final UInt32 value = new UInt32();
        // The enum's numeric value is stored as an unsigned 32-bit number, the same width
        // getOverrideAccentuationScheme reads back.
        value.set(scheme.getValue());
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME.getValue(), new Pointer(value));
    }

    /**
     * Configures the overridden casing scheme.
     * 
     * @param scheme
     *            The casing scheme to apply.
     * 
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws NullPointerException
     *             if {@code scheme} is {@code null}.
     */
    public final void setOverrideCasingScheme(CasingScheme scheme)
        throws IllegalStateException, NullPointerException
    {
        // The scheme is checked before scheme.getValue() is called, so null gets this message.
        Objects.requireNonNull(scheme, "invalid casing scheme: null is not allowed");

        final UInt32 value = new UInt32();
        // The value is stored as 32 bits, matching the width read by getOverrideCasingScheme.
        value.set(scheme.getValue());
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_OVERRIDE_CASING_SCHEME.getValue(), new Pointer(value));
    }

    /**
     * Sets the speed/quality compromise of this recognizer.
     * 
     * @param compromise
     *            The speed/quality compromise to choose for this recognizer.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws NullPointerException
     *             if {@code compromise} is {@code null}.
     */
    public final void setSpeedQualityCompromise(SpeedQualityCompromise compromise)
        throws IllegalStateException, NullPointerException
    {
        // The compromise is checked before compromise.getValue() is called, so null gets this
        // message.
        Objects.requireNonNull(compromise, "invalid compromise: null is not allowed");

        final UInt8 value = new UInt8();
        // The compromise value is stored in 8 bits, the same width the getter reads back before
        // handing it to SpeedQualityCompromise.make.
        value.set(compromise.getValue());
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_HANDWRITINGCONTEXT_PROP.VO_SPEED_QUALITY_COMPROMISE.getValue(), new Pointer(value));
    }

    /**
     * Specifies the impact of spelling errors on text recognition.
     * 
     * @param distortion
     *            The level of spelling distortion, between 0 and 255.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws IllegalArgumentException
     *             if the value of {@code distortion} is out of the 0...255
     *             range.
     */
    public final void setSpellingDistortion(short distortion)
        throws IllegalStateException, IllegalArgumentException
    {
        // This applies the same 0 to 255 limit as glyph distortion, because the value is stored in
        // the same 8-bit unsigned width.
        if (distortion < 0 || distortion > 255)
            throw new IllegalArgumentException("invalid distortion: must lie in the 0...255 range");

        final UInt8 value = new UInt8();
        // The value is known to be between 0 and 255 here, so it fits the 8-bit field exactly.
        value.set(distortion);
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_SPELLING_DISTORTION.getValue(), new Pointer(value));
    }

    /**
     * Sets the size of the internal text candidate list.
     * 
     * @param size
     *            The size of the internal candidate list. The expected minimum
     *            is 1, and the maximum is 20.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws IllegalArgumentException
     *             if the value of {@code size} is out of the expected range.
     */
    public final void setTextCandidateListSize(int size)
        throws IllegalStateException, IllegalArgumentException
    {
        if (size < 1)
            throw new IllegalArgumentException("invalid size: must be >= 1");

        if (size > 20)
            throw new IllegalArgumentException("invalid size: must be <= 20");

        final UInt32 value = new UInt32();
        // The value has already been checked to lie between 1 and 20 before it is written.
        value.set(size);
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));
    }

    /**
     * Sets the size of the internal word candidate list.
     * 
     * @param size
     *            The size of the internal candidate list. The expected minimum
     *            is 1, and the maximum is 20.
     * @throws IllegalStateException
     *             if the parent engine is closed.
     * @throws IllegalArgumentException
     *             if the value of {@code size} is out of the expected range.
     */
    public final void setWordCandidateListSize(int size)
        throws IllegalStateException, IllegalArgumentException
    {
        if (size < 1)
            throw new IllegalArgumentException("invalid size: must be >= 1");

        if (size > 20)
            throw new IllegalArgumentException("invalid size: must be <= 20");

        final UInt32 value = new UInt32();
        // The value has already been checked to lie between 1 and 20 before it is written.
        value.set(size);
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(),
                VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));
    }
}
