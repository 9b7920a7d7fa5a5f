package com.milador.api.core;

/**
 * The pen's request holds no page of the given address.
 */
public class NoSuchPageException extends APIException {

	private static final long serialVersionUID = 1L;

	public NoSuchPageException(String message) {
		super(message);
	}

	public NoSuchPageException(String message, Throwable cause) {
		super(message, cause);
	}
}
