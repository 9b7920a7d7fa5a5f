package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an application response of the secure protocol and decrypts it with the session's symmetric key.
 */
public interface ApplicationResponseDecoder {

	long getPenId();

	long getRoundTripId();

	short getPenProtocolBlockSize();

	boolean isEncrypted();

	void decrypt(byte[] key) throws IOException, MiladorException;

	InputStream getPenProtocolInputStream() throws IOException, MiladorException, ContentNotDecryptedException;
}
