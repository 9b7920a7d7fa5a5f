package com.milador.api.rendering;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

/**
 * Draws strokes in black into an indexed image. The palette holds up to 32 base colours, each
 * in shades toward black: index = base * shades + shade, shade 0 being the base colour itself.
 * Coverage moves a pixel to a darker shade of its base colour.
 */
public class StrokeRenderer8Bit extends StrokeRenderer {

	private static final String BASE_COLORS = "com.milador.api.rendering.StrokeRenderer8Bit";

	private final int baseColors;

	private final int shades;

	public StrokeRenderer8Bit(int width, int height, Color background) {
		this(width, height, new Color[] {background});
	}

	public StrokeRenderer8Bit(int width, int height, Color[] colors) {
		baseColors = colors.length;
		shades = 256 / baseColors;
		byte[] r = new byte[baseColors * shades];
		byte[] g = new byte[r.length];
		byte[] b = new byte[r.length];
		for (int i = 0; i < r.length; i++) {
			Color c = colors[i / shades];
			int keep = shades - 1 - i % shades;
			r[i] = (byte) (c.getRed() * keep / (shades - 1));
			g[i] = (byte) (c.getGreen() * keep / (shades - 1));
			b[i] = (byte) (c.getBlue() * keep / (shades - 1));
		}
		IndexColorModel model = new IndexColorModel(8, r.length, r, g, b);
		WritableRaster raster = model.createCompatibleWritableRaster(width, height);
		Hashtable properties = new Hashtable();
		properties.put(BASE_COLORS, Integer.valueOf(baseColors));
		this.bi = new BufferedImage(model, raster, false, properties);
		this.width = width;
		this.height = height;
	}

	/** Draws into an image made by this class with the given number of base colours. */
	public StrokeRenderer8Bit(BufferedImage image, int baseColors) {
		super(image);
		this.baseColors = baseColors;
		this.shades = 256 / baseColors;
	}

	/**
	 * Returns the number of base colours of an image made by this class, or 0 for any other
	 * image.
	 */
	public static int countOptimizedColors(BufferedImage image) {
		Object colors = image.getProperty(BASE_COLORS);
		return colors instanceof Integer ? ((Integer) colors).intValue() : 0;
	}

	/** Copies the image's pixels as base colours; other colours become base colour 0. */
	public void copy(BufferedImage image) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				bi.getRaster().setSample(x, y, 0, baseIndex(image.getRGB(x, y)) * shades);
			}
		}
	}

	public void clear() {
		fill(0);
	}

	public void clear(Color color) {
		fill(baseIndex(color.getRGB()) * shades);
	}

	protected void processPixel(int x, int y, int intensity) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return;
		}
		WritableRaster raster = bi.getRaster();
		int index = raster.getSample(x, y, 0);
		int shade = index % shades;
		shade += ((shades - 1 - shade) * intensity + 127) / 255;
		raster.setSample(x, y, 0, index - index % shades + shade);
	}

	private void fill(int index) {
		WritableRaster raster = bi.getRaster();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				raster.setSample(x, y, 0, index);
			}
		}
	}

	private int baseIndex(int rgb) {
		IndexColorModel model = (IndexColorModel) bi.getColorModel();
		for (int i = 0; i < baseColors; i++) {
			if ((model.getRGB(i * shades) & 0xFFFFFF) == (rgb & 0xFFFFFF)) {
				return i;
			}
		}
		return 0;
	}
}
