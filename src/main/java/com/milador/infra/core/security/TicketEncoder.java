package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;

/**
 * Issues a ticket for a pen, signed with a Signature.
 */
public interface TicketEncoder {

	void setPenId(long penId);

	void setValidityTime(int seconds);

	void sign(Signature signature);

	byte[] getTicketId();

	long getTimestamp();

	byte[] encode() throws IOException, MiladorException;

	byte[] encodeDummy(long timestamp) throws IOException, MiladorException;
}
