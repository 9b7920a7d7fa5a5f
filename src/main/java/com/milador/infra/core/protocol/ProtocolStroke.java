package com.milador.infra.core.protocol;

/**
 * A stroke of a protocol page. Coordinates are in eighths of a pattern unit, times in
 * milliseconds since 1970.
 */
public interface ProtocolStroke {

	long getStartTime();

	int getSampleCount();

	int getX(int sample);

	int getY(int sample);

	byte getForce(int sample);

	long getTime(int sample);
}
