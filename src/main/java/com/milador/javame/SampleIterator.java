package com.milador.javame;

/**
 * Walks the samples of a pen stroke.
 */
public interface SampleIterator {

	boolean hasMoreSamples();

	PenSample nextSample();
}
