/*
 * Receives a GET transfer: data packages go to the machine and are confirmed one by one until END
 * or a DATA_CONFIRM carrying an error ends the loop, and other command ids are skipped.
 */
package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;

import java.io.IOException;
import java.nio.ByteBuffer;

public class StateDataPackage extends ApeStateBase
{
	private boolean cancelled;

    @Override
	public ApeStateBase run() throws IOException
	{
		ApeHeader header;
		for (;;)
		{
			header = readHeader();
			
			// After cancel() the next data package is answered with an abort, and the pen then ends
			// the transfer.
			if (header.getCommandId() == END)
			{
				break;
			}
			else if (header.getCommandId() == DATA_PACKAGE)
			{
				if (!cancelled)
				{
					this.getStateMachine().handleMessageData(header.getPayload());
					sendCommand(CMD_DATA_CONFIRM);
				}
				else
				{
					sendCommand(CMD_COMMAND_ABORT);
				}
			}
			else if (header.getCommandId() == DATA_SIZE_HINT)
			{
				ByteBuffer bb = ByteBuffer.wrap(header.getPayload());
				// The hint payload holds a 4-byte big-endian int with the expected size.
				int num = bb.getInt();
				this.getStateMachine().handleMessageSizeHint(num);
			}
			else if (header.getCommandId() == DATA_CONFIRM && header.isError() != null)
			{
					break;
			}
		}
		if (!cancelled)
		{
			// canDeleteData is asked before handleMessageEnd with the same error, and a true
			// answer moves on to waiting for the delete reply.
			boolean deleteStrokes = getStateMachine().canDeleteData(header.isError());
			this.getStateMachine().handleMessageEnd(header.isError());
			if (deleteStrokes)
			{
				return new StateWaitForDeleteStrokesCommand();
			}
			else
			{
				return new StateCommand();
			}
		}
		else
		{
			// A cancelled transfer reports only the cancellation, never the end or delete step.
			this.getStateMachine().handleMessageCancelled(header.isError());
			return new StateCommand();
		}
	}
	
	@Override
	public void cancel()
	{
		cancelled = true;
	}
}
