package com.milador.api.core;

/**
 * What the pen can do, as the capability flags it sends (PropertySet.PEN_CAPABILITIES).
 */
public interface PenCapabilities {

	/** Returns the flags; 0 when the pen sent none. */
	int getFlags();
}
