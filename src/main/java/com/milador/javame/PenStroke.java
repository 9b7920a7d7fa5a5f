package com.milador.javame;

/**
 * A pen stroke of a page. Times are in milliseconds since 1970.
 */
public interface PenStroke {

	int getSampleCount();

	SampleIterator getSampleIterator();

	long getStartTime();

	/** The time of the last sample, or the start time for a stroke without samples. */
	long getEndTime();
}
