package com.milador.patterncore.pad;

import com.milador.util.MiladorException;

/**
 * An error in the content of a PAD or licence file.
 */
public class PadException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public PadException(String message) {
		super(message);
	}

	public PadException(String message, Throwable cause) {
		super(message, cause);
	}
}
