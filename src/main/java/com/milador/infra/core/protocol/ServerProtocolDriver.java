package com.milador.infra.core.protocol;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the requests and writes the responses of one protocol version.
 */
public interface ServerProtocolDriver {

	/** Reads the request that follows the protocol version in the stream. */
	RequestDecoder createRequestDecoder(InputStream in) throws IOException, BadDataFormatException;

	ResponseEncoder createResponseEncoder();
}
