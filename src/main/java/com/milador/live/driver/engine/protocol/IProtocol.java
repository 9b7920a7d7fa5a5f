/*
 * Defines what a pen protocol must serve over one connection's streams. Each request other than
 * init and stop declares NotSupportedException, for a protocol without that request, and
 * IOException. The three setters report their outcome to the listener handed in with the call.
 */
package com.milador.live.driver.engine.protocol;

import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.SetPenDisconnectTimeListener;
import com.milador.live.penaccess.client.SetPenNotifyMemThrshldListener;
import com.milador.live.penaccess.client.SetPenTimeListener;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A pen protocol over one connection. init runs the session and returns when it ends.
 */
public interface IProtocol {
	/**
	 * Blocks for the whole session, so any other call on this protocol has to come from another
	 * thread meanwhile.
	 */
	void init(IPenAccessListener aListener, InputStream aInputStream, OutputStream aOutputStream);
	void stop();
	void getSettings() throws IOException, NotSupportedException;
	void getStatus() throws IOException, NotSupportedException;
	void getInfo() throws IOException, NotSupportedException;
	void setPenTime(long aTime, SetPenTimeListener aLsn) throws NotSupportedException, IOException;
	void setPenDisconnectTime(int aTime, SetPenDisconnectTimeListener aLsn) throws NotSupportedException, IOException;
	void setPenNotifyMemThrshld(int aThreshold, SetPenNotifyMemThrshldListener aLsn) throws NotSupportedException, IOException;
	void cancelDataRetrieval() throws IOException, NotSupportedException;
	void delete(String aObjectId) throws IOException, NotSupportedException;
}
