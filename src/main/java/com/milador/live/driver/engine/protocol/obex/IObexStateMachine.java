package com.milador.live.driver.engine.protocol.obex;

/**
 * What the OBEX states report to the protocol.
 */
public interface IObexStateMachine {
	void handleMessageName(String aName);
	void handleMessageData(byte[] aData);
	void handleMessageEnd();
}
