/*
 * Reads a response between two PLS servers: the server id and round trip id, and a symmetric-key
 * decryption that the protocol stream depends on.
 */
package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response between two PLS servers.
 */
public interface InterPlsResponseDecoder {

	byte[] getServerId();

	long getRoundTripId();

	boolean isEncrypted();

	/**
	 * Until this succeeds on encrypted content, getProtocolInputStream can throw
	 * ContentNotDecryptedException.
	 */
	void decrypt(byte[] key) throws IOException, MiladorException;

	InputStream getProtocolInputStream() throws IOException, MiladorException, ContentNotDecryptedException;
}
