/*
 * STAND-IN for the native handwriting-recognition engine of the com.evtatec binding. It replaces
 * the native core that com.evtatec.internal.engine.Library reaches through JNI, which can't be
 * had. Plain Java, with the static methods the binding calls: it keeps engines and their objects
 * in tables by reference, each object with its type, the interfaces of that type and its
 * properties, and does the bookkeeping work of the interfaces behind those tables (attached items,
 * lexicon words and word iterators, lexical-unit regular expressions, subset-knowledge characters,
 * configuration bundles, environment variables, configurer messages). It does NOT recognise
 * handwriting: processing a content field checks the call and leaves the field as it is, and no
 * recognition result, candidate, segment or tag is ever made. Strings are UTF-8 only (no Charset
 * objects); there are no certificates.
 *
 * Configuration bundles: a bundle NAME is the file NAME.conf in a folder of the search path (the
 * folder added last is searched first). In it, a line "configuration CONF [generic|text]" starts
 * the configuration CONF of that type (generic when left out); the lines up to the next such line
 * are its script. Script lines: "set PROPERTY VALUE", "reset PROPERTY", blank, or "# comment";
 * ${VAR} is replaced by the configuration manager's environment variable VAR. PROPERTY is the name
 * of a property of the configured object as its Java getter names it (TextCandidateListSize,
 * EnableOutOfLexicon, FrequencyScale, ...); VALUE is a number (booleans 0/1, schemes by their
 * value). The first faulty line stops the script with IllegalArgumentException; through a
 * Configurer, the error is also kept in its messages.
 */
package com.evtatec.internal.engine;

import com.evtatec.configurationmanager.ConfigurationType;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.internal.configurationmanager.VO_CONFIGURATIONMANAGER_I;
import com.evtatec.internal.configurationmanager.VO_CONFIGURATIONMANAGER_T;
import com.evtatec.internal.document.VO_DOCUMENT_I;
import com.evtatec.internal.document.VO_DOCUMENT_T;
import com.evtatec.internal.text.VO_HANDWRITINGCONTEXT_PROP;
import com.evtatec.internal.text.VO_RECOGNIZER_PROP;
import com.evtatec.internal.text.VO_TEXT_ERR;
import com.evtatec.internal.text.VO_TEXT_I;
import com.evtatec.internal.text.VO_TEXT_T;
import com.evtatec.internal.text.VO_VOCABULARY_PROP;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evtatec.internal.engine.VO_ENGINE_ERR.*;

public final class Library {

    private Library() {
    }

    // ---- types: base type, whether callers may create them, interfaces, properties ----

    private static final int ABSTRACT = 0, MADE_BY_ENGINE = 1, CREATABLE = 2;

    private static final class Property {
        final int id;
        final String name;
        final Class<?> width;
        final Number initial;
        final double min, max;

        Property(int id, String name, Class<?> width, Number initial, double min, double max) {
            this.id = id;
            this.name = name;
            this.width = width;
            this.initial = initial;
            this.min = min;
            this.max = max;
        }
    }

    private static final class Type {
        final Integer base;
        final int kind;
        final Set<Integer> interfaces = new HashSet<>();
        final Map<Integer, Property> properties = new LinkedHashMap<>();

        Type(Integer base, int kind) {
            this.base = base;
            this.kind = kind;
        }
    }

    private static final Map<Integer, Type> TYPES = new HashMap<>();

    private static Type type(TypeSafeEnum id, TypeSafeEnum base, int kind, TypeSafeEnum... interfaces) {
        Type type = new Type(base == null ? null : base.getValue(), kind);
        for (TypeSafeEnum i : interfaces) {
            type.interfaces.add(i.getValue());
        }
        TYPES.put(id.getValue(), type);
        return type;
    }

    private static void property(Type type, TypeSafeEnum id, String name, Class<?> width, Number initial, double min, double max) {
        type.properties.put(id.getValue(), new Property(id.getValue(), name, width, initial, min, max));
    }

