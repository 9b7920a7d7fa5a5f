/*
 * Tests a ConfigurationManager on one engine against bundle files written into a temporary folder
 * before each test. It covers listing bundles and configurations from search directories, reading
 * scripts and their types, configuring a recognizer directly or through a Configurer, and storing
 * environment variables. The engine is created with each test instance and closed after each test.
 */
package com.evtatec.configurationmanager;

import com.evtatec.engine.Engine;
import com.evtatec.text.TextRecognizer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

public class ConfigurationManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Engine engine = Engine.create();
    private final ConfigurationManager manager = ConfigurationManager.create(engine);
    private final TextRecognizer recognizer = TextRecognizer.create(engine);
    private String first, second;

    @Before
    public void writeBundles() throws IOException {
        // Two search directories: a holds bundle "en" with two configurations, and b holds "fr"
        // plus a .txt file that the listing must not report as a bundle.
        File a = folder.newFolder("a"), b = folder.newFolder("b");
        first = a.getPath();
        second = b.getPath();
        // A "configuration <name> [type]" line opens a section, and the indented lines under it
        // form its script. The "#" line is a comment, and ${SIZE} is only filled in from the
        // manager's environment when the script runs.
        Files.write(new File(a, "en.conf").toPath(), Arrays.asList("# English",
                "configuration fast text", "  set TextCandidateListSize ${SIZE}", "  set EnableOutOfLexicon 1",
                "configuration plain", "  reset TextCandidateListSize"));
        Files.write(new File(b, "fr.conf").toPath(), Arrays.asList("configuration fast text"));
        Files.write(new File(b, "notes.txt").toPath(), Arrays.asList("not a bundle"));
    }

    @After
    public void close() {
        engine.close();
    }

    @Test
    public void searchPathBundlesAndConfigurations() {
        manager.addSearchDir(first);
        manager.addSearchDir(second);
        // The expected order lists the bundle of the later-added directory first.
        assertArrayEquals(new String[] {"fr", "en"}, manager.listBundles());
        assertArrayEquals(new String[] {"fast", "plain"}, manager.listConfigurations("en"));
        // The script comes back with its indentation removed and its lines joined by "\n", with
        // ${SIZE} still unexpanded.
        assertEquals("set TextCandidateListSize ${SIZE}\nset EnableOutOfLexicon 1", manager.getConfigurationScript("en", "fast"));
        assertEquals(ConfigurationType.TEXT, manager.getConfigurationType("en", "fast"));
        assertEquals(ConfigurationType.GENERIC, manager.getConfigurationType("en", "plain"));

        manager.clearSearchPath();
        assertEquals(0, manager.listBundles().length);
        assertThrows(IllegalArgumentException.class, () -> manager.listConfigurations("en"));
        assertThrows(IllegalArgumentException.class, () -> manager.addSearchDir(new File(first, "missing").getPath()));
    }

    @Test
    public void objectsAreConfiguredDirectlyOrThroughAConfigurer() {
        manager.addSearchDir(first);
        // SIZE is not yet set, so the script cannot run and the call is refused.
        assertThrows(IllegalArgumentException.class, () -> manager.configure("en", "fast", recognizer));
        manager.setEnv("SIZE", "7");
        manager.configure("en", "fast", recognizer);
        assertEquals(Arrays.asList(7, true), Arrays.asList(recognizer.getTextCandidateListSize(), recognizer.getEnableOutOfLExicon()));
        assertThrows(IllegalArgumentException.class, () -> manager.configure("de", "fast", recognizer));
        assertThrows(IllegalArgumentException.class, () -> manager.createConfigurer(manager));

        Configurer configurer = manager.createConfigurer(recognizer);
        assertTrue(configurer.getConfigurable() instanceof TextRecognizer);
        // Wrapped objects are compared by native reference, not by identity.
        assertEquals(recognizer.getNativeReference(), configurer.getConfigurable().getNativeReference());
        assertEquals(manager.getNativeReference(), configurer.getConfigurationManager().getNativeReference());
        configurer.apply("en", "plain");
        configurer.exec("set GlyphDistortion 9");
        // "plain" resets TextCandidateListSize to its default of 2, and successful runs leave no
        // messages.
        assertEquals(Arrays.asList(2, (short) 9, ""),
                Arrays.asList(recognizer.getTextCandidateListSize(), recognizer.getGlyphDistortion(), configurer.getMessages()));

        assertThrows(IllegalArgumentException.class, () -> configurer.exec("set TextCandidateListSize 50"));
        assertThrows(IllegalArgumentException.class, () -> configurer.apply("de", "fast"));
        String messages = configurer.getMessages();
        // Messages from failed runs accumulate: the line-numbered script error and the
        // missing-bundle error are both kept until clearMessages.
        assertTrue(messages, messages.contains("script:1: invalid TextCandidateListSize") && messages.contains("no bundle de"));
        configurer.clearMessages();
        assertEquals("", configurer.getMessages());
    }

    @Test
    public void environmentVariablesAreSetAndRead() {
        assertNull(manager.getEnv("DATA"));
        manager.setEnv("DATA", "/données");
        assertEquals("/données", manager.getEnv("DATA"));
        // An empty value is stored as such and stays distinct from an unset variable; setting null
        // removes the variable again.
        manager.setEnv("DATA", "");
        assertEquals("", manager.getEnv("DATA"));
        manager.setEnv("DATA", null);
        assertNull(manager.getEnv("DATA"));
    }
}
