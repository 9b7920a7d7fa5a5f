package com.milador.api.core;

/**
 * An argument has a value outside its allowed range.
 */
public class IllegalValueException extends APIException {

	private static final long serialVersionUID = 1L;

	public IllegalValueException(String message) {
		super(message);
	}

	public IllegalValueException(String message, Throwable cause) {
		super(message, cause);
	}
}
