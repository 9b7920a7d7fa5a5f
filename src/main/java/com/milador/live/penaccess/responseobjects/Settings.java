package com.milador.live.penaccess.responseobjects;

/**
 * The pen's settings.json, filled by Gson, or the error that came instead. The keys are those the
 * setPen* requests write.
 */
public class Settings {
	private long time;
	private int disconnectTime;
	private int notifyMemThrshld;
	private transient long _penId;
	private transient Exception _exception;

	public Settings() {}

	public Settings(long aPenId, Exception aException) {
		_penId = aPenId;
		_exception = aException;
	}

	public long getTime() {
		return time;
	}

	public int getDisconnectTime() {
		return disconnectTime;
	}

	public int getNotifyMemThrshld() {
		return notifyMemThrshld;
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
