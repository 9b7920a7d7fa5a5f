package com.milador.api.core;

import java.util.Iterator;

/**
 * The strokes of a page or of a part of one.
 */
public interface PenStrokes {

	/** Returns the PenStroke objects in the order written. */
	Iterator getIterator();
}
