/*
 * Hands out the version 1.x request decoder and response encoder, a new object on each call. The
 * decoder reads the whole request while it is being created.
 */
package com.milador.infra.core.protocol;

import java.io.IOException;
import java.io.InputStream;

/**
 * The driver of protocol version 1.x.
 */
class ServerProtocolDriverImpl implements ServerProtocolDriver {

	public RequestDecoder createRequestDecoder(InputStream in) throws IOException,
			BadDataFormatException {
		return new RequestDecoderImpl(in);
	}

	public ResponseEncoder createResponseEncoder() {
		return new ResponseEncoderImpl();
	}
}
