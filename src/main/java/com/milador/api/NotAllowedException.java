package com.milador.api;

import com.milador.util.MiladorException;

/**
 * A rendering setting or size that is not allowed.
 */
public class NotAllowedException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public NotAllowedException(String message) {
		super(message);
	}

	public NotAllowedException(String message, Throwable cause) {
		super(message, cause);
	}
}
