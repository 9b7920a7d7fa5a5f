/*
 * Runs KeyStoreHandler's main in a separate JVM with the test class path and checks its exit
 * status and output. A full argument set must create the keystore entry and a certificate file,
 * after which KeyStoreHandler loads the store and its keys pass an RSA round trip; a missing -al
 * must end with status 70, a usage message and no keystore file.
 */
package com.milador.infra.core.security.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * KeyStoreHandler's command line, run as its own process with the JDK's keytool.
 */
public class KeyStoreHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * keytool from the JDK running the tests, handed to the handler with -kex.
	 */
	private static final String KEYTOOL = new File(System.getProperty("java.home"), "bin/keytool").getPath();

	@Test
	public void commandLineCreatesKeyEntry() throws Exception {
		File store = new File(folder.getRoot(), "pen.keystore");
		assertEquals(0, run("-kex", KEYTOOL, "-ks", store.getPath(), "-al", "pen1", "-cp", folder.getRoot().getPath(),
				"-val", "30"));
		assertTrue(new File(folder.getRoot(), "pen1.crt").isFile());

		KeyStoreHandler handler = new KeyStoreHandler(store, null, KEYTOOL);
		assertEquals(Arrays.asList("pen1"), Collections.list(handler.getKeyStore().aliases()));
		PublicKey publicKey = handler.getPublicKey("pen1");
		// The private key is looked up by the public key's id rather than by the alias, so both
		// lookups must agree on one entry.
		PrivateKey privateKey = handler.getPrivateKey(publicKey.getKeyId());
		byte[] message = "key entry".getBytes();
		assertArrayEquals(message, new DecryptorImpl(privateKey).decrypt(new EncryptorImpl(publicKey).encrypt(message)));
	}

	@Test
	public void missingRequiredArgumentIsRefusedWithUsage() throws Exception {
		File store = new File(folder.getRoot(), "none.keystore");
		assertEquals(70, run("-kex", KEYTOOL, "-ks", store.getPath()));
		String output = new String(Files.readAllBytes(new File(folder.getRoot(), "out.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(output, output.contains("Missing required argument -al") && output.contains("Usage:"));
		assertTrue(!store.exists());
	}

	/**
	 * Output and errors go merged into out.txt in the temporary folder; waitFor returns the
	 * process's exit status, which the tests compare.
	 */
	private int run(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				KeyStoreHandler.class.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(folder.getRoot(), "out.txt")).start();
		return process.waitFor();
	}
}
