package com.milador.patterncore;

/**
 * The address of a pidget: the page address and the id of the pidget on that page. A pen request
 * names the pidget that triggered it this way.
 */
public class PidgetAddress {

	private final PageAddress pageAddress;

	private final short pidgetId;

	public PidgetAddress(PageAddress pageAddress, short pidgetId) {
		this.pageAddress = pageAddress;
		this.pidgetId = pidgetId;
	}

	public PageAddress getPageAddress() {
		return pageAddress;
	}

	public short getPidgetId() {
		return pidgetId;
	}
}
