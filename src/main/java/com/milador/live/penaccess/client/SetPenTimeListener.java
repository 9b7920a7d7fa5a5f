/*
 * Callback for setting the pen time: completed, or failed with the cause.
 */
package com.milador.live.penaccess.client;

/**
 * Outcome of PenManager.setPenTime.
 */
public interface SetPenTimeListener {
	void setPenTimeCompleted();
	void setPenTimeFailed(Exception aException);
}
