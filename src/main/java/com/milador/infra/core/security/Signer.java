package com.milador.infra.core.security;

/**
 * Makes signatures with a private signing key over a public encryption key.
 */
public interface Signer {

	Signature getSignature() throws SigningFailedException;

	PrivateKey getSigningKey();

	PublicKey getEncryptionKey();

	void setSigningKey(PrivateKey signingKey);

	void setEncryptionKey(PublicKey encryptionKey);
}
