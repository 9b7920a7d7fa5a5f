package com.milador.infra.core.security.security_2_0;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads back only the headers of an encoded message, to hash them as a decoder sees them.
 */
public class SecurityHashDecoder extends SecurityHeaderDecoder {

	public SecurityHashDecoder(InputStream in) throws IOException, MiladorException {
		super(in);
	}
}
