package com.milador.api.core;

/**
 * A page of a pen's request.
 */
public interface Page {

	/** Returns the page address, e.g. "1.2.3.4". */
	String getPageAddress();

	/** Returns the strokes written on the page, in page units. */
	PenStrokes getPenStrokesAndAttachmentStrokes();
}
