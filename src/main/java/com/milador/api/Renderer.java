package com.milador.api;

/**
 * Draws the strokes of a renderable object into an image file.
 */
public interface Renderer {

	boolean isSupported(String format);

	void renderToFile(String file) throws RenderException;

	void renderToFile(String file, double dpi) throws RenderException, NotAllowedException;

	void renderToFile(String file, int width, int height) throws RenderException, NotAllowedException;

	/** Sets an image file drawn below the strokes. */
	void setBackground(String file) throws RenderException;

	void setInterpolation(short interpolation) throws NotAllowedException;

	void setJoin(short join) throws NotAllowedException;

	void useForce(boolean use);
}
