package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a lookup request of the secure protocol, in the clear or encrypted with a symmetric key.
 */
public interface LookupRequestEncoder {

	void setPenId(long penId);

	void setRoundTripId(long roundTripId);

	void setPenProtocolVersion(short version);

	void setPenProtocolBlockSize(short blockSize);

	OutputStream getPenProtocolOutputStream() throws IOException;

	void encrypt(byte[] key) throws MiladorException, IOException;

	byte[] encode() throws IOException, MiladorException;
}
