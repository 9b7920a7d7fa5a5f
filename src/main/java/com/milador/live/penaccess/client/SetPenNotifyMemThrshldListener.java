/*
 * Callback for a memory-threshold change: success, or failure with its cause.
 */
package com.milador.live.penaccess.client;

/**
 * Outcome of PenManager.setPenNotifyMemThrshld.
 */
public interface SetPenNotifyMemThrshldListener {
	void setPenNotifyMemThrshldCompleted();
	void setPenNotifyMemThrshldFailed(Exception aException);
}
