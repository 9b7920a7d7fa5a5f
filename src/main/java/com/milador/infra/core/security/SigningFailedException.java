/*
 * Checked MiladorException for a signature that cannot be made, with constructors for no message,
 * a message, or a message with its cause.
 */
package com.milador.infra.core.security;

import com.milador.util.MiladorException;

/**
 * Thrown when a signature cannot be made.
 */
public class SigningFailedException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public SigningFailedException() {
		super();
	}

	public SigningFailedException(String message) {
		super(message);
	}

	public SigningFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
