package com.milador.api.core;

/**
 * The application may not ask the pen for a property.
 */
public class NoSuchPermissionException extends APIException {

	private static final long serialVersionUID = 1L;

	public NoSuchPermissionException(String message) {
		super(message);
	}

	public NoSuchPermissionException(String message, Throwable cause) {
		super(message, cause);
	}
}
