/*
 * Rasterizes pen strokes and polylines into a BufferedImage as antialiased lines, leaving the
 * pixel write to subclasses through processPixel(x, y, weight 0..255). Coordinates are 8.8 fixed
 * point. moveTo and lineTo keep an untranslated pen position, and setupLine turns each segment
 * into shared major-axis state (uStart, uEnd, vStart, dvdu, negative, xMajor). drawLine then walks
 * that state one major-axis pixel at a time, drawing a four-pixel cross-section weighted by a
 * Gaussian table, an end-coverage ramp and a slope correction. Widths above one pixel become
 * parallel copies 0.75 px apart, and static factories pick a palette or 24-bit renderer or convert
 * images for one.
 */
package com.milador.api.rendering;

import com.milador.api.core.PenStroke;
import com.milador.api.core.PenStrokes;
import com.milador.api.core.SampleIterator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

public abstract class StrokeRenderer {

	/**
	 * Spacing in pixels between parallel copies of a wide line, matching the 0.75F length built
	 * into ppx and ppy.
	 */
	private static final float PP_WIDTH = 0.75f;
	private static final int SC_TABLE_SIZE = 32;
	private static final double FILTER_WIDTH = 0.75D;
	private static final int F_TABLE_SIZE = 64;
	private static final int MAX_FORCE = 32512;
	private static final int MAX_SLOPE = 256;
	private static final int SPAN_WIDTH = 1;
	/**
	 * Left null, with height and width zero, by the no-argument constructor; the image constructor
	 * copies the image and its size.
	 */
	protected BufferedImage bi;

	protected int height;
	protected int width;
	private static final int FLOOR_MASK = 0xFFFFFF00;
	private static final int FRACT_MASK = 0x000000FF;
	private static final int EP_MASK = 0x000000F0;
	private static final int EP_SHIFT = 1;
	private static final int FIX_SHIFT = 8;
	private static final int FIX_ONE = 1 << FIX_SHIFT;
	private static final int FIX_ONEHALF = FIX_ONE >> 1;
	private static final int FIX5_SHIFT = FIX_SHIFT - 3;
	private static final int FIX5_ONE = 1 << FIX5_SHIFT;
	private static final int FIX5_ONE_POINT_FIVE = 48;

	/**
	 * Segment state written by setupLine (uStart, uEnd and vStart also by drawLine(int,int,int))
	 * and read by drawLine: u is the major axis, v the minor, both 8.8, and dvdu is the minor
	 * change per major pixel, never above 256 in magnitude.
	 */
	private int uStart;
	private int uEnd;
	private int vStart;
	private int dvdu;
	private boolean negative;
	private boolean xMajor;
	public static final int OPTIMIZED_8_BIT = 0;
	public static final int OPTIMIZED_24_BIT = 1;

	/**
	 * log2(65) floors to 6, so PP_SHIFT is 2 and an 8-bit slope fraction shifted by it indexes
	 * 0..63.
	 */
	private static final int PP_SHIFT;
	private static final double LOG2 = Math.log(2);
	/**
	 * Perpendicular offsets 0.75 px long for slopes i/64, i = 0..64: ppx is the major-axis part
	 * and ppy the minor part, e.g. slope 0 gives (0, 192) and slope 1 gives (-135, 135).
	 */
	private static int[] ppx;
	private static int[] ppy;

	/**
	 * 32 slope buckets of 256·√2/√(s²+2) with s = (i+0.5)/32, falling from 255 near s = 0 to 210
	 * near s = 1.
	 */
	private static int[] slopeCorrTable;
	/**
	 * Gaussian 256·exp(-(d/0.75)²) indexed by distance d in 1/32 px: index 0 holds 255, index 32
	 * (one pixel) holds 40, and index 63 truncates to 0.
	 */
	private static int[] filterTable;

	/**
	 * 128 entries of 256·(i+0.5)/128, which is 2i+1, from 1 to 255.
	 */
	static int[] forceTable;
	private int translateX;
	private int translateY;
	private float lineWidth;

	private static interface FloatFunction {
		public float apply(float x);
	}

	static {
		forceTable = new int[128];
		filterTable = new int[64];
		slopeCorrTable = new int[32];
		ppx = new int[65];
		ppy = new int[65];
		// Computed here because it depends only on ppx.length; the array contents are filled by
		// each constructor.
		PP_SHIFT = 8 - log2(ppx.length);
	}

