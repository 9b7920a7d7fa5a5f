package com.milador.api;

/**
 * Something that can be rendered: its strokes and the area of the page they are drawn from.
 */
public interface Renderable {

	PenStrokes getPenStrokes();

	int getDefaultRenderingWidth();

	int getDefaultRenderingHeight();

	int getOffsetX();

	int getOffsetY();
}
