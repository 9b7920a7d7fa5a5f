package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.ProtocolStroke;
import com.milador.patterncore.PageAddress;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The styles chosen on the style pages of a request (patterncore.Styles), by the time of choice.
 */
class StyleMap {

	// Long pen time -> int[] {color, line width}
	private final TreeMap styles = new TreeMap();

	/** Adds the style of the style page, chosen at the start of each of its strokes. */
	void addStyleSettings(ProtocolPage page) {
		PageAddress address = page.getPageAddress();
		int[] style = {(address.getBook() << 12) | address.getPage(),
				address.getShelf() == 0 ? 1 : address.getShelf()};
		for (Iterator it = page.getStrokes(); it.hasNext();) {
			styles.put(Long.valueOf(((ProtocolStroke) it.next()).getStartTime()), style);
		}
	}

	/** Gives the stroke the style chosen last at or before the given pen time, if any. */
	void applyStyle(PenStroke stroke, long time) {
		Map.Entry entry = styles.floorEntry(Long.valueOf(time));
		if (entry != null) {
			int[] style = (int[]) entry.getValue();
			stroke.setColor(style[0]);
			stroke.setLineWidth(style[1]);
		}
	}
}
