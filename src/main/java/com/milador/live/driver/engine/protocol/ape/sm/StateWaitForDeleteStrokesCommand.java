/*
 * After a GET whose data may be deleted, reads one reply, passes its error to
 * handleMessageDataDeleted and returns to StateCommand.
 */
package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;

import java.io.IOException;

public class StateWaitForDeleteStrokesCommand extends ApeStateBase
{
    @Override
	public ApeStateBase run() throws IOException
	{
		ApeHeader header = readHeader();
		getStateMachine().handleMessageDataDeleted(header.isError());
		return new StateCommand();
	}
	
	@Override
	public void cancel()
	{
		// Errors while closing are ignored, and the shared stream reference is cleared.
		try
		{
			_istream.close();
			_istream=null;
		}
		catch (Exception e)
		{
		}
	}
}
