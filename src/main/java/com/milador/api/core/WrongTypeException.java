package com.milador.api.core;

/**
 * A property of the pen's request has another type than the one read.
 */
public class WrongTypeException extends APIException {

	private static final long serialVersionUID = 1L;

	public WrongTypeException(String message) {
		super(message);
	}

	public WrongTypeException(String message, Throwable cause) {
		super(message, cause);
	}
}
