package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an application response of the secure protocol, in the clear or encrypted with the session's symmetric key.
 */
public interface ApplicationResponseEncoder {

	void setPenId(long penId);

	void setRoundTripId(long roundTripId);

	void setPenProtocolBlockSize(short blockSize);

	OutputStream getPenProtocolOutputStream() throws IOException;

	void encrypt(byte[] key) throws MiladorException, IOException;

	byte[] encode() throws IOException, MiladorException;
}
