package com.milador.api.core;

/**
 * Makes empty strokes.
 */
public class PenStrokeFactory {

	private PenStrokeFactory() {
	}

	/** Returns a stroke without samples, black, of line width 1. */
	public static PenStroke create() {
		return new PenStrokeImpl();
	}
}
