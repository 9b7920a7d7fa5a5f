package com.milador.patterncore.pad;

import org.w3c.dom.Element;

/**
 * A compact pen pidget of a PAD page: one pidget whose pattern holds groups of small buzz cells,
 * e.g. a keyboard. Position and size are in page units.
 */
public class PadCompactPenPidget {

	private final int id;

	private final String name;

	private final int left;

	private final int top;

	private final int width;

	private final int height;

	PadCompactPenPidget(Element element) throws PadException {
		id = PadParser.intAttribute(element, "id");
		name = element.getAttribute("name");
		left = PadParser.intAttribute(element, "left");
		top = PadParser.intAttribute(element, "top");
		width = PadParser.intAttribute(element, "width");
		height = PadParser.intAttribute(element, "height");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
