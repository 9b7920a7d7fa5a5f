/*
 * Checks the RSA pieces with KeyFinder's key pairs: application encryption round-trips, a
 * Signature opens back to its value by applying the server public key and then the application
 * private key, and a SignedHash verifies as raw RSA under the server public key.
 */
package com.milador.infra.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.milador.infra.core.security.common.DecryptorImpl;
import com.milador.infra.core.security.common.EncryptorImpl;
import com.milador.infra.core.security.common.SignedHash;
import com.milador.infra.core.security.common.SignerImpl;
import com.milador.infra.core.security.common.testkeys.KeyFinder;

import java.math.BigInteger;

import org.junit.Test;

/**
 * RSA: encrypt with a public key and decrypt with the private one; sign and check.
 */
public class RsaTest {

	@Test
	public void encryptDecryptSignAndCheck() throws Exception {
		PublicKey appPublic = KeyFinder.getApplicationEncryptionKey();
		PrivateKey appPrivate = KeyFinder.getApplicationDecryptionKey();
		PublicKey serverPublic = KeyFinder.getServerAuthenticationKey(KeyFinder.SERVER_KEY_ID);
		PrivateKey serverPrivate = KeyFinder.getServerSigningKey(KeyFinder.SERVER_KEY_ID);

		byte[] message = "a secret of the pen".getBytes();
		byte[] encrypted = new EncryptorImpl(appPublic).encrypt(message);
		assertArrayEquals(message, new DecryptorImpl(appPrivate).decrypt(encrypted));

		// signature: the random value encrypted for the application, then signed by the server
		Signature signature = new SignerImpl(serverPrivate, appPublic).getSignature();
		assertEquals(KeyFinder.SERVER_KEY_ID, signature.signingKeyId());
		// The signed value is opened in the reverse order of signing: the server public key undoes
		// the server signature, leaving the value encrypted for the application, which its private
		// key opens.
		byte[] opened = new DecryptorImpl(appPrivate).decrypt(new DecryptorImpl(serverPublic).decrypt(signature.getSignedValue()));
		assertArrayEquals(signature.getValue(), opened);

		SignedHash signedHash = new SignedHash(serverPrivate);
		byte[] signed = signedHash.getSignedHash(appPublic, "pen.example".getBytes(), 1000, 2000);
		// Both sides are read as non-negative integers and the hash is reduced mod the server
		// modulus, since raw RSA can only give back a value below n.
		BigInteger n = new BigInteger(1, serverPublic.getModulus());
		assertEquals(new BigInteger(1, signedHash.getUnsignedHash()).mod(n),
				new BigInteger(1, new DecryptorImpl(serverPublic).decrypt(signed)));
	}
}
