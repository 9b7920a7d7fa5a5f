/*
 * Holds bonded devices; only this package or subclasses can replace them.
 */
package com.milador.live.penaccess.client;

import android.bluetooth.BluetoothDevice;

import java.util.Vector;

/**
 * Bonded pens of the current mode.
 */
public class BluetoothPairedDeviceList {
	private Vector<BluetoothDevice> _devices = new Vector<BluetoothDevice>();

	protected void setDevices(Vector<BluetoothDevice> aDevices) {
		// Keeps the given vector itself, so later changes to it show through getDevices.
		_devices = aDevices;
	}

	public Vector<BluetoothDevice> getDevices() {
		return _devices;
	}
}
