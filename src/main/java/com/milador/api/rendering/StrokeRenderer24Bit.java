package com.milador.api.rendering;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Draws strokes in black into a 24-bit image: each pixel is darkened by the coverage.
 */
public class StrokeRenderer24Bit extends StrokeRenderer {

	private final Color background;

	public StrokeRenderer24Bit(int width, int height, Color background) {
		this.bi = PngUtils.createDirectImage(width, height);
		this.width = width;
		this.height = height;
		this.background = background;
	}

	/** Draws into the given image; clear() fills it with the background colour. */
	public StrokeRenderer24Bit(BufferedImage image, Color background) {
		super(image);
		this.background = background;
	}

	public void clear() {
		clear(background);
	}

	public void clear(Color color) {
		int rgb = color.getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				bi.setRGB(x, y, rgb);
			}
		}
	}

	/** Keeps (255 - intensity) / 255 of each colour component. */
	protected void processPixel(int x, int y, int intensity) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return;
		}
		int rgb = bi.getRGB(x, y);
		int keep = 255 - intensity;
		int r = ((rgb >> 16) & 0xFF) * keep / 255;
		int g = ((rgb >> 8) & 0xFF) * keep / 255;
		int b = (rgb & 0xFF) * keep / 255;
		bi.setRGB(x, y, (r << 16) | (g << 8) | b);
	}
}
