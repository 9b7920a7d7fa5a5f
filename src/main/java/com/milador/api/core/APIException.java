package com.milador.api.core;

import com.milador.util.MiladorException;

/**
 * Base of the checked exceptions of the Pen API.
 */
public class APIException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public APIException(String message) {
		super(message);
	}

	public APIException(String message, Throwable cause) {
		super(message, cause);
	}
}
