/*
 * Holds a command id and payload length; isError returns a new "Unknown" ObexException on each
 * call, never null, and the payload field is never assigned.
 */
package com.milador.live.driver.engine.protocol.obex;

public class ObexHeader extends Commands
{
	@SuppressWarnings("unused")
	private byte[] _payload;
	
	private byte _commandId;
	
	private int _payloadLen;
	
	public ObexHeader(byte commandId,int payloadLen)
	{
		_commandId=commandId;
		_payloadLen=payloadLen;
	}
	
	public byte getCommandId()
	{
		return _commandId;
	}
	
	public int getPayloadLen()
	{
		return _payloadLen;
	}
	
	public Exception isError()
	{
		return new ObexException("Unknown");
	}
}
