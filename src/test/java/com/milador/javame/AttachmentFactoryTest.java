/*
 * Writes a page whose first stroke encodes bytes as pen samples, stores it through PgcTest.penFile
 * and reads the strokes back with Pgc. AttachmentFactory must decode that stroke as a barcode,
 * report the second as no attachment and throw on the third.
 */
package com.milador.javame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.milador.infra.core.protocol.ProtocolPageImpl;
import com.milador.infra.core.protocol.ProtocolStrokeImpl;
import com.milador.patterncore.PageAddress;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

public class AttachmentFactoryTest {

	@Test
	public void decodesBarcodeAttachmentFromPenFileStroke() throws Exception {
		// bytes 4 (barcode), 9 (EAN13), 14 (3 digits), then the digits
		byte[] data = { 0, 0, 0, 0, 1, 0, 0, 0, 0, 2, 0, 0, 0, 0, 3, 4, 5, 6 };
		ProtocolStrokeImpl attachment = new ProtocolStrokeImpl(1000);
		for (int i = 0; i < data.length; i++) {
			// Each byte becomes one sample on cells 8 units wide: i % 4 picks a 16-cell quadrant,
			// the low nibble gives x and the high nibble y; byte 9 (value 2) is in quadrant 1, so
			// x = 2, y = 16, sample (16, 128).
			int quadrant = i % 4;
			int x = (quadrant >= 2 ? 16 : 0) + (data[i] & 15);
			int y = (quadrant % 2 == 1 ? 16 : 0) + (data[i] >> 4 & 15);
			attachment.addSample(x * 8, y * 8, (byte) 1, 1000 + i);
		}
		ProtocolStrokeImpl writing = new ProtocolStrokeImpl(2000);
		// Cell (40, 5) lies past the 32 x 32 cells used above; the factory must report this stroke
		// as no attachment.
		writing.addSample(40 * 8, 5 * 8, (byte) 1, 2000);
		ProtocolStrokeImpl wrongQuadrant = new ProtocolStrokeImpl(3000);
		// Cell (3, 20) is in quadrant 1 although it is sample 0, which the scheme puts in quadrant
		// 0; createAttachment must throw IllegalStateException.
		wrongQuadrant.addSample(3 * 8, 20 * 8, (byte) 1, 3000);
		ProtocolPageImpl written = new ProtocolPageImpl(new PageAddress("1.2.3.4"));
		written.addStroke(attachment);
		written.addStroke(writing);
		written.addStroke(wrongQuadrant);
		File file = PgcTest.penFile(written);

		PenStroke[] strokes = new Pgc(new FileInputStream(file))
				.getPageIterator(new FileInputStream(file)).nextPage().getPenStrokes();
		AttachmentFactory factory = AttachmentFactory.getInstance();
		assertTrue(factory.isAttachment(strokes[0]));
		BarcodeAttachment barcode = (BarcodeAttachment) factory.createAttachment(strokes[0]);
		assertEquals("2456", barcode.getBarcode());
		assertEquals(BarcodeAttachment.BARCODE_EAN13_JAN13_UPC_A, barcode.getBarcodeType());

		assertFalse(factory.isAttachment(strokes[1]));
		assertNull(factory.createAttachment(strokes[1]));
		assertThrows(IllegalStateException.class, () -> factory.createAttachment(strokes[2]));
	}
}
