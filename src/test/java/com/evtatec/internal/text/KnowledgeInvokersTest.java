/*
 * Tests the invoker classes that drive lexicon, lexical-unit and subset-knowledge objects created
 * directly in the native library. Each invoker takes its target object as an argument on every
 * call.
 */
package com.evtatec.internal.text;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.NoSuchInterfaceException;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.text.RegexInvalidCharacterException;
import com.evtatec.text.RegexInvalidReferenceException;
import com.evtatec.text.RegexSubExpImbalanceException;
import com.evtatec.text.RegexTrailingEscapeException;
import com.evtatec.text.RegexUnmatchedOpenRefException;
import com.evtatec.text.RegexUnmatchedOpenSetException;
import com.evtatec.text.WordIterator;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import static org.junit.Assert.*;

public class KnowledgeInvokersTest {

    private final Engine engine = Engine.create();

    @After
    public void close() {
        engine.close();
    }

    private EngineObject create(TypeSafeEnum type) {
        // Creates the native object from the type's numeric value and lets the factory wrap it in
        // the matching Java class.
        return EngineObjectFactory.create(engine, Library.createObject(engine.getNativeReference(), type.getValue()));
    }

    @Test
    public void lexiconWordsAreAddedAndReadBack() {
        EngineObject lexicon = create(VO_TEXT_T.VO_Lexicon);
        ILexiconInvoker lexicons = new ILexiconInvoker();
        lexicons.addWord(lexicon, "né");
        lexicons.addWord(lexicon, "hello");
        WordIterator words = lexicons.getWords(lexicon);
        IWordIteratorInvoker iterator = new IWordIteratorInvoker();
        List<String> read = new ArrayList<>();
        // The end is checked before each read, and words come back in the order they were added,
        // with the accented word intact; reading past the end throws NoSuchElementException.
        for (; !iterator.isAtEnd(words); iterator.next(words)) {
            read.add(iterator.get(words));
        }
        assertEquals(Arrays.asList("né", "hello"), read);
        assertThrows(NoSuchElementException.class, () -> iterator.get(words));
        assertThrows(IllegalArgumentException.class, () -> lexicons.addWord(lexicon, ""));
    }

    @Test
    public void regexesAreDefinedAndInvalidOnesRefused() {
        EngineObject unit = create(VO_TEXT_T.VO_LexicalUnit);
        ILexicalUnitInvoker units = new ILexicalUnitInvoker();
        units.defineRegex(unit, "digit", "[0-9]", 0.5f);
        // The main regex refers to the named regex "digit" in braces. "\\{" in Java source is the
        // regex \{, a literal brace that is not read as a reference.
        units.defineMainRegex(unit, "({digit}|\\{)+", 1f);

        // Kept in insertion order, and each assertion's message is the regex itself, so a failure
        // names the pattern that was wrongly handled.
        Map<String, Class<? extends Throwable>> invalid = new LinkedHashMap<>();
        invalid.put("{letter}", RegexInvalidReferenceException.class);
        invalid.put("(ab", RegexSubExpImbalanceException.class);
        invalid.put("[ab", RegexUnmatchedOpenSetException.class);
        invalid.put("ab\\", RegexTrailingEscapeException.class);
        // An opening brace with no closing one is an unmatched reference, unlike the escaped brace
        // accepted above.
        invalid.put("{digit", RegexUnmatchedOpenRefException.class);
        invalid.put("a]", RegexInvalidCharacterException.class);
        invalid.forEach((regex, refusal) -> assertThrows(regex, refusal, () -> units.defineRegex(unit, "r", regex, 0f)));
        // Weights of 1 and 0.5 were accepted above; 1.5 is refused.
        assertThrows(IllegalArgumentException.class, () -> units.defineMainRegex(unit, "a", 1.5f));
    }

    @Test
    public void subsetCharactersAreEnabledAndDisabled() {
        EngineObject subset = create(VO_TEXT_T.VO_SubsetKnowledge);
        ISubsetKnowledgeInvoker subsets = new ISubsetKnowledgeInvoker();
        IDigitalTextMatcherInvoker matcher = new IDigitalTextMatcherInvoker();
        subsets.disableAllCharacters(subset);
        subsets.enableCharacters(subset, "abc");
        subsets.enableCharacter(subset, "é");
        // After these four calls only a, c and é are enabled, so "caé" matches and "ab" fails on
        // b.
        subsets.disableCharacter(subset, "b");
        assertTrue(matcher.matches(subset, "caé"));
        assertFalse(matcher.matches(subset, "ab"));

        subsets.enableAllCharacters(subset);
        // Now every character except x and y is enabled.
        subsets.disableCharacters(subset, "xy");
        assertTrue(matcher.matches(subset, "b"));
        assertFalse(matcher.matches(subset, "y"));
        // Characters are enabled one at a time; a two-character string is refused.
        assertThrows(IllegalArgumentException.class, () -> subsets.enableCharacter(subset, "ab"));
        // The interface is looked up on the target: a lexicon has no subset-knowledge interface.
        assertThrows(NoSuchInterfaceException.class, () -> subsets.enableAllCharacters(create(VO_TEXT_T.VO_Lexicon)));
    }
}
