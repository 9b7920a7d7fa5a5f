/*
 * Drives the pen connection through a chain of Bluetooth states. start stores the context,
 * listener and settings and initialises the current state, and states then request a successor
 * through moveToState. Service calls such as getStatus or setPenTime forward to whichever state is
 * current, which may throw NotSupportedException. stop stops the current state and resets to a
 * fresh start state, and moveToState ignores requests until start is called again. States store
 * and read the chosen device through setDevice and getDevice.
 */
package com.milador.live.penaccess.client;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.milador.live.driver.di.DependencyInjector;
import com.milador.live.driver.di.impl.ObjectCreatorImpl;
import com.milador.live.driver.engine.DefaultSettings;
import com.milador.live.driver.engine.bluetooth.IStateMachine;
import com.milador.live.driver.engine.bluetooth.StateBase;
import com.milador.live.driver.engine.bluetooth.StateBluetoothServer;
import com.milador.live.driver.engine.bluetooth.StateBond;
import com.milador.live.driver.engine.bluetooth.StateCheckForBonded;
import com.milador.live.driver.engine.bluetooth.StateDiscoverBonded;
import com.milador.live.driver.engine.bluetooth.StateDiscovery;
import com.milador.live.driver.engine.bluetooth.StateEnableBluetooth;
import com.milador.live.driver.engine.bluetooth.StateRemoveBond;
import com.milador.live.driver.engine.bluetooth.StateStart;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;

public class PenManager implements IStateMachine {
	/**
	 * Begins at the start state, and stop puts a new one back, so a start after stop begins from
	 * the beginning.
	 */
	private StateBase _curState = new StateStart();

	private Context _context;
	private IPenAccessListener _listener;
	private ISettings _settings;
	private boolean _autoDiscover;
	private boolean _scanForNewPen;

	/**
	 * Set by stop and cleared by start; while it is set, moveToState changes nothing.
	 */
	private boolean _stopped;
	private BluetoothDevice _device;

	/**
	 * Initialises the dependency injector with ObjectCreatorImpl on each construction.
	 */
	public PenManager() {
		DependencyInjector.instance().initialise(new ObjectCreatorImpl());
	}

	public void start(final Context context, final IPenAccessListener listener) {
		start(context, listener, new DefaultSettings());
	}

	/**
	 * Both flags are copied from the settings here, and moveToState chooses states from these
	 * copies.
	 */
	public void start(final Context context, final IPenAccessListener listener,
			final ISettings settings) {
		_stopped = false;

		_context = context;
		_listener = listener;
		_settings = settings;
		_autoDiscover = settings.autoDiscover();
		_scanForNewPen = settings.scanForNewPen();
		_curState.init(_context, this, _listener);
	}

	public synchronized void stop() {
		_stopped = true;
		_curState.stop();
		_curState = new StateStart();
	}

	// Service...
	public void getSettings() throws IOException, NotSupportedException {
		_curState.getSettings();
	}

	public void getStatus() throws IOException, NotSupportedException {
		_curState.getStatus();
	}

	public void getInfo() throws IOException, NotSupportedException {
		_curState.getInfo();
	}

	public void setPenTime(final long time, final SetPenTimeListener listener)
			throws NotSupportedException, IOException {
		_curState.setPenTime(time, listener);
	}

	public void setPenDisconnectTime(final int seconds,
			final SetPenDisconnectTimeListener listener)
			throws NotSupportedException, IOException {
		_curState.setPenDisconnectTime(seconds, listener);
	}

	public void setPenNotifyMemThrshld(final int memory,
			final SetPenNotifyMemThrshldListener listener)
			throws NotSupportedException, IOException {
		_curState.setPenNotifyMemThrshld(memory, listener);
	}

	public void cancelDataRetrieval() throws IOException, NotSupportedException {
		_curState.cancelDataRetrieval();
	}

	// PenAccess...
	@Override
	public synchronized void moveToState(final EState state) {
		// The requested state becomes a new state object, which is then initialised with the same
		// context, listener and this manager. An EState not listed in the switch keeps the current
		// state but still initialises it again.
		if (!_stopped) {
			switch (state) {
			case EnableBluetooth:
				_curState = new StateEnableBluetooth();
				break;
			case CheckForBonded:
				// Scanning for a new pen skips the bonded check and goes straight to discovery.
				if (_scanForNewPen) {
					_curState = new StateDiscovery(_settings);
				} else {
					_curState = new StateCheckForBonded(_settings);
				}
				break;
			case DiscoverBonded:
				_curState = new StateDiscoverBonded(_settings);
				break;
			case DiscoverDevices:
				// With neither scanning nor auto-discovery set, the manager waits as a Bluetooth
				// server instead of searching.
				if (_scanForNewPen || _autoDiscover) {
					_curState = new StateDiscovery(_settings);
				} else {
					_curState = new StateBluetoothServer(_settings);
				}
				break;
			case Unbond:
				_curState = new StateRemoveBond();
				break;
			case Bond:
				_curState = new StateBond(_settings);
				break;
			case Server:
				_curState = new StateBluetoothServer(_settings);
				break;
			}

			_curState.init(_context, this, _listener);
		}
	}

	@Override
	public void setDevice(final BluetoothDevice device) {
		_device = device;
	}

	@Override
	public BluetoothDevice getDevice() {
		return _device;
	}
}
