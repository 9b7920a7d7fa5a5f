package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a lookup response of the secure protocol: application key, ticket and pen protocol data.
 */
public interface LookupResponseDecoder {

	long getPenId();

	long getRoundTripId();

	short getPenProtocolBlockSize();

	boolean isEncrypted();

	PublicKey getApplicationKey();

	byte[] getTicket() throws ContentNotDecryptedException;

	void decrypt(byte[] key) throws IOException, MiladorException;

	InputStream getPenProtocolInputStream() throws IOException, MiladorException, ContentNotDecryptedException;
}
