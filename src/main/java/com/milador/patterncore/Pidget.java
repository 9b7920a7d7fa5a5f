package com.milador.patterncore;

/**
 * Pidget ids: the pidget type is in the bits above the low byte, the low byte holds the size and
 * gap indices.
 */
public class Pidget {

	/** The type of the pidgets that end a book. */
	public static final int TYPE_BOOK = 4;

	private Pidget() {
	}

	public static int getType(short pidgetId) {
		return (pidgetId >> 8) & 0xFF;
	}

	public static boolean isBookPidget(short pidgetId) {
		return getType(pidgetId) == TYPE_BOOK;
	}
}
