package com.milador.patterncore.pad.util;

import java.awt.Color;

/**
 * Something drawn in an SVG view of a page template, with its own id and line style.
 */
public abstract class SVGViewable {

	private static int count = 0;

	private final String id;

	private Color lineColor = Color.black;

	private int lineWidth = 1;

	protected SVGViewable() {
		synchronized (SVGViewable.class) {
			id = "svg" + (++count);
		}
	}

	public String getId() {
		return id;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	/** Returns the line colour as six hex digits, e.g. "00ff00". */
	public String getLineColorAsRGB() {
		String hex = Integer.toHexString(lineColor.getRGB() & 0xFFFFFF);
		return "000000".substring(hex.length()) + hex;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/** Returns the SVG elements that draw this object. */
	public abstract String toSVG(SVGRenderingDirective directive);
}
