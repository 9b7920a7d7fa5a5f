package com.milador.patterncore.pad.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The objects of an SVG view, drawn in the order added.
 */
public class SVGViewableList {

	private final ArrayList viewables = new ArrayList();

	public void add(SVGViewable viewable) {
		viewables.add(viewable);
	}

	/** Returns the SVGViewable objects. */
	public Iterator iterator() {
		return viewables.iterator();
	}
}
