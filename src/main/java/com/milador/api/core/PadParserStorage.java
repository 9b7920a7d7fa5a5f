package com.milador.api.core;

import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.PadParser;

/**
 * The PADs of an application, registered with PenHome. The type says how a request's pages are
 * matched to PAD pages.
 */
public interface PadParserStorage {

	/** Every page of a request is the page of the trigger pidget's address. */
	int TYPE_TRIGGER_PAGE = 1;

	/**
	 * Print on demand: a document printed on pages from the push data page address on; the page
	 * at that address plus n is the document's page n.
	 */
	int TYPE_PRINT_ON_DEMAND = 2;

	/** Each page of a request is the PAD page of its address. */
	int TYPE_PAGE_ADDRESS = 5;

	int getType();

	/** Returns the PAD that defines the page address, or null. */
	PadParser getPadParser(PageAddress address);

	/** Returns the licence of the page address, or null. */
	LicenseData getLicenseData(PageAddress address);
}
