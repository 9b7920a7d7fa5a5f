package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an application request of the secure protocol, in the clear or encrypted for an application's public key.
 */
public interface ApplicationRequestEncoder {

	void setPenId(long penId);

	void setRoundTripId(long roundTripId);

	void setPenProtocolVersion(short version);

	void setPenProtocolBlockSize(short blockSize);

	void setTicket(byte[] ticket);

	OutputStream getPenProtocolOutputStream() throws IOException;

	byte[] encrypt(PublicKey key) throws IOException, MiladorException;

	byte[] encode() throws IOException, MiladorException;
}