	/**
	 * Every construction refills the shared static tables with the same values, so they are ready
	 * before any instance draws.
	 */
	protected StrokeRenderer() {
		for (int i = 0; i < filterTable.length; i++) {
			double x = (i + 0.5D)
					/ (double) (float) (filterTable.length / 2.0D) / 0.75D;
			filterTable[i] = (int) (1.0D / Math.exp(x * x) * 256.0D);
		}
		final double sqrt2 = Math.sqrt(2.0D);
		fill(slopeCorrTable, new FloatFunction() {
			public float apply(float x) {
				return (float) (0x100 * (sqrt2 / Math.sqrt(x * x + 2.0F)));
			}
		});
		fill(forceTable, new FloatFunction() {
			public float apply(float x) {
				return (float) (0x100 * x);
			}
		});

		// atan(i/64) is the line angle, and adding π/2 turns it into the perpendicular; (int)
		// truncates toward zero, giving -135 rather than -136 at i = 64.
		for (int i = 0; i < ppx.length; i++) {
			double angle = Math.atan((double) i
					/ (double) (ppx.length - 1)) + 1.5707963267948966D;
			ppx[i] = FLOAT_TO_FIX((float) Math.cos(angle) * 0.75F);
			ppy[i] = FLOAT_TO_FIX((float) Math.sin(angle) * 0.75F);
		}

		translateX = 0;
		translateY = 0;
		lineWidth = 1.0F;
	}

	/**
	 * The size is read from the image, so it must be non-null.
	 */
	protected StrokeRenderer(BufferedImage image) {
		for (int i = 0; i < filterTable.length; i++) {
			double x = (i + 0.5D)
					/ (double) (float) (filterTable.length / 2.0D) / 0.75D;
			filterTable[i] = (int) (1.0D / Math.exp(x * x) * 256.0D);
		}
		final double sqrt2 = Math.sqrt(2.0D);
		fill(slopeCorrTable, new FloatFunction() {
			public float apply(float x) {
				return (float) (0x100 * (sqrt2 / Math.sqrt(x * x + 2.0F)));
			}
		});
		fill(forceTable, new FloatFunction() {
			public float apply(float x) {
				return (float) (0x100 * x);
			}
		});

		for (int i = 0; i < ppx.length; i++) {
			double angle = Math.atan((double) i
					/ (double) (ppx.length - 1)) + 1.5707963267948966D;
			ppx[i] = FLOAT_TO_FIX((float) Math.cos(angle) * 0.75F);
			ppy[i] = FLOAT_TO_FIX((float) Math.sin(angle) * 0.75F);
		}

		translateX = 0;
		translateY = 0;
		lineWidth = 1.0F;

		this.bi = image;
		this.height = image.getHeight();
		this.width = image.getWidth();
	}

	/**
	 * 8.8 helpers: FLOOR and FRACT split a value into its pixel part and its 1/256 fraction, e.g.
	 * 576 (2.25) gives 512 and 64. Through two's complement, FLOOR rounds negatives toward minus
	 * infinity.
	 */
	private static float FIX_TO_FLOAT(int x) {
		return x / 256f;
	}

	private static int FIX_TO_INT(int x) {
		return x >> 8;
	}

	private static int FLOAT_TO_FIX(float x) {
		return (int) (x * 256f);
	}

	private static int FLOOR(int x) {
		return x & 0xFFFFFF00;
	}

	private static int FRACT(int x) {
		return x & 0xFF;
	}

	/**
	 * Images PngUtils reports as its direct form are returned as they are; the rest are drawn onto
	 * a same-size 24-bit renderer created with white.
	 */
	public static BufferedImage createOptimized24BitImage(BufferedImage image) {
		if (PngUtils.isDirectCreatedByPngUtils(image)) {
			return image;
		}

		StrokeRenderer24Bit optimizedRenderer = new StrokeRenderer24Bit(image
				.getWidth(), image.getHeight(), Color.white);
		Graphics2D g2d = optimizedRenderer.getImage().createGraphics();
		boolean result;
		try {
			result = g2d.drawImage(image, 0, 0, null);
		} finally {
			g2d.dispose();
		}

		// drawImage returns false when the image was not completely drawn, and that ends in an
		// exception rather than a partial copy.
		if (!result) {
			throw new RuntimeException("could not draw image");
		}

		return optimizedRenderer.getImage();
	}

