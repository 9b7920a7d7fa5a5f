/*
 * Bonding state. start registers a receiver for bond-state broadcasts, then asks the machine's
 * device to bond by calling createBond reflectively. When that device goes from bonding to bonded,
 * the paired pens are reported and the machine moves to Server; going from bonding to none reports
 * a bonding failure instead. The receiver is kept in _bondReceiver so stop can unregister it.
 * Whichever path unregisters it first clears the field, so stop does not unregister it again.
 */
package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milador.live.penaccess.client.BluetoothPairedDeviceList;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.ISettings;

import java.lang.reflect.Method;
import java.util.Vector;

public class StateBond extends StateBase {
	private ISettings _settings;
	private BroadcastReceiver _bondReceiver;

	public StateBond(ISettings aSettings) {
		_settings = aSettings;
	}
	
	public void start(final IStateMachine aMachine, final IPenAccessListener aLsn) {
		final BroadcastReceiver bondStateChanged = new BroadcastReceiver() {
			public void onReceive(Context aContext, Intent aIntent) {
				BluetoothDevice eventDevice = aIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Broadcasts for other devices are ignored. A broadcast with no device extra is
				// handled as if it were for the machine's device.
				if (eventDevice != null && !eventDevice.equals(aMachine.getDevice())) {
					return;
				}
				// The -1 default marks a missing extra; it matches no bond state, so such a
				// broadcast changes nothing.
				int oldbond = aIntent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
				int newbond = aIntent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				
				// Only transitions out of BONDING count. Any other change, such as NONE to
				// BONDING, leaves the receiver registered.
				if (oldbond == BluetoothDevice.BOND_BONDING) {
					if (newbond == BluetoothDevice.BOND_BONDED) {
						// Finish the procedure.
						Vector<BluetoothDevice> devices = PenUtil.getPairedList(_settings.enableDP201());
						// The machine moves to Server even when the filtered list is empty; in
						// that case no paired-devices event is sent.
						if (devices.size() > 0) {
							ShowBluetoothDevice dev = new ShowBluetoothDevice();
							dev.addDevices(devices);
							aLsn.handlePairedDevices(dev);
						}
						aMachine.moveToState(IStateMachine.EState.Server);

					} else if (newbond == BluetoothDevice.BOND_NONE) {
						aLsn.handleUnableToBond("Unable to bond - BluetoothDevice.BOND_NONE");
					}
						
					// After any change out of BONDING, bonded or not, the receiver unregisters
					// itself.
					getContext().unregisterReceiver(this);
					if (_bondReceiver == this) {
						_bondReceiver = null;
					}
				}
			}
		};

		// Listen for bond events.
		getContext().registerReceiver(bondStateChanged, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		// The receiver is registered before createBond is called, so a broadcast that arrives
		// right after the call is not missed.
		_bondReceiver = bondStateChanged;

		// The bond will generate an intent we need to listen to.
		try {
			BluetoothDevice device = aMachine.getDevice();
			// createBond is found by name and invoked reflectively. A result other than TRUE, or
			// any exception, unregisters the receiver and reports the exception's class and
			// message.
			Method creationMethod = device.getClass().getMethod("createBond");
			if (!Boolean.TRUE.equals(creationMethod.invoke(device))) {
				throw new IllegalStateException("createBond returned false");
			}
		} catch (Exception e) {
			getContext().unregisterReceiver(bondStateChanged);
			if (_bondReceiver == bondStateChanged) {
				_bondReceiver = null;
			}
			aLsn.handleUnableToBond("Unable to bond [" + e.getClass().getName() + "]: " + (e.getMessage() != null ? e.getMessage() : ""));
		}
	}

	/**
	 * Used to fill a BluetoothPairedDeviceList through setDevices before it is handed to the
	 * listener.
	 */
	private class ShowBluetoothDevice extends  BluetoothPairedDeviceList {
		public ShowBluetoothDevice() {}
		
		public void addDevices(Vector<BluetoothDevice> aDeviceList) {
			setDevices(aDeviceList);
		}
	}
	
	/**
	 * Unregisters only a receiver that is still pending, so stopping after bonding has finished
	 * does nothing.
	 */
	public void stop() {
		if (_bondReceiver != null) {
			getContext().unregisterReceiver(_bondReceiver);
			_bondReceiver = null;
		}
	}
}
