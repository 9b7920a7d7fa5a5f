package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;

public class StateDisconnect extends ObexStateBase {
	private ObexHeader _header;

	public StateDisconnect(final ObexHeader header) {
		super();
		_header = header;
	}

	@Override
	public ObexStateBase run() throws IOException {
		// skip the remaining [_headerPayloadLen - 3] bytes...
		final int remainingPayloadLength = _header.getPayloadLen() - 3;
		if (remainingPayloadLength > 0) {
			readForLength(new byte[remainingPayloadLength]);
		}

		// Send "disconnect success" command...
		sendCommand(CMD_DISCONNECT_SUCCESS);

		// return to "read op code" state...
		return new StateReadOpCode();
	}

}
