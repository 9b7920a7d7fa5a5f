package com.milador.api.core;

/**
 * The pages of a pen's request cannot be read.
 */
public class PageException extends APIException {

	private static final long serialVersionUID = 1L;

	public PageException(String message) {
		super(message);
	}

	public PageException(String message, Throwable cause) {
		super(message, cause);
	}
}
