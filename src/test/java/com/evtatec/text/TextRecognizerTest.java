/*
 * Tests a TextRecognizer on a fresh engine per test. It covers its twelve tunable properties with
 * their ranges and defaults, attaching and detaching knowledge objects, refusal of use after the
 * engine closes, and which objects process accepts.
 */
package com.evtatec.text;

import com.evtatec.document.ContentField;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.InvalidObjectException;
import com.evtatec.engine.InvalidOperationException;
import com.evtatec.internal.document.VO_DOCUMENT_T;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.text.VO_TEXT_T;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class TextRecognizerTest {

    private final Engine engine = Engine.create();
    private final TextRecognizer recognizer = TextRecognizer.create(engine);

    @After
    public void close() {
        engine.close();
    }

    private EngineObject create(TypeSafeEnum type) {
        return EngineObjectFactory.create(engine, Library.createObject(engine.getNativeReference(), type.getValue()));
    }

    /**
     * Reads all twelve properties in a fixed order so that one list comparison checks them
     * together; the expected lists in the tests follow the same order.
     */
    private List<Object> properties() {
        TextRecognizer r = recognizer;
        return Arrays.asList(r.getCharacterCandidateListSize(), r.getTextCandidateListSize(), r.getWordCandidateListSize(),
                r.getDiscardAccentuationVariations(), r.getDiscardCaseVariations(), r.getEnableOutOfLExicon(),
                r.getEnableRotatedText(), r.getGlyphDistortion(), r.getSpellingDistortion(),
                r.getOverrideAccentuationScheme(), r.getOverrideCasingScheme(), r.getSpeedQualityCompromise());
    }

    @Test
    public void propertiesAreSetReadAndReset() {
        TextRecognizer r = recognizer;
        r.setCharacterCandidateListSize(5);
        r.setTextCandidateListSize(20);
        r.setWordCandidateListSize(1);
        r.setDiscardAccentuationVariations(true);
        r.setDiscardCaseVariations(true);
        r.setEnableOutOfLexicon(true);
        r.setEnableRotatedText(true);
        // Setting the same property twice keeps the last value, so rotated text reads back false.
        r.setEnableRotatedText(false);
        r.setGlyphDistortion((short) 200);
        r.setSpellingDistortion((short) 255);
        r.setOverrideAccentuationScheme(AccentuationScheme.PERMISSIVE);
        r.setOverrideCasingScheme(CasingScheme.PERMISSIVE);
        // Two compromises made from the same value compare equal, which the list comparison below
        // relies on.
        r.setSpeedQualityCompromise(SpeedQualityCompromise.make((short) 40));
        assertEquals(Arrays.asList(5, 20, 1, true, true, true, false, (short) 200, (short) 255,
                AccentuationScheme.PERMISSIVE, CasingScheme.PERMISSIVE, SpeedQualityCompromise.make((short) 40)), properties());

        r.resetCharacterCandidateListSize();
        r.resetTextCandidateListSize();
        r.resetWordCandidateListSize();
        r.resetDiscardAccentuationVariations();
        r.resetDiscardCaseVariations();
        r.resetEnableOutOfLexicon();
        r.resetEnableRotatedText();
        r.resetGlyphDistortion();
        r.resetSpellingDistortion();
        r.resetOverrideAccentuationScheme();
        r.resetOverrideCasingScheme();
        r.resetSpeedQualityCompromise();
        // Each reset restores the default: candidate list sizes of 2, flags false, distortions 0,
        // STRICT schemes and the BALANCED compromise.
        assertEquals(Arrays.asList(2, 2, 2, false, false, false, false, (short) 0, (short) 0,
                AccentuationScheme.STRICT, CasingScheme.STRICT, SpeedQualityCompromise.BALANCED), properties());
    }

    @Test
    public void outOfRangeValuesAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> recognizer.setCharacterCandidateListSize(0));
        // Refused here are character list size 0, word list size 21 and glyph distortion 256.
        // Accepted above were sizes 1, 5 and 20 and distortions 200 and 255.
        assertThrows(IllegalArgumentException.class, () -> recognizer.setWordCandidateListSize(21));
        assertThrows(IllegalArgumentException.class, () -> recognizer.setGlyphDistortion((short) 256));
        assertThrows(IllegalArgumentException.class, () -> SpeedQualityCompromise.make((short) 300));
        assertThrows(NullPointerException.class, () -> recognizer.setOverrideCasingScheme(null));
        // A refused value leaves the property at its default.
        assertEquals(Arrays.asList(2, 0), Arrays.asList(recognizer.getCharacterCandidateListSize(), (int) recognizer.getGlyphDistortion()));
    }

    @Test
    public void knowledgeIsAttachedListedAndDetached() {
        EngineObject lexicon = create(VO_TEXT_T.VO_Lexicon);
        EngineObject subset = create(VO_TEXT_T.VO_SubsetKnowledge);
        recognizer.attach(lexicon);
        recognizer.attach(subset);
        assertEquals(2, recognizer.getAttachedCount());
        // Attachments are indexed from 0 in attach order. The entry comes back wrapped as
        // LinguisticKnowledge, so it is compared by native reference.
        EngineObject second = recognizer.getAttachedAt(1);
        assertTrue(second instanceof LinguisticKnowledge);
        assertEquals(subset.getNativeReference(), second.getNativeReference());

        recognizer.detach(lexicon);
        assertEquals(1, recognizer.getAttachedCount());
        // Detaching the first entry moves the remaining one down to index 0.
        assertEquals(subset.getNativeReference(), recognizer.getAttachedAt(0).getNativeReference());
    }

    @Test
    public void attachAndDetachRefusals() {
        EngineObject lexicon = create(VO_TEXT_T.VO_Lexicon);
        recognizer.attach(lexicon);
        // Attaching the same object twice is an invalid operation, while attaching a non-knowledge
        // object, or one from another engine, is an invalid object.
        assertThrows(InvalidOperationException.class, () -> recognizer.attach(lexicon));
        assertThrows(InvalidObjectException.class, () -> recognizer.attach(TextRecognizer.create(engine)));
        assertThrows(IndexOutOfBoundsException.class, () -> recognizer.getAttachedAt(1));
        // The other engine is closed by try-with-resources once the check is done.
        try (Engine other = Engine.create()) {
            assertThrows(InvalidObjectException.class, () -> recognizer.attach(TextRecognizer.create(other)));
        }
        recognizer.detach(lexicon);
        // Detaching an object that is no longer attached is refused the same way as a double
        // attach.
        assertThrows(InvalidOperationException.class, () -> recognizer.detach(lexicon));
    }

    @Test
    public void closedEngineRefusesItsObjects() {
        engine.close();
        // Both using an existing object and creating a new one on a closed engine raise
        // IllegalStateException.
        assertThrows(IllegalStateException.class, recognizer::getTextCandidateListSize);
        assertThrows(IllegalStateException.class, () -> TextRecognizer.create(engine));
    }

    @Test
    public void processTakesContentFieldsOnly() {
        EngineObject field = create(VO_DOCUMENT_T.VO_ContentField);
        // The factory wraps a content-field handle as a ContentField. process refuses a lexicon
        // with InvalidObjectException but takes the field.
        assertTrue(field instanceof ContentField);
        assertThrows(InvalidObjectException.class, () -> recognizer.process(create(VO_TEXT_T.VO_Lexicon)));
        // The engine itself refuses a recognizer with no knowledge attached.
        assertThrows(IllegalStateException.class, () -> recognizer.process(field));
        recognizer.attach(create(VO_TEXT_T.VO_Lexicon));
        // With a lexicon attached, process on the field completes without an exception.
        recognizer.process(field);
    }
}
