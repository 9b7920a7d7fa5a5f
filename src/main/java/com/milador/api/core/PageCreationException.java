package com.milador.api.core;

/**
 * A page of the pen's request cannot be made, e.g. its page definition has no such page.
 */
public class PageCreationException extends APIException {

	private static final long serialVersionUID = 1L;

	public PageCreationException(String message) {
		super(message);
	}

	public PageCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	/** Returns the message with the cause, if any. */
	public String getInfo() {
		return getCause() == null ? getMessage() : getMessage() + ": " + getCause();
	}
}
