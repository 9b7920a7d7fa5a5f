/*
 * Decodes a pen stroke drawn inside a 0..32 square into attachment bytes, one byte per sample.
 * isAttachment checks the bounds, then createAttachment walks the samples again and requires them
 * to cycle through four 16-unit quadrants in the order 0, 1, 2, 3, throwing IllegalStateException
 * on a sample out of turn. A type byte of 1 at index 4 yields a BarcodeAttachment instead of a
 * plain Attachment.
 */
package com.milador.javame;

public class AttachmentFactory {
	private static AttachmentFactory m_factory = null;

	private AttachmentFactory() {
	}

	public static AttachmentFactory getInstance() {
		if (m_factory == null) {
			m_factory = new AttachmentFactory();
		}
		return m_factory;
	}

	public boolean isAttachment(PenStroke stroke) {
		SampleIterator iter = stroke.getSampleIterator();

		while (iter.hasMoreSamples()) {
			PenSample point = iter.nextSample();

			if (point.getX() < 0 || point.getX() > 32) {
				return false;
			}
			if (point.getY() < 0 || point.getY() > 32) {
				return false;
			}
		}

		return true;
	}

	public Attachment createAttachment(PenStroke stroke) {
		if (!isAttachment(stroke)) {
			return null;
		}

		final int size = stroke.getSampleCount();
		final byte[] attachment = new byte[size];

		SampleIterator iter = stroke.getSampleIterator();
		int index = 0;
		int quadrant = 0;

		while (iter.hasMoreSamples()) {
			PenSample point = iter.nextSample();
			// The returned quadrant only enforces the visiting order; decode does not use it.
			quadrant = nextQuadrant(quadrant, point);
			attachment[index] = decode(point);

			index++;
		}

		// The size check keeps strokes of four or fewer samples from indexing past the array.
		if (size > 4 && attachment[4] == Attachment.ATTACHMENT_TYPE_BARCODE) {
			return new BarcodeAttachment(0, 0, attachment);
		}

		return new Attachment(0, 0, attachment);
	}

	private int nextQuadrant(int currentQuadrant, PenSample point) {
		int nextQuadrant = 0;
		long x = point.getX();
		long y = point.getY();

		switch (currentQuadrant) {
		case 0:
			if (!(x >= 0 && x <= 16 && y >= 0 && y <= 16))
				throw new IllegalStateException(
						"Wrong attachment quadrant (Expected: " + 0 + ")");
			nextQuadrant = 1;
			break;
		case 1:
			if (!(x >= 0 && x <= 16 && y >= 16 && y <= 32))
				throw new IllegalStateException(
						"Wrong attachment quadrant (Expected: " + 1 + ")");
			nextQuadrant = 2;
			break;
		case 2:
			if (!(x >= 16 && x <= 32 && y >= 0 && y <= 16))
				throw new IllegalStateException(
						"Wrong attachment quadrant (Expected: " + 2 + ")");
			nextQuadrant = 3;
			break;
		case 3:
			if (!(x >= 16 && x <= 32 && y >= 16 && y <= 32))
				throw new IllegalStateException(
						"Wrong attachment quadrant (Expected: " + 3 + ")");
			nextQuadrant = 0;
			break;
		default:
			throw new IllegalStateException("Illegal attachment quadrant: "
					+ currentQuadrant);
		}

		return nextQuadrant;
	}

	/**
	 * Decodes one attachment byte from the position of a sample.
	 */
	private byte decode(PenSample point) {
		// Each coordinate keeps its low four bits, with y as the high nibble and x as the low one:
		// x=20, y=3 gives 3*16+4=52, and x=15, y=15 gives 255, which the cast turns into -1.
		return (byte) (point.getY() % 16 * 16 + point.getX() % 16);
	}
}
