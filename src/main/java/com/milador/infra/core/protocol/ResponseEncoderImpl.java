package com.milador.infra.core.protocol;

import com.milador.util.MiladorException;

import java.io.IOException;

/**
 * The response encoder of protocol version 1.x; the response's packets are those of a request.
 */
class ResponseEncoderImpl implements ResponseEncoder {

	private final RequestEncoder fields = new RequestEncoder();

	public void addProperty(short id, Value value) throws IOException, MiladorException {
		fields.addProperty(id, value);
	}

	public byte[] encode() {
		return fields.encode();
	}
}