	/**
	 * A null palette means the image holds more than 32 distinct pixel values, and then no 8-bit
	 * image is made.
	 */
	public static BufferedImage createOptimized8BitImage(BufferedImage image) {
		Color[] colors = getColorsUsed(image, 32);
		if (colors == null)
			return null;
		StrokeRenderer8Bit optimizedRenderer = new StrokeRenderer8Bit(image
				.getWidth(), image.getHeight(), colors);
		optimizedRenderer.copy(image);
		return optimizedRenderer.getImage();
	}

	/**
	 * Slot 0 is null when the image has too many colors; slot 1 is always set, since the 24-bit
	 * path throws on failure.
	 */
	public static BufferedImage[] createOptimizedImages(BufferedImage image) {
		BufferedImage[] optimizedImages = new BufferedImage[2];
		optimizedImages[0] = createOptimized8BitImage(image);
		optimizedImages[1] = createOptimized24BitImage(image);
		return optimizedImages;
	}

	public static StrokeRenderer createStrokeRenderer(int width, int height,
			Color backgroundColor) {
		return createStrokeRenderer(width, height, backgroundColor, false);
	}

	/**
	 * The renderer is cleared to backgroundColor before it is returned.
	 */
	public static StrokeRenderer createStrokeRenderer(int width, int height,
			Color backgroundColor, boolean use24Bit) {
		StrokeRenderer result;
		if (use24Bit)
			result = new StrokeRenderer24Bit(width, height, backgroundColor);
		else
			result = new StrokeRenderer8Bit(width, height, backgroundColor);
		result.clear(backgroundColor);
		return result;
	}

	/**
	 * A nonzero count from StrokeRenderer8Bit selects the palette renderer and PngUtils' direct
	 * images the 24-bit one; any other image is rejected.
	 */
	public static StrokeRenderer createStrokeRenderer(BufferedImage backgroundImage) {
		int maxColors = StrokeRenderer8Bit.countOptimizedColors(backgroundImage);
		if (maxColors != 0)
			return new StrokeRenderer8Bit(backgroundImage, maxColors);
		if (PngUtils.isDirectCreatedByPngUtils(backgroundImage))
			return new StrokeRenderer24Bit(backgroundImage, Color.white);
		throw new IllegalArgumentException(
				"background image must be optimized");
	}

	/**
	 * Draws an x-major line's cross-section at column u: rows int(v)-1 to int(v)+2, with iter
	 * holding 32 times the signed distance from v to each row centre. Each weight is
	 * filterTable[|iter|] times v2 = coverage·correction (masked to a multiple of 256, at most
	 * 0x10000), brought down to 0..255; rows 2 px or more away are skipped. E.g. v = 10.5 gives
	 * iter 32, 0, -32, -64: rows 9 and 11 get filter 40, row 10 gets 255 and row 12 nothing.
	 */
	private void drawHSpan(int u, int v, int fract, int f, int unused) {
		int iter = (FRACT(v) >> 3) - 16;
		v = FIX_TO_INT(v) - SPAN_WIDTH;
		u = FIX_TO_INT(u);
		iter += 32;
		int v2 = (0x0001FF00 & (fract * f));
		for (fract = 0; fract < 4; fract++) {
			int iterEp = iter < 0 ? -iter : iter;
			if (iterEp < filterTable.length) {
				// With coverage 256 and correction 210, v2 is 53760 and filter 255 gives weight
				// 209.
				f = (int) ((filterTable[iterEp] * v2) & 0x00FF0000) >> 16;
				processPixel(u, v, f);
			}
			iter -= 32;
			v++;
		}
	}

