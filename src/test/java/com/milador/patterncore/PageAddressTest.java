/*
 * Checks that PageAddress parses dotted four-part text, packs it into a long and prints it back,
 * and that an address with trailing wildcards is a superset of the full addresses it covers. The
 * second test lists text that the constructor must refuse with MalformedPageAddressException.
 */
package com.milador.patterncore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PageAddressTest {

	@Test
	public void parsesPrintsAndCompares() throws Exception {
		PageAddress page = new PageAddress("1.2.3.4");
		assertEquals("1.2.3.4", page.toString());
		assertEquals((1L << 40) + (2L << 24) + (3L << 12) + 4, page.longValue());
		assertEquals(1, page.getSegment());
		PageAddress same = new PageAddress(page.longValue());
		assertEquals(page, same);
		assertEquals(page.hashCode(), same.hashCode());

		PageAddress shelf = new PageAddress("1.2");
		assertEquals("1.2.*.*", shelf.toString());
		assertTrue(shelf.isSupersetOf(page));
		assertTrue(shelf.isSupersetOf(new PageAddress("1.2.*.*")));
		assertFalse(page.isSupersetOf(shelf));
		assertFalse(new PageAddress("1.3").isSupersetOf(page));
		assertFalse(new PageAddress("1.2.3.5").isSupersetOf(page));
	}

	@Test
	public void malformedAddressesAreRefused() {
		// Refused are a non-number, a wildcard before a number, five parts, 4095 as the last part
		// and empty text; each text also serves as its assertion message.
		for (String bad : new String[] { "1.x.3.4", "1.*.3.4", "1.2.3.4.5", "1.2.3.4095", "" }) {
			assertThrows(bad, MalformedPageAddressException.class, () -> new PageAddress(bad));
		}
	}
}
