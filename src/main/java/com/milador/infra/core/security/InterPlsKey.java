package com.milador.infra.core.security;

import java.util.Arrays;

/**
 * Symmetric key of an inter-PLS session with the key transport that carries it and the ids of
 * the keys used.
 */
public class InterPlsKey {

	private byte[] keyTransport;
	private byte[] symmetricKey;
	private int serverKeyId;
	private int clientKeyId;

	public InterPlsKey(byte[] keyTransport, byte[] symmetricKey, int serverKeyId, int clientKeyId) {
		this.keyTransport = keyTransport;
		this.symmetricKey = symmetricKey;
		this.serverKeyId = serverKeyId;
		this.clientKeyId = clientKeyId;
	}

	public byte[] getKeyTransport() {
		return keyTransport;
	}

	public byte[] getSymmetricKey() {
		return symmetricKey;
	}

	public int getServerKeyId() {
		return serverKeyId;
	}

	public int getClientKeyId() {
		return clientKeyId;
	}

	/**
	 * Equal to another key with the same key transport, or to a byte[] equal to the key
	 * transport (the decoders compare a received key transport this way).
	 */
	public boolean equals(Object obj) {
		if (obj instanceof byte[]) {
			return Arrays.equals(keyTransport, (byte[]) obj);
		}
		return (obj instanceof InterPlsKey) && Arrays.equals(keyTransport, ((InterPlsKey) obj).keyTransport);
	}

	public int hashCode() {
		return Arrays.hashCode(keyTransport);
	}
}
