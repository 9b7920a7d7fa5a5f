/*
 * Base of the APE protocol states: each state reads framed packets from the pen's input stream,
 * writes commands to its output stream, reports to the shared state machine and returns the state
 * to run next. init binds the machine and both streams and then calls run, so a caller advances by
 * feeding each returned state back into init. readHeader reads one frame, a 3-byte prolog with
 * command id and payload length followed by the payload, and notification frames go to the machine
 * instead of the caller.
 */
package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;
import com.milador.live.driver.engine.protocol.ape.Commands;
import com.milador.live.driver.engine.protocol.ape.IApeStateMachine;
import com.milador.live.penaccess.client.PenInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public abstract class ApeStateBase extends Commands
{
	private IApeStateMachine _machine;
	protected InputStream  _istream;
	private OutputStream _ostream;
	
	/**
	 * Must run before any helper below, since they all use the stored machine and streams.
	 */
	public ApeStateBase init(IApeStateMachine machine, InputStream istream, OutputStream ostream) throws IOException
	{
		_machine = machine;
		_istream = istream;
		_ostream = ostream;
		
		return run();
	}
	
	public abstract ApeStateBase run() throws IOException;
	
	public void cancel()
	{
	}
	
	protected InputStream getIStream()
	{
		return _istream;
	}
	
	protected OutputStream getOStream()
	{
		return _ostream;
	}
	
	protected IApeStateMachine getStateMachine()
	{
		return _machine;
	}
	
	protected ApeHeader readHeader() throws IOException
	{
		byte[] prolog=new byte[3];
		
		readForLength(prolog);
		ByteBuffer buffer=ByteBuffer.wrap(prolog);
		// ByteBuffer reads big-endian and the masks keep both values unsigned, so prolog bytes
		// 0x05 0x01 0x00 give command 5 and payload length 256.
		ApeHeader header=new ApeHeader(buffer.get() & 0xff,buffer.getShort() & 0xffff);
		header.setPayload(readDataPackage(header));
		
		// notifications are handed to the state machine and skipped
		if (header.getCommandId()==NOTIFICATION)
		{
			PenInputStream pis=new PenInputStream();
			pis.addPackage(header.getPayload());
			_machine.handleNotification(pis);
			// The recursive call reads the following frame, so callers only get headers that are
			// not notifications.
			return readHeader();
		}
		else
		{
			return header;
		}
	}
	
	private byte[] readDataPackage(ApeHeader header) throws IOException
	{
		byte[] data=new byte[header.getPayloadLen()];
		readForLength(data);
		return data;
	}
	
	protected void readForLength(byte[] data) throws IOException
	{
		int dataRead=0;
		// read may return fewer bytes than asked, so it loops until the array is full; end of
		// stream before that throws EOFException.
		while (dataRead < data.length)
		{
			int count=_istream.read(data, dataRead, data.length - dataRead);
			if (count < 0)
			{
				throw new EOFException();
			}
			dataRead+=count;
		}
	}
	
	protected void sendCommand(byte[] command) throws IOException
	{
		_ostream.write(command);
		_ostream.flush();
	}
	
	protected void sendCommand(byte[] command,int off,int len) throws IOException
	{
		_ostream.write(command,off,len);
		_ostream.flush();
	}
	
	protected String toHex(byte[] data)
	{
		StringBuilder s=new StringBuilder();
		s.append("0x");
		
		for(int b:data)
		{
			// The mask drops sign extension and single digits get a leading zero, so bytes 0x0A
			// and 0xFF give "0x0aff".
			String c=Integer.toHexString(b & 0xff);
			
			if (c.length() < 2)
			{
				s.append("0");
			}
			
			s.append(c);
		}
		
		return s.toString();
	}
}
