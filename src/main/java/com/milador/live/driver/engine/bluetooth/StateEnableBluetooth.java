/*
 * Turns on the Bluetooth adapter and waits for it to report STATE_ON before moving the machine to
 * CheckForBonded. A receiver for adapter state changes is registered before enable is called. It
 * ignores every state except ON, then reports success and unregisters itself. If enable returns
 * false, the listener hears failure, the receiver is removed and the machine stays in this state.
 */
package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milador.live.penaccess.client.IPenAccessListener;

public class StateEnableBluetooth extends StateBase {
	public void start(final IStateMachine aMachine, final IPenAccessListener aLsn) {
		// Create a BroadcastReceiver for adapter state changes
		final IntentFilter filterAdapter = new IntentFilter();
		filterAdapter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				
		final BroadcastReceiver adapterReceiver = new BroadcastReceiver(){
			public void onReceive(Context aContext, Intent aIntent) {
				// A missing extra defaults to STATE_OFF, which is ignored like any other state
				// that is not ON, such as TURNING_ON.
				final int state = aIntent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);
				
				if (state == BluetoothAdapter.STATE_ON)
				{
					aLsn.handleBluetoothEnabled(true);
					aContext.unregisterReceiver(this);
					
					// Move to next state.
					aMachine.moveToState(IStateMachine.EState.CheckForBonded);
				}
			}
		};
		
		getContext().registerReceiver(adapterReceiver, filterAdapter);
		
		// Enable Bluetooth
		if (BluetoothAdapter.getDefaultAdapter().enable() == false)
		{
			aLsn.handleBluetoothEnabled(false);
			getContext().unregisterReceiver(adapterReceiver);
		} else {
			aLsn.handleEnablingBluetooth();
		}
	}

	public void stop() {}
}
