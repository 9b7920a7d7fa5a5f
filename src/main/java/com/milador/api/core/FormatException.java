package com.milador.api.core;

/**
 * A page address or other text argument is not well formed.
 */
public class FormatException extends APIException {

	private static final long serialVersionUID = 1L;

	public FormatException(String message) {
		super(message);
	}

	public FormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
