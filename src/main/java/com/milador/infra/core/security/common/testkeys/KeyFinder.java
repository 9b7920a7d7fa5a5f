/*
 * Derives RSA keys from the fixed hex primes on every call. Public keys get 65537 and n = p*q, and
 * private keys get d with p and q. Both server getters check the requested id first, and the
 * application getters take no id.
 */
package com.milador.infra.core.security.common.testkeys;

import com.milador.infra.core.security.KeyFactory;
import com.milador.infra.core.security.KeyNotFoundException;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;

import java.math.BigInteger;

/**
 * Built-in test keys, for use without a keystore: one 1024-bit RSA key pair of the application
 * (id 1) and one of the server (id 1). The primes were generated for this class; the public
 * exponent is 65537.
 */
public final class KeyFinder {

	public static final int APPLICATION_KEY_ID = 1;

	public static final int SERVER_KEY_ID = 1;

	private static final BigInteger E = BigInteger.valueOf(65537);

	private static final String[] APPLICATION_PQ = {
		"941a7c229f31ea7fab2fbdd25114d98c361bd81232e339baa2bc4f8d7b680884c85cfe7632cec8134492fd7b7ee245bc99b7bff412f3d37236b31d5912da9bdb",
		"f38d4b42121567989af049905555565eaa21679e181e60c10f2c20951863b5721a959b0e48e2e623133916d004c6df256dbb5175704a54898ec3ccffd3fbd647"};

	private static final String[] SERVER_PQ = {
		"fba7c7f3d2d306463045f9be8bf9035b2b2e65c6ce0e5f6a2fe0840377b45f16e83ef82c58ca096e93bdf0e1f9a2c4e10dbf9cec661e7c3add6d48220db2bb6f",
		"c2a5b7e006d2100901562fb10113f99173fff3c0a8ee7322b48489629e4ecd06bb4d28f9da0cd79dd4498d597582a1c2b6fc66bb446ee4cc6ed4914582d741bb"};

	private KeyFinder() {
	}

	public static PrivateKey getApplicationDecryptionKey() {
		return privateKey(APPLICATION_PQ, APPLICATION_KEY_ID);
	}

	public static PublicKey getApplicationEncryptionKey() {
		return publicKey(APPLICATION_PQ, APPLICATION_KEY_ID);
	}

	public static PublicKey getServerAuthenticationKey(int keyId) throws KeyNotFoundException {
		checkServerKeyId(keyId);
		return publicKey(SERVER_PQ, SERVER_KEY_ID);
	}

	public static PrivateKey getServerSigningKey(int keyId) throws KeyNotFoundException {
		checkServerKeyId(keyId);
		return privateKey(SERVER_PQ, SERVER_KEY_ID);
	}

	/**
	 * Any id other than SERVER_KEY_ID throws, so a caller asking for another server key gets
	 * KeyNotFoundException rather than this pair.
	 */
	private static void checkServerKeyId(int keyId) throws KeyNotFoundException {
		if (keyId != SERVER_KEY_ID) {
			throw new KeyNotFoundException(" No test server key with id " + keyId);
		}
	}

	private static PublicKey publicKey(String[] pq, int keyId) {
		// toByteArray gives big-endian two's complement, so a modulus whose top bit is set gains a
		// leading zero byte.
		BigInteger n = new BigInteger(pq[0], 16).multiply(new BigInteger(pq[1], 16));
		return KeyFactory.createPublicKey(E.toByteArray(), n.toByteArray(), keyId);
	}

	private static PrivateKey privateKey(String[] pq, int keyId) {
		BigInteger p = new BigInteger(pq[0], 16);
		BigInteger q = new BigInteger(pq[1], 16);
		// d is the inverse of e modulo (p-1)(q-1). For example, p 61 and q 53 give 3120; 65537 mod
		// 3120 is 17, and its inverse is 2753, since 17*2753 = 15*3120 + 1.
		BigInteger d = E.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
		// The key factory receives d, p and q in that order, with the same byte encoding as the
		// modulus.
		return KeyFactory.createPrivateKey(d.toByteArray(), p.toByteArray(), q.toByteArray(), keyId);
	}
}
