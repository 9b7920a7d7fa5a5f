package com.lordevo.router.utilities;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses XML text into a DOM document.
 */
public class XMLParser {

	private static final String TAG = "XMLParser";

	/**
	 * @return the document, or null when the text is null or not well-formed XML
	 */
	public static Document parseXML(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			BaseLogger.INSTANCE.logError(TAG, "parseXML - Exception parsing XML: " + e.toString());
			return null;
		}
	}
}
