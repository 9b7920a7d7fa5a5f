package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a request between two PLS servers and resolves or reuses its session key.
 */
public interface InterPlsRequestDecoder {

	byte[] getClientId();

	long getRoundTripId();

	int getClientPlsKeyId();

	int getServerPlsKeyId();

	InterPlsKey getInterPlsKey() throws ContentNotDecryptedException;

	InterPlsKey decrypt(InterPlsKey usedKey, PublicKey clientPlsKey, PrivateKey serverPlsKey) throws IOException, MiladorException;

	InputStream getProtocolInputStream() throws IOException, MiladorException, ContentNotDecryptedException;
}
