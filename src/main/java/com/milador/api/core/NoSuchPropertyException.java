package com.milador.api.core;

/**
 * The pen's request holds no property of the given id.
 */
public class NoSuchPropertyException extends APIException {

	private static final long serialVersionUID = 1L;

	public NoSuchPropertyException(String message) {
		super(message);
	}

	public NoSuchPropertyException(String message, Throwable cause) {
		super(message, cause);
	}
}
