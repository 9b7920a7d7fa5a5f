package com.milador.api.core;

/**
 * A call that is not allowed in the pen's present state.
 */
public class NotAllowedException extends APIException {

	private static final long serialVersionUID = 1L;

	public NotAllowedException(String message) {
		super(message);
	}

	public NotAllowedException(String message, Throwable cause) {
		super(message, cause);
	}
}
