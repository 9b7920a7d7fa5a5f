/*
 * Wraps the platform's default BluetoothAdapter and its RFCOMM server and client sockets behind
 * the IBluetoothAdapter interfaces. Each adapter call looks up
 * BluetoothAdapter.getDefaultAdapter() afresh, and the wrapper keeps no state of its own. listen
 * opens a server socket that advertises a service record under the given name and UUID. accept on
 * the returned wrapper waits for a client and wraps that connection, and the connection's streams
 * and remote device come straight from the platform socket.
 */
package com.milador.live.driver.di.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.milador.live.driver.di.IBluetoothAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothAdapterImpl implements IBluetoothAdapter {
	public class BluetoothServerSocketImpl implements IBluetoothServerSocket {
		private BluetoothServerSocket _socket;
		
		BluetoothServerSocketImpl(BluetoothServerSocket aBluetoothServerSocket) {
			_socket = aBluetoothServerSocket;
		}
		
		/**
		 * Blocks until a peer connects or the socket is closed; an IOException from the platform
		 * passes through unchanged.
		 */
		public IBluetoothSocket accept() throws IOException {
			return new BluetoothSocketImpl(_socket.accept());
		}
		
		public void close() throws IOException {
			_socket.close();
		}
	}

	public class BluetoothSocketImpl implements IBluetoothSocket {
		private BluetoothSocket _socket;
		
		BluetoothSocketImpl(BluetoothSocket aBluetoothSocket) {
			_socket = aBluetoothSocket;
		}

		public BluetoothDevice getRemoteDevice() {
			return _socket.getRemoteDevice();
		}
		
		public InputStream getInputStream() throws IOException {
			return _socket.getInputStream();
		}
		
		public OutputStream getOutputStream() throws IOException {
			return _socket.getOutputStream();
		}
		
		public void close() throws IOException {
			_socket.close();
		}
	}

	/**
	 * The platform method takes the service name before the UUID, the reverse of this method's
	 * parameter order.
	 */
	public IBluetoothServerSocket listen(UUID aUUID, String aServiceName) throws IOException {
		return new BluetoothServerSocketImpl(
				BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(aServiceName, aUUID));
	}
	
	public boolean isEnabled() {
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}
	
	public boolean enable() {
		return BluetoothAdapter.getDefaultAdapter().enable();
	}
	
	public Set<BluetoothDevice> getBondedDevices() {
		return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
	}
	
	public boolean startDiscovery() {
		return BluetoothAdapter.getDefaultAdapter().startDiscovery();
	}
}
