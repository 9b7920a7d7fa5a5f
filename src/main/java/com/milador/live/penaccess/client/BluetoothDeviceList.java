package com.milador.live.penaccess.client;

import android.bluetooth.BluetoothDevice;

import java.util.Vector;

/**
 * Pens found by discovery; the listener picks one with chooseDevice.
 */
public abstract class BluetoothDeviceList {
	private Vector<BluetoothDevice> _devices = new Vector<BluetoothDevice>();

	public Vector<BluetoothDevice> getDevices() {
		return _devices;
	}

	public abstract void chooseDevice(BluetoothDevice aDevice);
}
