package com.milador.infra.core.security;

/**
 * A random value and its signed form: encrypted with the encryption key and then with the signing
 * key.
 */
public interface Signature {

	byte[] getValue();

	byte[] getSignedValue();

	int signingKeyId();

	int encryptionKeyId();
}
