package com.milador.api.core;

/**
 * A page has no area of the given name.
 */
public class NoSuchAreaException extends APIException {

	private static final long serialVersionUID = 1L;

	public NoSuchAreaException(String message) {
		super(message);
	}

	public NoSuchAreaException(String message, Throwable cause) {
		super(message, cause);
	}
}
