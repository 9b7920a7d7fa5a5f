package com.milador.javame;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.ProtocolStroke;

import java.util.Iterator;
import java.util.Vector;

/**
 * A page of a PGC file: its address and its strokes.
 */
public class Page {

	private final String pageAddress;

	private final PenStroke[] penStrokes;

	Page(ProtocolPage page) {
		pageAddress = new PageAddress(page.getPageAddress().longValue()).toString();
		Vector strokes = new Vector();
		for (Iterator it = page.getStrokes(); it.hasNext();) {
			strokes.addElement(new Stroke((ProtocolStroke) it.next()));
		}
		penStrokes = new PenStroke[strokes.size()];
		strokes.copyInto(penStrokes);
	}

	/** Returns the address as segment.shelf.book.page, e.g. "1.2.3.4". */
	public String getPageAddressAsString() {
		return pageAddress;
	}

	/** Returns the strokes in the order they were written. */
	public PenStroke[] getPenStrokes() {
		return penStrokes;
	}

	/** The earliest stroke start, or 0 for a page without strokes. */
	public long getStartTime() {
		long time = 0;
		for (int i = 0; i < penStrokes.length; i++) {
			if (i == 0 || penStrokes[i].getStartTime() < time) {
				time = penStrokes[i].getStartTime();
			}
		}
		return time;
	}

	/** The latest stroke end, or 0 for a page without strokes. */
	public long getEndTime() {
		long time = 0;
		for (int i = 0; i < penStrokes.length; i++) {
			if (i == 0 || penStrokes[i].getEndTime() > time) {
				time = penStrokes[i].getEndTime();
			}
		}
		return time;
	}

	/** A protocol stroke seen in whole pattern units (the protocol has eighths). */
	private static class Stroke implements PenStroke {

		private final ProtocolStroke stroke;

		Stroke(ProtocolStroke stroke) {
			this.stroke = stroke;
		}

		public int getSampleCount() {
			return stroke.getSampleCount();
		}

		public long getStartTime() {
			return stroke.getStartTime();
		}

		public long getEndTime() {
			int n = stroke.getSampleCount();
			return n == 0 ? stroke.getStartTime() : stroke.getTime(n - 1);
		}

		public SampleIterator getSampleIterator() {
			return new SampleIterator() {
				private int next = 0;

				public boolean hasMoreSamples() {
					return next < stroke.getSampleCount();
				}

				public PenSample nextSample() {
					final long x = stroke.getX(next) >> 3;
					final long y = stroke.getY(next) >> 3;
					next++;
					return new PenSample() {
						public long getX() {
							return x;
						}

						public long getY() {
							return y;
						}
					};
				}
			};
		}
	}
}
