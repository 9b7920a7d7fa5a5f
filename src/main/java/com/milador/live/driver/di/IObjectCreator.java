package com.milador.live.driver.di;

/**
 * Creates the Bluetooth adapter the driver uses.
 */
public interface IObjectCreator {
	IBluetoothAdapter getAdapter();
}
