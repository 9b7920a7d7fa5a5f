package com.milador.api.core;

import com.milador.patterncore.InvalidLicenseException;
import com.milador.patterncore.LicenseManager;
import com.milador.patterncore.pad.PadLicense;

/**
 * The licence data of a PAD licence; the key is checked by LicenseManager.
 */
class LicenseDataImpl implements LicenseData {

	private final PadLicense license;

	LicenseDataImpl(PadLicense license) {
		this.license = license;
	}

	public long getKeyAsLong() throws InvalidLicenseException {
		return LicenseManager.licenseToPageAddress(license.getKey()).longValue();
	}

	public boolean getPersist() {
		return license.getPersist();
	}
}
