package com.milador.api.core;

/**
 * The capabilities of a file-based request, which tells none.
 */
class EmptyPenCapabilitiesImpl implements PenCapabilities {

	public int getFlags() {
		return 0;
	}
}
