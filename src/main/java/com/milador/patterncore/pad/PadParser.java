package com.milador.patterncore.pad;

import com.milador.patterncore.MalformedPageAddressException;
import com.milador.patterncore.PageAddress;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a PAD (page definition) file: the pages of a printed document, each with its areas,
 * pidgets and compact pen pidgets, positions and sizes in page units.
 * <pre>
 * &lt;pad name="Order"&gt;
 *   &lt;page address="1.2.3.4" width="1000" height="1400"&gt;     address may end in wildcards: 1.2.3.*
 *     &lt;area id="1" name="Name" left="100" top="100" width="400" height="80"/&gt;
 *     &lt;pidget id="0x0509" name="NewBook" left="800" top="40" width="100" height="60"/&gt;
 *     &lt;compactpenpidget id="0x0e20" name="Buzz" left="32" top="1256" width="600" height="200"&gt;
 *       &lt;pidgetgroup ...&gt;&lt;pidget .../&gt;&lt;/pidgetgroup&gt;            as CompactPenPidgetVerifier writes it
 *     &lt;/compactpenpidget&gt;
 *   &lt;/page&gt;
 * &lt;/pad&gt;
 * </pre>
 * Ids are decimal or 0x hex. The pidgets inside a compact pen pidget are areas of the page too.
 */
public class PadParser {

	private final String name;

	private final ArrayList pages = new ArrayList();

	public PadParser(File file) throws PadException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement();
		} catch (Exception e) {
			throw new PadException("Cannot read PAD file " + file, e);
		}
		if (!root.getNodeName().equals("pad")) {
			throw new PadException(file + " is no PAD file: root <" + root.getNodeName() + ">");
		}
		name = root.getAttribute("name");
		NodeList children = root.getElementsByTagName("page");
		for (int i = 0; i < children.getLength(); i++) {
			pages.add(new PadPage((Element) children.item(i)));
		}
	}

	public String getName() {
		return name;
	}

	public int getNumberOfPages() {
		return pages.size();
	}

	/** Returns the page of the given index in document order. */
	public PadPage getPage(int index) {
		return (PadPage) pages.get(index);
	}

	/** Returns the first page whose address is, or covers with wildcards, the given one; or null. */
	public PadPage getPage(PageAddress address) {
		for (int i = 0; i < pages.size(); i++) {
			PadPage page = (PadPage) pages.get(i);
			if (page.address != null && page.address.isSupersetOf(address)) {
				return page;
			}
		}
		return null;
	}

	/** A page of the PAD. */
	public static class PadPage {

		private final PageAddress address;

		private final int width;

		private final int height;

		private final ArrayList areas = new ArrayList();

		private final ArrayList compactPenPidgets = new ArrayList();

		PadPage(Element element) throws PadException {
			try {
				address = element.hasAttribute("address") ? new PageAddress(element.getAttribute("address")) : null;
			} catch (MalformedPageAddressException e) {
				throw new PadException("bad <page/@address>", e);
			}
			width = intAttribute(element, "width");
			height = intAttribute(element, "height");
			for (String tag : new String[] {"area", "pidget"}) {
				NodeList list = element.getElementsByTagName(tag);
				for (int i = 0; i < list.getLength(); i++) {
					areas.add(new PadArea((Element) list.item(i)));
				}
			}
			NodeList list = element.getElementsByTagName("compactpenpidget");
			for (int i = 0; i < list.getLength(); i++) {
				compactPenPidgets.add(new PadCompactPenPidget((Element) list.item(i)));
			}
		}

		/** The page address, null for a page of a print-on-demand document. */
		public PageAddress getAddress() {
			return address;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		/** Returns the PadArea objects: areas, then pidgets. */
		public List getAreas() {
			return Collections.unmodifiableList(areas);
		}

		/** Returns the PadCompactPenPidget objects. */
		public List getCompactPenPidgets() {
			return Collections.unmodifiableList(compactPenPidgets);
		}
	}

	/** An area or pidget of a page. */
	public static class PadArea {

		private final int id;

		private final String name;

		private final int left;

		private final int top;

		private final int width;

		private final int height;

		PadArea(Element element) throws PadException {
			id = intAttribute(element, "id");
			name = element.getAttribute("name");
			left = intAttribute(element, "left");
			top = intAttribute(element, "top");
			width = intAttribute(element, "width");
			height = intAttribute(element, "height");
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getLeft() {
			return left;
		}

		public int getTop() {
			return top;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/** Reads a required decimal or 0x hex attribute. */
	static int intAttribute(Node node, String attribute) throws PadException {
		String value = attributeValue(node, attribute);
		try {
			return Integer.decode(value).intValue();
		} catch (NumberFormatException e) {
			throw new PadException("bad <" + node.getNodeName() + "/@" + attribute + "> value: " + value);
		}
	}

	/** Reads a required attribute of hex digits. */
	static String hexAttribute(Node node, String attribute) throws PadException {
		String value = attributeValue(node, attribute);
		if (!value.matches("[0-9a-fA-F]+")) {
			throw new PadException("bad <" + node.getNodeName() + "/@" + attribute + "> value: " + value);
		}
		return value;
	}

	private static String attributeValue(Node node, String attribute) throws PadException {
		NamedNodeMap attributes = node.getAttributes();
		Node value = attributes == null ? null : attributes.getNamedItem(attribute);
		if (value == null) {
			throw new PadException("no <" + node.getNodeName() + "/@" + attribute + ">");
		}
		return value.getNodeValue();
	}
}
