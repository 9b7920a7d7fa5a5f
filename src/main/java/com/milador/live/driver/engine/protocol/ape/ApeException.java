/*
 * An IOException carrying a reason text and an optional status code that defaults to 0; toString
 * returns only the reason.
 */
package com.milador.live.driver.engine.protocol.ape;

import java.io.IOException;

public class ApeException extends IOException {
	private static final long serialVersionUID = 1L;
	private String _reason;
	private int _status;
	
	public ApeException( String reason ) {
		_reason = reason;
	}
	
	public ApeException( String reason, int status ) {
		_reason = reason;
		_status = status;
	}
	
	@Override
	public String toString() {
		return _reason;
	}
	
	public int status() {
		return _status;
	}
}
