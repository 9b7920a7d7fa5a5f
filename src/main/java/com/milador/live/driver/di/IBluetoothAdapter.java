package com.milador.live.driver.di;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * The Bluetooth calls the driver makes, so that another adapter can be handed in through
 * DependencyInjector.
 */
public interface IBluetoothAdapter {
	/**
	 * An RFCOMM server socket; accept blocks until a pen connects or the socket is closed.
	 */
	public interface IBluetoothServerSocket {
		IBluetoothSocket accept() throws IOException;
		void close() throws IOException;
	}

	/**
	 * One connection to a pen.
	 */
	public interface IBluetoothSocket {
		BluetoothDevice getRemoteDevice();
		InputStream getInputStream() throws IOException;
		OutputStream getOutputStream() throws IOException;
		void close() throws IOException;
	}

	IBluetoothServerSocket listen(UUID aUUID, String aServiceName) throws IOException;
	boolean isEnabled();
	boolean enable();
	Set<BluetoothDevice> getBondedDevices();
	boolean startDiscovery();
}
