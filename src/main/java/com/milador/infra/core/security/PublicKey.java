package com.milador.infra.core.security;

/**
 * RSA public key: exponent and modulus as unsigned big-endian bytes, and the id of the key.
 */
public interface PublicKey extends AsymmetricKey {

	byte[] getExponent();

	byte[] getModulus();

	int getKeyId();
}
