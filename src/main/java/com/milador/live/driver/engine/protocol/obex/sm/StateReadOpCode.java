/*
 * Reads one packet header and picks the next state by its opcode. An unlisted opcode has the rest
 * of its packet skipped, using the length minus the three header bytes already read.
 */
package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;

public class StateReadOpCode extends ObexStateBase {

	@Override
	public ObexStateBase run() throws IOException {

		final ObexHeader header = readHeader();

		// Opcode 0x00 ends the session with IOException, because readHeader reads no length for
		// it.
		if (header.getCommandId() == 0x00) {
			throw new IOException();
		} else if (header.getCommandId() == (byte) 0x80) {
			return new StateConnect(header);
		} else if (header.getCommandId() == (byte) 0x81) {
			return new StateDisconnect(header);
		} else if (header.getCommandId() == (byte) 0x02) {
			return new StatePut(header);
		} else if (header.getCommandId() == (byte) 0x82) {
			// A final PUT goes to the state that holds back its success reply until delete().
			return new StateWaitForDeleteStrokesPutFinal(header);
		} else {
			// Unknown command.
			readForLength(new byte[header.getPayloadLen() - 3]); // skip the rest of the packet
			return new StateReadOpCode();
		}
	}
}
