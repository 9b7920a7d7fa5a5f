package com.milador.infra.core.security;

import com.milador.util.MiladorException;

/**
 * Thrown when a ticket cannot be authenticated, belongs to another pen, has expired or is replayed.
 */
public class InvalidTicketException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public InvalidTicketException(String message) {
		super(message);
	}

	public InvalidTicketException(String message, Throwable cause) {
		super(message, cause);
	}
}
