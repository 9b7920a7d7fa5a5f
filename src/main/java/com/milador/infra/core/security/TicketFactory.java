/*
 * Maps the version's short value to the TicketDecoderImpl of that version's package and hands the
 * ticket stream to its constructor. Any IOException, and any MiladorException other than the
 * unsupported-version one, comes from that constructor.
 */
package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates the ticket decoder of a secure protocol version.
 */
public final class TicketFactory {

	private TicketFactory() {
	}

	public static TicketDecoder create(SecureProtocolVersion version, InputStream in) throws IOException, MiladorException {
		switch (version.getVersionAsShort()) {
		case SecureProtocolVersion.VERSION_1_0:
			return new com.milador.infra.core.security.security_1_0.TicketDecoderImpl(in);
		case SecureProtocolVersion.VERSION_2_0:
			return new com.milador.infra.core.security.security_2_0.TicketDecoderImpl(in);
		case SecureProtocolVersion.VERSION_3_0:
			return new com.milador.infra.core.security.security_3_0.TicketDecoderImpl(in);
		// Nothing is read from the stream before this throw.
		default:
			throw new MiladorException(" Unsupported secure protocol version " + version);
		}
	}
}
