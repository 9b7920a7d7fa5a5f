package com.milador.infra.core.security;

import com.milador.util.MiladorException;

/**
 * Thrown when an asymmetric encryption cannot be done.
 */
public class EncryptionFailedException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public EncryptionFailedException(String message) {
		super(message);
	}

	public EncryptionFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
