package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;

public class StateConnect extends ObexStateBase {
	private ObexHeader _header;

	public StateConnect(final ObexHeader header) {
		super();
		_header = header;
	}
	
	@Override
	public ObexStateBase run() throws IOException {
		// Skip the next 4 bytes...
		final byte[] obexVerPlusFlags = new byte[4];
		// Consumes the version, flags and maximum packet size fields that follow the connect
		// header.
		readForLength(obexVerPlusFlags);

		// skip the remaining [_headerPayloadLen - 3 - 4] bytes...
		final int remainingPayloadLength = _header.getPayloadLen() - 7;
		// Total length includes the 3 header bytes and these 4, so a length of 7 leaves nothing to
		// skip.
		if (remainingPayloadLength > 0) {
			readForLength(new byte[remainingPayloadLength]);
		}

		// send "Connect Success" command...
		sendCommand(CMD_CONNECT_SUCCESS);

		// return to "read op code" state...
		return new StateReadOpCode();
	}
}
