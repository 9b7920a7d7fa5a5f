/*
 * Base for the connection states. init records the Context and then calls start, so getContext
 * returns null until init has run; subclasses supply start and stop. Each pen request method here
 * throws IOException unless a state overrides it, so only a state with a pen link answers them.
 */
package com.milador.live.driver.engine.bluetooth;

import android.content.Context;

import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.SetPenDisconnectTimeListener;
import com.milador.live.penaccess.client.SetPenNotifyMemThrshldListener;
import com.milador.live.penaccess.client.SetPenTimeListener;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;

public abstract class StateBase {
	private Context _context;

	public abstract void start(IStateMachine aStateMachine, IPenAccessListener aLsn);
	public abstract void stop();

	/**
	 * The context must be stored before start, because start implementations register receivers
	 * through getContext().
	 */
	public void init(Context aContext, IStateMachine aStateMachine, IPenAccessListener aLsn) {
		_context = aContext;
		start(aStateMachine, aLsn);
	}

	/**
	 * This default is for states without a pen link; every request method below fails the same
	 * way.
	 */
	public void getSettings() throws IOException, NotSupportedException {
		throw new IOException();
	}
	
	public void getStatus() throws IOException, NotSupportedException {
		throw new IOException();
	}
	
	public void getInfo() throws IOException, NotSupportedException {
		throw new IOException();
	}
	
	public void setPenTime(long penTime, SetPenTimeListener aLsn) throws NotSupportedException, IOException {
		throw new IOException();
	}
	
	public void setPenDisconnectTime(int aTimeout, SetPenDisconnectTimeListener aLsn) throws NotSupportedException, IOException {
		throw new IOException();
	}
	
    public void setPenNotifyMemThrshld(int aMemUsed, SetPenNotifyMemThrshldListener aLsn) throws NotSupportedException, IOException {
		throw new IOException();
    }

	public void cancelDataRetrieval() throws IOException, NotSupportedException {
		throw new IOException();
	}
	
	public Context getContext() {return _context;}
}