    static {
        Type recognizer = type(VO_TEXT_T.VO_TextRecognizer, null, CREATABLE,
                VO_ENGINE_I.VO_IAttachTarget, VO_DOCUMENT_I.VO_IContentFieldProcessor);
        property(recognizer, VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE, "CharacterCandidateListSize", UInt32.class, 2L, 1, 20);
        property(recognizer, VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE, "TextCandidateListSize", UInt32.class, 2L, 1, 20);
        property(recognizer, VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE, "WordCandidateListSize", UInt32.class, 2L, 1, 20);
        property(recognizer, VO_RECOGNIZER_PROP.VO_DISCARD_ACCENTUATION_VARIATIONS, "DiscardAccentuationVariations", UInt8.class, 0, 0, 1);
        property(recognizer, VO_RECOGNIZER_PROP.VO_DISCARD_CASE_VARIATIONS, "DiscardCaseVariations", UInt8.class, 0, 0, 1);
        property(recognizer, VO_RECOGNIZER_PROP.VO_ENABLE_OUT_OF_LEXICON, "EnableOutOfLexicon", UInt8.class, 0, 0, 1);
        property(recognizer, VO_RECOGNIZER_PROP.VO_ENABLE_ROTATED_TEXT, "EnableRotatedText", UInt8.class, 0, 0, 1);
        property(recognizer, VO_RECOGNIZER_PROP.VO_GLYPH_DISTORTION, "GlyphDistortion", UInt8.class, 0, 0, 255);
        property(recognizer, VO_RECOGNIZER_PROP.VO_SPELLING_DISTORTION, "SpellingDistortion", UInt8.class, 0, 0, 255);
        property(recognizer, VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME, "OverrideAccentuationScheme", UInt32.class, 0L, 0, 1);
        property(recognizer, VO_RECOGNIZER_PROP.VO_OVERRIDE_CASING_SCHEME, "OverrideCasingScheme", UInt32.class, 0L, 0, 1);
        property(recognizer, VO_HANDWRITINGCONTEXT_PROP.VO_SPEED_QUALITY_COMPROMISE, "SpeedQualityCompromise", UInt8.class, 128, 0, 255);

        type(VO_TEXT_T.VO_LinguisticKnowledge, null, ABSTRACT);
        Type vocabulary = type(VO_TEXT_T.VO_Vocabulary, VO_TEXT_T.VO_LinguisticKnowledge, ABSTRACT);
        property(vocabulary, VO_VOCABULARY_PROP.VO_ACCENTUATION_SCHEME, "AccentuationScheme", UInt32.class, 0L, 0, 1);
        property(vocabulary, VO_VOCABULARY_PROP.VO_CASING_SCHEME, "CasingScheme", UInt32.class, 0L, 0, 1);
        property(vocabulary, VO_VOCABULARY_PROP.VO_FREQUENCY_SCALE, "FrequencyScale", Float32.class, 1f, Float.MIN_VALUE, Float.MAX_VALUE);
        property(vocabulary, VO_VOCABULARY_PROP.VO_RECOGNITION_PATH_LIMIT, "RecognitionPathLimit", Float32.class, 1f, 0, 1);
        property(vocabulary, VO_VOCABULARY_PROP.VO_RESERVED_RECOGNITION_PATHS, "ReservedRecognitionPaths", Float32.class, 0f, 0, 1);
        type(VO_TEXT_T.VO_Lexicon, VO_TEXT_T.VO_Vocabulary, CREATABLE, VO_TEXT_I.VO_ILexicon, VO_TEXT_I.VO_IDigitalTextMatcher);
        type(VO_TEXT_T.VO_LexicalUnit, VO_TEXT_T.VO_Vocabulary, CREATABLE, VO_TEXT_I.VO_ILexicalUnit);
        type(VO_TEXT_T.VO_SubsetKnowledge, VO_TEXT_T.VO_LinguisticKnowledge, CREATABLE,
                VO_TEXT_I.VO_ISubsetKnowledge, VO_TEXT_I.VO_IDigitalTextMatcher);
        type(VO_TEXT_T.VO_WordIterator, null, MADE_BY_ENGINE, VO_ENGINE_I.VO_IIterator, VO_TEXT_I.VO_IWordIterator);

        type(VO_DOCUMENT_T.VO_ContentField, null, CREATABLE);
        type(VO_CONFIGURATIONMANAGER_T.VO_ConfigurationManager, null, CREATABLE, VO_CONFIGURATIONMANAGER_I.VO_IConfigurationManager);
        type(VO_CONFIGURATIONMANAGER_T.VO_Configurer, null, MADE_BY_ENGINE, VO_CONFIGURATIONMANAGER_I.VO_IConfigurer);
    }

    private static boolean isA(int type, TypeSafeEnum base) {
        for (Integer t = type; t != null && TYPES.containsKey(t); t = TYPES.get(t).base) {
            if (t == base.getValue()) {
                return true;
            }
        }
        return false;
    }

