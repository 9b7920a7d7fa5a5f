/*
 * Base for the OBEX receive states. Each state reads packets from the input stream, writes replies
 * to the output stream and returns its successor from run(). init stores the state machine and
 * both streams on this instance and then calls run at once, so run must not be called before init.
 * readHeader and readForLength give subclasses blocking, exact-length reads, and sendCommand
 * writes a reply and flushes it.
 */
package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.Commands;
import com.milador.live.driver.engine.protocol.obex.IObexStateMachine;
import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public abstract class ObexStateBase extends Commands {

	private IObexStateMachine _machine;
	protected InputStream _istream;
	private OutputStream _ostream;
	private boolean _cancelled;

	public ObexStateBase() {
	}
	
	public abstract ObexStateBase run() throws IOException;

	/**
	 * The streams live in instance fields, so a state returned from run has none until init is
	 * called on it too.
	 */
	public ObexStateBase init(final IObexStateMachine mach,
			final InputStream istream, final OutputStream ostream) throws IOException {
		_machine = mach;
		_istream = istream;
		_ostream = ostream;

		return run();
	}

	private boolean _deleted;

	public void setDeleted() {
		_deleted = true;
	}

	public boolean getDeleted() {
		return _deleted;
	}

	/**
	 * Called once the received data has been deleted; does nothing by default.
	 *
	 * @throws IOException
	 */
	public void delete() throws IOException {
	}

	/**
	 * Sets the flag and then closes the input stream. Any exception from close is swallowed, and
	 * in that case the field stays set.
	 */
	public void cancel() {
		_cancelled = true;
		try {
			_istream.close();
			_istream = null;
		} catch (final Exception e) {
		}
	}

	public boolean cancelled() {
		return _cancelled;
	}

	protected InputStream getIStream() {
		return _istream;
	}

	protected OutputStream getOStream() {
		return _ostream;
	}

	protected IObexStateMachine getStateMachine() {
		return _machine;
	}

	/**
	 * Reads a one-byte opcode and, unless it is 0x00, a big-endian two-byte length. For example,
	 * bytes 0x80 0x00 0x07 give opcode 0x80 and length 7, and the mask keeps lengths in 0..65535.
	 * Opcode 0x00 gives length 0 without reading more.
	 */
	protected ObexHeader readHeader() throws IOException {
		final byte[] commandId = new byte[1];
		readForLength(commandId);

		final byte[] headerLen = new byte[2];
		if (commandId[0] != 0x00) {
			readForLength(headerLen);
		} else {
			headerLen[0] = 0;
			headerLen[1] = 0;
		}

		final ByteBuffer buffer = ByteBuffer.wrap(new byte[] { commandId[0],
				headerLen[0], headerLen[1] });
		return new ObexHeader((byte) (buffer.get() & 0xff),
				(buffer.getShort() & 0xffff));
	}

	/**
	 * Loops because one read may return fewer bytes than asked. End of stream before the buffer is
	 * full throws EOFException, and an empty buffer reads nothing.
	 */
	protected void readForLength(final byte[] messageBuffer) throws IOException {
		int totalRead = 0;
		while (totalRead < messageBuffer.length) {
			final int read = _istream.read(messageBuffer, totalRead,
					messageBuffer.length - totalRead);
			if (read < 0) {
				throw new EOFException();
			}
			totalRead += read;
		}
	}

	/**
	 * Flushing sends each reply right away instead of leaving it buffered.
	 */
	protected void sendCommand(final byte[] cmd) throws IOException {
		_ostream.write(cmd);
		_ostream.flush();
	}

}
