package com.milador.infra.core.security;

import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application server side of one secure protocol version.
 */
public interface ApplicationServerProtocolDriver {

	ApplicationRequestDecoder createApplicationRequestDecoder(InputStream in) throws IOException, MiladorException;

	ApplicationResponseEncoder createApplicationResponseEncoder(ApplicationRequestDecoder requestDecoder);
}