	/**
	 * Walks from uStart toward uEnd, one whole major-axis pixel and one cross-section at a time,
	 * stepping (du, dv) in x and y; u and v here always hold x and y, whichever axis is major.
	 */
	private void drawLine() {
		int du = negative ? -0x100 : 0x100;
		int dv;
		if (xMajor) {
			dv = dvdu;
		} else {
			dv = du;
			du = dvdu;
		}

		int fract;
		int startPt;
		int endPt;
		int count;
		// fract is the signed distance back from uStart, against the travel, to the pixel boundary
		// where the walk begins, and count/256 + 1 spans are drawn. E.g. uStart 2.25 and uEnd 5.5,
		// travelling positive: fract -64, endPt 6.5, count 1024, five spans.
		if (negative) {
			fract = FRACT(uStart) - 0x100;
			startPt = uStart + 0x100;
			endPt = uEnd;
			count = FLOOR(startPt) - FLOOR(endPt);
		} else {
			fract = 0 - FRACT(uStart);
			startPt = uStart;
			endPt = uEnd + 0x100;
			count = FLOOR(endPt) - FLOOR(startPt);
		}
		// Minor coordinate at that boundary plus half a pixel; e.g. fract -64 and dvdu 128 move it
		// back by 32.
		int u = vStart + fixFractMult(fract, dvdu) + 128;
		int v;
		if (xMajor) {
			v = u;
			u = startPt;
		} else {
			v = startPt;
		}

		// |dvdu|/8 picks a slopeCorrTable bucket, with negatives going through one's complement,
		// so -128 maps to 15 and 128 to 16 (correction 240). Only dvdu = 256 sets bit 0x20 and
		// takes 256.
		int correction = (dvdu >> FIX_SHIFT - 5) & 0x3F;
		if (dvdu < 0)
			correction ^= 0x3F;
		if ((correction & 0x20) == 0) {
			correction = slopeCorrTable[correction];
		} else {
			correction = 0x100;
		}

		int remaining = FIX_TO_INT(count);
		// The top four fraction bits of each end, as 0..120 in steps of 8 where 128 counts as a
		// whole pixel; the later | 4 adds half a step.
		int startEp = (startPt & EP_MASK) >> EP_SHIFT;
		int endEp = (endPt & EP_MASK) >> EP_SHIFT;
		int done = 0;

		// the first and last spans only get partial coverage
		for (; count >= 0; count -= 0x100) {
			// idx is spans done and spans left, each capped at 2: 2 first, 5 second, 8 interior, 7
			// second-to-last, 6 last; 1 and 3 form a two-span walk, 4 is the middle of three, and
			// 0 (both ends in one pixel) falls to coverage 0. In the 2.25→5.5 example coverages
			// run 92, 220, 256, 196, 68.
			int idx = Math.min(done, 2) * 3 + Math.min(remaining, 2);
			int coverage;
			int t;
			if (negative) {
				switch (idx) {
				case 1: /* fall thru */
				case 3:
					t = (startEp - endEp) & 0x78;
					coverage = t | 4;
					break;
				case 2:
					coverage = startEp | 4;
					break;
				case 4:
					t = startEp - endEp;
					t += 128;
					coverage = t | 4;
					break;
				case 5:
					t = startEp + 128;
					coverage = t | 4;
					break;
				case 6:
					t = 120 - endEp;
					coverage = t | 4;
					break;
				case 7:
					t = 120 - endEp;
					t += 128;
					coverage = t | 4;
					break;
				case 8:
					coverage = 256;
					break;
				default:
					coverage = 0;
					break;
				}
			} else {
				switch (idx) {
				case 1: /* fall thru */
				case 3:
					t = (endEp - startEp) & 0x78;
					coverage = t | 4;
					break;
				case 2:
					t = 120 - startEp;
					coverage = t | 4;
					break;
				case 4:
					t = endEp - startEp;
					t += 128;
					coverage = t | 4;
					break;
				case 5:
					t = 120 - startEp;
					t += 128;
					coverage = t | 4;
					break;
				case 6:
					coverage = endEp | 4;
					break;
				case 7:
					t = endEp + 128;
					coverage = t | 4;
					break;
				case 8:
					coverage = 256;
					break;
				default:
					coverage = 0;
					break;
				}
			}

			if (xMajor) {
				drawHSpan(u, v, coverage, correction, 0);
			} else {
				drawVSpan(u, v, coverage, correction, 0);
			}
			u += du;
			v += dv;
			done++;
			remaining--;
		}

	}

	/**
	 * Keeps the slope, direction and axis from the last setupLine and moves only the endpoints,
	 * which is how wide lines draw their parallel copies.
	 */
	private void drawLine(int us, int ue, int vs) {
		uStart = us;
		uEnd = ue;
		vStart = vs;
		drawLine();
	}

