/*
 * Removes the existing bond on the machine's device so that it can be bonded again. It registers a
 * receiver for bond-state changes, then calls removeBond reflectively. When the device's bond
 * state reaches NONE, the receiver unregisters itself and moves the machine to Bond. A FALSE
 * result or an exception unregisters the receiver and reports failure through handleUnableToBond,
 * leaving the machine in this state.
 */
package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milador.live.penaccess.client.IPenAccessListener;

import java.lang.reflect.Method;

public class StateRemoveBond extends StateBase {
	public void start(final IStateMachine aMachine, final IPenAccessListener aLsn) {
		final BroadcastReceiver bondStateChanged = new BroadcastReceiver() {
			public void onReceive(Context aContext, Intent aIntent) {
				final int bondstate = aIntent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				final BluetoothDevice changed = aIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A bond change of the machine's device reaching NONE triggers the move, whatever
				// the previous state was.
				if (bondstate == BluetoothDevice.BOND_NONE && (changed == null || aMachine.getDevice().equals(changed))) {
					// The bond has been removed, we can now bond again
					getContext().unregisterReceiver(this);
					aMachine.moveToState(IStateMachine.EState.Bond);
				}					
			}
		};
		
		// The receiver is registered before removeBond is called, so a NONE broadcast that arrives
		// straight away is not missed.
		getContext().registerReceiver(bondStateChanged, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		
		try {
			BluetoothDevice device = aMachine.getDevice();
			Method m = device.getClass().getMethod("removeBond");
			Object result = m.invoke(device);
			// Only an explicit FALSE counts as failure; a TRUE or null result leaves the receiver
			// waiting for the broadcast.
			if (Boolean.FALSE.equals(result)) {
				getContext().unregisterReceiver(bondStateChanged);
				aLsn.handleUnableToBond("Unable to remove existing bond");
			}
		} catch (Exception e) {
			getContext().unregisterReceiver(bondStateChanged);
			aLsn.handleUnableToBond("Unable to remove existing bond [" + e.getClass().getName() + "]: " + (e.getMessage() != null ? e.getMessage() : ""));
		}
	}

	public void stop() {}
}
