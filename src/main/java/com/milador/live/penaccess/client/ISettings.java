package com.milador.live.penaccess.client;

import java.io.Serializable;

/**
 * How PenManager looks for pens: discover devices when none is bonded, always scan for a new pen,
 * and DP-201 mode (OBEX and pens matched by name) instead of APE.
 */
public interface ISettings extends Serializable {
	boolean autoDiscover();
	boolean scanForNewPen();
	boolean enableDP201();
}
