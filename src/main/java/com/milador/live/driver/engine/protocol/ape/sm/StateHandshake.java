/*
 * Opens the session: sends the handshake start and requires HANDSHAKE_END as the reply, else
 * throws an IOException without message; success leads to StateCommand.
 */
package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;

import java.io.IOException;

public class StateHandshake extends ApeStateBase
{
    @Override
	public ApeStateBase run() throws IOException
	{
		sendCommand(CMD_HANDSHAKE_START);
		
		ApeHeader header=readHeader();
		if (header.getCommandId() != HANDSHAKE_END)
		{
			throw new IOException();
		}
		
		return new StateCommand();
	}
}
