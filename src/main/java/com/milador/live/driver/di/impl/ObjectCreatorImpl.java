package com.milador.live.driver.di.impl;

import com.milador.live.driver.di.IBluetoothAdapter;
import com.milador.live.driver.di.IObjectCreator;

/**
 * Gives the adapter over the Android default Bluetooth adapter.
 */
public class ObjectCreatorImpl implements IObjectCreator {
	public IBluetoothAdapter getAdapter() {
		return new BluetoothAdapterImpl();
	}
}
