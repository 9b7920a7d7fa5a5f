/*
 * Carries the encrOn flag read from JSON. The pen id and exception are transient, so Gson neither
 * reads nor writes them. Error cases use the exception constructors.
 */
package com.milador.live.penaccess.responseobjects;

/**
 * The pen's status.json, filled by Gson, or the error that came instead.
 */
public class Status {
	private boolean encrOn;
	private transient long _penId;
	private transient Exception _exception;

	public Status() {}

	/**
	 * Leaves _penId at 0.
	 */
	public Status(Exception aException) {
		_exception = aException;
	}

	public Status(long aPenId, Exception aException) {
		_penId = aPenId;
		_exception = aException;
	}

	public boolean getEncrOn() {
		return encrOn;
	}

	public void setPenId(long aPenId) {
		_penId = aPenId;
	}

	public long getPenId() {
		return _penId;
	}

	public Exception getException() {
		return _exception;
	}
}
