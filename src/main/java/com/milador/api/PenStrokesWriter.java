package com.milador.api;

import com.milador.api.core.PenStroke;
import com.milador.api.core.SampleIterator;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Writes strokes in the form the native renderer reads, big-endian:
 * <pre>
 * int strokes
 * per stroke: int color (0xRRGGBB), float line width, int samples,
 *             per sample: float x, float y, byte force
 * </pre>
 */
public class PenStrokesWriter {

	private final DataOutputStream out;

	public PenStrokesWriter(OutputStream out) {
		this.out = new DataOutputStream(out);
	}

	public void writePenStrokes(PenStrokes strokes) throws IOException {
		int count = 0;
		for (Iterator it = strokes.getIterator(); it.hasNext(); it.next()) {
			count++;
		}
		out.writeInt(count);
		for (Iterator it = strokes.getIterator(); it.hasNext();) {
			PenStroke stroke = (PenStroke) it.next();
			int samples = 0;
			for (SampleIterator si = stroke.getSampleIterator(); si.hasNext(); si.next()) {
				samples++;
			}
			out.writeInt(stroke.getColor());
			out.writeFloat(stroke.getLineWidth());
			out.writeInt(samples);
			for (SampleIterator si = stroke.getSampleIterator(); si.hasNext();) {
				si.next();
				out.writeFloat(si.getX());
				out.writeFloat(si.getY());
				out.writeByte(si.getForce());
			}
		}
		out.flush();
	}
}
