package com.milador.live.penaccess.responseobjects;

/**
 * The pen's info.json, filled by Gson, or the error that came instead.
 */
public class Info {
	private long id;
	private transient Exception _exception;

	public Info() {}

	public Info(Exception aException) {
		_exception = aException;
	}

	public long getID() {
		return id;
	}

	public Exception getException() {
		return _exception;
	}
}
