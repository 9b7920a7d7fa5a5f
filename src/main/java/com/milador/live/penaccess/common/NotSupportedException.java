package com.milador.live.penaccess.common;

/**
 * The protocol of the connected pen has no such request (OBEX answers only data transfers).
 */
public class NotSupportedException extends Exception {
	private static final long serialVersionUID = 1L;
}
