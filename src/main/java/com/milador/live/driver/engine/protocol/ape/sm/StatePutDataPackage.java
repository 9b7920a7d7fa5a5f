/*
 * Sends the current command's data to the pen in chunks of at most MTU bytes, each needing an
 * error-free DATA_CONFIRM before the next, then sends DATA_END and hands the outcome to
 * handleMessageEnd.
 */
package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeException;
import com.milador.live.driver.engine.protocol.ape.ApeHeader;
import com.milador.live.driver.engine.protocol.ape.CommandRequest;
import com.milador.live.driver.engine.protocol.ape.Commands;

import java.io.IOException;

public class StatePutDataPackage extends ApeStateBase
{
	private static final int MTU = 1024;
	
    @Override
	public ApeStateBase run() throws IOException
	{
		CommandRequest cr = getStateMachine().getCurrentCommand();
		byte[] data = cr.getData();
		Exception error = null;
		int offset = 0;
		ApeHeader header = null;
		boolean lastFwBin = false;
		while (offset < data.length && error == null)
		{
			if (offset == 0)
			{
				this.getStateMachine().handleMessageSizeHint(data.length);
			}

			// A 2500-byte array goes out as 1024, 1024 and 452 bytes; the size hint is reported
			// once, before the first chunk.
			int len = (data.length - offset);
			if (len > MTU)
			{
				len = MTU;
			}
			else
			{
				len = (data.length-offset);
				lastFwBin = cr.equals(Commands.ECommand.PutFwBin);
			}
			// the last firmware package is sent one byte short
			sendCommand(createPutDataCmd(data, offset, !lastFwBin ? len : len - 1));
			
			header = readHeader();
			if (header.getCommandId() != DATA_CONFIRM)
			{
				break;
			}
			
			error = header.isError();
			if (error != null)
			{
				break;
			}
			// Progress and offset advance by len even when one byte less was sent.
			this.getStateMachine().handleMessageData(len);
			offset += len;
			if (offset >= data.length)
			{
				sendCommand(CMD_DATA_END);
				header = readHeader();
			}
		}
		
		// An error already found is kept; with no header, as for empty data, or a final id other
		// than 4 and no error yet, a generic "Unknown" error is reported.
		if ((header == null || header.getCommandId() != 4 || (error = header.isError()) != null) && error == null)
		{
			error = new ApeException("Unknown");
		}
		this.getStateMachine().handleMessageEnd(error);
		return new StateCommand();
	}
}
