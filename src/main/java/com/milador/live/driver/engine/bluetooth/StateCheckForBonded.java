/*
 * Pass-through state: start moves the machine straight to DiscoverBonded, and stop has nothing to
 * release.
 */
package com.milador.live.driver.engine.bluetooth;

import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.ISettings;

public class StateCheckForBonded extends StateBase {
	private ISettings _settings;

	public StateCheckForBonded(ISettings aSettings) {
		_settings = aSettings;
	}
	
	public void start(IStateMachine aMachine, IPenAccessListener aLsn) {
		// Move to next state.
		aMachine.moveToState(IStateMachine.EState.DiscoverBonded);
	}

	public void stop() {}
}
