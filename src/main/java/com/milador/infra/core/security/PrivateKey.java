package com.milador.infra.core.security;

import java.math.BigInteger;

/**
 * RSA private key: the private exponent and the primes as unsigned big-endian bytes, the CRT
 * values derived from them, and the id of the key.
 */
public interface PrivateKey extends AsymmetricKey {

	byte[] getExponent();

	byte[] getPrimeP();

	byte[] getPrimeQ();

	BigInteger getDp();

	BigInteger getDq();

	BigInteger getU();

	int getKeyId();
}
