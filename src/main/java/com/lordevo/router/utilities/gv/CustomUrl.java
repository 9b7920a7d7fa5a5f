package com.lordevo.router.utilities.gv;

import java.io.Serializable;

/**
 * A server address for one pen maker ("Neo Smartpen", "DP201/io2 Pen"), kept serialized in the
 * preferences ("urls").
 */
public class CustomUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private final String penMaker;
	private boolean isNeoUsed;

	public CustomUrl(String url, String penMaker, boolean isNeoUsed) {
		this.url = url;
		this.penMaker = penMaker;
		this.isNeoUsed = isNeoUsed;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPenMaker() {
		return penMaker;
	}

	public boolean getisNeoUsed() {
		return isNeoUsed;
	}

	public void setisNeoUsed(boolean isNeoUsed) {
		this.isNeoUsed = isNeoUsed;
	}
}
