/*
 * Callback for a disconnect-time change: success, or failure with its cause.
 */
package com.milador.live.penaccess.client;

/**
 * Outcome of PenManager.setPenDisconnectTime.
 */
public interface SetPenDisconnectTimeListener {
	void setPenDisconnectTimeCompleted();
	void setPenDisconnectTimeFailed(Exception aException);
}
