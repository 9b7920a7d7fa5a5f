/*
 * Checked exception thrown by the Renderer's renderToFile methods when writing the image file
 * fails, optionally wrapping the underlying cause.
 */
package com.milador.api;

import com.milador.util.MiladorException;

/**
 * Rendering to a file failed.
 */
public class RenderException extends MiladorException {

	private static final long serialVersionUID = 1L;

	public RenderException(String message) {
		super(message);
	}

	public RenderException(String message, Throwable cause) {
		super(message, cause);
	}
}
