package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a lookup request of the secure protocol and decrypts it with the session's symmetric key.
 */
public interface LookupRequestDecoder {

	byte getCommunicationType();

	long getPenId();

	long getRoundTripId();

	short getPenProtocolVersion();

	short getPenProtocolBlockSize();

	boolean isEncrypted();

	byte[] getSymmetricKey() throws ContentNotDecryptedException, MiladorException;

	void decrypt(byte[] key) throws IOException, MiladorException;

	InputStream getPenProtocolInputStream() throws IOException, MiladorException, ContentNotDecryptedException;
}
