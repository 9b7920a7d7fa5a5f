package com.milador.api.core;

/**
 * An answer to the pen cannot be written.
 */
public class PenResponseException extends APIException {

	private static final long serialVersionUID = 1L;

	public PenResponseException(String message) {
		super(message);
	}

	public PenResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}
