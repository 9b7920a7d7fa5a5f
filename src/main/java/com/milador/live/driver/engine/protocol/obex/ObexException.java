/*
 * IOException whose toString gives only the reason; no superclass message is set, so getMessage
 * returns null.
 */
package com.milador.live.driver.engine.protocol.obex;

import java.io.IOException;

public class ObexException extends IOException {
	
	private static final long serialVersionUID = 1L;
	private String _reason;

	public ObexException(String reason) {
		this._reason = reason;
	}

	@Override
	public String toString() {
		return _reason;
	}
}
