/*
 * Sorts each property element under the node into one of three short arrays by its access value,
 * keeping document order within each array. An array's index is the position of that value in
 * ACCESS. Only read can build one.
 */
package com.milador.patterncore.pad;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The &lt;propertyaccess&gt; of a licence: the pen properties the service must, may and may not
 * ask the pen for, as &lt;property id="0x0100" access="mandatory|optional|denied"/&gt; elements.
 */
public class PadPropertyAccess {

	private static final String[] ACCESS = {"mandatory", "optional", "denied"};

	private final short[][] ids = new short[ACCESS.length][];

	private PadPropertyAccess() {
	}

	public short[] getMandatory() {
		return ids[0];
	}

	public short[] getOptional() {
		return ids[1];
	}

	public short[] getDenied() {
		return ids[2];
	}

	public static PadPropertyAccess read(Node node) throws PadException {
		PadPropertyAccess access = new PadPropertyAccess();
		NodeList properties = ((Element) node).getElementsByTagName("property");
		ArrayList[] lists = new ArrayList[ACCESS.length];
		for (int i = 0; i < ACCESS.length; i++) {
			lists[i] = new ArrayList();
		}
		for (int i = 0; i < properties.getLength(); i++) {
			Element property = (Element) properties.item(i);
			// Maps the attribute text to its ACCESS index, e.g. "optional" gives 1; an unknown or
			// missing value gives -1.
			int kind = Arrays.asList(ACCESS).indexOf(property.getAttribute("access"));
			if (kind < 0) {
				throw new PadException("bad <propertyaccess/property/@access> value: "
						+ property.getAttribute("access"));
			}
			// The cast keeps only the low 16 bits, so id 0x10100 is stored as 0x0100; duplicate
			// ids are kept.
			lists[kind].add(Short.valueOf((short) PadParser.intAttribute(property, "id")));
		}
		for (int i = 0; i < ACCESS.length; i++) {
			// A kind with no properties gets an empty array, never null.
			access.ids[i] = new short[lists[i].size()];
			for (int j = 0; j < access.ids[i].length; j++) {
				access.ids[i][j] = ((Short) lists[i].get(j)).shortValue();
			}
		}
		return access;
	}

	public String toString() {
		return "mandatory = " + Arrays.toString(ids[0]) + ", optional = " + Arrays.toString(ids[1])
				+ ", denied = " + Arrays.toString(ids[2]);
	}
}
