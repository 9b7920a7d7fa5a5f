package com.milador.api.core;

/**
 * A stroke of the pen: its samples in page units (kept to an eighth of a unit), force and time
 * in ms since 1970, with the style and the pen and transaction it was written in.
 */
public interface PenStroke {

	void addSample(float x, float y, byte force, long timestamp);

	/** Returns an iterator placed before the first sample. */
	SampleIterator getSampleIterator();

	int getCapCounter();

	void setCapCounter(int capCounter);

	/** The colour as 0xRRGGBB. */
	int getColor();

	void setColor(int color);

	float getLineWidth();

	void setLineWidth(float lineWidth);

	long getPenId();

	void setPenId(long penId);

	long getTransactionId();

	void setTransactionId(long transactionId);
}
