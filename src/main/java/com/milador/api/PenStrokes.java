package com.milador.api;

/**
 * Strokes that can be rendered. The strokes of a page are such strokes.
 */
public interface PenStrokes extends com.milador.api.core.PenStrokes {
}
