/*
 * Builds fixed Bounds from integer page coordinates; the private constructor leaves the static
 * create as the only way in.
 */
package com.milador.api.core;

/**
 * Makes bounds.
 */
public class BoundsFactory {

	private BoundsFactory() {
	}

	/**
	 * Each getter widens its captured int to float, so a width of 10 reads back as 10.0f.
	 */
	public static Bounds create(final int x, final int y, final int width, final int height) {
		return new Bounds() {
			public float getX() {
				return x;
			}

			public float getY() {
				return y;
			}

			public float getWidth() {
				return width;
			}

			public float getHeight() {
				return height;
			}
		};
	}
}
