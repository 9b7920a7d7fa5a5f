package com.milador.api.core;

/**
 * Walks the samples of a stroke. A new iterator stands before the first sample: first() or
 * next() moves onto it. Coordinates are given as float or as whole units plus eighths.
 */
public interface SampleIterator {

	void first();

	void next();

	boolean hasNext();

	float getX();

	float getY();

	int getXInt();

	/** The eighths of a unit, 0 to 7. */
	int getXFraction();

	int getYInt();

	int getYFraction();

	byte getForce();

	long getTimestamp();
}
