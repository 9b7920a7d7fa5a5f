/*
 * Issues a ticket with each version's TicketEncoderImpl for one pen and one shared Signature,
 * decodes it through TicketFactory and validates it with the server public key and application
 * private key. The same ticket then shows that TicketIdCache refuses a repeated id, and dummy
 * tickets with chosen timestamps show the expiry limits.
 */
package com.milador.infra.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.milador.infra.core.security.common.SignerImpl;
import com.milador.infra.core.security.common.testkeys.KeyFinder;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * A ticket is issued, validated, refused when expired and refused when replayed, in each secure
 * protocol version.
 */
public class TicketTest {

	private static final long PEN = 0x0A0B0C0DL;

	@Test
	public void ticketIssuedValidatedExpiredReplayed() throws Exception {
		PublicKey serverKey = KeyFinder.getServerAuthenticationKey(KeyFinder.SERVER_KEY_ID);
		PrivateKey appKey = KeyFinder.getApplicationDecryptionKey();
		Signature signature = new SignerImpl(KeyFinder.getServerSigningKey(KeyFinder.SERVER_KEY_ID),
				KeyFinder.getApplicationEncryptionKey()).getSignature();
		for (short version : new short[] {SecureProtocolVersion.VERSION_1_0, SecureProtocolVersion.VERSION_2_0,
				SecureProtocolVersion.VERSION_3_0}) {
			// The major number sits in the high byte, so a version whose high byte is 2 selects
			// package security_2_0.
			String v = "security_" + (version >> 8) + "_0";
			TicketEncoder encoder = (TicketEncoder) Class.forName("com.milador.infra.core.security." + v + ".TicketEncoderImpl")
					.getConstructor(long.class, Signature.class).newInstance(PEN, signature);
			TicketDecoder ticket = decoder(version, encoder.encode());
			ticket.validate(serverKey, appKey, PEN);
			assertEquals(v, encoder.getTimestamp(), ticket.getTimestamp());
			assertArrayEquals(v, encoder.getTicketId(), ticket.getTicketId());

			TicketIdCache cache = new TicketIdCache();
			cache.put(ticket.getTimestamp(), ticket.getTicketId());
			// A clone is put the second time, so the cache must spot the duplicate by the id's
			// bytes, not by the array reference.
			assertRefused(v + " replayed", () -> cache.put(ticket.getTimestamp(), ticket.getTicketId().clone()));

			// now anchors the dummy tickets: one 601,000 ms (just over ten minutes) old must fail
			// default validation, while one 86,400,000 ms (one day) old must pass with a validity
			// of 30 * 86400 = 2,592,000 s, which in ms (2,592,000,000) exceeds the int maximum of
			// 2,147,483,647.
			long now = System.currentTimeMillis();
			TicketDecoder old = decoder(version, encoder.encodeDummy(now - 601000L));
			assertRefused(v + " expired", () -> old.validate(serverKey, appKey, PEN));
			assertRefused(v + " other pen", () -> decoder(version, encoder.encode()).validate(serverKey, appKey, PEN + 1));
			// a validity of 30 days (over 2^31 ms) must not overflow
			decoder(version, encoder.encodeDummy(now - 86400000L)).validate(serverKey, appKey, PEN, 30 * 86400);
		}
	}

	private static TicketDecoder decoder(short version, byte[] ticket) throws Exception {
		return TicketFactory.create(new SecureProtocolVersion(version), new ByteArrayInputStream(ticket));
	}

	private interface Action {
		void run() throws Exception;
	}

	/**
	 * Only InvalidTicketException counts as refusal; the AssertionError from fail and any other
	 * exception escape and fail the test.
	 */
	private static void assertRefused(String what, Action action) throws Exception {
		try {
			action.run();
			fail(what + " accepted");
		} catch (InvalidTicketException expected) {
		}
	}
}
