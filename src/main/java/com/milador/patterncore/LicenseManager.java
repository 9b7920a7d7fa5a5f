package com.milador.patterncore;

/**
 * Checks paper licence keys. A key is issued by the owner of the pattern for the pages it
 * licenses; its check belongs to the issuer and is not part of this SDK, so every key is refused.
 */
public class LicenseManager {

	private LicenseManager() {
	}

	/**
	 * Returns the page address the key licenses.
	 *
	 * @throws InvalidLicenseException for every key: none can be checked here
	 */
	public static PageAddress licenseToPageAddress(String key) throws InvalidLicenseException {
		throw new InvalidLicenseException("Licence key " + key + " cannot be checked");
	}
}
