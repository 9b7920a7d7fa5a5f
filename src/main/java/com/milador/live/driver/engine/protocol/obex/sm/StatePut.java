package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Non-final PUT: passes the name and body on, then asks the peer to continue.
 */
public class StatePut extends ObexStateBase {
	protected ObexHeader _header;

	public StatePut(final ObexHeader header) {
		super();
		_header = header;
	}

	@Override
	public ObexStateBase run() throws IOException {
		// Receive headers...
		receiveHeaders();

		// Send "continue" command...
		sendCommand(CMD_OBEX_CONTINUE);

		// Return to "read op code" state...
		return new StateReadOpCode();
	}

	/**
	 * Walks the headers inside one packet. A header is an id byte plus a 2-byte length that counts
	 * those 3 bytes, or, for ids 0x80 and up, an id byte and a 1-byte (0x80-0xBF) or 4-byte
	 * (0xC0-0xFF) value.
	 */
	protected void receiveHeaders() throws IOException {
		byte[] message = null;
		int totalPayload = _header.getPayloadLen() - 3;
		while (totalPayload > 0) {
			final byte[] headerId = new byte[1];
			readForLength(headerId);
			// A 1-byte or 4-byte value has no length field, and is read and dropped.
			if ((headerId[0] & 0x80) != 0) {
				final int valueLength = (headerId[0] & 0x40) != 0 ? 4 : 1;
				readForLength(new byte[valueLength]);
				totalPayload -= 1 + valueLength;
				continue;
			}
			final byte[] headerLength = new byte[2];
			readForLength(headerLength);

			final ByteBuffer buffer = ByteBuffer.wrap(new byte[] { headerId[0], headerLength[0], headerLength[1] });
			final ObexHeader header = new ObexHeader((byte) (buffer.get() & 0xff),
					(buffer.getShort() & 0xFFFF));

			// A Name header carries UTF-16 text. Every second byte is kept, which keeps the low
			// byte of each character. For example, length 9 with bytes 00 41 00 42 00 00 reads 5
			// bytes plus 1, giving "AB".
			if (header.getCommandId() == 0x01) {
				if (header.getPayloadLen() < 4) {
					throw new IOException("Invalid OBEX header length: "
							+ header.getPayloadLen());
				}
				final int msgNameLength = header.getPayloadLen() - 4;
				final byte[] messageNameBytes = new byte[msgNameLength];
				readForLength(messageNameBytes);
				readForLength(new byte[1]);

				final byte[] trimmedMessageNameBytes = new byte[(msgNameLength / 2)];

				/*
				 * Simple hack, read every second byte :)
				 */
				for (int i = 0; i < trimmedMessageNameBytes.length; i++) {
					trimmedMessageNameBytes[i] = messageNameBytes[1 + i * 2];
				}

				final String name = new String(trimmedMessageNameBytes);
				getStateMachine().handleMessageName(name);
			} else {
				if (header.getPayloadLen() < 3) {
					throw new IOException("Invalid OBEX header length: "
							+ header.getPayloadLen());
				}
				message = new byte[header.getPayloadLen() - 3];
				readForLength(message);
				// Only headers 0x48 and 0x49 are passed on as data. Any other header is read and
				// dropped.
				if (header.getCommandId() == 0x48
						|| header.getCommandId() == 0x49) {
					// Handle message.
					getStateMachine().handleMessageData(message);
				}
			}

			// Subtracts the whole header, including its 3-byte prefix. The loop stops once the
			// total reaches zero or goes below it.
			totalPayload -= header.getPayloadLen();
		}
	}
}
