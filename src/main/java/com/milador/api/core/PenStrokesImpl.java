package com.milador.api.core;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of strokes; it can be handed to the renderer as it is.
 */
class PenStrokesImpl implements com.milador.api.PenStrokes {

	private final ArrayList strokes = new ArrayList();

	void add(PenStroke stroke) {
		strokes.add(stroke);
	}

	boolean isEmpty() {
		return strokes.isEmpty();
	}

	public Iterator getIterator() {
		return strokes.iterator();
	}
}
