package com.milador.api.core;

/**
 * The areas of a page cannot be read, e.g. the page has no page definition.
 */
public class PageAreaException extends APIException {

	private static final long serialVersionUID = 1L;

	public PageAreaException(String message) {
		super(message);
	}

	public PageAreaException(String message, Throwable cause) {
		super(message, cause);
	}
}
