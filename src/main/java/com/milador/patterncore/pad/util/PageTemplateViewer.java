package com.milador.patterncore.pad.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

/**
 * Writes an SVG view of a page template.
 */
public class PageTemplateViewer {

	private PageTemplateViewer() {
	}

	/** Writes the objects of the list into an SVG file of the given width and height. */
	public static void output(SVGViewableList list, File file, int width, int height) throws IOException {
		SVGRenderingDirective directive = new SVGRenderingDirective(width, height);
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			out.write("<?xml version='1.0' encoding='UTF-8'?>\r\n");
			out.write("<svg xmlns='http://www.w3.org/2000/svg' width='" + width + "' height='" + height
					+ "' viewBox='0 0 " + width + " " + height + "' fill='none'>\r\n");
			for (Iterator it = list.iterator(); it.hasNext();) {
				out.write(((SVGViewable) it.next()).toSVG(directive));
			}
			out.write("</svg>\r\n");
		} finally {
			out.close();
		}
	}
}
