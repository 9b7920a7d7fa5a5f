package com.milador.infra.core.protocol;

import com.milador.util.MiladorException;

/**
 * Thrown when data does not follow the format it is read in.
 */
public class BadDataFormatException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public BadDataFormatException(String message) {
		super(message);
	}
}
