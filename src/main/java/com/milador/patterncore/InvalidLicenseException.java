package com.milador.patterncore;

import com.milador.util.MiladorException;

/**
 * A licence key that is not valid.
 */
public class InvalidLicenseException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public InvalidLicenseException(String message) {
		super(message);
	}
}
