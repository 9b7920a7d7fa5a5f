/*
 * Handles a final PUT whose success reply is held back. run reads the headers and reports the
 * message end but sends nothing; the reply goes out only from delete().
 */
package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;

public class StateWaitForDeleteStrokesPutFinal extends StatePut {

	public StateWaitForDeleteStrokesPutFinal(final ObexHeader header) {
		super(header);
	}

	@Override
	public ObexStateBase run() throws IOException {

		receiveHeaders();

		// defer "Obex success" until after delete...

		getStateMachine().handleMessageEnd();

		System.out.println("StateWaitForDeleteStrokesPutFinal handleMessageEnd done");

		// Waits for the next packet. Only a disconnect (0x81) gets its own state, 0x00 raises
		// IOException, and any other packet is skipped.
		final ObexHeader header = readHeader();
		System.out.println("StateWaitForDeleteStrokesPutFinal readHeader done");

		System.out
				.println("StateWaitForDeleteStrokesPutFinal handleMessageDataDeleted done");

		if (header.getCommandId() == 0x00) {
			throw new IOException();
		} else if (header.getCommandId() == (byte) 0x81) {
			return new StateDisconnect(header);
		} else {
			// Unknown command.
			readForLength(new byte[header.getPayloadLen() - 3]); // skip the rest of the packet
			return new StateReadOpCode();
		}
	}

	/**
	 * Marks the state deleted and sends the OBEX success reply that run held back.
	 */
	@Override
	public void delete() throws IOException {
		setDeleted();
		sendCommand(CMD_OBEX_SUCCESS);
	}
}
