/*
 * Runs an OBEX session as a chain of states, starting with StateReadOpCode and feeding each
 * state's result into the next init until one returns null. One PenData is created before the loop
 * and given to the listener, and the state callbacks fill it with name and data and complete it.
 * delete and cancelDataRetrieval only forward to the state running at that moment, if any. Any
 * exception ends the session, and the fields are cleared when init returns.
 */
package com.milador.live.driver.engine.protocol.obex;

import com.milador.live.driver.engine.protocol.IProtocol;
import com.milador.live.driver.engine.protocol.ape.PenData;
import com.milador.live.driver.engine.protocol.obex.sm.ObexStateBase;
import com.milador.live.driver.engine.protocol.obex.sm.StateReadOpCode;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.SetPenDisconnectTimeListener;
import com.milador.live.penaccess.client.SetPenNotifyMemThrshldListener;
import com.milador.live.penaccess.client.SetPenTimeListener;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProtocolObex extends Commands implements IProtocol,IObexStateMachine
{
    private ObexStateBase _curState;
    private PenData _curData;
	private IPenAccessListener _listener;
	
	public void init(IPenAccessListener notification,InputStream istream,OutputStream ostream)
	{
		_listener=notification;
		
		try
		{
			// The PenData must exist before any state runs, since every handler below writes into
			// _curData.
			handleMessageStart();
			
			_curState=new StateReadOpCode();
			
			while(_curState != null)
			{
				_curState=_curState.init(this,istream,ostream);
			}
		}
		catch (Exception e)
		{
			// Picks one completion for the pending data: cancelled, deleted, or otherwise failed
			// with "Disconnected"; errors from the completion calls are ignored.
			if (_curData != null)
			{
				if (_curState != null && _curState.cancelled())
				{
					try
					{
						handleMessageCancelled();
					}
					catch (Exception e1)
					{
					}
				}
				else if (_curState != null && _curState.getDeleted())
				{
					try
					{
						handleMessageDataDeleted();
					}
					catch (Exception e1)
					{
					}
				}
				else
				{
					try
					{
						_curData.getDataComplete(new ObexException("Disconnected"));
					}
					catch (Exception e1)
					{
					}
				}
			}
			System.out.println("ProtocolObex loop round states Exception: " + e.toString());
		}
		finally
		{
			// Cleared even on success, so a later delete or cancel finds no state and does
			// nothing.
			_curState=null;
			_curData=null;
			_listener=null;
		}
	}
	
	/******* IProtocol ***********/
	public void getSettings() throws IOException,NotSupportedException
	{
		throw new NotSupportedException();
	}
	
	public void getStatus() throws IOException,NotSupportedException
	{
		throw new NotSupportedException();
	}
	
	public void getInfo() throws IOException,NotSupportedException
	{
		throw new NotSupportedException();
	}
	
	public void setPenTime(long time, final SetPenTimeListener listener)throws NotSupportedException, IOException
	{
		throw new NotSupportedException();
	}
	
	public void setPenDisconnectTime(int time, final SetPenDisconnectTimeListener listener) throws NotSupportedException, IOException{
		throw new NotSupportedException();
	}
	
    public void setPenNotifyMemThrshld( int memTresholdPage, final SetPenNotifyMemThrshldListener listener) throws NotSupportedException, IOException{
    throw new NotSupportedException();
    }
    
	public void delete(String fileName) throws IOException,NotSupportedException
	{
		// Read once into a local, so the null check and the call see the same state even if init
		// clears the field meanwhile.
		ObexStateBase state = _curState;
		if (state != null)
		{
			state.delete();
		}
	}
	
	public void cancelDataRetrieval() throws IOException,NotSupportedException
	{
		ObexStateBase state = _curState;
		if (state != null)
		{
			state.cancel();
		}
	}
	
	public void stop()
	{
	}
	
	/* IObexStateMachine */
	public static interface ProtocolObexLog
	{
		void log(String message);
	}
	
	public void log(String message)
	{
		_listener.log(message);
	}
	
	public void handleMessageStart()
	{
		_curData=new PenData(null);
		_curData.setProtocol(this);
		_listener.handleData(_curData);
	}
	
	public void handleMessageName(String name)
	{
		_curData.setName(name);

		// Case-insensitive: "Notes.PGC2" lowercases to "notes.pgc2", which contains ".pgc2", so
		// encryption is marked on; a null name gives false.
		boolean encrOn = name != null && name.toLowerCase().indexOf(".pgc2") != -1;

		_curData.setEncrOn(encrOn);
	}
	
	public void handleMessageData(byte[] data)
	{
		_curData.addPackage(data);
	}
	
	public void handleMessageCancelled()
	{
		_curData.cancelComplete(null);
		// Dropping the PenData here stops the catch block in init from completing it a second
		// time.
		_curData = null;
	}
	
	public void handleMessageEnd()
	{
		_curData.getDataComplete(null);
	}
	
	public void handleMessageDataDeleted()
	{
		_curData.deleteComplete(null);
		_curData = null;
		System.out.println("handleMessageDataDeleted!");
	}
}
