package com.milador.api.core;

import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.PadLicense;
import com.milador.patterncore.pad.PadParser;

/**
 * A print-on-demand document: one PAD whose pages are printed from the push data page address
 * on, with its licence (or null).
 */
public class PadParserStorageImpl_PoD implements PadParserStorage {

	private final PadParser parser;

	private final PadLicense license;

	public PadParserStorageImpl_PoD(PadParser parser, PadLicense license) {
		this.parser = parser;
		this.license = license;
	}

	public int getType() {
		return TYPE_PRINT_ON_DEMAND;
	}

	public int getNumberOfPages() {
		return parser.getNumberOfPages();
	}

	public PadParser getPadParser(PageAddress address) {
		return parser;
	}

	public LicenseData getLicenseData(PageAddress address) {
		return license == null ? null : new LicenseDataImpl(license);
	}
}
