/*
 * Builds pen streams in the layout Pgc reads, a two-byte ProtocolVersion followed by one
 * RequestEncoder packet, and checks that Pgc refuses damaged ones. penStream and penFile also give
 * AttachmentFactoryTest its pages as a temporary .pgc file.
 */
package com.milador.javame;

import static org.junit.Assert.assertThrows;

import com.milador.infra.core.protocol.BadDataFormatException;
import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.ProtocolPageImpl;
import com.milador.infra.core.protocol.ProtocolStrokeImpl;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.RequestEncoder;
import com.milador.infra.core.protocol.UnknownFieldException;
import com.milador.infra.core.protocol.ValueFactory;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.PidgetAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class PgcTest {

	/** A pen stream made to FORMAT.md: trigger 1.2.3.4 pidget 7, pen id 1/2, then the pages. */
	static byte[] penStream(boolean trigger, boolean penId, ProtocolPage... pages) throws Exception {
		RequestEncoder enc = new RequestEncoder();
		if (trigger) {
			enc.setTriggerPidgetAddress(new PidgetAddress(new PageAddress("1.2.3.4"), (short) 7));
		}
		if (penId) {
			// (1L << 32) + 2 = 4,294,967,298, a pen id with 1 in the upper and 2 in the lower 32
			// bits.
			enc.addProperty(RequestDecoder.PEN_ID, ValueFactory.create((1L << 32) + 2));
		}
		for (ProtocolPage page : pages) {
			enc.addPage(page);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ProtocolVersion(1, 0).write(out);
		out.write(enc.encode());
		return out.toByteArray();
	}

	/** The pen file that AttachmentFactoryTest and PgcParserTest read. */
	public static File penFile(ProtocolPage... pages) throws Exception {
		File file = File.createTempFile("pen", ".pgc");
		// The file is removed when the JVM exits, not after each test.
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(penStream(true, true, pages));
		}
		return file;
	}

	@Test
	public void malformedPenStreamsAreRefused() throws Exception {
		ProtocolPageImpl page = new ProtocolPageImpl(new PageAddress("1.2.3.4"));
		ProtocolStrokeImpl stroke = new ProtocolStrokeImpl(1);
		stroke.addSample(1, 2, (byte) 3, 4);
		page.addStroke(stroke);
		byte[] good = penStream(true, true, page);

		byte[] version2 = good.clone();
		// Byte 0 of the version written by ProtocolVersion(1, 0) becomes 2, a version Pgc must
		// refuse.
		version2[0] = 2;
		byte[] noPacketStart = good.clone();
		// Byte 2 is the first byte after the two-byte version, where the packet begins.
		noPacketStart[2] = 0;
		byte[] cutShort = Arrays.copyOf(good, good.length - 3);
		byte[] noTrigger = penStream(false, true, page);
		RequestEncoder strayStroke = new RequestEncoder();
		strayStroke.setTriggerPidgetAddress(new PidgetAddress(new PageAddress(1), (short) 1));
		strayStroke.addProperty(RequestDecoder.STROKE, ValueFactory.create(Arrays.asList(ValueFactory.create(1L))));
		// copyOf keeps the two version bytes of good and sizes the array for the stray packet,
		// copied in after them: a stroke property with no page before it.
		byte[] strokeWithoutPage = Arrays.copyOf(good, 2 + strayStroke.encode().length);
		System.arraycopy(strayStroke.encode(), 0, strokeWithoutPage, 2, strayStroke.encode().length);

		for (byte[] bad : new byte[][] { version2, noPacketStart, cutShort, noTrigger, strokeWithoutPage }) {
			assertThrows(BadDataFormatException.class, () -> new Pgc(new ByteArrayInputStream(bad)));
		}
		// A stream with a trigger but no pen id must fail with UnknownFieldException rather than
		// BadDataFormatException.
		assertThrows(UnknownFieldException.class,
				() -> new Pgc(new ByteArrayInputStream(penStream(true, false, page))));
	}
}
