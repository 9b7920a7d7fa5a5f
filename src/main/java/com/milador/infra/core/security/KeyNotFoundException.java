package com.milador.infra.core.security;

import com.milador.util.MiladorException;

/**
 * Thrown when a key is missing or of an unknown type.
 */
public class KeyNotFoundException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public KeyNotFoundException() {
		super();
	}

	public KeyNotFoundException(String message) {
		super(message);
	}

	public KeyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
