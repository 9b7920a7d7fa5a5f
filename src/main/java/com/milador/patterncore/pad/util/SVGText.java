package com.milador.patterncore.pad.util;

/**
 * A text at a position of an SVG view.
 */
public class SVGText {

	private final String text;

	private final int x;

	private final int y;

	public SVGText(String text, int x, int y) {
		this.text = text;
		this.x = x;
		this.y = y;
	}

	public String toSVG() {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<text x='" + x + "' y='" + y + "' fill='black'>" + escaped + "</text>\r\n";
	}
}
