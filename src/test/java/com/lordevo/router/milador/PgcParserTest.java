/*
 * Writes a pen file with PgcTest.penFile from three pages of strokes and reads it with PgcParser
 * against a two-page FormDescriptor. The parser reports the trigger page address and pen id stored
 * in the file. parsePGC then builds forms from the pages the descriptor names, fills each field
 * from the strokes inside it, and leaves out a blank optional tick box. A path that does not exist
 * gives an empty trigger address, and parsePGC returns null for it.
 */
package com.lordevo.router.milador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordevo.router.milador.mad.AttachPhotoTickBoxDescriptor;
import com.lordevo.router.milador.mad.FormDescriptor;
import com.lordevo.router.milador.mad.ISOFieldDescriptor;
import com.lordevo.router.milador.mad.PageDescriptor;
import com.milador.infra.core.protocol.ProtocolPageImpl;
import com.milador.infra.core.protocol.ProtocolStrokeImpl;
import com.milador.javame.PgcTest;
import com.milador.patterncore.PageAddress;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pen file made to the format (protocol/FORMAT.md), read by PgcParser as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class PgcParserTest {

	private static ProtocolPageImpl page(String address, ProtocolStrokeImpl... strokes) throws Exception {
		ProtocolPageImpl page = new ProtocolPageImpl(new PageAddress(address));
		for (ProtocolStrokeImpl stroke : strokes) {
			page.addStroke(stroke);
		}
		return page;
	}

	/**
	 * The stroke has one sample at (x, y) with pressure byte 1, timed at the stroke's start.
	 */
	private static ProtocolStrokeImpl stroke(long start, int x, int y) {
		ProtocolStrokeImpl stroke = new ProtocolStrokeImpl(start);
		stroke.addSample(x, y, (byte) 1, start);
		return stroke;
	}

	@Test
	public void penFileIsReadIntoTheFieldsOfItsForm() throws Exception {
		ProtocolStrokeImpl name = new ProtocolStrokeImpl(0xC0DB00L);
		name.addSample(0xC0, 0xDB, (byte) 0xC0, 0xC0DB00L); // bytes to escape, and zeros
		// x = 8 * 300 = 2400, y = 8 * 40 + 7 = 327, pressure 0, thirteen time units after the
		// stroke starts.
		name.addSample(8 * 300, 8 * 40 + 7, (byte) 0, 0xC0DB00L + 13);
		File file = PgcTest.penFile(page("1.2.3.4", name, stroke(0xC0DB00L + 500, 8 * 900, 8 * 900)),
				page("1.2.3.5", stroke(0xC0DB00L + 900, 8 * 900, 8 * 900)),
				page("1.2.3.9", stroke(0xC0DB00L + 990, 8, 8)));
		// pages 1.2.3.4 and 1.2.3.5: a name field, and an optional photo tick box left blank
		PageDescriptor first = new PageDescriptor(0);
		first.setPageAddress("1.2.3.4");
		// The field spans 0,0 to 400,100 in the same units as the expected value below, which are
		// sample coordinates divided by 8.
		first.addFieldDescriptor(new ISOFieldDescriptor("name", 0, 0, 400, 100, "alpha", 10, 0, true));
		PageDescriptor second = new PageDescriptor(1);
		second.setPageAddress("1.2.3.5");
		second.addFieldDescriptor(new AttachPhotoTickBoxDescriptor("photo", 0, 0, 50, 50, "photo", 0, 2, 1, false));
		FormDescriptor descriptor = new FormDescriptor(RuntimeEnvironment.getApplication(),
				Arrays.asList(first, second), 2, 7, "field");

		PgcParser parser = new PgcParser(file);
		assertEquals("1.2.3.4", parser.getTriggeredPageAddress());
		assertEquals("AAB-AAA-AAC-D8", parser.getPenID());
		Form[] forms = parser.parsePGC(descriptor);
		assertEquals(1, forms.length);
		List<CustomPage> pages = forms[0].getPages();
		assertEquals(2, pages.size()); // 1.2.3.9 is not in the form
		assertEquals("1.2.3.4", pages.get(0).getPageAddress());
		// Both strokes are kept on the page, even though only one of them lies inside the field.
		assertEquals(2, pages.get(0).getPenStrokes().length);
		// Each sample of the name stroke is divided by 8 with the fraction dropped: 0xC0 = 192
		// gives 24, 0xDB = 219 gives 27, 2400 gives 300 and 327 gives 40; the points are joined as
		// "x,y" with a space between them.
		assertEquals("24,27 300,40", pages.get(0).getFields().get(0).getValue());
		assertEquals("1.2.3.5", pages.get(1).getPageAddress());
		assertTrue(pages.get(1).getFields().isEmpty()); // the blank optional tick box is dropped

		// No file exists at this path; the parser is still built, and the failure shows up only in
		// what it returns.
		PgcParser unreadable = new PgcParser(new File(file.getPath() + ".missing"));
		assertEquals("", unreadable.getTriggeredPageAddress());
		assertNull(unreadable.parsePGC(descriptor));
	}
}
