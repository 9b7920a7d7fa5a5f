package com.milador.infra.core.security;

import com.milador.util.MiladorException;

/**
 * Thrown when encrypted content is read before it has been decrypted and authenticated.
 */
public class ContentNotDecryptedException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public ContentNotDecryptedException() {
		super();
	}

	public ContentNotDecryptedException(String message) {
		super(message);
	}

	public ContentNotDecryptedException(String message, Throwable cause) {
		super(message, cause);
	}
}
