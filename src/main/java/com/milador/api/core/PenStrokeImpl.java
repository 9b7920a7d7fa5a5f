/*
 * Holds a stroke's samples in four parallel growable arrays, one entry per sample, with
 * coordinates stored as whole eighths of a unit, plus colour, line width and identity fields set
 * through plain setters. Samples enter through addSample, which scales floats to eighths, or
 * addSampleInEighths, which appends to all four arrays together so they stay the same length. The
 * iterator from getSampleIterator reads these arrays by index and converts back on each read.
 */
package com.milador.api.core;

import com.milador.util.collection.ByteArray;
import com.milador.util.collection.IntArray;
import com.milador.util.collection.LongArray;

/**
 * A stroke whose coordinates are kept in eighths of a unit, as the pen sends them.
 */
class PenStrokeImpl implements PenStroke {

	private final IntArray xs = new IntArray();

	private final IntArray ys = new IntArray();

	private final ByteArray forces = new ByteArray();

	private final LongArray times = new LongArray();

	private int capCounter;

	private int color;

	private float lineWidth = 1f;

	private long penId;

	private long transactionId;

	/** Rounds x and y to the nearest eighth. */
	public void addSample(float x, float y, byte force, long timestamp) {
		// Rounding to eighths loses finer detail: x = 1.3 gives 10.4, stored as 10, and getX later
		// returns 1.25.
		addSampleInEighths(Math.round(x * 8), Math.round(y * 8), force, timestamp);
	}

	void addSampleInEighths(int x, int y, byte force, long timestamp) {
		// All four appends belong together, since the iterator reads each array at the same index.
		xs.append(x);
		ys.append(y);
		forces.append(force);
		times.append(timestamp);
	}

	public SampleIterator getSampleIterator() {
		return new SampleIterator() {
			// Starts before the first sample, so first() or next() must come before any getter.
			private int index = -1;

			public void first() {
				index = 0;
			}

			public void next() {
				index++;
			}

			public boolean hasNext() {
				// Tells whether next() would land on a sample: with 3 samples and index 1, 2 < 3
				// is true.
				return index + 1 < xs.size();
			}

			public float getX() {
				return xs.get(index) / 8f;
			}

			public float getY() {
				return ys.get(index) / 8f;
			}

			public int getXInt() {
				// The arithmetic shift floors, so a negative value still splits consistently: -3
				// eighths gives whole part -1 and fraction 5, since -1 * 8 + 5 = -3.
				return xs.get(index) >> 3;
			}

			public int getXFraction() {
				return xs.get(index) & 7;
			}

			public int getYInt() {
				return ys.get(index) >> 3;
			}

			public int getYFraction() {
				return ys.get(index) & 7;
			}

			public byte getForce() {
				return forces.get(index);
			}

			public long getTimestamp() {
				return times.get(index);
			}
		};
	}

	int getSampleCount() {
		return xs.size();
	}

	public int getCapCounter() {
		return capCounter;
	}

	public void setCapCounter(int capCounter) {
		this.capCounter = capCounter;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public long getPenId() {
		return penId;
	}

	public void setPenId(long penId) {
		this.penId = penId;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}
}
