package com.milador.api.core;

/**
 * A pen cannot be made from a request.
 */
public class PenCreationException extends APIException {

	private static final long serialVersionUID = 1L;

	public PenCreationException(String message) {
		super(message);
	}

	public PenCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
