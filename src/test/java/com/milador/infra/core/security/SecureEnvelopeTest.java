/*
 * Drives each message codec of secure protocols 1.0, 2.0 and 3.0 through encode and decode and
 * compares the data that comes out. Encoders and most decoders are built by make, which loads the
 * Impl class by name from the version's package; application request decoders come from the
 * driver. Each decode is written as a Decode lambda, which assertTamperRefused reruns on copies
 * with one flipped byte, so the path that succeeds on the intact message must throw a
 * MiladorException on a changed one.
 */
package com.milador.infra.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milador.infra.core.security.common.testkeys.KeyFinder;
import com.milador.util.MiladorException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import org.junit.Test;

/**
 * Every message kind of secure protocols 1.0, 2.0 and 3.0 through its encoder and back through
 * its decoder, encrypted and in the clear; a changed byte must fail the hash checks.
 */
public class SecureEnvelopeTest {

	/**
	 * Suffixes of the security_x_y packages that make looks classes up in; the first character
	 * also gives the protocol version number.
	 */
	private static final String[] VERSIONS = {"1_0", "2_0", "3_0"};
	// not a whole number of 16-byte cipher blocks, with or without the ticket
	private static final byte[] DATA = "pen protocol, 21 byte".getBytes();
	private static final byte[] TICKET = "ticket 16 bytes!".getBytes();
	private static final byte[] KEY = "symmetric key 16".getBytes();
	/**
	 * 0x1234567890 needs 37 bits, so getPenId only matches if the application request header
	 * carries more than 32 bits of pen id.
	 */
	private static final long PEN = 0x1234567890L;

	/**
	 * One decode from encoded bytes to the data stream; it may throw, which assertTamperRefused
	 * expects on changed input.
	 */
	private interface Decode {
		InputStream run(byte[] message) throws Exception;
	}

	@Test
	public void applicationMessagesRoundTrip() throws Exception {
		for (final String v : VERSIONS) {
			ApplicationServerProtocolDriver driver = SecureProtocolDriverFinder.findApplicationServerProtocolDriver(
					new SecureProtocolVersion((short) (v.charAt(0) - '0' << 8)));
			for (boolean encrypted : new boolean[] {true, false}) {
				ApplicationRequestEncoder enc = (ApplicationRequestEncoder) make(v, "ApplicationRequestEncoderImpl");
				enc.setPenId(PEN);
				enc.setRoundTripId(7);
				enc.getPenProtocolOutputStream().write(DATA);
				byte[] key = null;
				if (encrypted) {
					enc.setTicket(TICKET);
					// The ticket is set before encrypt; encrypt returns the key that the decoder
					// must recover with the matching private key and that later encrypts the
					// response.
					key = enc.encrypt(KeyFinder.getApplicationEncryptionKey());
				}
				byte[] request = enc.encode();
				ApplicationRequestDecoder dec = driver.createApplicationRequestDecoder(new ByteArrayInputStream(request));
				// Encrypted state, pen id and round-trip id are read before decrypt is called, so
				// these header fields are readable in the clear.
				assertEquals(v, encrypted, dec.isEncrypted());
				assertEquals(PEN, dec.getPenId());
				assertEquals(7, dec.getRoundTripId());
				if (encrypted) {
					assertArrayEquals(key, dec.decrypt(KeyFinder.getApplicationDecryptionKey()));
					assertArrayEquals(TICKET, dec.getTicket());
					// Each run builds a fresh decoder and decrypts before opening the stream, the
					// same order the intact decoder above uses.
					assertTamperRefused(v, request, m -> {
						ApplicationRequestDecoder d = driver.createApplicationRequestDecoder(new ByteArrayInputStream(m));
						d.decrypt(KeyFinder.getApplicationDecryptionKey());
						return d.getPenProtocolInputStream();
					});
				}
				assertArrayEquals(v, DATA, read(dec.getPenProtocolInputStream()));

				ApplicationResponseEncoder respEnc = driver.createApplicationResponseEncoder(dec);
				respEnc.getPenProtocolOutputStream().write(DATA);
				if (encrypted) {
					respEnc.encrypt(key);
				}
				byte[] response = respEnc.encode();
				if (!v.equals("3_0")) { // 3.0 has no application response decoder
					// key is assigned twice, so the lambda needs this effectively final copy.
					final byte[] responseKey = key;
					Decode decode = m -> {
						ApplicationResponseDecoder d = (ApplicationResponseDecoder) make(v, "ApplicationResponseDecoderImpl",
								new ByteArrayInputStream(m));
						// Checking isEncrypted lets one lambda decode both the encrypted and the
						// clear response.
						if (d.isEncrypted()) {
							d.decrypt(responseKey);
						}
						return d.getPenProtocolInputStream();
					};
					assertArrayEquals(v, DATA, read(decode.run(response)));
					if (encrypted) {
						assertTamperRefused(v, response, decode);
					}
				}
			}
		}
	}

