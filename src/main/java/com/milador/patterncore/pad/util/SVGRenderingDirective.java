package com.milador.patterncore.pad.util;

/**
 * What an SVG drawing is rendered into: its width and height.
 */
public class SVGRenderingDirective {

	private final int width;

	private final int height;

	public SVGRenderingDirective(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
