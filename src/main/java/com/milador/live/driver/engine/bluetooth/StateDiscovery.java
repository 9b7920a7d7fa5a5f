/*
 * Scans for nearby pens with Bluetooth discovery and lets the listener choose one. A receiver
 * collects found devices that pass the DP201 name test or the isBoxer address test, skipping
 * repeated addresses. When discovery finishes, it unregisters and either offers the collection to
 * the listener or, if the collection is empty, moves the machine to Server. Choosing a device sets
 * it on the machine from a new thread, then moves to Unbond if the device is already bonded,
 * otherwise to Bond. If discovery cannot start, the receiver is removed and the machine goes
 * straight to Server.
 */
package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milador.live.driver.di.DependencyInjector;
import com.milador.live.penaccess.client.BluetoothDeviceList;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.ISettings;

import java.util.Iterator;
import java.util.Vector;

public class StateDiscovery extends StateBase {
	private ISettings _settings;

	public StateDiscovery(ISettings aSettings) {
		_settings = aSettings;
	}
	
	public void start(final IStateMachine aMachine, final IPenAccessListener aLsn) {
		// Create a BroadcastReceiver for ACTION_FOUND
		
		aLsn.handleDiscoveryStarted();
		
		// Created before the receiver, so found devices build up in the same list the listener
		// later receives.
		final ChooseBluetoothDevice pendevices = new ChooseBluetoothDevice(aMachine);
		final IntentFilter filterDiscovery = new IntentFilter();
		// Only the found and finished actions are acted on in onReceive; a started broadcast falls
		// through both branches.
		filterDiscovery.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filterDiscovery.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filterDiscovery.addAction(BluetoothDevice.ACTION_FOUND);
		
		final BroadcastReceiver findDevices = new BroadcastReceiver(){
			public void onReceive(Context aContext, Intent aIntent) {
				if (aIntent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
					BluetoothDevice device =
						aIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					String address = device.getAddress();
			    	String name = null;
			    	try
			    	{
			    		// A name that throws or is null becomes "UNKNOWN", which matches no DP201
			    		// prefix, so in DP201 mode such a device is skipped.
			    		name = device.getName();
			    	} catch (Exception e)
			    	{
			    	}
			    	if (name == null)
			    		name = "UNKNOWN";
			    	
			    	// The DP201 setting is read again for each found device, not once per scan.
			    	if ((_settings.enableDP201() && PenUtil.isDP201(name)) || (!_settings.enableDP201() && PenUtil.isBoxer(address)))
						pendevices.addDevice(device);
				}
				else if (aIntent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
					getContext().unregisterReceiver(this);
					if(pendevices.getDevices().size() > 0)
					{
						aLsn.handleDiscoveryEnded(true);
						// Trigger the listener to show virtual pen list.
						aLsn.handleChooseDevice(pendevices);
					} else {
						aLsn.handleDiscoveryEnded(false);
						aMachine.moveToState(IStateMachine.EState.Server);
					}
				}
			}
		};
		
		// The receiver is registered before startDiscovery, so the first found broadcast cannot be
		// lost.
		getContext().registerReceiver(findDevices, filterDiscovery);
		// Start Discover, receiver will be called with found devices
		if (DependencyInjector.instance().getAdapter().startDiscovery() == false)
		{
			getContext().unregisterReceiver(findDevices);
			aLsn.handleDiscoveryEnded(false);
			aMachine.moveToState(IStateMachine.EState.Server);
		}
	}

	private class ChooseBluetoothDevice extends BluetoothDeviceList
	{
		private IStateMachine _machine;

		public ChooseBluetoothDevice(IStateMachine aMachine) {
			_machine = aMachine;
		}
		
		/**
		 * A null choice does nothing and leaves the machine where it is. The bond check and the
		 * state move run off the caller's thread.
		 */
		public void chooseDevice(final BluetoothDevice aDevice)
		{
			if (aDevice != null) {
				Thread connect = new Thread(new Runnable() {
					public void run() {
						_machine.setDevice(aDevice);
						
						if (PenUtil.isBonded(aDevice)) {
							_machine.moveToState(IStateMachine.EState.Unbond);
						} else {
							_machine.moveToState(IStateMachine.EState.Bond);
						}			
					}
				});
				connect.start();						
			}
		}
		
		/**
		 * A linear scan by address keeps one entry per device, because discovery can report the
		 * same device more than once.
		 */
		public void addDevice(BluetoothDevice aDevice)
		{
			Vector<BluetoothDevice> devices = getDevices();
			Iterator<BluetoothDevice> i = devices.iterator();
			
			while(i.hasNext()) {
				BluetoothDevice dev = i.next();
				if (dev.getAddress().equals(aDevice.getAddress()))
					return;
			}
			devices.add(aDevice);
		}
	}
	
	public void stop() {}
}
