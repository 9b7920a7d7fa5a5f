package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a request between two PLS servers, encrypted with a new or a reused session key.
 */
public interface InterPlsRequestEncoder {

	void setRoundTripId(long roundTripId);

	void setClientId(byte[] clientId);

	OutputStream getProtocolOutputStream() throws IOException;

	void encrypt(InterPlsKey key) throws IOException, MiladorException;

	InterPlsKey encrypt(PrivateKey signingKey, PublicKey encryptionKey) throws IOException, MiladorException;

	byte[] encode() throws IOException, MiladorException;
}
