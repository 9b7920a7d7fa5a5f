package com.milador.javame;

/**
 * A sample of a pen stroke; coordinates in whole pattern units.
 */
public interface PenSample {

	long getX();

	long getY();
}
