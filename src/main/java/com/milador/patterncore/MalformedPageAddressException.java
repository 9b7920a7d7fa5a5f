package com.milador.patterncore;

import com.milador.util.MiladorException;

/**
 * Thrown when a page address text or its fields are not a valid page address.
 */
public class MalformedPageAddressException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public MalformedPageAddressException(String message) {
		super(message);
	}
}
