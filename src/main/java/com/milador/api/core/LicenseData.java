package com.milador.api.core;

import com.milador.patterncore.InvalidLicenseException;

/**
 * The licence of a request's pages.
 */
public interface LicenseData {

	/** Returns the page address the licence key is for. */
	long getKeyAsLong() throws InvalidLicenseException;

	/** Whether the pen may be told to keep the licensed pages on commit. */
	boolean getPersist();
}
