package com.milador.api.rendering;

import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.util.Hashtable;

/**
 * The 24-bit images the stroke renderers draw into: packed 0xRRGGBB pixels, marked as made here
 * so that a renderer can take them back as a background.
 */
public class PngUtils {

	private static final String CREATED_BY = "com.milador.api.rendering.PngUtils";

	private PngUtils() {
	}

	/** Returns a new 24-bit image, all black. */
	public static BufferedImage createDirectImage(int width, int height) {
		DirectColorModel model = new DirectColorModel(24, 0xFF0000, 0x00FF00, 0x0000FF);
		Hashtable properties = new Hashtable();
		properties.put(CREATED_BY, Boolean.TRUE);
		return new BufferedImage(model, model.createCompatibleWritableRaster(width, height), false,
				properties);
	}

	public static boolean isDirectCreatedByPngUtils(BufferedImage image) {
		return Boolean.TRUE.equals(image.getProperty(CREATED_BY));
	}
}
