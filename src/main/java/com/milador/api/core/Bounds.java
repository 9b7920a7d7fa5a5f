package com.milador.api.core;

/**
 * A rectangle on a page, y growing downward.
 */
public interface Bounds {

	float getX();

	float getY();

	float getWidth();

	float getHeight();
}