    private static boolean implementsInterface(int type, int iface) {
        for (Integer t = type; t != null && TYPES.containsKey(t); t = TYPES.get(t).base) {
            if (TYPES.get(t).interfaces.contains(iface)) {
                return true;
            }
        }
        return false;
    }

    private static Property property(int type, int id) {
        for (Integer t = type; t != null && TYPES.containsKey(t); t = TYPES.get(t).base) {
            Property property = TYPES.get(t).properties.get(id);
            if (property != null) {
                return property;
            }
        }
        throw new Failure(VO_NO_SUCH_PROPERTY, "type " + type + " has no property " + id);
    }

    private static Property property(int type, String name) {
        for (Integer t = type; t != null && TYPES.containsKey(t); t = TYPES.get(t).base) {
            for (Property property : TYPES.get(t).properties.values()) {
                if (property.name.equals(name)) {
                    return property;
                }
            }
        }
        throw new Failure(VO_NO_SUCH_PROPERTY, "no property " + name);
    }

    // ---- engines and objects ----

    private static final class Obj {
        final int type;
        final Map<Integer, Number> properties = new HashMap<>();
        // attach target
        final List<Long> attached = new ArrayList<>();
        // lexicon
        final Set<String> words = new LinkedHashSet<>();
        // word iterator
        List<String> items;
        int position;
        // lexical unit: regular expressions and imported vocabularies, by name
        final Map<String, String> regexes = new HashMap<>();
        final Map<String, Long> imports = new HashMap<>();
        String mainRegex;
        // subset knowledge: the characters whose state differs from allEnabled
        boolean allEnabled = true;
        final Set<Integer> toggled = new HashSet<>();
        // configuration manager
        final List<File> searchPath = new ArrayList<>();
        final Map<String, String> env = new HashMap<>();
        // configurer
        long manager, configurable;
        final StringBuilder messages = new StringBuilder();

        Obj(int type) {
            this.type = type;
        }
    }

    private static final class EngineState {
        final Map<Long, Obj> objects = new HashMap<>();
        int errorCode;
        String errorMessage;
    }

    private static final Map<Long, EngineState> ENGINES = new HashMap<>();
    private static long nextReference = 1;