	@Test
	public void lookupMessagesRoundTrip() throws Exception {
		for (final String v : VERSIONS) {
			for (boolean encrypted : new boolean[] {true, false}) {
				// 3.0 has no lookup request codec; 2.0 sends lookup requests encrypted only
				if (v.equals("1_0") || (v.equals("2_0") && encrypted)) {
					LookupRequestEncoder enc = (LookupRequestEncoder) make(v, "LookupRequestEncoderImpl");
					enc.setPenId(PEN);
					enc.getPenProtocolOutputStream().write(DATA);
					if (encrypted) {
						enc.encrypt(KEY);
					}
					Decode decode = m -> {
						LookupRequestDecoder d = (LookupRequestDecoder) make(v, "LookupRequestDecoderImpl", new ByteArrayInputStream(m));
						if (d.isEncrypted()) {
							d.decrypt(KEY);
							// After decrypt with KEY the decoder must also report KEY as the
							// request's symmetric key.
							assertArrayEquals(KEY, d.getSymmetricKey());
						}
						return d.getPenProtocolInputStream();
					};
					byte[] request = enc.encode();
					assertArrayEquals(v, DATA, read(decode.run(request)));
					if (encrypted) {
						assertTamperRefused(v, request, decode);
					}
				}

				LookupResponseEncoder enc = (LookupResponseEncoder) make(v, "LookupResponseEncoderImpl");
				enc.setPenId(PEN);
				enc.getPenProtocolOutputStream().write(DATA);
				if (encrypted) {
					// An encrypted lookup response carries the application public key and a
					// ticket; the decoder checks both after decrypt with KEY.
					enc.setApplicationEncryptionKey(KeyFinder.getApplicationEncryptionKey());
					enc.setTicket(TICKET);
					enc.encrypt(KEY);
				}
				final boolean withTicket = encrypted;
				Decode decode = m -> {
					LookupResponseDecoder d = (LookupResponseDecoder) make(v, "LookupResponseDecoderImpl", new ByteArrayInputStream(m));
					if (withTicket) {
						d.decrypt(KEY);
						assertArrayEquals(TICKET, d.getTicket());
						assertEquals(KeyFinder.getApplicationEncryptionKey(), d.getApplicationKey());
					}
					return d.getPenProtocolInputStream();
				};
				byte[] response = enc.encode();
				assertArrayEquals(v, DATA, read(decode.run(response)));
				if (encrypted) {
					assertTamperRefused(v, response, decode);
				}
			}
		}
	}

