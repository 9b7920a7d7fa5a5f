package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an application request of the secure protocol and decrypts it with the application's private key.
 */
public interface ApplicationRequestDecoder {

	long getPenId();

	long getRoundTripId();

	short getPenProtocolVersion();

	short getPenProtocolBlockSize();

	boolean isEncrypted();

	int getApplicationKeyId() throws MiladorException;

	byte[] getTicket() throws ContentNotDecryptedException;

	byte[] getSymmetricKey() throws ContentNotDecryptedException;

	byte[] decrypt(PrivateKey key) throws IOException, MiladorException;

	InputStream getPenProtocolInputStream() throws IOException, MiladorException, ContentNotDecryptedException;
}
