package com.milador.infra.core.security;


/**
 * Reads a ticket; its content is readable once validate has authenticated it.
 */
public interface TicketDecoder {

	int getValidityTime();

	int getServerKeyId();

	int getApplicationKeyId();

	long getPenId() throws ContentNotDecryptedException;

	byte[] getTicketId() throws ContentNotDecryptedException;

	long getTimestamp() throws ContentNotDecryptedException;

	void validate(PublicKey serverKey, PrivateKey applicationKey, long penId, int validTimeInSeconds) throws InvalidTicketException;

	void validate(PublicKey serverKey, PrivateKey applicationKey, long penId) throws InvalidTicketException;
}