	@Test
	public void interPlsMessagesRoundTrip() throws Exception {
		for (final String v : new String[] {"2_0", "3_0"}) { // inter-PLS messages are always encrypted
			InterPlsKey sessionKey = null;
			// Round 0 calls encrypt with the server signing key and the application encryption
			// key, which creates the InterPlsKey; round 1 passes that key back and must give a
			// message the same decoder path accepts.
			for (int round = 0; round < 2; round++) { // a new session key, then the same key again
				InterPlsRequestEncoder enc = (InterPlsRequestEncoder) make(v, "InterPlsRequestEncoderImpl");
				enc.setClientId("pls client id 16".getBytes());
				enc.setRoundTripId(9);
				enc.getProtocolOutputStream().write(DATA);
				if (sessionKey == null) {
					sessionKey = enc.encrypt(KeyFinder.getServerSigningKey(KeyFinder.SERVER_KEY_ID),
							KeyFinder.getApplicationEncryptionKey());
				} else {
					enc.encrypt(sessionKey);
				}
				final InterPlsKey usedKey = sessionKey;
				Decode decode = m -> {
					InterPlsRequestDecoder d = (InterPlsRequestDecoder) make(v, "InterPlsRequestDecoderImpl", new ByteArrayInputStream(m));
					InterPlsKey key = d.decrypt(usedKey, KeyFinder.getServerAuthenticationKey(KeyFinder.SERVER_KEY_ID),
							KeyFinder.getApplicationDecryptionKey());
					// decrypt returns the session key it used, whose symmetric key must match the
					// encoder's in both rounds.
					assertArrayEquals(usedKey.getSymmetricKey(), key.getSymmetricKey());
					return d.getProtocolInputStream();
				};
				byte[] request = enc.encode();
				assertArrayEquals(v, DATA, read(decode.run(request)));
				assertTamperRefused(v, request, decode);
			}

			InterPlsRequestEncoder enc = (InterPlsRequestEncoder) make(v, "InterPlsRequestEncoderImpl");
			enc.setClientId("pls client id 16".getBytes());
			enc.getProtocolOutputStream().write(DATA);
			enc.encrypt(sessionKey);
			InterPlsRequestDecoder request = (InterPlsRequestDecoder) make(v, "InterPlsRequestDecoderImpl",
					new ByteArrayInputStream(enc.encode()));
			// With the session key from the rounds above, null is passed for both RSA keys.
			request.decrypt(sessionKey, null, null);
			InterPlsResponseEncoder respEnc = (InterPlsResponseEncoder) make(v, "InterPlsResponseEncoderImpl", request);
			respEnc.setServerId("pls server id 16".getBytes());
			respEnc.getProtocolOutputStream().write(DATA);
			final byte[] symmetricKey = sessionKey.getSymmetricKey();
			Decode decode = m -> {
				InterPlsResponseDecoder d = (InterPlsResponseDecoder) make(v, "InterPlsResponseDecoderImpl", new ByteArrayInputStream(m));
				// Every inter-PLS response is expected to be encrypted; it decrypts with the bare
				// symmetric key of the session.
				assertTrue(d.isEncrypted());
				d.decrypt(symmetricKey);
				return d.getProtocolInputStream();
			};
			byte[] response = respEnc.encode();
			assertArrayEquals(v, DATA, read(decode.run(response)));
			assertTamperRefused(v, response, decode);
		}
	}

	/** A changed header byte (pen or PLS id) or a changed byte of the encrypted tail is refused. */
	private static void assertTamperRefused(String v, byte[] message, Decode decode) throws Exception {
		// Offset 8 falls in the header and length - 5 in the encrypted tail; XOR 0x20 flips one
		// bit, e.g. 0x41 becomes 0x61.
		for (int position : new int[] {8, message.length - 5}) {
			byte[] changed = message.clone();
			changed[position] ^= 0x20;
			try {
				decode.run(changed);
				// fail throws AssertionError, not MiladorException, so an accepted change escapes
				// the catch and fails the test.
				fail(v + ": changed byte " + position + " accepted");
			} catch (MiladorException expected) {
				// Only a MiladorException other than ContentNotDecryptedException counts as
				// refusal; any other exception type propagates and fails the test.
				assertFalse(expected instanceof ContentNotDecryptedException);
			}
		}
	}

	private static Object make(String version, String name, Object... args) throws Exception {
		// For "2_0" and "LookupRequestDecoderImpl" this loads
		// com.milador.infra.core.security.security_2_0.LookupRequestDecoderImpl.
		Class<?> type = Class.forName("com.milador.infra.core.security.security_" + version + "." + name);
		for (Constructor<?> c : type.getConstructors()) {
			// Takes the first public constructor with the right parameter count whose first
			// parameter type accepts args[0]; later parameters are not checked, and with no match
			// an IllegalArgumentException names the class.
			if (c.getParameterCount() == args.length
					&& (args.length == 0 || c.getParameterTypes()[0].isInstance(args[0]))) {
				return c.newInstance(args);
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1, so the whole decoded stream is compared
		// and trailing bytes would fail the test.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toByteArray();
	}
}
