/*
 * Connection state that runs a BluetoothServer speaking either ProtocolObex or ProtocolApe, chosen
 * by ISettings.enableDP201, and forwards each pen request to that protocol. start builds the
 * protocol and the server, hands over the stored Context and connects. stop stops the protocol and
 * then disconnects the server. The pen requests and stop rely on start having run, since _protocol
 * and _server are set only there.
 */
package com.milador.live.driver.engine.bluetooth;

import com.milador.live.driver.engine.protocol.BluetoothServer;
import com.milador.live.driver.engine.protocol.IProtocol;
import com.milador.live.driver.engine.protocol.ape.ProtocolApe;
import com.milador.live.driver.engine.protocol.obex.ProtocolObex;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.ISettings;
import com.milador.live.penaccess.client.SetPenDisconnectTimeListener;
import com.milador.live.penaccess.client.SetPenNotifyMemThrshldListener;
import com.milador.live.penaccess.client.SetPenTimeListener;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;
import java.util.UUID;

public class StateBluetoothServer extends StateBase {
	private BluetoothServer _server;
	private IProtocol       _protocol;
	private ISettings       _settings;
	
	public StateBluetoothServer(ISettings aSettings) {
		_settings = aSettings;
	}
	
	public void start(IStateMachine aMachine, IPenAccessListener aLsn) {
		_server = null;
		// Each mode pairs its protocol with its own fixed service UUID and service name, so the
		// advertised service record differs between the two modes.
		if (_settings.enableDP201()) {
			_protocol = new ProtocolObex();
			_server = new BluetoothServer(aLsn,
			                              _protocol,
										  UUID.fromString("10203040-5060-7080-90a1-b1c1d1d1e100"),
										  "MILADOR OBEX");
		} else {
			_protocol = new ProtocolApe();
			_server = new BluetoothServer(aLsn,
			                              _protocol,
										  UUID.fromString("27A385DF-EE3A-437B-8E3D-D5A9A64FC918"), 
										  "MILADOR APE");
		}

		// setContext comes before connect, so the server holds this state's Context from the
		// moment it connects.
		_server.setContext(getContext());
		_server.connect();
	}

	/**
	 * Each request goes to the protocol chosen in start; a request made before start throws
	 * NullPointerException.
	 */
	@Override
	public void getSettings() throws IOException, NotSupportedException {
		_protocol.getSettings();
	}
		
	@Override
	public void getStatus() throws IOException, NotSupportedException {
		_protocol.getStatus();
	}

	@Override
	public void getInfo() throws IOException, NotSupportedException {
		_protocol.getInfo();
	}
	
	@Override
	public void setPenTime(long penTime, SetPenTimeListener aLsn) throws NotSupportedException, IOException {
		_protocol.setPenTime(penTime, aLsn);
	}
	
	@Override
	public void setPenDisconnectTime(int aTimeout, SetPenDisconnectTimeListener aLsn) throws NotSupportedException, IOException {
		_protocol.setPenDisconnectTime(aTimeout, aLsn);
	}
	
    @Override
    public void setPenNotifyMemThrshld(int aMemUsed, SetPenNotifyMemThrshldListener aLsn) throws NotSupportedException, IOException {
    	_protocol.setPenNotifyMemThrshld(aMemUsed, aLsn);
    }
	
	@Override
	public void cancelDataRetrieval() throws IOException, NotSupportedException {
		_protocol.cancelDataRetrieval();
	}
	
	/**
	 * The protocol is stopped before the server disconnects. Both fields must already be set, so
	 * calling stop before start throws.
	 */
	public void stop() {
		_protocol.stop();
		_server.disconnect();
	}
}
