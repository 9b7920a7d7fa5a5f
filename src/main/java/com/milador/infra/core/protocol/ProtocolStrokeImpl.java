package com.milador.infra.core.protocol;

import com.milador.util.collection.ByteArray;
import com.milador.util.collection.IntArray;
import com.milador.util.collection.LongArray;

/**
 * A protocol stroke as read from a request or built for one.
 */
public class ProtocolStrokeImpl implements ProtocolStroke {

	private final long startTime;

	private final IntArray xs = new IntArray();

	private final IntArray ys = new IntArray();

	private final ByteArray forces = new ByteArray();

	private final LongArray times = new LongArray();

	public ProtocolStrokeImpl(long startTime) {
		this.startTime = startTime;
	}

	/** Adds a sample; x and y in eighths of a pattern unit, time in ms since 1970. */
	public void addSample(int x, int y, byte force, long time) {
		xs.append(x);
		ys.append(y);
		forces.append(force);
		times.append(time);
	}

	public long getStartTime() {
		return startTime;
	}

	public int getSampleCount() {
		return xs.size();
	}

	public int getX(int sample) {
		return xs.get(sample);
	}

	public int getY(int sample) {
		return ys.get(sample);
	}

	public byte getForce(int sample) {
		return forces.get(sample);
	}

	public long getTime(int sample) {
		return times.get(sample);
	}
}
