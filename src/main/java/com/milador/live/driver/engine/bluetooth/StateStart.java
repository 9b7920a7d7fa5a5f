/*
 * Entry state. If the adapter from DependencyInjector is already on, it reports Bluetooth as
 * enabled and moves to CheckForBonded; otherwise it moves to EnableBluetooth.
 */
package com.milador.live.driver.engine.bluetooth;

import com.milador.live.driver.di.DependencyInjector;
import com.milador.live.penaccess.client.IPenAccessListener;

public class StateStart extends StateBase {
	public void start(IStateMachine aMachine, IPenAccessListener aLsn) {
		if (DependencyInjector.instance().getAdapter().isEnabled() == true) {
			aLsn.handleBluetoothEnabled(true);
			aMachine.moveToState(IStateMachine.EState.CheckForBonded);
		} else {
			// No enabled event is sent on this path.
			aMachine.moveToState(IStateMachine.EState.EnableBluetooth);
		}
	}

	public void stop() {}
}
