package com.milador.live.penaccess.responseobjects;

/**
 * A notification the pen sends unasked, filled by Gson: whether it has data to fetch, and the
 * memory threshold it has passed.
 */
public class Notification {
	private boolean getData;
	private int memThresh;

	public boolean shouldGetData() {
		return getData;
	}

	public int getMemThresh() {
		return memThresh;
	}
}
