package com.milador.infra.core.protocol;

import com.milador.util.MiladorException;

/**
 * Thrown when a request holds no field with the asked id.
 */
public class UnknownFieldException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public UnknownFieldException(String message) {
		super(message);
	}
}
