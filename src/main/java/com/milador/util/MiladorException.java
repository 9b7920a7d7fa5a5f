package com.milador.util;

/**
 * Base of the checked exceptions of the pen SDK.
 */
public class MiladorException extends Exception {

	private static final long serialVersionUID = 1L;

	public MiladorException() {
		super();
	}

	public MiladorException(String message) {
		super(message);
	}

	public MiladorException(String message, Throwable cause) {
		super(message, cause);
	}
}
