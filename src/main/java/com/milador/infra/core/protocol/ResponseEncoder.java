package com.milador.infra.core.protocol;

import com.milador.util.MiladorException;

import java.io.IOException;

/**
 * Builds the response to a pen: a list of properties in the packets of FORMAT.md. The protocol
 * version is written ahead of it by the caller.
 */
public interface ResponseEncoder {

	void addProperty(short id, Value value) throws IOException, MiladorException;

	/** Returns the packets of the properties added so far. */
	byte[] encode();
}
