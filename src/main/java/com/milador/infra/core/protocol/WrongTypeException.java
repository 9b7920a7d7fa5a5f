package com.milador.infra.core.protocol;

import com.milador.util.MiladorException;

/**
 * Thrown when a Value is read as another type than it has.
 */
public class WrongTypeException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public WrongTypeException(String message) {
		super(message);
	}

	public WrongTypeException(String expected, String actual) {
		super("Requested " + expected + " - is '" + actual + "'");
	}
}
