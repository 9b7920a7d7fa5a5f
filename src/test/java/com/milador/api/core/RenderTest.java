/*
 * Checks the rendering of pen strokes in three ways. StrokeRenderer draws an L-shaped stroke into
 * 8-bit and 24-bit images, Intersection clips a segment to a box, and RendererImpl writes a TGA
 * file through the native renderer at a given scale and at the default one. Pixels are tested at
 * points on and off the strokes, and a bad file type or interpolation value must raise an error.
 */
package com.milador.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milador.api.NotAllowedException;
import com.milador.api.RenderException;
import com.milador.api.Renderable;
import com.milador.api.RendererImpl;
import com.milador.api.rendering.StrokeRenderer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RenderTest {

	/** An L: (10,10) to (50,10) to (50,40), line width 3. */
	static PenStrokesImpl strokes() {
		PenStroke stroke = PenStrokeFactory.create();
		stroke.addSample(10, 10, (byte) 100, 1000);
		stroke.addSample(50, 10, (byte) 100, 1010);
		stroke.addSample(50, 40, (byte) 100, 1020);
		stroke.setLineWidth(3);
		PenStrokesImpl strokes = new PenStrokesImpl();
		strokes.add(stroke);
		return strokes;
	}

	@Test
	public void strokesRenderTo8And24BitImages() {
		for (boolean use24Bit : new boolean[] {false, true}) {
			StrokeRenderer renderer = StrokeRenderer.createStrokeRenderer(64, 48, Color.white, use24Bit);
			renderer.drawStrokes(strokes());
			BufferedImage image = renderer.getImage();
			// (30,10) lies on the L's top bar and (50,25) on its upright, so their low byte, the
			// blue channel, is dark; (20,30) lies in the open corner of the L and stays white.
			assertTrue(use24Bit + "", (image.getRGB(30, 10) & 0xFF) < 64);
			assertTrue((image.getRGB(50, 25) & 0xFF) < 64);
			assertEquals(0xFFFFFF, image.getRGB(20, 30) & 0xFFFFFF);
			// the image can be drawn on again as a background
			StrokeRenderer again = StrokeRenderer.createStrokeRenderer(image);
			// BufferedImage does not override equals, so this proves the new renderer draws on the
			// very same image.
			assertEquals(image, again.getImage());
		}
		BufferedImage[] optimized = StrokeRenderer.createOptimizedImages(
				StrokeRenderer.createStrokeRenderer(8, 8, Color.blue, true).getImage());
		// A plain blue image keeps its colour in the 8-bit optimized form, and a renderer can also
		// be created on that image.
		assertEquals(Color.blue.getRGB(), optimized[StrokeRenderer.OPTIMIZED_8_BIT].getRGB(3, 3));
		StrokeRenderer.createStrokeRenderer(optimized[StrokeRenderer.OPTIMIZED_8_BIT]);
	}

	/** A segment crossing the box is clipped to its edges; force and time are interpolated. */
	@Test
	public void intersectionClipsStrokesToAnArea() {
		Bounds box = BoundsFactory.create(0, 0, 100, 100);
		// The segment spans 200 units from x -50 to x 150. Edge x 0 is a quarter of the way along,
		// giving force 0.25 * 100 = 25 and time 0.25 * 200 = 50; edge x 100 is three quarters
		// along, giving time 150.
		SampleIterator s = Intersection.intersectStroke(box, -50, 50, 150, 50, (byte) 0, (byte) 100, 0, 200).getSampleIterator();
		s.next();
		assertEquals(0f, s.getX(), 0);
		assertEquals(25, s.getForce());
		assertEquals(50, s.getTimestamp());
		s.next();
		assertEquals(100f, s.getX(), 0);
		assertEquals(150, s.getTimestamp());
		assertFalse(s.hasNext());
		assertTrue(Intersection.strokeIntersectsBounds(-10, 50, 10, 50, box));
		assertFalse(Intersection.strokeIntersectsBounds(110, 0, 150, 90, box));
	}

	/** A 64 x 48 area with the given strokes. */
	static RendererImpl renderer(PenStrokesImpl strokes) throws Exception {
		return new RendererImpl(new Renderable() {
			public com.milador.api.PenStrokes getPenStrokes() {
				return strokes;
			}

			public int getDefaultRenderingWidth() {
				return 64;
			}

			public int getDefaultRenderingHeight() {
				return 48;
			}

			public int getOffsetX() {
				return 0;
			}

			public int getOffsetY() {
				return 0;
			}
		});
	}

	/**
	 * Through the native renderer (the stand-in of stubs/native/rendering) into a TGA file; at the
	 * default scale, 1-pixel lines on pixel edges too: a "1" and the bar of a "2".
	 */
	@Test
	public void rendererWritesTheStrokesToAFile() throws Exception {
		RendererImpl renderer = renderer(strokes());
		File file = File.createTempFile("strokes", ".tga");
		file.deleteOnExit();
		renderer.renderToFile(file.getPath(), 84.66667 * 2);
		byte[] tga = Files.readAllBytes(file.toPath());
		// The TGA header holds the width at bytes 12-13 and the height at bytes 14-15,
		// little-endian; this scale doubles the 64 x 48 area to 128 x 96.
		assertEquals(128, (tga[12] & 0xFF) | (tga[13] & 0xFF) << 8);
		assertEquals(96, (tga[14] & 0xFF) | (tga[15] & 0xFF) << 8);
		// Pixel data starts after the 18-byte header, at 3 bytes a pixel. This reads pixel (60,
		// 20), which is (30, 10) of the L at double scale; the next check reads (40, 60), which
		// maps to (20, 30) in the empty corner.
		assertEquals(0, tga[18 + (20 * 128 + 60) * 3]); // on the stroke
		assertNotEquals(0, tga[18 + (60 * 128 + 40) * 3]); // off it
		PenStrokesImpl thin = new PenStrokesImpl();
		for (int[] line : new int[][] {{20, 8, 20, 40}, {30, 40, 56, 40}}) {
			PenStroke stroke = PenStrokeFactory.create();
			stroke.addSample(line[0], line[1], (byte) 100, 1000);
			stroke.addSample(line[2], line[3], (byte) 100, 1010);
			stroke.setLineWidth(1);
			thin.add(stroke);
		}
		renderer(thin).renderToFile(file.getPath());
		tga = Files.readAllBytes(file.toPath());
		// At the default scale a row is 64 pixels wide: (20, 24) lies on the vertical line at x 20
		// and (43, 40) on the bar at y 40.
		assertEquals(0, tga[18 + (24 * 64 + 20) * 3]); // on the "1"
		assertEquals(0, tga[18 + (40 * 64 + 43) * 3]); // on the bar
		try {
			renderer.renderToFile(file.getPath().replace(".tga", ".bmp"));
			fail();
		} catch (RenderException expected) {
		}
		try {
			renderer.setInterpolation((short) 7);
			fail();
		} catch (NotAllowedException expected) {
		}
	}
}