	/**
	 * Counterpart of drawHSpan for y-major lines: the four pixels run along x, columns int(u)-1 to
	 * int(u)+2 of row v.
	 */
	private void drawVSpan(int u, int v, int fract, int f, int dataPt) {
		int iter = (FRACT(u) >> 3) - 16;
		u = FIX_TO_INT(u) - SPAN_WIDTH;
		v = FIX_TO_INT(v);

		iter += 32;

		int v2 = (0x0001FF00 & (fract * f));
		for (int x = 0; x < 4; x++) {

			int iterEp = iter < 0 ? -iter : iter;
			if (iterEp < filterTable.length) {
				f = (int) ((filterTable[iterEp] * v2) & 0x00FF0000) >> 16;
				processPixel(u, v, f);
			}
			iter -= 32;
			u++;
		}
	}

	/**
	 * Samples the function at bin centres (i+0.5)/n and truncates, so index 0 of the 32-entry
	 * slope table uses s = 0.015625.
	 */
	private static void fill(int[] array, FloatFunction fill) {
		for (int i = 0; i < array.length; i++) {
			float x = (float) (i + 0.5F) / (float) array.length;
			array[i] = (int) fill.apply(x);
		}
	}

	protected static int findColor(int color, int colors[], int usedColors) {
		for (int i = 0; i < usedColors; i++) {
			if (colors[i] == color)
				return i;
		}
		return -1;
	}

	/**
	 * Only left's sign is handled, because callers pass an absolute delta as right; left << 8
	 * needs |left| below 2^23. Zero over anything is 0 and nonzero over zero saturates, e.g. -256
	 * / 512 gives -128 (-0.5).
	 */
	private static final int fixDiv(int left, int right) {

		if (left == 0)
			return 0;
		if (right == 0)
			return left < 0 ? -2147483648 : 2147483647;
		boolean sign = left < 0;
		if (sign)
			left = -left;
		int result = (left << 8) / right;
		return sign ? -result : result;
	}

	/**
	 * Multiplies magnitudes and restores the sign afterwards, so the shift truncates toward zero;
	 * an exact 1.0 on either side returns the other operand, e.g. -64 × 128 gives -32.
	 */
	private static final int fixFractMult(int left, int right) {
		boolean sign = left < 0;
		if (sign)
			left = -left;
		if (right < 0) {
			sign = !sign;
			right = -right;
		}
		if (left == 0x100)
			return sign ? -right : right;
		if (right == 0x100)
			return sign ? -left : left;
		int result = left * right >> 8;
		return sign ? -result : result;
	}

	/**
	 * 8.8 product from integer and fraction parts in long arithmetic; the arithmetic >> 8 floors
	 * negative integer parts and keeps fractions 0..255, e.g. 384 × 576 sums 512 + 256 + 64 + 32 =
	 * 864 (3.375).
	 */
	private static final int fixMultFull(int left, int right) {

		long result = 0L;
		long rLeft = left >> 8;
		long rRight = right >> 8;
		long iLeft = left & 0xFF;
		long iRight = right & 0xFF;
		if (rLeft != 0L && rRight != 0L) {
			result += (rLeft * rRight) << 8;
		}
		if (iLeft != 0L && rRight != 0L) {
			result += iLeft * rRight;
		}
		if (rLeft != 0L && iRight != 0L) {
			result += rLeft * iRight;
		}
		if (iLeft != 0L && iRight != 0L) {
			result += (iLeft * iRight) >> 8;
		}
		return (int) result;
	}

	/**
	 * Negative bytes are shifted up by 128, so 100 gives 25600, -1 gives 32512 (MAX_FORCE) and
	 * -128 gives 0.
	 */
	private int forceToFix(byte v) {
		int i = v;
		if (v < 0)
			i += 128;
		return i << 8;
	}

