/*
 * Callbacks from the APE states to the protocol: fetching the current command, and reporting a
 * message's start, size hint, data, end, cancellation and deletion, plus notifications.
 */
package com.milador.live.driver.engine.protocol.ape;

import com.milador.live.penaccess.client.PenInputStream;

/**
 * What the APE states report to, and ask of, the protocol.
 */
public interface IApeStateMachine {
	void handleWaitingForCommand();
	CommandRequest getCurrentCommand();
	void handleMessageStart(Exception aException);
	void handleMessageSizeHint(int aSizeHint);
	void handleMessageData(byte[] aData);
	void handleMessageData(int aLength);
	void handleMessageEnd(Exception aException);
	void handleMessageCancelled(Exception aException);
	boolean canDeleteData(Exception aException);
	void handleMessageDataDeleted(Exception aException);
	void handleNotification(PenInputStream aStream);
}
