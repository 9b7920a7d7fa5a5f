/*
 * Handles the final PUT packet: it reads the headers, replies with OBEX success, reports the
 * message end to the state machine and returns to opcode reading.
 */
package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;

public class StatePutFinal extends StatePut {
	public StatePutFinal(final ObexHeader header) {
		super(header);
	}
	
	@Override
	public ObexStateBase run() throws IOException {
		receiveHeaders();
		sendCommand(CMD_OBEX_SUCCESS);

		getStateMachine().handleMessageEnd();

		return new StateReadOpCode();
	}
}
