/*
 * Idle state after the handshake: it tells the machine it is waiting, reads the pen's reply to the
 * current command and picks the next state from the command type.
 */
package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;

import java.io.IOException;

public class StateCommand extends ApeStateBase
{
    @Override
	public ApeStateBase run() throws IOException
	{
		getStateMachine().handleWaitingForCommand();
		ApeHeader header = readHeader();
		// GET and PUT without error move to their transfer states; DELETE, other types and any
		// error reported in the header lead back to this state.
		if (getStateMachine().getCurrentCommand().getType() == GET)
		{
			getStateMachine().handleMessageStart(header.isError());
			if (header.isError() == null)
			{
				return new StateDataPackage();
			}
		}
		else if (getStateMachine().getCurrentCommand().getType() == PUT)
		{
			getStateMachine().handleMessageStart(header.isError());
			if (header.isError() == null)
			{
				return new StatePutDataPackage();
			}
		}
		else if (getStateMachine().getCurrentCommand().getType() == DELETE)
		{
			getStateMachine().handleMessageStart(header.isError());
		}		
		return new StateCommand();
	}
	
	@Override
	protected void sendCommand(byte[] command) throws IOException
	{
		getOStream().write(command);
		getOStream().flush();
	}	
	
	public boolean canSendCommand()
	{
		return true;
	}
}
