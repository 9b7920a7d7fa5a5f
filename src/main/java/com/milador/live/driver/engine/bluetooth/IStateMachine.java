package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * The machine the Bluetooth states move on, and the device chosen for bonding.
 */
public interface IStateMachine {
	public enum EState { EnableBluetooth, CheckForBonded, DiscoverBonded, DiscoverDevices, Unbond, Bond, Server }

	void moveToState(EState aState);
	void setDevice(BluetoothDevice aDevice);
	BluetoothDevice getDevice();
}
