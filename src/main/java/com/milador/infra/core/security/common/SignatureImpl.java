/*
 * Holds a Signature's parts exactly as passed in: the value, its signed form, and the ids of the
 * signing and encryption keys. The arrays are kept and returned by reference, so a caller that
 * changes one changes the signature.
 */
package com.milador.infra.core.security.common;

import com.milador.infra.core.security.Signature;

public class SignatureImpl implements Signature {

	private byte[] value;
	private byte[] signedValue;
	private int signingKeyId;
	private int encryptionKeyId;

	public SignatureImpl(byte[] value, byte[] signedValue, int signingKeyId, int encryptionKeyId) {
		this.value = value;
		this.signedValue = signedValue;
		this.signingKeyId = signingKeyId;
		this.encryptionKeyId = encryptionKeyId;
	}

	public byte[] getValue() {
		return value;
	}

	public byte[] getSignedValue() {
		return signedValue;
	}

	public int signingKeyId() {
		return signingKeyId;
	}

	public int encryptionKeyId() {
		return encryptionKeyId;
	}
}
