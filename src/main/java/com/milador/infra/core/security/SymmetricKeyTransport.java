package com.milador.infra.core.security;

import com.milador.util.MiladorException;

/**
 * Sends a symmetric key as an RSA-encrypted random number; the key is the hash of the number.
 */
public interface SymmetricKeyTransport {

	byte[] generateKey(byte[] randomNumber) throws MiladorException;

	byte[] resolveKey(byte[] encryptedRandomNumber) throws MiladorException;

	byte[] getRandomNumber();

	byte[] getEncryptedRandomNumber();
}
