/*
 * Builds pen streams in memory, reads them through PenHome.createPen and checks the resulting Pen.
 * A stream holds a version header, a trigger pidget, properties and pages of synthetic strokes.
 * The checks cover the trigger, properties, pages, stroke styles, logical books and split parts.
 * The pad file is registered once, before all tests, so that createPen can resolve pages by
 * application name. PenResponseTest reuses the helpers page and stream and the PROPERTIES array.
 * Other cases check the errors for unknown or malformed addresses, unknown areas, pages outside
 * the pad and a request with no application name.
 */
package com.milador.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.ProtocolPageImpl;
import com.milador.infra.core.protocol.ProtocolStrokeImpl;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.RequestEncoder;
import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.ValueFactory;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.PidgetAddress;
import com.milador.patterncore.Styles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class PenRequestTest {

	/**
	 * Every pen here is created under this name, except the nameless one (which is set to it
	 * later) and the print-on-demand one.
	 */
	static final String APP = "orders";

	@BeforeClass
	public static void registerPad() throws Exception {
		// Runs once before all tests so that getPages can map page addresses to the form pad; the
		// file is loaded from the test classpath.
		PenHome.registerPad(APP, new File(PenRequestTest.class.getResource(
				"/com/milador/patterncore/pad/form.pad").toURI()).getPath());
	}

	/** A page with one stroke per {x, y, time}: three samples 8 units to the right, 1 s apart. */
	static ProtocolPageImpl page(String address, int[]... strokes) throws Exception {
		ProtocolPageImpl page = new ProtocolPageImpl(new PageAddress(address));
		for (int[] s : strokes) {
			ProtocolStrokeImpl stroke = new ProtocolStrokeImpl(s[2]);
			for (int i = 0; i < 3; i++) {
				// Coordinates are stored in eighths. For example, x 200 becomes 200 * 8 + 4 = 1604
				// and reads back as 200.5 with a fraction of 4, while y always has fraction 0.
				stroke.addSample((s[0] + 8 * i) * 8 + 4, s[1] * 8, (byte) 60, s[2] + i);
			}
			page.addStroke(stroke);
		}
		return page;
	}

	/** A pen stream: trigger 1.2.3.4 pidget 7, the properties (id, value pairs), the pages. */
	static byte[] stream(Object[] properties, ProtocolPageImpl... pages) throws Exception {
		RequestEncoder enc = new RequestEncoder();
		enc.setTriggerPidgetAddress(new PidgetAddress(new PageAddress("1.2.3.4"), (short) 7));
		// The properties array alternates descriptor and value, so its length must be even; an odd
		// length indexes past its end.
		for (int i = 0; i < properties.length; i += 2) {
			enc.addProperty(((PropertySet.PropertyDescriptor) properties[i]).getId(), (Value) properties[i + 1]);
		}
		for (ProtocolPageImpl page : pages) {
			enc.addPage(page);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ProtocolVersion(1, 0).write(out);
		out.write(enc.encode());
		return out.toByteArray();
	}

	static List<Page> list(Iterator pages) {
		List<Page> list = new ArrayList<Page>();
		while (pages.hasNext()) {
			list.add((Page) pages.next());
		}
		return list;
	}

	static int strokes(Page page) {
		int n = 0;
		for (Iterator it = page.getPenStrokesAndAttachmentStrokes().getIterator(); it.hasNext(); it.next()) {
			n++;
		}
		return n;
	}

	static Pen pen(byte[] stream) throws Exception {
		return PenHome.createPen(new ByteArrayInputStream(stream), APP);
	}

	/**
	 * DAS_DIFF 1000 is the offset later seen added to sample timestamps; PenResponseTest appends
	 * further pairs to a copy of this array.
	 */
	static final Object[] PROPERTIES = {PropertySet.PEN_ID, ValueFactory.create(0x1234L),
			PropertySet.TRANSACTION_ID, ValueFactory.create(99L), PropertySet.DAS_DIFF, ValueFactory.create(1000L),
			PropertySet.PEN_OWNER_EMAIL, ValueFactory.create("owner@example.org")};

	/**
	 * Two form pages and a style page (red, width 2, chosen at 2200); the stroke at 2000 on the
	 * NewOrder pidget (id 1289) ends the first logical book.
	 */
	@Test
	public void requestBecomesPenWithPagesBooksAndSplits() throws Exception {
		byte[] request = stream(PROPERTIES,
				page("1.2.3.4", new int[] {150, 120, 1000}, new int[] {710, 30, 2000}, new int[] {150, 140, 3000}),
				page(Styles.STYLE_SEGMENT + ".2.4080.0", new int[] {10, 10, 2200}),
				page("1.2.3.5", new int[] {200, 130, 2500}));
		Pen pen = pen(request);
		assertEquals("1.2.3.4", pen.getMagicBoxPage());
		assertEquals(7, pen.getMagicBoxId());
		assertTrue(pen.isFileBased() && !pen.isEmptyRequest());
		assertEquals(0x1234L, pen.getPenData().getPenId());
		assertEquals("owner@example.org", pen.getPenOwnerData().getEmail());
		assertEquals("'owner@example.org'", pen.getProperty(PropertySet.PEN_OWNER_EMAIL.getId())[0]);
		List<Page> pages = list(pen.getPages());
		assertEquals(2, pages.size());
		assertEquals("[1.2.3.4, 1.2.3.5]", String.valueOf(list2(pen.getPageAddresses())));

		// The stroke at 2500 comes after the style choice at 2200, so it takes red and width 2,
		// while the stroke at 1000 keeps colour 0.
		PenStroke late = (PenStroke) pen.getPage("1.2.3.5").getPenStrokesAndAttachmentStrokes().getIterator().next();
		SampleIterator s = late.getSampleIterator();
		s.next();
		assertEquals(200.5f, s.getX(), 0);
		assertEquals(4, s.getXFraction());
		// The sample's own time 2500 is shifted by the 1000 sent as DAS_DIFF.
		assertEquals(2500 + 1000, s.getTimestamp());
		assertEquals(0xFF0000, late.getColor());
		assertEquals(2f, late.getLineWidth(), 0);
		assertEquals(99L, late.getTransactionId());
		PenStroke early = (PenStroke) pages.get(0).getPenStrokesAndAttachmentStrokes().getIterator().next();
		assertEquals(0, early.getColor());

		List<List<Page>> books = new ArrayList<List<Page>>();
		for (Iterator it = pen.getLogicalBooks(); it.hasNext();) {
			books.add(list((Iterator) it.next()));
		}
		assertEquals(2, books.size());
		assertEquals(1, books.get(0).size());
		assertEquals(2, strokes(books.get(0).get(0)));
		assertEquals(2, books.get(1).size());
		assertEquals(1, strokes(books.get(1).get(0)));

		List<Pen> parts = new ArrayList<Pen>();
		for (Iterator it = pen.split(); it.hasNext();) {
			parts.add((Pen) it.next());
		}
		// split gives one pen per book. The second one is written out as a pen stream and read
		// back, and it must still hold only its page, the red style and the pen id.
		assertEquals(2, parts.size());
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		parts.get(1).write(written);
		Pen part = pen(written.toByteArray());
		assertEquals("[1.2.3.5]", String.valueOf(list2(part.getPageAddresses())));
		assertEquals(0xFF0000, ((PenStroke) part.getPage("1.2.3.5").getPenStrokesAndAttachmentStrokes()
				.getIterator().next()).getColor());
		assertEquals(0x1234L, part.getPenData().getPenId());
	}

	static List<Object> list2(Iterator it) {
		List<Object> list = new ArrayList<Object>();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	@Test
	public void pageErrors() throws Exception {
		Pen pen = pen(stream(PROPERTIES, page("1.2.3.4", new int[] {150, 120, 1000})));
		try {
			// A well-formed address that is not in the request gives NoSuchPageException, while a
			// malformed one gives FormatException.
			pen.getPage("1.2.3.5");
			fail();
		} catch (NoSuchPageException expected) {
		}
		try {
			pen.getPage("1.x");
			fail();
		} catch (FormatException expected) {
		}
		try {
			pen.getLogicalBooks("Nowhere");
			fail();
		} catch (NoSuchAreaException expected) {
		}
		try {
			// createPen accepts a page that lies in no pad of the application; the error comes
			// only when getPages resolves the pages.
			pen(stream(PROPERTIES, page("1.2.9.9", new int[] {1, 1, 2}))).getPages();
			fail("a page in no PAD of the application");
		} catch (PageException expected) {
		}
		// With no application name and no pages the request counts as empty, and getPages refuses
		// to run until a name is set.
		Pen nameless = PenHome.createPen(new ByteArrayInputStream(stream(PROPERTIES)), null);
		assertTrue(nameless.isEmptyRequest());
		try {
			nameless.getPages();
			fail();
		} catch (PageException expected) {
		}
		try {
			// Only a name with a registered pad is accepted; once APP is set, the empty request
			// yields no pages.
			nameless.setApplicationName("unknown");
			fail();
		} catch (IllegalValueException expected) {
		}
		nameless.setApplicationName(APP);
		assertFalse(nameless.getPages().hasNext());
	}

	/** Print on demand: the document's pages from the push data address on, empty ones included. */
	@Test
	public void printOnDemandPagesAreNumberedFromPushDataAddress() throws Exception {
		// Registers the same pad file under a second name with the print-on-demand storage, and
		// the pen below is created under that name.
		PenHome.registerPadParserStorage("pod", new PadParserStorageImpl_PoD(new com.milador.patterncore.pad.PadParser(
				new File(PenRequestTest.class.getResource("/com/milador/patterncore/pad/form.pad").toURI())), null));
		List<Value> push = new ArrayList<Value>();
		push.add(ValueFactory.create(new PageAddress("5.6.7.10").longValue()));
		RequestEncoder enc = new RequestEncoder();
		enc.setTriggerPidgetAddress(new PidgetAddress(new PageAddress("5.6.7.10"), (short) 7));
		enc.addProperty((short) 0x2020, ValueFactory.create(push));
		enc.addPage(page("5.6.7.11", new int[] {150, 120, 1000}));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ProtocolVersion(1, 0).write(out);
		out.write(enc.encode());
		Pen pen = PenHome.createPen(new ByteArrayInputStream(out.toByteArray()), "pod");
		assertEquals(1, list(pen.getPages()).size());
		List<Page> all = list(pen.getPages(false));
		assertEquals(2, all.size());
		assertEquals("5.6.7.10", all.get(0).getPageAddress());
		assertEquals(0, strokes(all.get(0)));
		assertEquals(1, strokes(all.get(1)));
	}
}
