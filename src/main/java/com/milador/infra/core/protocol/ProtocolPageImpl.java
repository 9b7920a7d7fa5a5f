package com.milador.infra.core.protocol;

import com.milador.patterncore.PageAddress;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A protocol page as read from a request or built for one.
 */
public class ProtocolPageImpl implements ProtocolPage {

	private final PageAddress pageAddress;

	private final ArrayList strokes = new ArrayList();

	public ProtocolPageImpl(PageAddress pageAddress) {
		this.pageAddress = pageAddress;
	}

	public void addStroke(ProtocolStroke stroke) {
		strokes.add(stroke);
	}

	public PageAddress getPageAddress() {
		return pageAddress;
	}

	public Iterator getStrokes() {
		return strokes.iterator();
	}
}
