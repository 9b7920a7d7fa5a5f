/*
 * Reads the form.pad resource through PadParser and checks its name, page count, areas looked up
 * by page address, and its compact pen pidget. It then writes that pidget's keys as PAD XML and as
 * an SVG drawing, wraps the XML in a new PAD and parses it again. The other tests check that
 * PadLicense refuses a paper licence and that PadParser throws PadException for malformed PAD
 * text.
 */
package com.milador.patterncore.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milador.patterncore.InvalidLicenseException;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.util.CompactPenPidgetVerifier;
import com.milador.patterncore.pad.util.PageTemplateViewer;
import com.milador.patterncore.pad.util.SVGViewableList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class PadParserTest {

	/**
	 * Resources are looked up next to this class on the classpath; a missing one makes getResource
	 * return null, and the test then fails with a NullPointerException.
	 */
	static File resource(String name) throws Exception {
		return new File(PadParserTest.class.getResource(name).toURI());
	}

	/** The PAD's pages and pidgets; the compact pidget's keys written as PAD XML and as SVG. */
	@Test
	public void padBecomesPagesAndPidgetsAndSvg() throws Exception {
		PadParser pad = new PadParser(resource("form.pad"));
		assertEquals("Order form", pad.getName());
		assertEquals(2, pad.getNumberOfPages());
		PadParser.PadPage first = pad.getPage(new PageAddress("1.2.3.4"));
		assertEquals(2, first.getAreas().size());
		// The second area is the pidget with id 1289; the cast assumes that getAreas holds PadArea
		// objects.
		PadParser.PadArea pidget = (PadParser.PadArea) first.getAreas().get(1);
		assertEquals(1289, pidget.getId());
		assertEquals("NewOrder", pidget.getName());
		assertNull(pad.getPage(new PageAddress("1.2.3.6")));
		PadCompactPenPidget keys = (PadCompactPenPidget) pad.getPage(1).getCompactPenPidgets().get(0);
		assertEquals(0x0e20, keys.getId());

		// The verifier first adds the keys' active areas to views. It then writes each key as PAD
		// XML at the pidget's left and top, with names prefixed SK_, and is handed the same list.
		// Last, the list is drawn into an 800 by 1000 SVG.
		CompactPenPidgetVerifier verifier = new CompactPenPidgetVerifier(keys);
		SVGViewableList views = new SVGViewableList();
		verifier.markActiveAreas(views);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		verifier.createCompactPenPidgetXML(keys.getLeft(), keys.getTop(), "SK_", new PrintStream(xml), views);
		File svg = File.createTempFile("keys", ".svg");
		svg.deleteOnExit();
		PageTemplateViewer.output(views, svg, 800, 1000);
		String drawing = new String(Files.readAllBytes(svg.toPath()), "UTF-8");
		// The key labelled Q must appear as SVG text, and parsing the file checks that the drawing
		// is well-formed XML.
		assertTrue(drawing.contains(">Q</text>"));
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svg);

		// the written pidgets read back as a page of a PAD
		File written = File.createTempFile("keys", ".pad");
		written.deleteOnExit();
		try (PrintStream out = new PrintStream(new FileOutputStream(written), true, "UTF-8")) {
			out.print("<pad name='k'><page address='1.2.3.5' width='800' height='1000'>" + xml + "</page></pad>");
		}
		PadParser.PadPage page = new PadParser(written).getPage(0);
		// The key labelled Q must yield exactly one area named SK_Q, and the page must hold the
		// single compact pidget.
		int q = 0;
		for (Object area : page.getAreas()) {
			q += "SK_Q".equals(((PadParser.PadArea) area).getName()) ? 1 : 0;
		}
		assertEquals(1, q);
		assertEquals(1, page.getCompactPenPidgets().size());
	}

	/** The licence check stays in force: a paper licence's key is refused. */
	@Test
	public void paperLicenceKeyIsRefused() throws Exception {
		// PadLicense.read must not return; it is expected to throw a PadException whose cause is
		// the InvalidLicenseException.
		try {
			PadLicense.read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(resource("paperlicense.xml")).getDocumentElement());
			fail("licence accepted");
		} catch (PadException e) {
			assertTrue(e.getCause() instanceof InvalidLicenseException);
		}
	}

	@Test
	public void badPadIsRefused() throws Exception {
		File bad = File.createTempFile("bad", ".pad");
		bad.deleteOnExit();
		// Each text is refused for a different reason: a page lacking height and address, a wrong
		// root element, and a non-numeric width. The same temporary file is overwritten on each
		// round.
		for (String text : new String[] {"<pad><page width='1'/></pad>", "<pag/>", "<pad><page width='x' height='1'/></pad>"}) {
			Files.write(bad.toPath(), text.getBytes("UTF-8"));
			try {
				new PadParser(bad);
				fail(text);
			} catch (PadException expected) {
			}
		}
	}
}
