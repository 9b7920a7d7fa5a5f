package com.milador.infra.core.protocol;

import com.milador.patterncore.PageAddress;

import java.util.Iterator;

/**
 * A page of a pen request. Style pages (the style segment) come as pages too; their strokes are
 * the style settings.
 */
public interface ProtocolPage {

	PageAddress getPageAddress();

	/** Returns the ProtocolStroke objects of the page in stream order. */
	Iterator getStrokes();
}
