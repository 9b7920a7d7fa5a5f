package com.milador.infra.core.security.common;

import com.milador.infra.core.security.AsymmetricKey;
import com.milador.infra.core.security.EncryptionFailedException;

/**
 * Raw RSA that undoes EncryptorImpl: what one key of a pair encrypted, the other decrypts
 * (c^d mod n with a private key, by CRT; s^e mod n with a public key).
 */
public class DecryptorImpl {

	private EncryptorImpl rsa;

	public DecryptorImpl(AsymmetricKey key) {
		rsa = new EncryptorImpl(key);
	}

	public byte[] decrypt(byte[] data) throws EncryptionFailedException {
		return rsa.encrypt(data);
	}
}
