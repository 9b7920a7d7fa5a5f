package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a lookup response of the secure protocol: application key, ticket and pen protocol data.
 */
public interface LookupResponseEncoder {

	void setPenId(long penId);

	void setRoundTripId(long roundTripId);

	void setPenProtocolBlockSize(short blockSize);

	void setCommunicationType(byte communicationType) throws MiladorException;

	void setApplicationEncryptionKey(PublicKey key);

	void setTicket(byte[] ticket);

	OutputStream getPenProtocolOutputStream() throws IOException;

	void encrypt(byte[] key) throws MiladorException, IOException;

	byte[] encode() throws IOException, MiladorException;
}
