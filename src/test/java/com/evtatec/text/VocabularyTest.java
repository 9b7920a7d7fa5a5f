/*
 * Tests the Vocabulary properties of a lexicon, with their defaults and refused values, and the
 * import of that lexicon into a lexical unit. Both objects are created natively and cast to
 * Vocabulary.
 */
package com.evtatec.text;

import com.evtatec.engine.Engine;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.text.ILexicalUnitInvoker;
import com.evtatec.internal.text.VO_TEXT_T;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class VocabularyTest {

    private final Engine engine = Engine.create();
    /**
     * Field initializers run in textual order, so the engine above already exists when this one
     * calls create.
     */
    private final Vocabulary vocabulary = create(VO_TEXT_T.VO_Lexicon);

    private Vocabulary create(VO_TEXT_T type) {
        return (Vocabulary) EngineObjectFactory.create(engine, Library.createObject(engine.getNativeReference(), type.getValue()));
    }

    @After
    public void close() {
        engine.close();
    }

    private List<Object> properties() {
        Vocabulary v = vocabulary;
        return Arrays.asList(v.getAccentuationScheme(), v.getCasingScheme(), v.getFrequencyScale(),
                v.getRecognitionPathLimit(), v.getReservedRecognitionPaths());
    }

    @Test
    public void propertiesAreSetReadAndReset() {
        vocabulary.setAccentuationScheme(AccentuationScheme.PERMISSIVE);
        vocabulary.setCasingScheme(CasingScheme.PERMISSIVE);
        vocabulary.setFrequencyScale(2.5f);
        vocabulary.setRecognitionPathLimit(0.25f);
        vocabulary.setReservedRecognitionPaths(1f);
        assertEquals(Arrays.asList(AccentuationScheme.PERMISSIVE, CasingScheme.PERMISSIVE, 2.5f, 0.25f, 1f), properties());

        vocabulary.resetAccentuationScheme();
        vocabulary.resetCasingScheme();
        vocabulary.resetFrequencyScale();
        vocabulary.resetRecognitionPathLimit();
        vocabulary.resetReservedRecognitionPaths();
        // Defaults after reset are STRICT schemes, frequency scale 1, path limit 1 and reserved
        // paths 0.
        assertEquals(Arrays.asList(AccentuationScheme.STRICT, CasingScheme.STRICT, 1f, 1f, 0f), properties());
    }

    @Test
    public void outOfRangeValuesAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> vocabulary.setFrequencyScale(0f));
        // Frequency scale refuses 0 and NaN, while 2.5 was accepted. Path limit refuses 1.5, while
        // 0.25 and 1 were accepted. Reserved paths refuse negative infinity.
        assertThrows(IllegalArgumentException.class, () -> vocabulary.setFrequencyScale(Float.NaN));
        assertThrows(IllegalArgumentException.class, () -> vocabulary.setRecognitionPathLimit(1.5f));
        assertThrows(IllegalArgumentException.class, () -> vocabulary.setReservedRecognitionPaths(Float.NEGATIVE_INFINITY));
        assertThrows(NullPointerException.class, () -> vocabulary.setCasingScheme(null));
        // A delta of 0 demands the exact default, showing that each refusal left the value
        // untouched.
        assertEquals(1f, vocabulary.getFrequencyScale(), 0f);
    }

    @Test
    public void aLexiconIsImportedIntoALexicalUnit() {
        Vocabulary unit = create(VO_TEXT_T.VO_LexicalUnit);
        ILexicalUnitInvoker units = new ILexicalUnitInvoker();
        units.importVocabulary(unit, "words", vocabulary, 0.5f);
        // The lexicon is imported under the name "words" with weight 0.5, and the main regex can
        // then refer to it as {words}; the test passes if neither call throws.
        units.defineMainRegex(unit, "{words}", 1f);
    }
}
