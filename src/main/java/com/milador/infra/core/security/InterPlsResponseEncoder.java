/*
 * Builds a response between two PLS servers. It sets the round trip and server ids, gathers
 * protocol data through the output stream, can encrypt with a symmetric key, and encodes
 * everything to bytes.
 */
package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a response between two PLS servers.
 */
public interface InterPlsResponseEncoder {

	void setRoundTripId(long roundTripId);

	void setServerId(byte[] serverId);

	OutputStream getProtocolOutputStream() throws IOException;

	void encrypt(byte[] key) throws MiladorException, IOException;

	byte[] encode() throws IOException, MiladorException;
}
