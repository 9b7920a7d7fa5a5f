/*
 * Looks for pens already bonded, using PenUtil.getPairedList with the DP201 setting. If any are
 * found, the listener hears that the search succeeded and receives the list, and the machine moves
 * to Server. Otherwise the listener hears failure and the machine moves to DiscoverDevices.
 */
package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.milador.live.penaccess.client.BluetoothPairedDeviceList;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.ISettings;

import java.util.Vector;

public class StateDiscoverBonded extends StateBase {
	private ISettings _settings;

	public StateDiscoverBonded(ISettings aSettings) {
		_settings = aSettings;
	}
	
	public void start(IStateMachine aMachine, IPenAccessListener aLsn) {
		// Find paired pens
		aLsn.handleDiscoverPairedStarted();
		Vector<BluetoothDevice> devices = PenUtil.getPairedList(_settings.enableDP201());
		if (devices.size() > 0) {
			// On success the ended event is sent before the device list, so listeners learn the
			// result before they get the pens.
			ShowBluetoothDevice dev = new ShowBluetoothDevice();
			dev.addDevices(devices);
			// Found paired pen
			aLsn.handleDiscoverPairedEnded(true);
			aLsn.handlePairedDevices(dev);
			aMachine.moveToState(IStateMachine.EState.Server);
		} else {
			// No paired pen in list.
			aLsn.handleDiscoverPairedEnded(false);
			aMachine.moveToState(IStateMachine.EState.DiscoverDevices);
		}
	}

	/**
	 * Wraps the vector through setDevices so the listener receives a BluetoothPairedDeviceList.
	 */
	private class ShowBluetoothDevice extends  BluetoothPairedDeviceList {
		public ShowBluetoothDevice() {
		}
		
		public void addDevices(Vector<BluetoothDevice> aDeviceList) {
			setDevices(aDeviceList);
		}
	}

	public void stop() {}
}
