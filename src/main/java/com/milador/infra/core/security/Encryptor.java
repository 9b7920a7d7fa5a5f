package com.milador.infra.core.security;

/**
 * Raw RSA operation with a public key (m^e mod n) or a private key (CRT).
 */
public interface Encryptor {

	byte[] encrypt(byte[] data) throws EncryptionFailedException;

	AsymmetricKey getKey();

	void setKey(AsymmetricKey key);

	void initialize(AsymmetricKey key) throws KeyNotFoundException;
}
