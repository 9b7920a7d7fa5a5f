/*
 * Static helpers that build RSA keys from byte parts, each tagged with a key id: a private key
 * from its exponent and two primes, and a public key from its exponent and modulus.
 */
package com.milador.infra.core.security;

import com.milador.infra.core.security.common.PrivateKeyImpl;
import com.milador.infra.core.security.common.PublicKeyImpl;

/**
 * Creates keys from their parts (unsigned or two's complement big-endian bytes).
 */
public final class KeyFactory {

	/**
	 * The private constructor means the class is used only through its static methods.
	 */
	private KeyFactory() {
	}

	public static PrivateKey createPrivateKey(byte[] exponent, byte[] primeP, byte[] primeQ, int keyId) {
		return new PrivateKeyImpl(exponent, primeP, primeQ, keyId);
	}

	public static PublicKey createPublicKey(byte[] exponent, byte[] modulus, int keyId) {
		return new PublicKeyImpl(exponent, modulus, keyId);
	}
}
