/*
 * Reads the capability flags once from the request's PEN_CAPABILITIES property, and any exception
 * while reading leaves them at 0.
 */
package com.milador.api.core;

import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.RequestDecoder;

/**
 * The capabilities a pen sent with its request.
 */
class PenCapabilitiesImpl implements PenCapabilities {

	private int flags;

	PenCapabilitiesImpl(RequestDecoder request) {
		try {
			flags = request.getPropertyValue(PropertySet.PEN_CAPABILITIES.getId()).intValue();
		} catch (Exception e) {
			flags = 0;
		}
	}

	public int getFlags() {
		return flags;
	}
}
