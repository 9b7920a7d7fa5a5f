package com.milador.patterncore;

/**
 * The style pages. A pen request carries the styles the user chose as pages of the style
 * segment: the style page's shelf is the line width (0 for the default width 1), its book and
 * page the colour 0xRRGGBB (book the upper 12 bits, page the lower 12), and its strokes are the
 * times of the choice.
 */
public class Styles {

	public static final int STYLE_SEGMENT = 0xFFE;

	private Styles() {
	}
}