	/**
	 * Row-major scan that returns null once more than maxColors distinct ARGB values appear; new
	 * Color(int) keeps only the low 24 bits, so the colors come back opaque.
	 */
	private static Color[] getColorsUsed(BufferedImage image, int maxColors) {
		int colors[] = new int[maxColors];
		int usedColors = 0;
		int width = image.getWidth();
		int height = image.getHeight();
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int pixel = image.getRGB(j, i);
				int index = findColor(pixel, colors, usedColors);
				if (index == -1) {
					if (usedColors == maxColors)
						return null;
					colors[usedColors++] = pixel;
				}
			}

		}

		Color result[] = new Color[usedColors];
		for (int i = 0; i < usedColors; i++)
			result[i] = new Color(colors[i]);

		return result;
	}

	/**
	 * Translation is added here, so callers pass untranslated 8.8 coordinates.
	 */
	private void line(int startU, int startV, int startForce, int endU,
			int endV, int endForce) {
		setupLine(startU + translateX, startV + translateY, startForce, endU
				+ translateX, endV + translateY, endForce);
		drawLine();
	}

	private void line(int u, int v, int force) {
		line(x, y, this.force, u, v, force);
	}

	private void lineTo(int endU, int endV, int endForce) {
		setupLine(x + translateX, y + translateY, this.force, endU + translateX,
				endV + translateY, endForce);

		if (lineWidth <= 1f) {
			drawLine();
			moveTo(endU, endV, endForce);
			return;
		}

		int rdQ;
		int qQ;
		// |dvdu| of 256 takes the last table entry and others one of 64 buckets; rdQ is then the
		// major-axis part of the offset and qQ the minor part.
		int downQ = Math.abs(dvdu);
		if (downQ == 256) {
			qQ = ppy[ppy.length - 1];
			rdQ = -qQ;
		} else {
			int index = FRACT(downQ) >> PP_SHIFT;
			qQ = ppy[index];
			rdQ = ppx[index];
		}
		/* Is the line ascending or descending? */
		if (xMajor) {
			// Signs follow the travel direction and slope sign so the offset stays perpendicular,
			// e.g. moving +x with dvdu < 0 gives (sin, cos) against direction (1, -s); y-major
			// lines swap the components.
			if (negative ^ dvdu <= 0)
				rdQ = -rdQ;
		} else {
			int tmp = -rdQ;
			if (!(negative ^ dvdu <= 0))
				qQ = -qQ;
			rdQ = qQ;
			qQ = tmp;
		}

		// endPt holds vStart, the minor coordinate, not an end.
		int startPt = uStart;
		int toPt = uEnd;
		int endPt = vStart;

		int nQ;
		int mQ;
		int oQi;
		int pQi;
		int pQ;
		int rnQi;

		// Copy count is width / 0.75 rounded: 2.25 gives 3 (centre plus pairs), 3 gives 4 (pairs
		// at ±0.375 and ±1.125 px).
		int max1Q = (int) (lineWidth / PP_WIDTH + 0.5F);

		int iter = 0;
		if ((max1Q & 1) == 1) {
			drawLine();
			int startPt1 = startPt;
			int endPt1 = toPt;
			int toPt1 = endPt;
			// Each pass moves one step further out on both sides and draws two lines, so 3 copies
			// make one pass.
			for (int i0 = 1; i0 < max1Q;) {
				if (this.xMajor) {
					startPt += rdQ;
					toPt += rdQ;
					endPt += qQ;

					startPt1 -= rdQ;
					endPt1 -= rdQ;
					toPt1 -= qQ;
				} else {
					startPt += qQ;
					toPt += qQ;
					endPt += rdQ;

					startPt1 -= qQ;
					endPt1 -= qQ;
					toPt1 -= rdQ;
				}
				i0++;
				drawLine(startPt, toPt, endPt);
				i0++;
				drawLine(startPt1, endPt1, toPt1);
			}

		} else {
			// Even counts have no centre line, so the first pair sits half a step either side.
			int n1;
			int m1;
			if (xMajor) {
				n1 = rdQ >> 1;
				m1 = qQ >> 1;
			} else {
				n1 = qQ >> 1;
				m1 = rdQ >> 1;
			}
			nQ = startPt + n1;
			mQ = toPt + n1;
			pQ = endPt + m1;
			oQi = startPt - n1;
			pQi = toPt - n1;
			rnQi = endPt - m1;
			while (iter < max1Q) {
				drawLine(nQ, mQ, pQ);
				drawLine(oQi, pQi, rnQi);
				iter++;
				if (this.xMajor) {
					nQ += rdQ;
					mQ += rdQ;
					pQ += qQ;

					oQi -= rdQ;
					pQi -= rdQ;
					rnQi -= qQ;
				} else {
					nQ += qQ;
					mQ += qQ;
					pQ += rdQ;

					oQi -= qQ;
					pQi -= qQ;
					rnQi -= rdQ;
				}
				iter++;
			}
		}

		// The pen stays untranslated, ready for the next lineTo.
		moveTo(endU, endV, endForce); 
	}

	/**
	 * Stroke samples give whole pixels plus eighths, converted to 8.8 together with the force
	 * byte.
	 */
	private void lineTo(int cxInt, int cxFrac, int cyInt, int cyFrac, byte force) {
		lineTo(strokeCoordToFix(cxInt, cxFrac),
				strokeCoordToFix(cyInt, cyFrac), forceToFix(force));
	}

	/**
	 * Floor of log base 2 through doubles, e.g. 65 gives 6.
	 */
	private static int log2(int x) {
		return (int) (Math.log(x) / LOG2);
	}

	public abstract void clear();

	public abstract void clear(Color paramColor);

	private void moveTo(int cx, int cy, int force) {
		x = cx;
		y = cy;
		this.force = force;
	}

	private void moveTo(int cxInt, int cxFrac, int cyInt, int cyFrac, byte force) {
		moveTo(strokeCoordToFix(cxInt, cxFrac),
				strokeCoordToFix(cyInt, cyFrac), forceToFix(force));
	}

	/**
	 * Receives column, row and a weight 0..255 from drawHSpan and drawVSpan; positions can lie
	 * outside the image, such as column -1 beside a line at x = 0.
	 */
	protected abstract void processPixel(int paramInt1, int paramInt2,
			int paramInt3);

	/**
	 * The larger |delta| picks the major axis, with ties and zero length going to y, and the walk
	 * runs from the end point back to the start. E.g. (0,0)→(4,1) px: x-major, negative, uStart
	 * 1024, vStart 256, uEnd 0, dvdu -64.
	 */
	private void setupLine(int startX, int startY, int startForce, int endX,
			int endY, int endForce) {
		int deltaX = startX - endX;
		int deltaY = startY - endY;

		int dxq = deltaX;
		if (dxq < 0)
			dxq = -dxq;

		int dyq = deltaY;
		if (dyq < 0)
			dyq = -dyq;

		
		if (dxq > dyq) {
			xMajor = true;
			negative = (deltaX < 0);
			uStart = endX;
			vStart = endY;
			uEnd = startX;
			dvdu = fixDiv(deltaY, dxq);
		} else {
			xMajor = false;
			negative = (deltaY < 0);
			uStart = endY;

			vStart = endX;

			uEnd = startY;
			dvdu = fixDiv(deltaX, dyq);
		}

	}

	/**
	 * (v·8 + fract)·32, so 10 and 3 eighths give 2656 (10.375).
	 */
	private static int strokeCoordToFix(int v, int fract) {
		v = (v << 3) + fract;
		v <<= 5;
		return v;
	}

	/**
	 * A one-sample stroke leaves the iterator in place and becomes a zero-length line to itself.
	 */
	public void drawStroke(PenStroke stroke) {
		setLineWidth(stroke.getLineWidth());
		SampleIterator it = stroke.getSampleIterator();
		it.first();
		moveTo(it.getXInt(), it.getXFraction(), it.getYInt(), it
				.getYFraction(), it.getForce());
		if (it.hasNext())
			it.next();
		while (true) {
			lineTo(it.getXInt(), it.getXFraction(), it.getYInt(), it
					.getYFraction(), it.getForce());
			if (!it.hasNext())
				return;
			it.next();
		}
	}

	public void drawStrokes(PenStrokes strokes) {
		for (Iterator it = strokes.getIterator(); it.hasNext();) {
			PenStroke stroke = (PenStroke) it.next();
			drawStroke(stroke);
		}

	}

	public BufferedImage getImage() {
		return bi;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	/**
	 * Pen position in untranslated 8.8 and its force, set by moveTo and at the end of each lineTo.
	 */
	private int x;

	private int y;

	private int force;

	/**
	 * Float pixels truncate to 8.8, and force is fixed at byte 100.
	 */
	public void lineTo(float x, float y) {
		lineTo(FLOAT_TO_FIX(x), FLOAT_TO_FIX(y), forceToFix((byte) 100));
	}

	public void moveTo(float x, float y) {
		moveTo(FLOAT_TO_FIX(x), FLOAT_TO_FIX(y), forceToFix((byte) 100));
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * Replaces rather than adds to the previous offset, converting whole pixels to 8.8.
	 */
	public void translate(int translateX, int translateY) {
		this.translateX = strokeCoordToFix(translateX, 0);
		this.translateY = strokeCoordToFix(translateY, 0);
	}
}