    /** An engine error on its way to the caller. */
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(TypeSafeEnum code, String message) {
            super(message, null, false, false);
            this.code = code.getValue();
        }
    }

    private static RuntimeException raise(Failure failure) {
        return ExceptionFactory.create(failure.code, failure.getMessage());
    }

    private static EngineState engine(long engine) {
        EngineState state = ENGINES.get(engine);
        if (state == null) {
            throw ExceptionFactory.create(VO_NO_SUCH_ENGINE.getValue(), "no engine " + engine);
        }
        return state;
    }

    private static Obj object(EngineState engine, long reference) {
        Obj object = engine.objects.get(reference);
        if (object == null) {
            throw new Failure(VO_NO_SUCH_OBJECT, "no object " + reference + " in this engine");
        }
        return object;
    }

    private static long add(EngineState engine, Obj object) {
        long reference = nextReference++;
        engine.objects.put(reference, object);
        return reference;
    }

    public static synchronized long createEngine() {
        long reference = nextReference++;
        ENGINES.put(reference, new EngineState());
        return reference;
    }

    /** Drops the engine and all its objects. */
    public static synchronized void destroyEngine(long engine) {
        ENGINES.remove(engine);
    }

    public static synchronized long createObject(long engine, int type) {
        EngineState state = engine(engine);
        Type t = TYPES.get(type);
        if (t == null) {
            throw ExceptionFactory.create(VO_NO_SUCH_TYPE.getValue(), "no type " + type);
        }
        if (t.kind == ABSTRACT) {
            throw ExceptionFactory.create(VO_TYPE_NOT_CONCRETE.getValue(), "type " + type + " is abstract");
        }
        if (t.kind == MADE_BY_ENGINE) {
            throw ExceptionFactory.create(VO_NO_SUCH_CONSTRUCTOR.getValue(), "objects of type " + type + " are made by the engine only");
        }
        return add(state, new Obj(type));
    }

    public static synchronized int getType(long engine, long reference) {
        try {
            return object(engine(engine), reference).type;
        } catch (Failure failure) {
            throw raise(failure);
        }
    }

    /** Whether {@code type} is {@code baseType} or derives from it; false for unknown types. */
    public static synchronized boolean isCompatible(long engine, int type, int baseType) {
        engine(engine);
        for (Integer t = type; t != null && TYPES.containsKey(t); t = TYPES.get(t).base) {
            if (t == baseType) {
                return true;
            }
        }
        return false;
    }

    /** The handle of an interface is its id; the function calls find the object in their target slot. */
    public static synchronized long getInterface(long engine, long target, int iface) {
        checkImplements(engine, target, iface);
        return iface;
    }

    public static synchronized void checkImplements(long engine, long target, int iface) {
        try {
            Obj object = object(engine(engine), target);
            if (!implementsInterface(object.type, iface)) {
                throw new Failure(VO_NO_SUCH_INTERFACE, "type " + object.type + " does not implement interface " + iface);
            }
        } catch (Failure failure) {
            throw raise(failure);
        }
    }

    public static void checkEngine(EngineObject a, EngineObject b) {
        if (a.getEngine() != b.getEngine()) {
            throw new InvalidObjectException("invalid object: belongs to another engine");
        }
    }

    /** Throws the exception of the engine's last error, and clears it. */
    public static synchronized void getError(long engine) {
        EngineState state = engine(engine);
        int code = state.errorCode;
        String message = state.errorMessage;
        state.errorCode = 0;
        state.errorMessage = null;
        if (code == 0) {
            throw ExceptionFactory.create(VO_INTERNAL_ERROR.getValue(), "a call failed without recording an error");
        }
        throw ExceptionFactory.create(code, message);
    }

    // ---- properties ----

    public static synchronized void getProperty(long engine, long target, int id, Pointer value) {
        try {
            Obj object = object(engine(engine), target);
            Property property = property(object.type, id);
            checkWidth(property, value);
            Number current = object.properties.getOrDefault(id, property.initial);
            if (value.value instanceof UInt32) {
                ((UInt32) value.value).set(current.longValue());
            } else if (value.value instanceof UInt8) {
                ((UInt8) value.value).set(current.intValue());
            } else {
                ((Float32) value.value).set(current.floatValue());
            }
        } catch (Failure failure) {
            throw raise(failure);
        }
    }

    /** Pointer.NULL restores the default. */
    public static synchronized void setProperty(long engine, long target, int id, Pointer value) {
        try {
            Obj object = object(engine(engine), target);
            Property property = property(object.type, id);
            if (value == Pointer.NULL) {
                object.properties.remove(id);
                return;
            }
            checkWidth(property, value);
            Number number = value.value instanceof UInt32 ? (Number) ((UInt32) value.value).get()
                    : value.value instanceof UInt8 ? (Number) (int) ((UInt8) value.value).get()
                    : (Number) ((Float32) value.value).get();
            object.properties.put(id, checkRange(property, number));
        } catch (Failure failure) {
            throw raise(failure);
        }
    }

    private static void checkWidth(Property property, Pointer value) {
        if (value == null || value.value == null || value.value.getClass() != property.width) {
            throw new Failure(VO_INVALID_ARGUMENT, "property " + property.name + " takes a " + property.width.getSimpleName());
        }
    }

    private static Number checkRange(Property property, Number value) {
        // The negated test also refuses NaN.
        if (!(value.doubleValue() >= property.min && value.doubleValue() <= property.max)) {
            throw new Failure(VO_INVALID_ARGUMENT, "invalid " + property.name + ": " + value + " is out of range");
        }
        return value;
    }

    // ---- interface functions ----

    public static synchronized boolean invokeBooleanInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
        Object result = invoke(engine, iface, function, parameters);
        return result != null && (Boolean) result;
    }

    public static synchronized int invokeIntInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
        Object result = invoke(engine, iface, function, parameters);
        return result == null ? -1 : (Integer) result;
    }

    public static synchronized float invokeFloatInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
        Object result = invoke(engine, iface, function, parameters);
        return result == null ? -1f : (Float) result;
    }

    public static synchronized long invokePointerInterfaceFunction(long engine, long iface, int function, ParameterList parameters) {
        Object result = invoke(engine, iface, function, parameters);
        return result == null ? 0 : (Long) result;
    }

    /** Runs one function; a failure is recorded as the engine's last error and gives null. */
    private static Object invoke(long engine, long iface, int function, ParameterList parameters) {
        EngineState state = engine(engine);
        try {
            Obj target = object(state, reference(parameters, "target"));
            if (!implementsInterface(target.type, (int) iface)) {
                throw new Failure(VO_NO_SUCH_INTERFACE, "type " + target.type + " does not implement interface " + iface);
            }
            Object result = dispatch(state, target, (int) iface, function, parameters);
            if (result == null) {
                throw new Failure(VO_INVALID_OPERATION, "function " + function + " of interface " + iface + " is not available in this stand-in");
            }
            return result;
        } catch (Failure failure) {
            state.errorCode = failure.code;
            state.errorMessage = failure.getMessage();
            return null;
        }
    }

    private static Object dispatch(EngineState engine, Obj target, int iface, int function, ParameterList p) {
        if (iface == VO_ENGINE_I.VO_IAttachTarget.getValue()) {
            return attachTarget(engine, target, function, p);
        }
        if (iface == VO_ENGINE_I.VO_IIterator.getValue() || iface == VO_TEXT_I.VO_IWordIterator.getValue() && function < 2) {
            return iterator(target, function);
        }
        if (iface == VO_TEXT_I.VO_IWordIterator.getValue() && function == 2) {
            atEnd(target);
            write(p, "string", target.items.get(target.position));
            return true;
        }
        if (iface == VO_TEXT_I.VO_ILexicon.getValue()) {
            if (function == 0) {
                target.words.add(text(p, "string"));
                return true;
            }
            if (function == 1) {
                Obj iterator = new Obj(VO_TEXT_T.VO_WordIterator.getValue());
                iterator.items = new ArrayList<>(target.words);
                return add(engine, iterator);
            }
        }
        if (iface == VO_TEXT_I.VO_IDigitalTextMatcher.getValue() && function == 0) {
            String string = text(p, "string");
            boolean matches = isA(target.type, VO_TEXT_T.VO_Lexicon) ? target.words.contains(string)
                    : string.codePoints().allMatch(c -> enabled(target, c));
            return matches ? 1 : 0;
        }
        if (iface == VO_TEXT_I.VO_ILexicalUnit.getValue()) {
            return lexicalUnit(engine, target, function, p);
        }
        if (iface == VO_TEXT_I.VO_ISubsetKnowledge.getValue()) {
            return subsetKnowledge(engine, target, function, p);
        }
        if (iface == VO_DOCUMENT_I.VO_IContentFieldProcessor.getValue() && function == 0) {
            Obj field = object(engine, reference(p, "field"));
            if (!isA(field.type, VO_DOCUMENT_T.VO_ContentField)) {
                throw new Failure(VO_INVALID_OBJECT, "invalid field: not a content field");
            }
            if (target.attached.isEmpty()) {
                throw new Failure(VO_INVALID_STATE, "the recognizer has no linguistic knowledge attached");
            }
            // Nothing is recognised here: the field is left as it is.
            return true;
        }
        if (iface == VO_CONFIGURATIONMANAGER_I.VO_IConfigurationManager.getValue()) {
            return configurationManager(engine, target, function, p);
        }
        if (iface == VO_CONFIGURATIONMANAGER_I.VO_IConfigurer.getValue()) {
            return configurer(engine, target, function, p);
        }
        return null;
    }

    private static Object attachTarget(EngineState engine, Obj target, int function, ParameterList p) {
        switch (function) {
            case 0: {
                long item = reference(p, "item");
                if (!isA(object(engine, item).type, VO_TEXT_T.VO_LinguisticKnowledge)) {
                    throw new Failure(VO_INVALID_OBJECT, "invalid item: only linguistic knowledge can be attached");
                }
                if (target.attached.contains(item)) {
                    throw new Failure(VO_INVALID_OPERATION, "the item is already attached");
                }
                return target.attached.add(item);
            }
            case 1: {
                long item = reference(p, "item");
                object(engine, item);
                if (!target.attached.remove(Long.valueOf(item))) {
                    throw new Failure(VO_INVALID_OPERATION, "the item is not attached");
                }
                return true;
            }
            case 2: {
                int index = ((ParameterList.Int32) slot(p, "index")).value;
                if (index < 0 || index >= target.attached.size()) {
                    throw new Failure(VO_INDEX_OUT_OF_BOUNDS, "invalid index " + index + ": " + target.attached.size() + " items attached");
                }
                return target.attached.get(index);
            }
            case 3:
                return target.attached.size();
            default:
                return null;
        }
    }

    private static Object iterator(Obj iterator, int function) {
        if (function == 0) {
            return iterator.position >= iterator.items.size() ? 1 : 0;
        }
        atEnd(iterator);
        iterator.position++;
        return true;
    }

    private static void atEnd(Obj iterator) {
        if (iterator.position >= iterator.items.size()) {
            throw new Failure(VO_NO_SUCH_ELEMENT, "the iterator is at its end");
        }
    }

    private static Object lexicalUnit(EngineState engine, Obj unit, int function, ParameterList p) {
        switch (function) {
            case 0: {
                String name = text(p, "name");
                String regex = text(p, "regex");
                checkRegex(unit, regex);
                unit.regexes.put(name, regex);
                return true;
            }
            case 1:
                unit.mainRegex = checkRegex(unit, text(p, "regex"));
                return true;
            case 2: {
                String name = text(p, "name");
                long vocabulary = reference(p, "vocabulary");
                if (!isA(object(engine, vocabulary).type, VO_TEXT_T.VO_Vocabulary)) {
                    throw new Failure(VO_INVALID_OBJECT, "invalid vocabulary: not a vocabulary");
                }
                unit.imports.put(name, vocabulary);
                return true;
            }
            default:
                return null;
        }
    }

    /**
     * The regular expressions of a lexical unit: \ escapes the next character, [...] is a set,
     * (...) a sub-expression and {name} refers to a regular expression or vocabulary of the unit
     * defined before.
     */
    private static String checkRegex(Obj unit, String regex) {
        int depth = 0;
        for (int i = 0; i < regex.length(); i++) {
            char c = regex.charAt(i);
            if (c < 0x20 || c == ']' || c == '}') {
                throw new Failure(VO_TEXT_ERR.VO_REGEX_INVALID_CHARACTER, "invalid character at " + i + " in " + regex);
            } else if (c == '\\') {
                if (++i == regex.length()) {
                    throw new Failure(VO_TEXT_ERR.VO_REGEX_TRAILING_ESCAPE, "trailing escape in " + regex);
                }
            } else if (c == '[') {
                int end = i + 1;
                while (end < regex.length() && regex.charAt(end) != ']') {
                    end += regex.charAt(end) == '\\' ? 2 : 1;
                }
                if (end >= regex.length()) {
                    throw new Failure(VO_TEXT_ERR.VO_REGEX_UNMATCHED_OPEN_SET, "unclosed set at " + i + " in " + regex);
                }
                i = end;
            } else if (c == '{') {
                int end = regex.indexOf('}', i);
                if (end < 0) {
                    throw new Failure(VO_TEXT_ERR.VO_REGEX_UNMATCHED_OPEN_REF, "unclosed reference at " + i + " in " + regex);
                }
                String name = regex.substring(i + 1, end);
                if (!unit.regexes.containsKey(name) && !unit.imports.containsKey(name)) {
                    throw new Failure(VO_TEXT_ERR.VO_REGEX_INVALID_REFERENCE, "undefined reference {" + name + "} in " + regex);
                }
                i = end;
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && --depth < 0) {
                break;
            }
        }
        if (depth != 0) {
            throw new Failure(VO_TEXT_ERR.VO_REGEX_SUBEXP_IMBALANCE, "unbalanced parentheses in " + regex);
        }
        return regex;
    }

    private static Object subsetKnowledge(EngineState engine, Obj subset, int function, ParameterList p) {
        if (function == 0 || function == 1) {
            subset.allEnabled = function == 1;
            subset.toggled.clear();
            return true;
        }
        if (function < 2 || function > 5) {
            return null;
        }
        int[] characters = text(p, "string").codePoints().toArray();
        // 4 and 5 take one character, 2 and 3 any number; odd functions enable.
        if (function >= 4 && characters.length != 1) {
            throw new Failure(VO_INVALID_ARGUMENT, "invalid character: must be exactly one character");
        }
        for (int c : characters) {
            if ((function % 2 == 1) == subset.allEnabled) {
                subset.toggled.remove(c);
            } else {
                subset.toggled.add(c);
            }
        }
        return true;
    }

    private static boolean enabled(Obj subset, int character) {
        return subset.allEnabled != subset.toggled.contains(character);
    }

    // ---- configuration manager and configurer ----

    private static Object configurationManager(EngineState engine, Obj manager, int function, ParameterList p) {
        switch (function) {
            case 0: {
                File directory = new File(text(p, "directory"));
                if (!directory.isDirectory()) {
                    throw new Failure(VO_INVALID_ARGUMENT, "invalid directory name: " + directory + " is not a directory");
                }
                manager.searchPath.remove(directory);
                manager.searchPath.add(0, directory);
                return true;
            }
            case 1:
                manager.searchPath.clear();
                return true;
            case 2: {
                Set<String> bundles = new LinkedHashSet<>();
                for (File directory : manager.searchPath) {
                    String[] names = directory.list((dir, name) -> name.endsWith(".conf"));
                    Arrays.sort(names);
                    for (String name : names) {
                        bundles.add(name.substring(0, name.length() - ".conf".length()));
                    }
                }
                write(p, "string", String.join("\0", bundles));
                return true;
            }
            case 3:
                write(p, "string", String.join("\0", bundle(manager, text(p, "bundle")).keySet()));
                return true;
            case 4:
                write(p, "string", configuration(engine, manager, p)[1]);
                return true;
            case 5: {
                String type = configuration(engine, manager, p)[0];
                if (type.equals("generic")) {
                    return ConfigurationType.GENERIC.getValue();
                }
                if (type.equals("text")) {
                    return ConfigurationType.TEXT.getValue();
                }
                throw new Failure(VO_INVALID_ARGUMENT, "unknown configuration type " + type);
            }
            case 6: {
                String[] configuration = configuration(engine, manager, p);
                run(manager, configurable(engine, reference(p, "configurable")), configuration[1],
                        text(p, "bundle") + "/" + text(p, "configuration"), null);
                return true;
            }
            case 7: {
                long configurable = reference(p, "configurable");
                configurable(engine, configurable);
                Obj configurer = new Obj(VO_CONFIGURATIONMANAGER_T.VO_Configurer.getValue());
                configurer.manager = reference(p, "target");
                configurer.configurable = configurable;
                return add(engine, configurer);
            }
            case 8: {
                String value = manager.env.get(text(p, "name"));
                if (value == null) {
                    return 0;
                }
                write(p, "value", value);
                return 1;
            }
            case 9: {
                String name = text(p, "name");
                if (pointer(p, "value") == null) {
                    manager.env.remove(name);
                } else {
                    manager.env.put(name, text(p, "value"));
                }
                return true;
            }
            default:
                return null;
        }
    }

    private static Object configurer(EngineState engine, Obj configurer, int function, ParameterList p) {
        Obj manager = object(engine, configurer.manager);
        switch (function) {
            case 0: {
                String[] configuration;
                try {
                    configuration = configuration(engine, manager, p);
                } catch (Failure failure) {
                    configurer.messages.append("error: ").append(failure.getMessage()).append('\n');
                    throw failure;
                }
                run(manager, object(engine, configurer.configurable), configuration[1],
                        text(p, "bundle") + "/" + text(p, "configuration"), configurer.messages);
                return true;
            }
            case 1:
                run(manager, object(engine, configurer.configurable), text(p, "script"), "script", configurer.messages);
                return true;
            case 2:
                write(p, "string", configurer.messages.toString());
                return true;
            case 3:
                configurer.messages.setLength(0);
                return true;
            case 4:
                object(engine, configurer.configurable);
                return configurer.configurable;
            case 5:
                return configurer.manager;
            default:
                return null;
        }
    }

    /** An object is configurable when it has properties. */
    private static Obj configurable(EngineState engine, long reference) {
        Obj object = object(engine, reference);
        for (Integer t = object.type; t != null && TYPES.containsKey(t); t = TYPES.get(t).base) {
            if (!TYPES.get(t).properties.isEmpty()) {
                return object;
            }
        }
        throw new Failure(VO_INVALID_ARGUMENT, "invalid configurable: type " + object.type + " is not configurable");
    }

    /** {type, script} of the configuration named in the bundle and configuration slots. */
    private static String[] configuration(EngineState engine, Obj manager, ParameterList p) {
        String bundle = text(p, "bundle");
        String name = text(p, "configuration");
        String[] configuration = bundle(manager, bundle).get(name);
        if (configuration == null) {
            throw new Failure(VO_INVALID_ARGUMENT, "no configuration " + name + " in bundle " + bundle);
        }
        return configuration;
    }

    /** The configurations of a bundle, by name, as {type, script}. */
    private static Map<String, String[]> bundle(Obj manager, String bundle) {
        if (bundle.contains("/") || bundle.contains("\\")) {
            throw new Failure(VO_INVALID_ARGUMENT, "invalid bundle name: " + bundle);
        }
        for (File directory : manager.searchPath) {
            File file = new File(directory, bundle + ".conf");
            if (file.isFile()) {
                Map<String, StringBuilder> scripts = new LinkedHashMap<>();
                Map<String, String> types = new HashMap<>();
                StringBuilder script = null;
                try {
                    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                        String[] words = line.trim().split("\\s+");
                        if (line.startsWith("configuration ") && words.length >= 2) {
                            scripts.put(words[1], script = new StringBuilder());
                            types.put(words[1], words.length > 2 ? words[2] : "generic");
                        } else if (script != null) {
                            script.append(line.trim()).append('\n');
                        }
                    }
                } catch (IOException e) {
                    throw new Failure(VO_IO_FAILURE, "cannot read " + file + ": " + e.getMessage());
                }
                Map<String, String[]> configurations = new LinkedHashMap<>();
                scripts.forEach((name, text) -> configurations.put(name, new String[] {types.get(name), text.toString().strip()}));
                return configurations;
            }
        }
        throw new Failure(VO_INVALID_ARGUMENT, "no bundle " + bundle + " in the search path");
    }

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    /** Runs a script on an object; the first faulty line stops it. */
    private static void run(Obj manager, Obj configurable, String script, String origin, StringBuilder messages) {
        String[] lines = script.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            try {
                Matcher variables = VARIABLE.matcher(lines[i]);
                StringBuilder line = new StringBuilder();
                while (variables.find()) {
                    String value = manager.env.get(variables.group(1));
                    if (value == null) {
                        throw new Failure(VO_INVALID_ARGUMENT, "undefined variable " + variables.group(1));
                    }
                    variables.appendReplacement(line, Matcher.quoteReplacement(value));
                }
                variables.appendTail(line);
                String[] words = line.toString().trim().split("\\s+");
                if (words[0].isEmpty() || words[0].startsWith("#")) {
                    continue;
                }
                if (words[0].equals("set") && words.length == 3) {
                    Property property = property(configurable.type, words[1]);
                    Number value;
                    try {
                        value = property.width == Float32.class ? (Number) Float.parseFloat(words[2]) : (Number) Long.parseLong(words[2]);
                    } catch (NumberFormatException e) {
                        throw new Failure(VO_INVALID_ARGUMENT, "invalid " + property.name + ": " + words[2] + " is not a number");
                    }
                    configurable.properties.put(property.id, checkRange(property, value));
                } else if (words[0].equals("reset") && words.length == 2) {
                    configurable.properties.remove(property(configurable.type, words[1]).id);
                } else {
                    throw new Failure(VO_INVALID_ARGUMENT, "not a command: " + line.toString().trim());
                }
            } catch (Failure failure) {
                String message = origin + ":" + (i + 1) + ": " + failure.getMessage();
                if (messages != null) {
                    messages.append("error: ").append(message).append('\n');
                }
                throw new Failure(VO_INVALID_ARGUMENT, message);
            }
        }
    }

    // ---- parameter slots, read by name as the native side reads them ----

    private static Object slot(ParameterList parameters, String name) {
        try {
            Field field = parameters.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(parameters);
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static long reference(ParameterList parameters, String name) {
        ParameterList.OpaquePointer slot = (ParameterList.OpaquePointer) slot(parameters, name);
        return slot == null ? 0 : slot.value;
    }

    private static Object pointer(ParameterList parameters, String name) {
        ParameterList.Pointer slot = (ParameterList.Pointer) slot(parameters, name);
        return slot == null ? null : slot.value;
    }

    private static void checkCharset(ParameterList parameters) {
        if (reference(parameters, "charset") != 0) {
            throw new Failure(VO_INVALID_OBJECT, "invalid charset: only UTF-8 (no charset) is available in this stand-in");
        }
    }

    /** The string in a voString slot. */
    private static String text(ParameterList parameters, String name) {
        checkCharset(parameters);
        voString string = (voString) pointer(parameters, name);
        if (string == null) {
            throw new Failure(VO_INVALID_ARGUMENT, "missing string " + name);
        }
        int count = (int) string.byteCount.get();
        Int8 first = string.bytes.first;
        if (count == 0) {
            return "";
        }
        if (first == null || first.index + count > first.array.length) {
            throw new Failure(VO_INVALID_USER_BUFFER, "string " + name + " runs past its buffer");
        }
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = first.array[first.index + i].value;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Gives a string through a voString slot: its byte count when no buffer is set, else its bytes. */
    private static void write(ParameterList parameters, String name, String text) {
        checkCharset(parameters);
        voString string = (voString) pointer(parameters, name);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        Int8 first = string.bytes.first;
        if (first == null) {
            string.byteCount.set(bytes.length);
            return;
        }
        if (string.byteCount.get() < bytes.length || first.index + bytes.length > first.array.length) {
            throw new Failure(VO_INVALID_USER_BUFFER, "buffer too small: " + bytes.length + " bytes needed");
        }
        for (int i = 0; i < bytes.length; i++) {
            first.array[first.index + i].value = bytes[i];
        }
        string.byteCount.set(bytes.length);
    }
}
